/*
 * A scroll item with two uses, chosen on each click. Held in the main hand with the quill in the
 * off hand, it is studied: TuskenScrollKnowledge raises the player's stored score for this scroll
 * number, and the advancement system is told the new total. Otherwise, used on a block's side, it
 * hangs a painting of the variant its definition names, just as the single-variant scroll items
 * do. The definition is looked up by number once, in the constructor, and supplies both the
 * variant and the number passed to the knowledge and advancement calls.
 */
package com.elnonix.jamesibm.item;

import com.elnonix.jamesibm.advancement.FossilsOriginsAdvancementSystem;
import com.elnonix.jamesibm.init.FossilsOriginsModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.decoration.PaintingVariant;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class TuskenScrollItem extends Item {
    /**
     * Never null once constructed, because an unknown number makes the constructor throw.
     */
    private final TuskenScrollRegistry.Definition definition;

    public TuskenScrollItem(int scrollNumber) {
        super(new Properties().stacksTo(16));
        this.definition = TuskenScrollRegistry.byNumber(scrollNumber);
        if (definition == null) throw new IllegalArgumentException("Unknown Tusken scroll " + scrollNumber);
    }

    public TuskenScrollRegistry.Definition definition() {
        return definition;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // If the scroll is in the off hand or there is no quill, the click passes so other
        // handling can go on.
        if (!this.canStudy(player, hand)) return InteractionResultHolder.pass(stack);
        return new InteractionResultHolder<>(this.study(level, player, stack), stack);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Studying takes priority, so with a quill in the off hand a block click studies the
        // scroll instead of placing a painting.
        if (player != null && this.canStudy(player, context.getHand())) {
            return this.study(context.getLevel(), player, context.getItemInHand());
        }
        // Placement from here on follows the same checks as the single-variant scroll items, using
        // the definition's variant id.
        if (context.getLevel().isClientSide()) return InteractionResult.SUCCESS;
        Direction face = context.getClickedFace();
        if (face == Direction.UP || face == Direction.DOWN) return InteractionResult.FAIL;

        ServerLevel level = (ServerLevel) context.getLevel();
        BlockPos pos = context.getClickedPos().relative(face);
        ItemStack stack = context.getItemInHand();
        Painting painting = Painting.create(level, pos, face).orElse(null);
        if (painting == null) return InteractionResult.FAIL;
        Holder.Reference<PaintingVariant> variant = level.registryAccess().registryOrThrow(Registries.PAINTING_VARIANT)
            .getHolder(definition.variantId())
            .orElse(null);
        if (variant == null) return InteractionResult.FAIL;
        painting.setVariant(variant);
        if (!painting.survives()) return InteractionResult.FAIL;
        level.addFreshEntity(painting);
        if (context.getPlayer() != null && !context.getPlayer().getAbilities().instabuild) stack.shrink(1);
        return InteractionResult.CONSUME;
    }

    private boolean canStudy(Player player, InteractionHand hand) {
        // Only a main-hand use can study, and only when the off hand holds the quill.
        return hand == InteractionHand.MAIN_HAND && player.getOffhandItem().is(FossilsOriginsModItems.QUILL.get());
    }

    private InteractionResult study(Level level, Player player, ItemStack scroll) {
        // The client reports success, while the knowledge change and messages happen on the
        // server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResult.FAIL;
        // A player already at 100 gets alreadyComplete, and nothing is written.
        TuskenScrollKnowledge.StudyResult result = TuskenScrollKnowledge.study(serverPlayer, definition.number());
        if (result.alreadyComplete()) {
            serverPlayer.displayClientMessage(Component.translatable("message.fossils_origins.scroll_already_understood"), true);
        } else {
            // A scroll is used up only when knowledge actually rose, and this branch makes no
            // creative-mode check.
            scroll.shrink(1);
            serverPlayer.displayClientMessage(Component.translatable(
                "message.fossils_origins.scroll_studied",
                result.gained(),
                result.total()
            ), true);
        }
        // Runs in both branches with the current total, so a player who is already at 100 is still
        // reported.
        FossilsOriginsAdvancementSystem.onTuskenScrollStudied(serverPlayer, definition.number(), result.total());
        return InteractionResult.CONSUME;
    }
}
