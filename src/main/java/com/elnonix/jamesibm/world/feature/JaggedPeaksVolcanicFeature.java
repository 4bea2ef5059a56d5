/*
 * Replaces the top block of each column in a random disc around the origin with one of two block
 * states, picked per column, and finds that block through the world-generation surface heightmap.
 * place() reads mainState() and patchState() once before the loop, so a subclass changes the
 * blocks by overriding those two hooks while the shape and the odds stay the same.
 */
package com.elnonix.jamesibm.world.feature;

import com.elnonix.jamesibm.init.FossilsOriginsModBlocks;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Lays volcanic rock, with patches of volcanic ash, over the surface around its origin.
 * Only the top block of each column inside a disc of radius 2 to 4 is replaced.
 */
public class JaggedPeaksVolcanicFeature extends Feature<NoneFeatureConfiguration> {

	public JaggedPeaksVolcanicFeature(Codec<NoneFeatureConfiguration> codec) {
		super(codec);
	}

	@Override
	public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
		WorldGenLevel level = context.level();
		BlockPos origin = context.origin();
		RandomSource random = context.random();
		BlockState main = mainState();
		BlockState patch = patchState();
		// nextInt(3) gives 0 to 2, so the radius is 2, 3 or 4.
		int radius = 2 + random.nextInt(3);
		boolean placed = false;
		for (int dx = -radius; dx <= radius; dx++) {
			for (int dz = -radius; dz <= radius; dz++) {
				// Keeps only columns inside the circle. With radius 2, offset (1,1) gives 2 ≤ 4
				// and stays, but (2,1) gives 5 > 4 and is skipped, so the corners of the square
				// are cut off.
				if (dx * dx + dz * dz > radius * radius) {
					continue;
				}
				int x = origin.getX() + dx;
				int z = origin.getZ() + dz;
				// WORLD_SURFACE_WG gives the height just above the surface, so subtracting one
				// lands on the top block itself.
				BlockPos surface = new BlockPos(x, level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1, z);
				// A column with nothing there is left alone and does not count as a placement.
				if (level.isEmptyBlock(surface)) {
					continue;
				}
				// About one column in four gets the patch block.
				level.setBlock(surface, random.nextInt(4) == 0 ? patch : main, Block.UPDATE_CLIENTS);
				placed = true;
			}
		}
		// False only when every column in the disc was empty.
		return placed;
	}

	/**
	 * The frozen-surface subclass overrides this and patchState() to use ice blocks instead.
	 */
	protected BlockState mainState() {
		return FossilsOriginsModBlocks.VOLCANIC_ROCK.get().defaultBlockState();
	}

	protected BlockState patchState() {
		return FossilsOriginsModBlocks.VOLCANIC_ASH.get().defaultBlockState();
	}
}
