// Stand-in for Minecraft's net.minecraft.util.FastColor: the host game is not available here.
package net.minecraft.util;

public final class FastColor {
    private FastColor() {
    }

    public static final class ARGB32 {
        private ARGB32() {
        }

        public static int opaque(int c) { return c | 0xFF000000; }
    }
}
