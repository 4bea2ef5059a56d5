/*
 * Tracks which animation action each mob is playing. The state is kept server-side in the mob's
 * persistent NBT and mirrored into two attributes that clients read back. Other systems call
 * playAction, holdAction, markMovement and the clear methods, which store absolute game-time
 * deadlines. tickServer then compares those deadlines against the current time each tick to pick
 * one action. The rest-pose state machine runs first and overrides everything else.
 * setCurrentAction is the single writer of the current action: it bumps a 24-bit sequence counter
 * and notifies the sound system whenever the action changes or is restarted.
 */
package com.elnonix.jamesibm.entity.system;

import com.elnonix.jamesibm.entity.PteranodonEntity;
import com.elnonix.jamesibm.entity.ai.DinosaurDecisionSystem;
import com.elnonix.jamesibm.entity.base.AbstractAquaticDinosaurEntity;
import com.elnonix.jamesibm.init.FossilsOriginsModAttributes;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

/** Owns server-authoritative action state and timed expiry. */
public final class DinosaurAnimationSystem {

    /**
     * Action ids are stored as plain ints in NBT and in the synced attribute. IDLE being 0 matches
     * CompoundTag.getInt's default for a missing key, so a mob with no stored action reads as
     * idle. getSyncedAction clamps to 0..32, so any id above 32 would not survive sync.
     */
    public static final int ACTION_IDLE = 0;
    public static final int ACTION_MOVE = 1;
    public static final int ACTION_FAST_MOVE = 2;
    public static final int ACTION_ATTACK = 3;
    public static final int ACTION_CALL = 4;
    public static final int ACTION_DISPLAY = 5;
    public static final int ACTION_GRAZE = 6;
    public static final int ACTION_MATE = 7;
    public static final int ACTION_HEADBUTT = 8;
    public static final int ACTION_LAY_START = 9;
    public static final int ACTION_LAY_MID = 10;
    public static final int ACTION_LAY_END = 11;
    public static final int ACTION_REST = 12;
    public static final int ACTION_AGGRO_IDLE = 13;
    public static final int ACTION_INTIMIDATION = 14;

    /**
     * Species are matched by the entity type's registry path. breedingAction checks display
     * species before mating species.
     */
    private static final Set<String> BREEDING_DISPLAY_SPECIES = Set.of("oviraptor", "spinosaurus");
    private static final Set<String> DIRECT_MATING_SPECIES = Set.of("carnotaurus", "pteranodon");

    /**
     * Every key ending in Until holds an absolute game time. A missing key reads as 0, which is
     * always in the past, so an unset timer counts as expired.
     */
    private static final String DATA_ACTION = "fossilsAction";
    private static final String DATA_ACTION_START_TICK = "fossilsActionStartTick";
    private static final String DATA_ACTION_SEQUENCE = "fossilsActionSequence";
    private static final String DATA_ACTION_UNTIL = "fossilsActionUntil";
    private static final String DATA_HELD_ACTION = "fossilsHeldAction";
    private static final String DATA_HELD_ACTION_UNTIL = "fossilsHeldActionUntil";
    private static final String DATA_MOVING_UNTIL = "fossilsMovingUntil";
    private static final String DATA_FAST_MOVING_UNTIL = "fossilsFastMovingUntil";
    /**
     * While movement is expected, a mob still counts as moving for up to this many ticks after its
     * last real position change. This smooths brief stalls between path nodes.
     */
    private static final int MOVEMENT_GRACE_TICKS = 3;
    /**
     * An empty phase string means no rest pose is in progress.
     */
    private static final String DATA_POSE_PHASE = "fossilsRestPosePhase";
    private static final String DATA_POSE_PHASE_UNTIL = "fossilsRestPosePhaseUntil";
    private static final String POSE_ENTERING = "entering";
    private static final String POSE_DOWN = "down";
    private static final String POSE_EXITING = "exiting";

