// Stand-in for Minecraft's net.minecraft.nbt.ShortTag: the host game is not available here.
package net.minecraft.nbt;

public final class ShortTag extends NumericTag {
    private final short data;

    private ShortTag(short data) { this.data = data; }

    public static ShortTag valueOf(short data) { return new ShortTag(data); }

    @Override
    public Short getAsNumber() { return data; }

    @Override
    public byte getId() { return TAG_SHORT; }

    @Override
    public String toString() { return data + "s"; }
}
