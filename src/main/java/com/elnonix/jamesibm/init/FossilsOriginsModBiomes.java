/*
 * Holds the resource key for the volcanic_peaks biome in the fossils_origins namespace; a
 * ResourceKey only names the entry, and the private constructor blocks instances.
 */
package com.elnonix.jamesibm.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public final class FossilsOriginsModBiomes {
	public static final ResourceKey<Biome> VOLCANIC_PEAKS = ResourceKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("fossils_origins", "volcanic_peaks"));

	private FossilsOriginsModBiomes() {
	}
}
