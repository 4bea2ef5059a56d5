/*
 * Right-clicking a mob cycles its command mode, checking first that the mob can be tamed, is
 * tamed, and belongs to the player. DinosaurTamingSystem holds the tamed, owner and mode state.
 * The item only queries it and asks it to advance the mode.
 */
package com.elnonix.jamesibm.item;

import com.elnonix.jamesibm.entity.system.DinosaurSpeciesSystem;
import com.elnonix.jamesibm.entity.system.DinosaurTamingSystem;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class SkullStaffItem extends Item {
    public SkullStaffItem() {
        super(new Item.Properties());
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity interactionTarget, InteractionHand usedHand) {
        // Mobs that fail the type check get PASS, so other interactions such as riding or feeding
        // can still run.
        if (!(interactionTarget instanceof Mob mob) || !isTameableTarget(mob)) {
            return InteractionResult.PASS;
        }
        // Each refusal still returns sidedSuccess, which is SUCCESS on the client and CONSUME on
        // the server. Only the server sends the action-bar text.
        if (!DinosaurTamingSystem.isTamed(mob)) {
            if (!player.level().isClientSide()) {
                player.displayClientMessage(Component.literal(interactionTarget.getName().getString() + " is not tamed."), true);
            }
            return InteractionResult.sidedSuccess(player.level().isClientSide());
        }
        // Tamed but owned by someone else gets a refusal message and no mode change.
        if (!DinosaurTamingSystem.isOwnedBy(mob, player)) {
            if (!player.level().isClientSide()) {
                player.displayClientMessage(Component.literal(interactionTarget.getName().getString() + " does not obey you."), true);
            }
            return InteractionResult.sidedSuccess(player.level().isClientSide());
        }
        if (!player.level().isClientSide()) {
            // The mode changes only on the server. The client just reports success, so its copy of
            // the mode is not changed here.
            DinosaurTamingSystem.CommandMode mode = DinosaurTamingSystem.cycleCommandMode(mob);
            player.displayClientMessage(Component.literal("Command: " + mode.label()), true);
        }
        return InteractionResult.sidedSuccess(player.level().isClientSide());
    }

    /**
     * A vanilla TamableAnimal, or any mob DinosaurSpeciesSystem reports it supports, can be a
     * target.
     */
    private static boolean isTameableTarget(Mob mob) {
        return mob instanceof TamableAnimal || DinosaurSpeciesSystem.supports(mob);
    }
}
