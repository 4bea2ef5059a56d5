/*
 * Tames dinosaur mobs and carries out their owner's commands. The state sits either on the vanilla
 * TamableAnimal or, for other mobs, in a tamed flag and owner UUID in the entity's persistent
 * data. tryTame checks the species, the held food and the torpor state. On the server it then eats
 * one item and either tames at once (TamableAnimal) or rolls a chance based on diet, raised by
 * deep torpor. setCommandMode and cycleCommandMode store a SIT, FOLLOW or WANDER mode. tickCommand
 * reads that mode on the server to hold the mob still, walk it to a spot beside its owner, or
 * leave its natural AI alone.
 */
package com.elnonix.jamesibm.entity.system;

import com.elnonix.jamesibm.advancement.FossilsOriginsAdvancementSystem;
import com.elnonix.jamesibm.item.DinosaurFoodItem;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public final class DinosaurTamingSystem {
    /**
     * Persistent-data keys; renaming one makes mobs saved under the old key read as untamed,
     * unowned or in the default mode.
     */
    private static final String DATA_TAMED = "fossilsTamed";
    private static final String DATA_OWNER = "fossilsOwner";
    private static final String DATA_COMMAND_MODE = "fossilsCommandMode";
    private static final String DATA_NEXT_FOLLOW_PATH = "fossilsNextFollowPath";
    /**
     * Per-diet success chance for mobs that are not TamableAnimal; the omnivore rate is also the
     * fallback for any diet that is neither herbivore nor carnivore.
     */
    private static final double HERBIVORE_TAME_CHANCE = 0.45D;
    private static final double OMNIVORE_TAME_CHANCE = 0.35D;
    private static final double CARNIVORE_TAME_CHANCE = 0.28D;
    /**
     * Added when torpor is at least 1.2 times the threshold, e.g. a herbivore goes from 0.45 to
     * 0.53.
     */
    private static final double DEEP_TORPOR_BONUS = 0.08D;
    /**
     * Minimum game ticks between follow path requests, so navigation is not rebuilt every tick.
     */
    private static final int FOLLOW_REPATH_TICKS = 10;
    private static final double FOLLOW_WALK_SPEED = 1.05D;
    private static final double FOLLOW_CATCH_UP_SPEED = 1.25D;

    private DinosaurTamingSystem() {
    }

    /**
     * TamableAnimal mobs use the vanilla tame state; others read the stored flag, which is false
     * when the key is absent.
     */
    public static boolean isTamed(Mob mob) {
        if (mob instanceof TamableAnimal tamableAnimal) return tamableAnimal.isTame();
        return mob.getPersistentData().getBoolean(DATA_TAMED);
    }

    /**
     * Non-tamable mobs compare the stored owner UUID; with no stored owner, no player owns the
     * mob.
     */
    public static boolean isOwnedBy(Mob mob, Player player) {
        if (mob instanceof TamableAnimal tamableAnimal) return tamableAnimal.isOwnedBy(player);
        UUID owner = getOwnerUUID(mob);
        return owner != null && owner.equals(player.getUUID());
    }

    public static boolean canReceiveCommand(Mob mob, Player player) {
        return isTamed(mob) && isOwnedBy(mob, player);
    }

    /**
     * True while untamed or in WANDER, the same cases in which tickCommand returns early and the
     * mob's own goals are left to run.
     */
    public static boolean usesNaturalAi(Mob mob) {
        return !isTamed(mob) || getCommandMode(mob) == CommandMode.WANDER;
    }

    /**
     * Server-side per-tick driver for tamed mobs in SIT or FOLLOW; the attack target is cleared on
     * every such tick so commanded mobs do not chase.
     */
    public static void tickCommand(Mob mob) {
        if (mob.level().isClientSide() || !isTamed(mob)) return;
        CommandMode mode = getCommandMode(mob);
        if (mode == CommandMode.WANDER) return;

        mob.setTarget(null);
        // A sitting, sedated, ridden, riding or rest-posed mob only has its horizontal motion
        // halted.
        if (mode == CommandMode.SIT
                || DinosaurInteractionSystem.isTorporLocked(mob)
                || mob.isVehicle()
                || mob.isPassenger()
                || DinosaurAnimationSystem.isRestPoseMovementLocked(mob)) {
            stopCommandMovement(mob);
            return;
        }

        LivingEntity owner = getLoadedOwner(mob);
        // An owner who is not loaded, is dead or is in another level gives nothing to follow, so
        // the mob stops instead of pathing.
        if (owner == null || !owner.isAlive() || owner.level() != mob.level()) {
            stopCommandMovement(mob);
            return;
        }

        // The gap is half the two widths plus 1.5, never under 3. Widths 2.0 and 0.6 give 2.8,
        // raised to 3.0; widths 4.0 and 0.6 give 3.8. Distances are compared squared.
        double desiredGap = Math.max(3.0D, (mob.getBbWidth() + owner.getBbWidth()) * 0.5D + 1.5D);
        double distanceSqr = mob.distanceToSqr(owner);
        // Inside the gap the mob halts and only turns to face its owner.
        if (distanceSqr <= desiredGap * desiredGap) {
            mob.getNavigation().stop();
            DinosaurAnimationSystem.clearMovementHints(mob);
            mob.getLookControl().setLookAt(owner, 20.0F, 20.0F);
            return;
        }

        long gameTime = mob.level().getGameTime();
        // A missing key reads as 0, so the first follow tick paths at once; after that each new
        // path waits FOLLOW_REPATH_TICKS.
        if (gameTime >= mob.getPersistentData().getLong(DATA_NEXT_FOLLOW_PATH)) {
            mob.getPersistentData().putLong(DATA_NEXT_FOLLOW_PATH, gameTime + FOLLOW_REPATH_TICKS);
            // The goal lies at desiredGap from the owner on the line from owner to mob, so the mob
            // stops beside the owner rather than on them.
            Vec3 away = mob.position().subtract(owner.position());
            Vec3 horizontal = new Vec3(away.x, 0.0D, away.z);
            // When the mob is almost directly above or below the owner, the horizontal vector is
            // near zero and cannot be normalised, so the spot behind the owner's facing is used
            // instead.
            if (horizontal.lengthSqr() < 1.0E-4D) horizontal = Vec3.directionFromRotation(0.0F, owner.getYRot() + 180.0F);
            Vec3 destination = owner.position().add(horizontal.normalize().scale(desiredGap));
            destination = DinosaurCollisionResolver.adjustPathDestination(
                    mob,
                    destination.x,
                    destination.y,
                    destination.z
            );
            // Beyond 12 blocks (144 squared) the faster catch-up speed is used.
            double speed = distanceSqr > 12.0D * 12.0D ? FOLLOW_CATCH_UP_SPEED : FOLLOW_WALK_SPEED;
            mob.getNavigation().moveTo(destination.x, destination.y, destination.z, speed);
        }
        // While a path is still active the movement hint is renewed for 12 ticks, keeping the walk
        // animation on between repaths.
        if (!mob.getNavigation().isDone()) {
            DinosaurAnimationSystem.markMovement(mob, 12);
        }
        DinosaurNavigationSystem.tickServer(mob);
    }

    @Nullable
    public static UUID getOwnerUUID(Mob mob) {
        if (mob instanceof TamableAnimal tamableAnimal) return tamableAnimal.getOwnerUUID();
        CompoundTag data = mob.getPersistentData();
        return data.hasUUID(DATA_OWNER) ? data.getUUID(DATA_OWNER) : null;
    }

    /**
     * Returns PASS for unsupported species, already tamed mobs or the wrong food, so other
     * handlers can act. The right food on a mob not under torpor only shows a message and eats
     * nothing. Otherwise the server eats one item: TamableAnimal mobs are always tamed, while
     * others roll getTamingChance, and the item is spent even on failure. Success is returned on
     * both sides so the client also treats the click as handled.
     */
    public static InteractionResult tryTame(Mob mob, Player player, InteractionHand hand) {
        if (!DinosaurSpeciesSystem.supports(mob) || isTamed(mob)) return InteractionResult.PASS;
        ItemStack stack = player.getItemInHand(hand);
        if (!isValidTamingItem(mob, stack)) return InteractionResult.PASS;
        if (!DinosaurInteractionSystem.isTorporLocked(mob)) {
            if (!mob.level().isClientSide()) {
                player.displayClientMessage(Component.literal("This creature must be under torpor before taming."), true);
            }
            return InteractionResult.sidedSuccess(mob.level().isClientSide());
        }
        if (!mob.level().isClientSide()) {
            consumeHeldItem(player, hand, stack);
            // This branch tames without a roll and applies the follow setup itself instead of
            // calling setTamed.
            if (mob instanceof TamableAnimal tamableAnimal) {
                tamableAnimal.tame(player);
                mob.setPersistenceRequired();
                setCommandMode(mob, CommandMode.FOLLOW);
                mob.getNavigation().stop();
                mob.setTarget(null);
                mob.level().broadcastEntityEvent(mob, (byte) 7);
                player.displayClientMessage(Component.literal("Taming succeeded."), true);
                FossilsOriginsAdvancementSystem.onTamed(mob, player);
                return InteractionResult.sidedSuccess(mob.level().isClientSide());
            }
            if (mob.getRandom().nextDouble() < getTamingChance(mob)) {
                setTamed(mob, player);
                mob.getNavigation().stop();
                mob.setTarget(null);
                mob.level().broadcastEntityEvent(mob, (byte) 7);
                player.displayClientMessage(Component.literal("Taming succeeded."), true);
            } else {
                mob.level().broadcastEntityEvent(mob, (byte) 6);
                player.displayClientMessage(Component.literal("Taming failed. Keep it sedated and try again."), true);
            }
        }
        return InteractionResult.sidedSuccess(mob.level().isClientSide());
    }

    /**
     * Marks the mob tamed, stops it from despawning and puts it in FOLLOW; the advancement hook
     * runs only on the server.
     */
    public static void setTamed(Mob mob, Player owner) {
        if (mob instanceof TamableAnimal tamableAnimal) {
            tamableAnimal.tame(owner);
        } else {
            CompoundTag data = mob.getPersistentData();
            data.putBoolean(DATA_TAMED, true);
            data.putUUID(DATA_OWNER, owner.getUUID());
        }
        mob.setPersistenceRequired();
        setCommandMode(mob, CommandMode.FOLLOW);
        if (!mob.level().isClientSide()) FossilsOriginsAdvancementSystem.onTamed(mob, owner);
    }

    /**
     * A stored, recognised mode wins. Otherwise a vanilla sit order means SIT, and everything
     * else, untamed mobs included, means FOLLOW.
     */
    public static CommandMode getCommandMode(Mob mob) {
        String stored = mob.getPersistentData().getString(DATA_COMMAND_MODE);
        CommandMode mode = CommandMode.byId(stored);
        if (mode != null) return mode;
        if (mob instanceof TamableAnimal tamableAnimal && tamableAnimal.isOrderedToSit()) return CommandMode.SIT;
        return CommandMode.FOLLOW;
    }

    /**
     * Steps FOLLOW to SIT, SIT to WANDER and WANDER back to FOLLOW, then stores and returns the
     * new mode.
     */
    public static CommandMode cycleCommandMode(Mob mob) {
        CommandMode mode = switch (getCommandMode(mob)) {
            case SIT -> CommandMode.WANDER;
            case FOLLOW -> CommandMode.SIT;
            case WANDER -> CommandMode.FOLLOW;
        };
        setCommandMode(mob, mode);
        return mode;
    }

    /**
     * Besides storing the id, this syncs the vanilla sit flag and drops the current path and
     * target, so every mode change starts from rest. SIT clears the held move and lay actions;
     * other modes clear only movement hints.
     */
    public static void setCommandMode(Mob mob, CommandMode mode) {
        mob.getPersistentData().putString(DATA_COMMAND_MODE, mode.id);
        if (mob instanceof TamableAnimal tamableAnimal) tamableAnimal.setOrderedToSit(mode == CommandMode.SIT);
        mob.getNavigation().stop();
        mob.setTarget(null);
        if (mode == CommandMode.SIT) {
            clearSitHeldActions(mob);
        } else {
            DinosaurAnimationSystem.clearMovementHints(mob);
        }
    }

    private static void clearSitHeldActions(Mob mob) {
        DinosaurAnimationSystem.clearHeldAction(mob, DinosaurAnimationSystem.ACTION_MOVE);
        DinosaurAnimationSystem.clearHeldAction(mob, DinosaurAnimationSystem.ACTION_FAST_MOVE);
        DinosaurAnimationSystem.clearHeldAction(mob, DinosaurAnimationSystem.ACTION_LAY_MID);
        DinosaurAnimationSystem.clearHeldAction(mob, DinosaurAnimationSystem.ACTION_REST);
    }

    @Nullable
    private static LivingEntity getLoadedOwner(Mob mob) {
        // For non-tamable mobs the owner is found only as a player currently in the mob's level;
        // otherwise the result is null.
        if (mob instanceof TamableAnimal tamableAnimal) return tamableAnimal.getOwner();
        UUID ownerId = getOwnerUUID(mob);
        return ownerId == null ? null : mob.level().getPlayerByUUID(ownerId);
    }

    /**
     * Zeroes horizontal velocity but keeps the vertical part so falling continues.
     */
    private static void stopCommandMovement(Mob mob) {
        mob.getNavigation().stop();
        DinosaurAnimationSystem.clearMovementHints(mob);
        var movement = mob.getDeltaMovement();
        mob.setDeltaMovement(0.0D, movement.y, 0.0D);
    }

    /**
     * Diet checks run herbivore, then carnivore, then omnivore; a mob matching none accepts no
     * item. Omnivores take either diet's food plus eggs.
     */
    private static boolean isValidTamingItem(Mob mob, ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (DinosaurSpeciesSystem.isHerbivore(mob)) return isHerbivoreFood(stack);
        if (DinosaurSpeciesSystem.isCarnivore(mob)) return isCarnivoreFood(stack);
        if (DinosaurSpeciesSystem.isOmnivore(mob)) {
            return isHerbivoreFood(stack) || isCarnivoreFood(stack) || stack.is(Items.EGG);
        }
        return false;
    }

    private static boolean isHerbivoreFood(ItemStack stack) {
        return stack.is(Items.WHEAT)
                || stack.is(Blocks.HAY_BLOCK.asItem())
                || stack.is(Items.SWEET_BERRIES)
                || stack.is(Items.GLOW_BERRIES);
    }

    /**
     * Any DinosaurFoodItem counts, as do the listed raw and cooked vanilla meats and fish and
     * rotten flesh.
     */
    public static boolean isCarnivoreFood(ItemStack stack) {
        return stack.getItem() instanceof DinosaurFoodItem
                || stack.is(Items.BEEF)
                || stack.is(Items.COOKED_BEEF)
                || stack.is(Items.PORKCHOP)
                || stack.is(Items.COOKED_PORKCHOP)
                || stack.is(Items.MUTTON)
                || stack.is(Items.COOKED_MUTTON)
                || stack.is(Items.CHICKEN)
                || stack.is(Items.COOKED_CHICKEN)
                || stack.is(Items.RABBIT)
                || stack.is(Items.COOKED_RABBIT)
                || stack.is(Items.COD)
                || stack.is(Items.COOKED_COD)
                || stack.is(Items.SALMON)
                || stack.is(Items.COOKED_SALMON)
                || stack.is(Items.TROPICAL_FISH)
                || stack.is(Items.PUFFERFISH)
                || stack.is(Items.ROTTEN_FLESH);
    }

    private static double getTamingChance(Mob mob) {
        double chance = OMNIVORE_TAME_CHANCE;
        if (DinosaurSpeciesSystem.isHerbivore(mob)) {
            chance = HERBIVORE_TAME_CHANCE;
        } else if (DinosaurSpeciesSystem.isCarnivore(mob)) {
            chance = CARNIVORE_TAME_CHANCE;
        }
        // The bonus needs a positive threshold; with a threshold of 240 it starts at 288 torpor.
        double threshold = DinosaurTorporSystem.getThreshold(mob);
        double torpor = mob.getPersistentData().getDouble(DinosaurTorporSystem.DATA_TORPOR);
        if (threshold > 0.0D && torpor >= threshold * 1.2D) {
            chance += DEEP_TORPOR_BONUS;
        }
        return chance;
    }

    private static void consumeHeldItem(Player player, InteractionHand hand, ItemStack stack) {
        // Players with instabuild, as in creative mode, keep the item; a stack shrunk to nothing
        // is replaced with EMPTY in that hand.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
            if (stack.isEmpty()) player.setItemInHand(hand, ItemStack.EMPTY);
        }
    }

    /**
     * Owner command states: id is the persisted value that byId reads back, and label is the
     * display text.
     */
    public enum CommandMode {
        SIT("sit", "Sit"),
        FOLLOW("follow", "Follow"),
        WANDER("wander", "Wander");

        private final String id;
        private final String label;

        CommandMode(String id, String label) {
            this.id = id;
            this.label = label;
        }

        public String label() {
            return label;
        }

        @Nullable
        private static CommandMode byId(String id) {
            for (CommandMode mode : values()) {
                if (mode.id.equals(id)) return mode;
            }
            return null;
        }
    }
}
