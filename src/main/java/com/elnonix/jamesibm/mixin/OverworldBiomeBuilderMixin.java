/*
 * Rewrites the overworld's peak-biome choice after vanilla picks it: jagged peaks become the mod's
 * volcanic peaks where the humidity index is 3 or higher, and every other result is returned
 * unchanged.
 */
package com.elnonix.jamesibm.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.elnonix.jamesibm.FossilsOriginsMod;
import com.elnonix.jamesibm.init.FossilsOriginsModBiomes;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.OverworldBiomeBuilder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(OverworldBiomeBuilder.class)
public abstract class OverworldBiomeBuilderMixin {
	@ModifyReturnValue(method = "pickPeakBiome", at = @At("RETURN"))
	private ResourceKey<Biome> fossilsOrigins$placeVolcanicPeaks(ResourceKey<Biome> original, int temperatureIndex,
			int humidityIndex, Climate.Parameter weirdness) {
		// Until the mod reports that it is initialized, the vanilla biome is kept. The identity
		// comparison works because vanilla biome keys are shared constant instances.
		if (FossilsOriginsMod.isInitialized() && original == Biomes.JAGGED_PEAKS && humidityIndex >= 3)
			return FossilsOriginsModBiomes.VOLCANIC_PEAKS;
		return original;
	}
}