    /**
     * Shared across all mobs and keyed by the mob itself, so entries for discarded mobs can be
     * reclaimed without explicit removal.
     */
    private static final Map<Mob, Long> LAST_PHYSICAL_MOVEMENT_TICKS = new WeakHashMap<>();
    /**
     * Per-species durations in ticks, keyed by registry path. Species missing from a table fall
     * back to the defaults in getLengthTicks.
     */
    private static final Map<String, Integer> LAY_START_TICKS = Map.ofEntries(
            Map.entry("ankylosaurus", 36), Map.entry("brachiosaurus", 55), Map.entry("carnotaurus", 46),
            Map.entry("dilophosaurus", 44), Map.entry("dryosaurus", 35), Map.entry("gallimimus", 45),
            Map.entry("oviraptor", 44), Map.entry("pteranodon", 28), Map.entry("spinosaurus", 33),
            Map.entry("stegosaurus", 42), Map.entry("therizinosaurus", 36), Map.entry("triceratops", 42),
            Map.entry("tyrannosaurus", 29), Map.entry("velociraptor", 44));
    private static final Map<String, Integer> LAY_END_TICKS = Map.ofEntries(
            Map.entry("ankylosaurus", 40), Map.entry("brachiosaurus", 79), Map.entry("carnotaurus", 39),
            Map.entry("dilophosaurus", 44), Map.entry("dryosaurus", 36), Map.entry("gallimimus", 45),
            Map.entry("oviraptor", 44), Map.entry("pteranodon", 33), Map.entry("spinosaurus", 35),
            Map.entry("stegosaurus", 40), Map.entry("therizinosaurus", 35), Map.entry("triceratops", 40),
            Map.entry("tyrannosaurus", 29), Map.entry("velociraptor", 44));
    private static final Map<String, Integer> MATE_TICKS = Map.of(
            "carnotaurus", 64, "pteranodon", 76);
    private static final Map<String, Integer> ATTACK_TICKS = Map.ofEntries(
            Map.entry("ankylosaurus", 42), Map.entry("brachiosaurus", 59), Map.entry("carnotaurus", 21),
            Map.entry("dilophosaurus", 57), Map.entry("mosasaurus", 30), Map.entry("pachycephalosaurus", 17),
            Map.entry("plesiosaurus", 60), Map.entry("pteranodon", 30), Map.entry("spinosaurus", 36),
            Map.entry("therizinosaurus", 32), Map.entry("triceratops", 25), Map.entry("tyrannosaurus", 58));
    private static final Map<String, Integer> HEADBUTT_TICKS = Map.of(
            "pachycephalosaurus", 21);
    /**
     * Only species listed here override the default attack or headbutt impact delay of 10 ticks.
     */
    private static final Map<String, Integer> ATTACK_IMPACT_TICKS = Map.of(
            "ankylosaurus", 28);

    private DinosaurAnimationSystem() {}

    public static void tickServer(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        long now = mob.level().getGameTime();
        // The rest-pose sequence outranks every other action. It returns -1 when no pose is
        // active.
        int poseAction = updateRestPoseSequence(mob, data, now);
        if (poseAction >= 0) {
            setCurrentAction(mob, poseAction);
            return;
        }
        // A ridden aquatic dinosaur takes its movement state from the ride system rather than from
        // its position delta.
        boolean mountedAquatic = mob instanceof AbstractAquaticDinosaurEntity && mob.isVehicle();
        boolean moving = mountedAquatic ? DinosaurRideSystem.isAquaticLocomotionActive(mob) : isActuallyMoving(mob);
        if (moving) {
            LAST_PHYSICAL_MOVEMENT_TICKS.put(mob, now);
        } else if (mountedAquatic) {
            LAST_PHYSICAL_MOVEMENT_TICKS.remove(mob);
        }
        // Movement is expected while a movement hint is unexpired, navigation still has a path, or
        // the mob is ridden.
        boolean movementExpected = data.getLong(DATA_MOVING_UNTIL) > now
                || !mob.getNavigation().isDone() || mob.isVehicle();
        Long lastPhysicalMovement = LAST_PHYSICAL_MOVEMENT_TICKS.get(mob);
        // && binds tighter than ||. Example: not moving, movement expected, last real movement at
        // now-2 gives active (2 <= 3); at now-4 it gives inactive.
        boolean movementActive = moving || movementExpected && lastPhysicalMovement != null
                && now - lastPhysicalMovement <= MOVEMENT_GRACE_TICKS;
        // With nothing expecting movement, the last-movement record is forgotten, so a later hint
        // cannot revive a stale grace window.
        if (!moving && !movementExpected) LAST_PHYSICAL_MOVEMENT_TICKS.remove(mob);
        int action = ACTION_IDLE;
        int heldAction = data.getInt(DATA_HELD_ACTION);
        // The priority is: held action, then timed action, then fast move, then move, then idle. A
        // held move or fast-move action is only shown while movement is actually active.
        if (data.getLong(DATA_HELD_ACTION_UNTIL) > now && (!isMovementAction(heldAction) || movementActive)) {
            action = heldAction;
        } else if (data.getLong(DATA_ACTION_UNTIL) > now) {
            action = data.getInt(DATA_ACTION);
        } else if (movementActive && (data.getLong(DATA_FAST_MOVING_UNTIL) > now || mob.isSprinting())) {
            action = ACTION_FAST_MOVE;
        } else if (movementActive) {
            action = ACTION_MOVE;
        }
        setCurrentAction(mob, action);
    }

