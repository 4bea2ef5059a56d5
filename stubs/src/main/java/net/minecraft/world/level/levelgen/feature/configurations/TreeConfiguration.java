// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration: the host game is not available here.
package net.minecraft.world.level.levelgen.feature.configurations;

import net.minecraft.world.level.block.state.BlockState;

/**
 * A tree's settings, plainly: the trunk and foliage states, a straight trunk of baseHeight plus
 * up to heightRandA and heightRandB blocks, and a blob of foliage of the given radius and height.
 */
public record TreeConfiguration(BlockState trunk, BlockState foliage, BlockState dirt, int baseHeight, int heightRandA,
        int heightRandB, int foliageRadius, int foliageHeight) implements FeatureConfiguration {
}
