// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.ConfiguredFeature: the host game is not available here.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public record ConfiguredFeature<FC extends FeatureConfiguration, F extends Feature<FC>>(F feature, FC config) {
    /** Places the feature with its settings at the origin. */
    public boolean place(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // Minecraft's place also takes a chunk generator.
        return feature.place(new FeaturePlaceContext<>(level, random, origin, config));
    }
}