    /**
     * Passes restart=true, so replaying the same action resets its start tick, bumps the sequence
     * and replays its sound. Always returns true.
     */
    public static boolean playAction(Mob mob, int action) {
        setTimedAction(mob, action, getLengthTicks(mob.getType(), action));
        return true;
    }

    public static boolean interruptWithAction(Mob mob, int action) {
        // A held LAY_MID would otherwise outrank the new timed action in tickServer.
        clearHeldAction(mob, ACTION_LAY_MID);
        setTimedAction(mob, action, getLengthTicks(mob.getType(), action));
        return true;
    }

    /**
     * Does nothing unless the stored action matches, and it never shortens the timer. Example:
     * until 100, now 90, ticks 5 gives 95, so 100 is kept.
     */
    public static void extendCurrentAction(Mob mob, int action, int ticks) {
        CompoundTag data = mob.getPersistentData();
        if (data.getInt(DATA_ACTION) != action) return;
        long until = mob.level().getGameTime() + Math.max(1, ticks);
        data.putLong(DATA_ACTION_UNTIL, Math.max(data.getLong(DATA_ACTION_UNTIL), until));
    }

    /**
     * A held action outranks timed actions in tickServer until it expires or is cleared. Because
     * restart is false, holding the already-current action does not bump the sequence or replay
     * its sound.
     */
    public static void holdAction(Mob mob, int action, int ticks) {
        long now = mob.level().getGameTime();
        mob.getPersistentData().putInt(DATA_HELD_ACTION, action);
        mob.getPersistentData().putLong(DATA_HELD_ACTION_UNTIL, now + Math.max(1, ticks));
        setCurrentAction(mob, action);
    }

    /**
     * Clears only when the held slot contains exactly this action, so an unrelated hold is left
     * alone.
     */
    public static void clearHeldAction(Mob mob, int action) {
        CompoundTag data = mob.getPersistentData();
        if (data.getInt(DATA_HELD_ACTION) == action) {
            data.remove(DATA_HELD_ACTION);
            data.remove(DATA_HELD_ACTION_UNTIL);
        }
    }

    /**
     * Only the timed expiry is removed. The stored action stays, but tickServer falls through to
     * movement or idle on its next run.
     */
    public static void clearAction(Mob mob, int action) {
        CompoundTag data = mob.getPersistentData();
        clearHeldAction(mob, action);
        if (data.getInt(DATA_ACTION) == action) data.remove(DATA_ACTION_UNTIL);
    }

    /**
     * IDLE counts as a behavior action here, so a held or timed idle is cleared as well.
     */
    public static void clearBehaviorActions(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        if (isBehaviorAction(data.getInt(DATA_HELD_ACTION))) {
            data.remove(DATA_HELD_ACTION);
            data.remove(DATA_HELD_ACTION_UNTIL);
        }
        if (isBehaviorAction(data.getInt(DATA_ACTION))) data.remove(DATA_ACTION_UNTIL);
    }

    /**
     * True if the action is unexpired in either the held slot or the timed slot.
     */
    public static boolean isActionActive(Mob mob, int action) {
        CompoundTag data = mob.getPersistentData();
        long now = mob.level().getGameTime();
        return data.getLong(DATA_HELD_ACTION_UNTIL) > now && data.getInt(DATA_HELD_ACTION) == action
                || data.getLong(DATA_ACTION_UNTIL) > now && data.getInt(DATA_ACTION) == action;
    }

    public static void clearRestPoseActions(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        if (isRestPoseAction(data.getInt(DATA_HELD_ACTION))) {
            data.remove(DATA_HELD_ACTION);
            data.remove(DATA_HELD_ACTION_UNTIL);
        }
        // Besides dropping the timer, a rest-pose timed action is replaced by idle immediately
        // instead of waiting for the next tickServer.
        if (isRestPoseAction(data.getInt(DATA_ACTION))) {
            data.remove(DATA_ACTION_UNTIL);
            setCurrentAction(mob, ACTION_IDLE);
        }
    }

