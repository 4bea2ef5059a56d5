// Stand-in for Minecraft's net.minecraft.Util: the host game is not available here.
package net.minecraft;

import java.util.UUID;

public final class Util {
    public static final UUID NIL_UUID = new UUID(0L, 0L);

    private Util() {
    }

    public static long getMillis() { return System.nanoTime() / 1_000_000L; }

}
