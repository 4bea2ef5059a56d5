// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.Feature: the host game is not available here.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
    /** The tree feature configured features of type minecraft:tree use; the launcher reads their JSON itself, so no codec. */
    public static final Feature<TreeConfiguration> TREE = new TreeFeature(null);

    private final Codec<FC> configCodec;

    public Feature(Codec<FC> configCodec) {
        this.configCodec = configCodec;
    }

    public abstract boolean place(FeaturePlaceContext<FC> context);
}
