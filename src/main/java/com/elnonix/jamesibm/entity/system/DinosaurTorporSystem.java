/*
 * Keeps a torpor value for each mob in its persistent data and turns it into a knockout cycle.
 * Passing a threshold set by max health puts the mob to sleep, and it later wakes through a timed
 * waking phase before its state is cleared. addTorpor changes the value and may start sleep, start
 * waking or clear state at once. tick is given a decay rate; it drains torpor, runs the knockout
 * and wake timers and holds the mob still while either is active. Sleep turns on NoAi and saves
 * the earlier NoAi flag so clearState can restore it.
 */
package com.elnonix.jamesibm.entity.system;

import com.elnonix.jamesibm.advancement.FossilsOriginsAdvancementSystem;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public final class DinosaurTorporSystem {
    public static final String DATA_TORPOR = "torpor";
    public static final String DATA_TORPOR_SLEEPING = "torpor_sleeping";
    public static final String DATA_TORPOR_WAKING = "torpor_waking";
    private static final String DATA_TORPOR_WAS_NO_AI = "torpor_was_no_ai";
    private static final String DATA_TORPOR_KO_TIMER = "torpor_ko_timer";
    private static final String DATA_TORPOR_WAKE_TIMER = "torpor_wake_timer";
    /**
     * Recorded only for positive torpor from a ServerPlayer, and used to credit the knockout
     * advancement.
     */
    private static final String DATA_LAST_TORPOR_PLAYER = "torpor_last_player";

    private DinosaurTorporSystem() {
    }

    public static void addTorpor(Mob mob, double amount) {
        addTorpor(mob, amount, null);
    }

    public static void addTorpor(Mob mob, double amount, @Nullable Player source) {
        CompoundTag data = mob.getPersistentData();
        if (amount > 0.0D && source instanceof ServerPlayer) data.putUUID(DATA_LAST_TORPOR_PLAYER, source.getUUID());
        // Torpor is clamped so it never goes below zero.
        double torpor = Math.max(0.0D, data.getDouble(DATA_TORPOR) + amount);
        data.putDouble(DATA_TORPOR, torpor);

        // Sleep cannot restart during the waking phase. Torpor reaching zero while asleep begins
        // waking, and leftover state with neither sleep nor waking is cleared.
        if (torpor >= getThreshold(mob) && !data.getBoolean(DATA_TORPOR_SLEEPING) && !data.getBoolean(DATA_TORPOR_WAKING)) {
            startSleep(mob, data);
        } else if (torpor <= 0.0D && data.getBoolean(DATA_TORPOR_SLEEPING)) {
            startWake(mob, data);
        } else if (torpor <= 0.0D && hasState(data) && !data.getBoolean(DATA_TORPOR_WAKING)) {
            clearState(mob, data);
        }
    }

    /**
     * Returns early for mobs with no torpor and no state; negative decay counts as zero.
     */
    public static void tick(Mob mob, double decayPerTick) {
        CompoundTag data = mob.getPersistentData();
        if (!hasState(data) && data.getDouble(DATA_TORPOR) <= 0.0D) return;

        double torpor = Math.max(0.0D, data.getDouble(DATA_TORPOR) - Math.max(0.0D, decayPerTick));
        data.putDouble(DATA_TORPOR, torpor);

        if (torpor >= getThreshold(mob) && !data.getBoolean(DATA_TORPOR_SLEEPING) && !data.getBoolean(DATA_TORPOR_WAKING)) {
            startSleep(mob, data);
        }

        if (data.getBoolean(DATA_TORPOR_SLEEPING)) {
            // The stored timer is clamped at 0, but the wake check below uses the unclamped value.
            int timer = data.getInt(DATA_TORPOR_KO_TIMER) - 1;
            data.putInt(DATA_TORPOR_KO_TIMER, Math.max(0, timer));
            applyLock(mob);
            // Waking needs both the knockout timer to be done and torpor at or below 55% of the
            // threshold, e.g. 132 for a threshold of 240.
            if (torpor <= getThreshold(mob) * 0.55D && timer <= 0) startWake(mob, data);
        } else if (data.getBoolean(DATA_TORPOR_WAKING)) {
            int timer = data.getInt(DATA_TORPOR_WAKE_TIMER) - 1;
            data.putInt(DATA_TORPOR_WAKE_TIMER, Math.max(0, timer));
            applyLock(mob);
            if (timer <= 0) clearState(mob, data);
        } else if (torpor <= 0.0D) {
            data.remove(DATA_TORPOR);
        }
    }

    /**
     * Twelve per point of max health with a floor of 60, scaled by the disease modifier: max
     * health 20 gives 240 and max health 4 gives 60, before the modifier.
     */
    public static double getThreshold(Mob mob) {
        return Math.max(60.0D, mob.getMaxHealth() * 12.0D) * DinosaurDiseaseSystem.getTorporModifier(mob);
    }

    public static boolean hasState(CompoundTag data) {
        return data.getDouble(DATA_TORPOR) > 0.0D
                || data.getBoolean(DATA_TORPOR_SLEEPING)
                || data.getBoolean(DATA_TORPOR_WAKING);
    }

    public static void startSleep(Mob mob, CompoundTag data) {
        data.putBoolean(DATA_TORPOR_SLEEPING, true);
        data.putBoolean(DATA_TORPOR_WAKING, false);
        // Saved so that clearState restores NoAi to what it was, not simply off.
        data.putBoolean(DATA_TORPOR_WAS_NO_AI, mob.isNoAi());
        // The knockout timer lasts as long as ACTION_LAY_START for this type.
        data.putInt(DATA_TORPOR_KO_TIMER, DinosaurAnimationSystem.getLengthTicks(mob.getType(), DinosaurAnimationSystem.ACTION_LAY_START));
        mob.setNoAi(true);
        mob.setTarget(null);
        mob.getNavigation().stop();
        if (!mob.level().isClientSide() && data.hasUUID(DATA_LAST_TORPOR_PLAYER)) {
            Player source = mob.level().getPlayerByUUID(data.getUUID(DATA_LAST_TORPOR_PLAYER));
            FossilsOriginsAdvancementSystem.onKnockedOut(mob, source);
        }
    }

    public static void startWake(Mob mob, CompoundTag data) {
        data.putBoolean(DATA_TORPOR_SLEEPING, false);
        data.putBoolean(DATA_TORPOR_WAKING, true);
        // The waking phase lasts as long as ACTION_LAY_END for this type.
        data.putInt(DATA_TORPOR_WAKE_TIMER, DinosaurAnimationSystem.getLengthTicks(mob.getType(), DinosaurAnimationSystem.ACTION_LAY_END));
    }

    public static void applyLock(Mob mob) {
        mob.setTarget(null);
        mob.getNavigation().stop();
        // Keeps vertical motion but cuts horizontal velocity to 35% on each call.
        mob.setDeltaMovement(mob.getDeltaMovement().multiply(0.35D, 1.0D, 0.35D));
    }

    /**
     * Removes every torpor key, the last player included, then restores the saved NoAi flag.
     */
    public static void clearState(Mob mob, CompoundTag data) {
        boolean wasNoAi = data.getBoolean(DATA_TORPOR_WAS_NO_AI);
        data.remove(DATA_TORPOR);
        data.remove(DATA_TORPOR_SLEEPING);
        data.remove(DATA_TORPOR_WAKING);
        data.remove(DATA_TORPOR_WAS_NO_AI);
        data.remove(DATA_TORPOR_KO_TIMER);
        data.remove(DATA_TORPOR_WAKE_TIMER);
        data.remove(DATA_LAST_TORPOR_PLAYER);
        mob.setNoAi(wasNoAi);
    }
}
