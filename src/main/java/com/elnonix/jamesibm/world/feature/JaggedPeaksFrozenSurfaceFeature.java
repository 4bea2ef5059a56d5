package com.elnonix.jamesibm.world.feature;

import com.elnonix.jamesibm.init.FossilsOriginsModBlocks;
import com.mojang.serialization.Codec;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Lays iced stone, with patches of slightly iced stone, over the surface around its origin, in
 * the same disc as the volcanic feature.
 */
public class JaggedPeaksFrozenSurfaceFeature extends JaggedPeaksVolcanicFeature {

	public JaggedPeaksFrozenSurfaceFeature(Codec<NoneFeatureConfiguration> codec) {
		super(codec);
	}

	/**
	 * Only the two block choices differ. The radius, disc shape and one-in-four patch odds all
	 * come from the volcanic feature's place.
	 */
	@Override
	protected BlockState mainState() {
		return FossilsOriginsModBlocks.ICED_STONE.get().defaultBlockState();
	}

	@Override
	protected BlockState patchState() {
		return FossilsOriginsModBlocks.SLIGHTLY_ICED_STONE.get().defaultBlockState();
	}
}
