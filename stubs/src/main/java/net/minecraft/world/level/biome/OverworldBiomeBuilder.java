// Stand-in for Minecraft's net.minecraft.world.level.biome.OverworldBiomeBuilder: the host game is not available here.
package net.minecraft.world.level.biome;

import net.minecraft.resources.ResourceKey;

/** Only the peak choice the mod's mixin targets; no world generation runs here. */
public final class OverworldBiomeBuilder {
    private ResourceKey<Biome> pickPeakBiome(int temperatureIndex, int humidityIndex, Climate.Parameter weirdness) {
        if (temperatureIndex <= 2) {
            return weirdness.max() < 0L ? Biomes.JAGGED_PEAKS : Biomes.FROZEN_PEAKS;
        }
        // Plains here, where vanilla picks a badlands biome.
        return temperatureIndex == 3 ? Biomes.STONY_PEAKS : Biomes.PLAINS;
    }
}
