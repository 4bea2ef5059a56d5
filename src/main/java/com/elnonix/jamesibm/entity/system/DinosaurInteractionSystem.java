/*
 * Handles a player's interaction with a mob by trying a fixed chain of handlers in order: disease
 * cure, armor, torpor cups, taming and riding. The first result that consumes the action is
 * returned, and PASS is returned if none does. Because of this order, an item that one handler
 * accepts never reaches the handlers after it. The torpor cups change torpor by 40 either way on
 * the server and leave an empty cup behind for non-creative players.
 */
package com.elnonix.jamesibm.entity.system;

import com.elnonix.jamesibm.init.FossilsOriginsModItems;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class DinosaurInteractionSystem {
    private static final double CUP_TRANQUILIZER_AMOUNT = 40.0D;
    /**
     * The negative amount passed to addTorpor lowers torpor instead of raising it.
     */
    private static final double CUP_STIMULANT_AMOUNT = -40.0D;

    private DinosaurInteractionSystem() {
    }

    /**
     * True while the torpor system has either the sleeping or the waking flag set;
     * DinosaurLeashSystem pulls leashed mobs in this state.
     */
    public static boolean isTorporLocked(Mob mob) {
        return mob.getPersistentData().getBoolean("torpor_sleeping")
            || mob.getPersistentData().getBoolean("torpor_waking");
    }

    /**
     * Each handler returns PASS or a non-consuming result to hand control down the chain; order
     * sets priority when an item fits more than one handler.
     */
    public static InteractionResult handleCommonInteraction(Mob mob, Player player, InteractionHand hand) {
        InteractionResult diseaseResult = DinosaurDiseaseSystem.tryCureWithItem(mob, player, hand);
        if (diseaseResult.consumesAction()) {
            return diseaseResult;
        }

        InteractionResult armorResult = DinosaurArmorSystem.tryArmorInteraction(mob, player, hand);
        if (armorResult.consumesAction()) {
            return armorResult;
        }

        InteractionResult torporResult = handleTorporItems(mob, player, hand);
        if (torporResult.consumesAction()) {
            return torporResult;
        }

        InteractionResult tameResult = DinosaurTamingSystem.tryTame(mob, player, hand);
        if (tameResult.consumesAction()) {
            return tameResult;
        }

        InteractionResult rideResult = DinosaurRideSystem.tryRide(mob, player, hand);
        if (rideResult.consumesAction()) {
            return rideResult;
        }

        return InteractionResult.PASS;
    }

    /**
     * Torpor changes and cup use happen only on the server. Both sides still return a consuming
     * result, SUCCESS on the client and CONSUME on the server, so the chain stops on both.
     */
    private static InteractionResult handleTorporItems(Mob mob, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.is(FossilsOriginsModItems.CUP_OF_TRANQUILIZER.get())) {
            if (!mob.level().isClientSide()) {
                DinosaurTorporSystem.addTorpor(mob, CUP_TRANQUILIZER_AMOUNT, player);
                consumeCup(player, hand, stack);
            }
            return InteractionResult.sidedSuccess(mob.level().isClientSide());
        }

        if (stack.is(FossilsOriginsModItems.CUP_OF_STIMULANT.get())) {
            if (!mob.level().isClientSide()) {
                DinosaurTorporSystem.addTorpor(mob, CUP_STIMULANT_AMOUNT, player);
                consumeCup(player, hand, stack);
            }
            return InteractionResult.sidedSuccess(mob.level().isClientSide());
        }

        return InteractionResult.PASS;
    }

    /**
     * Creative players keep the cup and get no empty cup. Example: a stack of 3 drops to 2 and the
     * empty cup goes to the inventory, or is dropped if the inventory is full; the last cup is
     * replaced in hand.
     */
    private static void consumeCup(Player player, InteractionHand hand, ItemStack stack) {
        if (player.getAbilities().instabuild) {
            return;
        }
        stack.shrink(1);
        ItemStack emptyCup = new ItemStack(FossilsOriginsModItems.EMPTY_CUP.get());
        if (stack.isEmpty()) {
            player.setItemInHand(hand, emptyCup);
        } else if (!player.getInventory().add(emptyCup)) {
            player.drop(emptyCup, false);
        }
    }
}
