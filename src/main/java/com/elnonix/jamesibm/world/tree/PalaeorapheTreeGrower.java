/*
 * Defines a sapling tree grower that places one configured feature, looked up by registry key in
 * the fossils_origins namespace.
 */
package com.elnonix.jamesibm.world.tree;

import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public final class PalaeorapheTreeGrower {
    /**
     * Only a key is created here; the feature itself must be registered under this id.
     */
    public static final ResourceKey<ConfiguredFeature<?, ?>> TREE = ResourceKey.create(
            Registries.CONFIGURED_FEATURE,
            ResourceLocation.fromNamespaceAndPath("fossils_origins", "palaeoraphe_tree")
    );

    /**
     * Only the ordinary tree slot is filled, so no mega-tree or flowering variant is ever chosen.
     */
    public static final TreeGrower INSTANCE = new TreeGrower(
            "fossils_origins_palaeoraphe",
            Optional.empty(),
            Optional.of(TREE),
            Optional.empty()
    );

    private PalaeorapheTreeGrower() {
    }
}
