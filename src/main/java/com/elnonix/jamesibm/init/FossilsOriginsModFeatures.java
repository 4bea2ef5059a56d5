/*
 * Registers two world-generation features under fossils_origins, neither taking any configuration,
 * through a deferred register that builds each feature only when the feature registry fires.
 */
package com.elnonix.jamesibm.init;

import com.elnonix.jamesibm.world.feature.JaggedPeaksFrozenSurfaceFeature;
import com.elnonix.jamesibm.world.feature.JaggedPeaksVolcanicFeature;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class FossilsOriginsModFeatures {
	public static final DeferredRegister<Feature<?>> REGISTRY = DeferredRegister.create(Registries.FEATURE, "fossils_origins");
	/**
	 * NoneFeatureConfiguration.CODEC means the placed features built on this one carry no
	 * settings.
	 */
	public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> JAGGED_PEAKS_VOLCANIC = REGISTRY.register("jagged_peaks_volcanic", () -> new JaggedPeaksVolcanicFeature(NoneFeatureConfiguration.CODEC));
	public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> JAGGED_PEAKS_FROZEN_SURFACE = REGISTRY.register("jagged_peaks_frozen_surface", () -> new JaggedPeaksFrozenSurfaceFeature(NoneFeatureConfiguration.CODEC));

	/**
	 * Private constructor, since the class only holds static registrations.
	 */
	private FossilsOriginsModFeatures() {
	}
}
