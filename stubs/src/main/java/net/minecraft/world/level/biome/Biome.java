// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome: the host game is not available here.
package net.minecraft.world.level.biome;

/** A biome reduced to its climate numbers; the flat world is all plains. */
public class Biome {
    private final float baseTemperature;

    /**
     * Downfall is dropped here, unlike vanilla.
     */
    public Biome(float baseTemperature, float downfall) {
        this.baseTemperature = baseTemperature;
    }

    public float getBaseTemperature() {
        return baseTemperature;
    }
}
