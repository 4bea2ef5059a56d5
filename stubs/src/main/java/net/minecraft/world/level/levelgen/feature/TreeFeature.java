// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.TreeFeature: the host game is not available here.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

/** A straight trunk on dirt or grass with a blob of foliage round its top; fails when the trunk has no room. */
public class TreeFeature extends Feature<TreeConfiguration> {
    public TreeFeature(Codec<TreeConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<TreeConfiguration> context) {
        WorldGenLevel level = context.level();
        TreeConfiguration config = context.config();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        int height = config.baseHeight() + random.nextInt(config.heightRandA() + 1) + random.nextInt(config.heightRandB() + 1);
        if (!(level.getBlockState(origin.below()).is(Blocks.DIRT) || level.getBlockState(origin.below()).is(Blocks.GRASS_BLOCK))) {
            return false;
        }
        // Any non-air block in the trunk column fails the placement, whereas the game's tree
        // feature lets a trunk replace certain non-air blocks.
        for (int y = 0; y < height; y++) {
            if (!level.isEmptyBlock(origin.above(y))) {
                return false;
            }
        }
        level.setBlock(origin.below(), config.dirt(), 19);
        for (int y = 0; y < height; y++) {
            level.setBlock(origin.above(y), config.trunk(), 19);
        }
        int radius = config.foliageRadius();
        for (int y = height - config.foliageHeight(); y <= height; y++) {
            int r = y == height ? radius - 1 : radius;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos pos = origin.offset(dx, y, dz);
                    if ((Math.abs(dx) < r || Math.abs(dz) < r || r == 0) && level.isEmptyBlock(pos)) {
                        level.setBlock(pos, config.foliage(), 19);
                    }
                }
            }
        }
        return true;
    }
}