    /** Drops any rest pose actions and the current pose phase. */
    public static void interruptRestPoseForThreat(Mob mob) {
        clearRestPoseActions(mob);
        // Once the phase is cleared, updateRestPoseSequence restarts from the empty phase on its
        // next run, re-entering a pose only if shouldBeDown still holds.
        clearPosePhase(mob.getPersistentData());
    }

    public static void markMovement(Mob mob, int ticks) {
        // The minimum is 1 tick, so zero or negative input still marks movement until the next
        // game tick.
        mob.getPersistentData().putLong(DATA_MOVING_UNTIL, mob.level().getGameTime() + Math.max(1, ticks));
    }

    public static void markFastMovement(Mob mob, int ticks) {
        long until = mob.level().getGameTime() + Math.max(1, ticks);
        mob.getPersistentData().putLong(DATA_MOVING_UNTIL, until);
        // Fast movement also sets the plain movement hint, so fast implies moving for the same
        // window.
        mob.getPersistentData().putLong(DATA_FAST_MOVING_UNTIL, until);
    }

    /** Lets mount-controlled movement drive locomotion animations. */
    public static void setMountedMovement(Mob mob, boolean moving, boolean fast, int ttlTicks) {
        // When moving is false nothing is written, and existing hints simply run out on their own.
        if (moving) {
            markMovement(mob, ttlTicks);
            if (fast) markFastMovement(mob, ttlTicks);
        }
    }

    /**
     * Removes both hints at once. The fast hint only matters while movement is active, so clearing
     * both ends any locomotion expectation from hints.
     */
    public static void clearMovementHints(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        data.remove(DATA_MOVING_UNTIL);
        data.remove(DATA_FAST_MOVING_UNTIL);
    }

    public static int getCurrentAction(Mob mob) {
        // Clients read the synced attribute, while the server reads its own NBT directly.
        if (mob.level().isClientSide()) return getSyncedAction(mob);
        return mob.getPersistentData().getInt(DATA_ACTION);
    }

    /**
     * An argument whose static type is Mob selects the Mob overload. This overload always reads
     * the synced path, even on the server.
     */
    public static int getCurrentAction(LivingEntity entity) {
        return getSyncedAction(entity);
    }

    public static int getActionSequence(LivingEntity entity) {
        AttributeInstance attribute = entity.getAttribute(FossilsOriginsModAttributes.ACTION_SEQUENCE);
        if (attribute != null) {
            // The clamp to 0..0xFFFFFF mirrors the 24-bit mask applied when the sequence is
            // incremented.
            return Math.max(0, Math.min(0x00FFFFFF, (int) Math.round(attribute.getValue())));
        }
        return entity.getPersistentData().getInt(DATA_ACTION_SEQUENCE);
    }

    public static int getActionElapsedTicks(Mob mob, int action) {
        if (getCurrentAction(mob) != action) return 0;
        // Measured in the entity's tickCount, not game time, because setCurrentAction records
        // tickCount as the start. Returns 0 when a different action is current.
        return Math.max(0, mob.tickCount - mob.getPersistentData().getInt(DATA_ACTION_START_TICK));
    }

    /**
     * Example: a tyrannosaurus attack is 58 ticks, an unknown species' attack is 24. A
     * pachycephalosaurus headbutt is 21, while a triceratops headbutt falls back to its attack
     * length of 25.
     */
    public static int getLengthTicks(EntityType<?> type, int action) {
        String species = speciesPath(type);
        return switch (action) {
            case ACTION_ATTACK -> ATTACK_TICKS.getOrDefault(species, 24);
            case ACTION_CALL, ACTION_DISPLAY, ACTION_INTIMIDATION -> 40;
            case ACTION_GRAZE -> 60;
            case ACTION_MATE -> MATE_TICKS.getOrDefault(species, 60);
            case ACTION_HEADBUTT -> HEADBUTT_TICKS.getOrDefault(species,
                    ATTACK_TICKS.getOrDefault(species, 24));
            case ACTION_LAY_START -> LAY_START_TICKS.getOrDefault(species, 28);
            case ACTION_LAY_END -> LAY_END_TICKS.getOrDefault(species, 28);
            default -> 20;
        };
    }

    /**
     * Example: an ankylosaurus attack lands at tick 28, any other attack at tick 10. A call lands
     * at 40 / 2 = 20 ticks, and the result is never below 1.
     */
    public static int getImpactDelayTicks(EntityType<?> type, int action) {
        String species = speciesPath(type);
        return switch (action) {
            case ACTION_ATTACK, ACTION_HEADBUTT ->
                    ATTACK_IMPACT_TICKS.getOrDefault(species, 10);
            default -> Math.max(1, getLengthTicks(type, action) / 2);
        };
    }

