// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor: the host game is not available here.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor COLOR_RED = new MapColor(28, 10040115);
    public static final MapColor COLOR_YELLOW = new MapColor(18, 15066419);
    public static final MapColor COLOR_LIGHT_GREEN = new MapColor(19, 8375321);
    public static final MapColor COLOR_CYAN = new MapColor(23, 5013401);

    public final int id;
    public final int col;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }

    /** The map byte: colour id times four plus the brightness index. */
    public byte getPackedId(Brightness brightness) {
        return (byte) (id << 2 | brightness.id & 3);
    }

    public enum Brightness {
        LOW(0, 180), NORMAL(1, 220), HIGH(2, 255), LOWEST(3, 135);

        public final int id;
        public final int modifier;

        Brightness(int id, int modifier) {
            this.id = id;
            this.modifier = modifier;
        }
    }
}
