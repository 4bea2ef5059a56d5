/*
 * Turns a click on a block's side into a painting entity of one fixed variant, performed on the
 * server only. Top and bottom faces are refused. After that, a painting is created at the adjacent
 * block and given the named variant. It is spawned only if that variant exists in the registry and
 * the resized painting still fits; every failed step returns FAIL, with no item consumed.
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

public class TuskenScroll8Item extends Item {

    public TuskenScroll8Item() {
        super(new Properties());
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // The client signals success only, and spawning and stack changes happen in the server
        // call.
        if (context.getLevel().isClientSide()) return InteractionResult.SUCCESS;
        Direction face = context.getClickedFace();
        if (face == Direction.UP || face == Direction.DOWN) return InteractionResult.FAIL;
        ServerLevel level = (ServerLevel) context.getLevel();
        // The block in front of the clicked face holds the painting.
        BlockPos pos = context.getClickedPos().relative(face);
        ItemStack stack = context.getItemInHand();
        Painting painting = Painting.create(level, pos, face).orElse(null);
        if (painting == null) return InteractionResult.FAIL;
        Holder.Reference<PaintingVariant> variant = level.registryAccess().registryOrThrow(Registries.PAINTING_VARIANT)
            .getHolder(ResourceLocation.parse("fossils_origins:scroll_8"))
            .orElse(null);
        if (variant == null) return InteractionResult.FAIL;
        painting.setVariant(variant);
        // Fitting is checked after setVariant because a different variant can change the
        // painting's footprint.
        if (!painting.survives()) return InteractionResult.FAIL;
        level.addFreshEntity(painting);
        // Consumes one item unless there is no player or the player has creative instant build.
        if (context.getPlayer() != null && !context.getPlayer().getAbilities().instabuild) stack.shrink(1);
        return InteractionResult.CONSUME;
    }
}