    /**
     * These actions are the attack, headbutt and pose transition animations. LAY_MID and REST are
     * not counted as busy.
     */
    public static boolean isBusy(Mob mob) {
        int action = getCurrentAction(mob);
        return action == ACTION_ATTACK || action == ACTION_HEADBUTT
                || action == ACTION_LAY_START || action == ACTION_LAY_END;
    }

    /**
     * Example: oviraptor gives DISPLAY, pteranodon gives MATE, and any other or unregistered
     * species gives CALL.
     */
    public static int breedingAction(EntityType<?> type) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        String species = id == null ? "" : id.getPath();
        if (BREEDING_DISPLAY_SPECIES.contains(species)) return ACTION_DISPLAY;
        return DIRECT_MATING_SPECIES.contains(species) ? ACTION_MATE : ACTION_CALL;
    }

    /**
     * Reads the current action, so on the client this follows the synced attribute.
     */
    public static boolean isRestPoseMovementLocked(Mob mob) {
        return isRestPoseAction(getCurrentAction(mob));
    }

    private static boolean isRestPoseAction(int action) {
        return action == ACTION_LAY_START || action == ACTION_LAY_MID
                || action == ACTION_LAY_END || action == ACTION_REST;
    }

    private static boolean isBehaviorAction(int action) {
        return action == ACTION_IDLE || action == ACTION_GRAZE || action == ACTION_CALL
                || action == ACTION_DISPLAY || action == ACTION_MATE
                || action == ACTION_INTIMIDATION || action == ACTION_AGGRO_IDLE;
    }

    private static boolean isMovementAction(int action) {
        return action == ACTION_MOVE || action == ACTION_FAST_MOVE;
    }

    /**
     * Land mobs ignore vertical motion, so falling or jumping in place is not counted. Aquatic
     * mobs include it. The threshold equals about 0.0032 blocks of movement per tick.
     */
    private static boolean isActuallyMoving(Mob mob) {
        double deltaX = mob.getX() - mob.xOld;
        double deltaY = mob.getY() - mob.yOld;
        double deltaZ = mob.getZ() - mob.zOld;
        double movementSqr = deltaX * deltaX + deltaZ * deltaZ;
        if (mob instanceof AbstractAquaticDinosaurEntity) movementSqr += deltaY * deltaY;
        return movementSqr > 1.0e-5D;
    }

    private static int updateRestPoseSequence(Mob mob, CompoundTag data, long now) {
        // A pteranodon in visual flight is never put into a rest pose.
        boolean groundedForPose = !(mob instanceof PteranodonEntity pteranodon)
                || !pteranodon.isVisualFlightActive();
        // A current threat cancels sitting and rest-lock, but torpor sleep still forces the pose.
        boolean selfPreservationActive = DinosaurDecisionSystem.currentThreat(mob) != null;
        boolean shouldBeDown = groundedForPose && (data.getBoolean("torpor_sleeping")
                || (!selfPreservationActive && ((DinosaurTamingSystem.isTamed(mob)
                && DinosaurTamingSystem.getCommandMode(mob) == DinosaurTamingSystem.CommandMode.SIT)
                || DinosaurDecisionSystem.isRestLocked(mob))));
        // The phases run empty, entering, down, exiting, then empty again. Entering and exiting
        // are timed, and down lasts until the conditions end.
        String phase = data.getString(DATA_POSE_PHASE);

        if (phase.isEmpty()) {
            if (!shouldBeDown) return -1;
            // Example: a brachiosaurus spends 55 ticks entering the pose.
            beginPosePhase(mob, data, POSE_ENTERING, now + getLengthTicks(mob.getType(), ACTION_LAY_START));
            return ACTION_LAY_START;
        }

        if (POSE_ENTERING.equals(phase)) {
            // Entering always plays to completion, even if the reason to rest ends partway
            // through. It then goes straight to exiting.
            if (now < data.getLong(DATA_POSE_PHASE_UNTIL)) return ACTION_LAY_START;
            if (shouldBeDown) {
                // Down has no timer, so Long.MAX_VALUE stands in for the end time and only
                // shouldBeDown can end it.
                beginPosePhase(mob, data, POSE_DOWN, Long.MAX_VALUE);
                return ACTION_LAY_MID;
            }
            beginPosePhase(mob, data, POSE_EXITING, now + getLengthTicks(mob.getType(), ACTION_LAY_END));
            return ACTION_LAY_END;
        }

        if (POSE_DOWN.equals(phase)) {
            if (shouldBeDown) return ACTION_LAY_MID;
            beginPosePhase(mob, data, POSE_EXITING, now + getLengthTicks(mob.getType(), ACTION_LAY_END));
            return ACTION_LAY_END;
        }

        if (POSE_EXITING.equals(phase)) {
            if (now < data.getLong(DATA_POSE_PHASE_UNTIL)) return ACTION_LAY_END;
            clearPosePhase(data);
            // If resting is needed again just as exiting finishes, the sequence restarts with a
            // fresh entering phase.
            if (shouldBeDown) {
                beginPosePhase(mob, data, POSE_ENTERING, now + getLengthTicks(mob.getType(), ACTION_LAY_START));
                return ACTION_LAY_START;
            }
            return -1;
        }

        // An unrecognised phase string is discarded, and no pose is applied.
        clearPosePhase(data);
        return -1;
    }

    /**
     * Each phase change cancels held and timed actions, movement hints and navigation, so nothing
     * else competes with the pose animation.
     */
    private static void beginPosePhase(Mob mob, CompoundTag data, String phase, long until) {
        data.putString(DATA_POSE_PHASE, phase);
        data.putLong(DATA_POSE_PHASE_UNTIL, until);
        data.remove(DATA_HELD_ACTION);
        data.remove(DATA_HELD_ACTION_UNTIL);
        data.remove(DATA_ACTION_UNTIL);
        clearMovementHints(mob);
        mob.getNavigation().stop();
        // Every pose phase change drops the current target.
        mob.setTarget(null);
    }

    private static void clearPosePhase(CompoundTag data) {
        data.remove(DATA_POSE_PHASE);
        data.remove(DATA_POSE_PHASE_UNTIL);
    }

    /**
     * An unregistered type yields an empty path, which matches no table, so every duration uses
     * its default.
     */
    private static String speciesPath(EntityType<?> type) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return id == null ? "" : id.getPath();
    }

    private static int getSyncedAction(LivingEntity entity) {
        AttributeInstance attribute = entity.getAttribute(FossilsOriginsModAttributes.ACTION);
        if (attribute != null) {
            // Rounds the attribute's double value and clamps it to 0..32, so out-of-range values
            // never reach the animation code.
            return Math.max(0, Math.min(32, (int) Math.round(attribute.getValue())));
        }
        return entity.getPersistentData().getInt(DATA_ACTION);
    }

    private static void setTimedAction(Mob mob, int action, int ticks) {
        long now = mob.level().getGameTime();
        CompoundTag data = mob.getPersistentData();
        // The duration is at least 1 tick, so a zero length still shows the action for one tick.
        data.putLong(DATA_ACTION_UNTIL, now + Math.max(1, ticks));
        setCurrentAction(mob, action, true);
    }

    private static void setCurrentAction(Mob mob, int action) {
        setCurrentAction(mob, action, false);
    }

    private static void setCurrentAction(Mob mob, int action, boolean restart) {
        CompoundTag data = mob.getPersistentData();
        int previousAction = data.getInt(DATA_ACTION);
        // The sequence lets clients detect a restart of the same action even when the action id
        // does not change. Masking wraps 0xFFFFFF + 1 to 0, so the value stays exact in the
        // attribute's double.
        if (previousAction != action || restart) {
            data.putInt(DATA_ACTION_START_TICK, mob.tickCount);
            int sequence = (data.getInt(DATA_ACTION_SEQUENCE) + 1) & 0x00FFFFFF;
            data.putInt(DATA_ACTION_SEQUENCE, sequence);
            AttributeInstance sequenceAttribute = mob.getAttribute(FossilsOriginsModAttributes.ACTION_SEQUENCE);
            if (sequenceAttribute != null) sequenceAttribute.setBaseValue(sequence);
        }
        data.putInt(DATA_ACTION, action);
        AttributeInstance attribute = mob.getAttribute(FossilsOriginsModAttributes.ACTION);
        // The attribute is only written when its value differs, which avoids redundant updates.
        if (attribute != null && attribute.getBaseValue() != action) {
            attribute.setBaseValue(action);
        }
        // Notified after the NBT and attributes are written, so the sound system sees the new
        // action in place.
        if (previousAction != action || restart) {
            DinosaurSoundSystem.onActionStarted(mob, action);
        }
    }
}
