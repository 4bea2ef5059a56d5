// Stand-in for Minecraft's net.minecraft.world.level.biome.Climate: the host game is not available here.
package net.minecraft.world.level.biome;

public class Climate {
    /** A closed range of one climate parameter, in the game's fixed-point units. */
    public record Parameter(long min, long max) {
        public static Parameter point(float value) {
            return span(value, value);
        }

        public static Parameter span(float min, float max) {
            return new Parameter((long) (min * 10000.0F), (long) (max * 10000.0F));
        }
    }
}
