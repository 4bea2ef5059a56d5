package com.elnonix.jamesibm.init;

import com.elnonix.jamesibm.block.entity.DinosaurEggBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds the mod's block-entity types. The class is final with a private constructor, since it holds
 * only statics.
 */
public final class FossilsOriginsModBlockEntities {
	/**
	 * Entries take this namespace, so the egg is fossils_origins:dinosaur_egg. Holders resolve
	 * only after this register is attached to the mod event bus.
	 */
	public static final DeferredRegister<BlockEntityType<?>> REGISTRY = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "fossils_origins");
	/**
	 * Built when the registry fires, after the blocks, so the DINOSAUR_EGG block holder is already
	 * bound. The null data-fixer type is the usual value for mod block entities.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DinosaurEggBlockEntity>> DINOSAUR_EGG = REGISTRY.register("dinosaur_egg",
			() -> BlockEntityType.Builder.of(DinosaurEggBlockEntity::new, FossilsOriginsModBlocks.DINOSAUR_EGG.get()).build(null));

	private FossilsOriginsModBlockEntities() {
	}
}
