// Stand-in for Minecraft's net.minecraft.world.level.block.grower.TreeGrower: the host game is not available here.
package net.minecraft.world.level.block.grower;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/** Names the configured features a sapling grows into and grows the plain tree among them. */
public final class TreeGrower {
    /**
     * ACACIA names no tree feature here, so growTree always returns false for it; the game gives
     * acacia its own tree feature.
     */
    public static final TreeGrower ACACIA = new TreeGrower("acacia", Optional.empty(), Optional.empty(), Optional.empty());

    private final String name;
    private final Optional<ResourceKey<ConfiguredFeature<?, ?>>> megaTree;
    private final Optional<ResourceKey<ConfiguredFeature<?, ?>>> tree;
    private final Optional<ResourceKey<ConfiguredFeature<?, ?>>> flowers;

    public TreeGrower(String name, Optional<ResourceKey<ConfiguredFeature<?, ?>>> megaTree, Optional<ResourceKey<ConfiguredFeature<?, ?>>> tree, Optional<ResourceKey<ConfiguredFeature<?, ?>>> flowers) {
        this.name = name;
        this.megaTree = megaTree;
        this.tree = tree;
        this.flowers = flowers;
    }

    /**
     * Grows the tree where the sapling stands: the sapling is cleared and the named configured
     * feature placed; when the feature is not registered or cannot be placed the sapling stays.
     */
    public boolean growTree(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
        // megaTree and flowers are never read here, unlike the game, which also tries them.
        if (tree.isEmpty()) {
            return false;
        }
        Optional<? extends Holder<ConfiguredFeature<?, ?>>> feature = level.registryAccess().registryOrThrow(Registries.CONFIGURED_FEATURE).getHolder(tree.get());
        if (feature.isEmpty()) {
            return false;
        }
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 4);
        if (feature.get().value().place(level, random, pos)) {
            return true;
        }
        level.setBlock(pos, state, 4);
        return false;
    }

    @Override
    public String toString() {
        return name;
    }
}
