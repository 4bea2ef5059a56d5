/*
 * Places a painting on a wall and forces it to the fossils_origins:scroll_11 variant. Each
 * rejected step returns FAIL without spawning or consuming anything. The painting spawns only
 * after creation, variant lookup and a survival check all pass.
 */
package com.elnonix.jamesibm.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.decoration.PaintingVariant;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

public class TuskenScroll11Item extends Item {
    public TuskenScroll11Item() {
        super(new Item.Properties());
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // The client returns SUCCESS at once, before any checks, so the hand swings even when the
        // server later fails.
        if (context.getLevel().isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        Direction face = context.getClickedFace();
        // Paintings hang only on side faces, so clicks on the top or bottom of a block are
        // refused.
        if (face == Direction.UP || face == Direction.DOWN) {
            return InteractionResult.FAIL;
        }

        ServerLevel level = (ServerLevel) context.getLevel();
        // The painting goes in the air block next to the clicked face. Clicking the east face of
        // (0,64,0) gives (1,64,0).
        BlockPos placePos = context.getClickedPos().relative(face);
        ItemStack stack = context.getItemInHand();
        // Painting.create returns an empty Optional when no variant fits there, which becomes null
        // here.
        Painting painting = Painting.create(level, placePos, face).orElse(null);
        if (painting == null) {
            return InteractionResult.FAIL;
        }

        // If the registry has no scroll_11 entry, placement fails.
        Holder.Reference<PaintingVariant> variant = level.registryAccess()
                .registryOrThrow(Registries.PAINTING_VARIANT)
                .getHolder(ResourceLocation.parse("fossils_origins:scroll_11"))
                .orElse(null);
        if (variant == null) {
            return InteractionResult.FAIL;
        }
        painting.setVariant(variant);
        // The forced variant may differ in size from the one create picked, so wall support and
        // overlap are checked again.
        if (!painting.survives()) {
            return InteractionResult.FAIL;
        }
        level.addFreshEntity(painting);
        // Creative players, and contexts with no player, keep the item.
        if (context.getPlayer() != null && !context.getPlayer().getAbilities().instabuild) {
            stack.shrink(1);
        }
        return InteractionResult.CONSUME;
    }
}
