/*
 * Drives keyframe animation for dinosaur models and builds the action-to-clip tables they use.
 * loadAnimations runs once per model class. It reads the public static AnimationDefinition fields
 * of an animation class, maps each field name to an action id and fills gaps with substitute
 * clips. Each frame, animate resets the pose and reads the entity's current action and action
 * sequence. It swaps idle-type actions for walk or run when the entity visibly moves, picks a time
 * source for the chosen clip and applies it. A static weak map keeps per-entity playback state so
 * one-shot clips restart when the action changes. applyHeadLook then adds a clamped head turn on
 * top of the animated pose.
 */
package com.elnonix.jamesibm.client.model;

import com.elnonix.jamesibm.entity.PteranodonEntity;
import com.elnonix.jamesibm.entity.base.AbstractAquaticDinosaurEntity;
import com.elnonix.jamesibm.entity.system.DinosaurAnimationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurRideSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSeatAnimationSystem;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Vector3f;

public final class DinosaurModelAnimationHelper {

    /**
     * Scratch vector reused by every KeyframeAnimations.animate call here so no vector is
     * allocated per keyframe; it is static and shared by all models, so it only holds temporary
     * values inside each call.
     */
    private static final Vector3f ANIMATION_VECTOR_CACHE = new Vector3f();
    /**
     * One PlaybackState per entity, kept across frames; weak keys let an entry be dropped once the
     * entity is no longer referenced elsewhere, so removed entities don't keep their state alive.
     */
    private static final Map<LivingEntity, PlaybackState> PLAYBACK_STATES = new WeakHashMap<>();

    private DinosaurModelAnimationHelper() {}

    /**
     * Poses the model for one frame and returns the action actually shown, which may differ from
     * the entity's current action, for example MOVE in place of IDLE while walking; the caller can
     * store it.
     */
    public static <E extends LivingEntity> int animate(
            HierarchicalModel<E> model,
            ModelPart root,
            E entity,
            AnimationState animationState,
            int lastAction,
            float limbSwing,
            float limbSwingAmount,
            float ageInTicks,
            Map<Integer, AnimationDefinition> animations
    ) {
        PlaybackState playback = PLAYBACK_STATES.computeIfAbsent(entity, ignored -> new PlaybackState());
        // Keyframes are added onto the current part pose, so every part under root goes back to
        // its default pose first; without this the offsets would pile up frame after frame.
        root.getAllParts().forEach(ModelPart::resetPose);

        int action = DinosaurAnimationSystem.getCurrentAction(entity);

        // The sequence number lets the same action replay: a new sequence with an unchanged action
        // still restarts a one-shot clip below.
        int actionSequence = DinosaurAnimationSystem.getActionSequence(entity);

        // Pteranodon flight: visual pose only, timed by the flight state.
        if (entity instanceof PteranodonEntity pteranodon && pteranodon.isVisualFlightActive()) {
            // Flight reuses the FAST_MOVE clip; if the model has none, control falls through to
            // the normal path below.
            AnimationDefinition flightAnimation = animations.get(DinosaurAnimationSystem.ACTION_FAST_MOVE);
            if (flightAnimation != null) {
                KeyframeAnimations.animate(model, flightAnimation, pteranodonFlightAnimationTime(flightAnimation, pteranodon, ageInTicks), 1.0f, ANIMATION_VECTOR_CACHE);
                playback.lastAction = DinosaurAnimationSystem.ACTION_FAST_MOVE;
                playback.lastActionSequence = actionSequence;
                return DinosaurAnimationSystem.ACTION_FAST_MOVE;
            }
        }

        // During a Pteranodon ground leap, show the idle pose instead of the flight cycle.
        if (entity instanceof PteranodonEntity pteranodonLeap && pteranodonLeap.isGroundLeapActive()) {
            // If the model has no idle clip nothing is applied and the reset pose stays, but IDLE
            // is still recorded and returned.
            animateIdleFallback(model, animations, ageInTicks);
            playback.lastAction = DinosaurAnimationSystem.ACTION_IDLE;
            playback.lastActionSequence = actionSequence;
            return DinosaurAnimationSystem.ACTION_IDLE;
        }

        // Mounted aquatic dinosaurs follow the aquatic locomotion state only;
        // everything else also counts limb swing as movement.
        boolean mountedAquatic = entity instanceof AbstractAquaticDinosaurEntity && entity.isVehicle();
        boolean aquaticMovement = DinosaurRideSystem.isAquaticLocomotionActive(entity);
        // Example: a grounded dinosaur with limbSwingAmount 0.02 counts as moving, one at 0.01
        // does not unless aquatic locomotion is active; a ridden aquatic one ignores limb swing
        // entirely.
        boolean visualMovement = mountedAquatic
                ? aquaticMovement
                : (limbSwingAmount > 0.015f || aquaticMovement);

        // Only idle-type actions are replaced, so an attack or call keeps playing while moving.
        // Example: AGGRO_IDLE while walking and not sprinting becomes MOVE; with aquatic movement
        // it becomes FAST_MOVE only if the action was already FAST_MOVE.
        if (isLocomotionAction(action) && visualMovement) {
            boolean fastMovement = entity.isSprinting() || (aquaticMovement && action == DinosaurAnimationSystem.ACTION_FAST_MOVE);
            action = fastMovement ? DinosaurAnimationSystem.ACTION_FAST_MOVE : DinosaurAnimationSystem.ACTION_MOVE;
        }

        AnimationDefinition anim = animations.get(action);
        // Idle, walk, run, mid-lay and aggro idle are always looped by clock time, whatever the
        // clip's own looping flag says.
        boolean forceLoop = isLoopAction(action);

        // The AnimationState is stopped on any change and started at the current tick only for
        // one-shot clips; looped actions are timed from ageInTicks and don't use it.
        if (action != playback.lastAction || actionSequence != playback.lastActionSequence) {
            playback.animationState.stop();
            if (anim != null && !anim.looping() && !forceLoop) {
                playback.animationState.start(entity.tickCount);
            }
        }

        // Every action other than walk and run is handled here and returns early.
        if (action != DinosaurAnimationSystem.ACTION_MOVE && action != DinosaurAnimationSystem.ACTION_FAST_MOVE) {
            boolean animated = false;

            if (anim != null) {
                if (anim.looping() || forceLoop) {
                    KeyframeAnimations.animate(model, anim, animationTime(anim, ageInTicks, 1.0f, forceLoop), 1.0f, ANIMATION_VECTOR_CACHE);
                    animated = true;
                } else {
                    // updateTime advances the accumulated time only while the state is started.
                    playback.animationState.updateTime(ageInTicks, 1.0f);
                    animated = animateStarted(model, anim, playback.animationState);
                    // If the state isn't running, it is started now and advanced again so the clip
                    // still shows this frame instead of falling back to idle.
                    if (!animated) {
                        playback.animationState.start(entity.tickCount);
                        playback.animationState.updateTime(ageInTicks, 1.0f);
                        animated = animateStarted(model, anim, playback.animationState);
                    }
                }
            }

            // A missing clip, or a one-shot clip that still could not be shown, falls back to
            // looped idle.
            if (!animated) {
                animateIdleFallback(model, animations, ageInTicks);
            }

            playback.lastAction = action;
            playback.lastActionSequence = actionSequence;
            return action;
        }

        // Walk / run: airborne Pteranodons use flight timing, aquatic dinosaurs use
        // aquatic locomotion timing, everything else uses ground locomotion timing.
        AnimationDefinition walk = anim != null ? anim : animations.get(DinosaurAnimationSystem.ACTION_MOVE);
        if (action == DinosaurAnimationSystem.ACTION_FAST_MOVE && entity instanceof PteranodonEntity pteranodonWalk && !pteranodonWalk.isAirborneFlight()) {
            // Grounded Pteranodon movement uses the walk animation.
            walk = animations.get(DinosaurAnimationSystem.ACTION_MOVE);
        }

        boolean animated = false;
        if (walk != null) {
            PteranodonEntity airbornePteranodon = action == DinosaurAnimationSystem.ACTION_FAST_MOVE
                    && entity instanceof PteranodonEntity flyingPteranodon
                    && flyingPteranodon.isAirborneFlight()
                    ? flyingPteranodon
                    : null;

            if (airbornePteranodon != null) {
                KeyframeAnimations.animate(model, walk, pteranodonFlightAnimationTime(walk, airbornePteranodon, ageInTicks), 1.0f, ANIMATION_VECTOR_CACHE);
            } else {
                if (entity instanceof AbstractAquaticDinosaurEntity) {
                    // Aquatic clips get their time in milliseconds from the seat animation system,
                    // which receives the chosen action along with ageInTicks.
                    long aquaticTime = DinosaurSeatAnimationSystem.aquaticLocomotionTimeMillis(entity, action, ageInTicks);
                    KeyframeAnimations.animate(model, walk, aquaticTime, 1.0f, ANIMATION_VECTOR_CACHE);
                } else {
                    // Ground gait uses movement-driven time rather than vanilla limb swing.
                    float partialTick = Mth.clamp(ageInTicks - entity.tickCount, 0.0f, 1.0f);
                    // partialTick is the fraction of a tick since the last game tick; example:
                    // ageInTicks 100.4 with tickCount 100 gives 0.4, and the clamp keeps it within
                    // 0..1 if the two drift apart.
                    long nativeTime = DinosaurSeatAnimationSystem.groundLocomotionTimeMillis(entity, partialTick);
                    KeyframeAnimations.animate(model, walk, nativeTime, 1.0f, ANIMATION_VECTOR_CACHE);
                }
            }
            // Any walk clip counts as shown; idle is used only when neither the chosen clip nor
            // the MOVE clip exists.
            animated = true;
        }
        if (!animated) {
            animateIdleFallback(model, animations, ageInTicks);
        }
        playback.lastAction = action;
        playback.lastActionSequence = actionSequence;
        return action;
    }

    /**
     * Applies the clip at the state's accumulated time and reports whether the state was running;
     * the one-element array lets the lambda pass that flag out.
     */
    private static <E extends LivingEntity> boolean animateStarted(
            HierarchicalModel<E> model,
            AnimationDefinition anim,
            AnimationState animationState
    ) {
        boolean[] animated = {false};
        animationState.ifStarted(state -> {
            KeyframeAnimations.animate(model, anim, state.getAccumulatedTime(), 1.0f, ANIMATION_VECTOR_CACHE);
            animated[0] = true;
        });
        return animated[0];
    }

    /**
     * Plays the idle clip as a loop by clock time; returns false and leaves the pose untouched if
     * the table has no idle clip.
     */
    private static <E extends LivingEntity> boolean animateIdleFallback(
            HierarchicalModel<E> model,
            Map<Integer, AnimationDefinition> animations,
            float ageInTicks
    ) {
        AnimationDefinition idle = animations.get(DinosaurAnimationSystem.ACTION_IDLE);
        if (idle == null) return false;
        KeyframeAnimations.animate(model, idle, animationTime(idle, ageInTicks, 1.0f, true), 1.0f, ANIMATION_VECTOR_CACHE);
        return true;
    }

    /**
     * Actions looped by clock time regardless of the clip's looping flag; LAY_MID is looped but is
     * not a locomotion action.
     */
    private static boolean isLoopAction(int action) {
        return action == DinosaurAnimationSystem.ACTION_IDLE
                || action == DinosaurAnimationSystem.ACTION_MOVE
                || action == DinosaurAnimationSystem.ACTION_FAST_MOVE
                || action == DinosaurAnimationSystem.ACTION_LAY_MID
                || action == DinosaurAnimationSystem.ACTION_AGGRO_IDLE;
    }

    /**
     * Actions that animate may swap for MOVE or FAST_MOVE when the entity is visibly moving.
     */
    private static boolean isLocomotionAction(int action) {
        return action == DinosaurAnimationSystem.ACTION_IDLE
                || action == DinosaurAnimationSystem.ACTION_MOVE
                || action == DinosaurAnimationSystem.ACTION_FAST_MOVE
                || action == DinosaurAnimationSystem.ACTION_AGGRO_IDLE;
    }

    /**
     * Converts ticks to milliseconds at 20 ticks per second. When looping, the time wraps at the
     * clip length: ageInTicks 130 with a 2.5 s clip gives 6.5 s, and 6.5 % 2.5 = 1.5 s, so 1500
     * ms. Otherwise it is ageInTicks × 50 ms, unwrapped.
     */
    private static long animationTime(AnimationDefinition anim, float ageInTicks, float speed, boolean forceLoop) {
        if (forceLoop) {
            // The 0.001 s floor keeps the modulo defined for a zero-length clip, since float % 0
            // gives NaN.
            float length = Math.max(0.001f, anim.lengthInSeconds());
            float seconds = (ageInTicks / 20.0f) * speed;
            return (long) ((seconds % length) * 1000.0f);
        }
        return (long) ((ageInTicks * 50.0f) * speed);
    }

    /**
     * Flight time comes from the seat animation system in seconds, given the clip length, and is
     * converted to milliseconds.
     */
    private static long pteranodonFlightAnimationTime(AnimationDefinition anim, PteranodonEntity entity, float ageInTicks) {
        float seconds = DinosaurSeatAnimationSystem.pteranodonFlightElapsedSeconds(
                entity,
                anim.lengthInSeconds(),
                ageInTicks
        );

        return (long)(seconds * 1000.0F);
    }

    /**
     * Per-entity memory of what was shown last frame; the Integer.MIN_VALUE defaults make an
     * entity's first frame count as a change of action.
     */
    private static final class PlaybackState {
        private final AnimationState animationState = new AnimationState();
        private int lastAction = Integer.MIN_VALUE;
        private int lastActionSequence = Integer.MIN_VALUE;
    }

    /**
     * Default head turn at 45% strength.
     */
    public static void applyHeadLook(ModelPart headPart, float netHeadYaw, float headPitch) {
        applyHeadLook(headPart, netHeadYaw, headPitch, 0.45f);
    }

    /**
     * Adds to the current rotation, so it must run after animate. Degrees are clamped to ±35 yaw
     * and ±25 pitch, converted to radians and scaled: yaw 50 clamps to 35, 35 × π/180 ≈ 0.611 rad,
     * × 0.45 ≈ 0.275 rad. A null part or zero strength does nothing.
     */
    public static void applyHeadLook(ModelPart headPart, float netHeadYaw, float headPitch, float strength) {
        if (headPart == null || strength == 0.0f) {
            return;
        }
        headPart.yRot += Mth.clamp(netHeadYaw, -35.0f, 35.0f) * ((float) Math.PI / 180.0f) * strength;
        headPart.xRot += Mth.clamp(headPitch, -25.0f, 25.0f) * ((float) Math.PI / 180.0f) * strength;
    }

    /**
     * Builds an action-to-clip table from public static fields of exactly type
     * AnimationDefinition; names without an action mapping are skipped. If two field names map to
     * one action, the one read last wins, and getFields returns fields in no set order. Map.copyOf
     * makes the result unmodifiable and rejects null values, so every matched field must hold a
     * clip.
     */
    public static Map<Integer, AnimationDefinition> loadAnimations(Class<?> animationClass) {
        Map<Integer, AnimationDefinition> map = new HashMap<>();
        for (Field field : animationClass.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || field.getType() != AnimationDefinition.class) {
                continue;
            }
            int action = actionForField(field.getName());
            if (action < 0) {
                continue;
            }
            try {
                // field.get(null) reads a static field; a field that can't be accessed is skipped.
                map.put(action, (AnimationDefinition) field.get(null));
            } catch (IllegalAccessException ignored) {
            }
        }
        addFallbackAnimations(map);
        return Map.copyOf(map);
    }

    /**
     * Fills missing actions from related clips and never replaces a loaded one. Move and run stand
     * in for each other, as do attack and headbutt. The four lay actions share the first of mid,
     * full, start and end that exists. Call, mate, display and intimidation use the call clip or
     * idle, and aggro idle uses idle. Grazing gets no substitute.
     */
    private static void addFallbackAnimations(Map<Integer, AnimationDefinition> map) {
        AnimationDefinition move = map.get(DinosaurAnimationSystem.ACTION_MOVE);
        AnimationDefinition fastMove = map.get(DinosaurAnimationSystem.ACTION_FAST_MOVE);
        if (move == null && fastMove != null) {
            map.put(DinosaurAnimationSystem.ACTION_MOVE, fastMove);
        } else if (fastMove == null && move != null) {
            map.put(DinosaurAnimationSystem.ACTION_FAST_MOVE, move);
        }

        // Laying/sitting actions share the best available clip, preferring the settled middle pose.
        AnimationDefinition layingMid = map.get(DinosaurAnimationSystem.ACTION_LAY_MID);
        AnimationDefinition layingFull = map.get(DinosaurAnimationSystem.ACTION_REST);
        AnimationDefinition starting = map.get(DinosaurAnimationSystem.ACTION_LAY_START);
        AnimationDefinition ending = map.get(DinosaurAnimationSystem.ACTION_LAY_END);
        AnimationDefinition laying = firstNonNull(layingMid, layingFull, starting, ending);
        if (laying != null) {
            map.putIfAbsent(DinosaurAnimationSystem.ACTION_LAY_MID, laying);
            map.putIfAbsent(DinosaurAnimationSystem.ACTION_REST, laying);
            map.putIfAbsent(DinosaurAnimationSystem.ACTION_LAY_START, laying);
            map.putIfAbsent(DinosaurAnimationSystem.ACTION_LAY_END, laying);
        }

        // Call, mating, display and intimidation fall back to the call clip, or idle.
        AnimationDefinition idle = map.get(DinosaurAnimationSystem.ACTION_IDLE);
        AnimationDefinition call = firstNonNull(
                map.get(DinosaurAnimationSystem.ACTION_CALL),
                idle
        );
        if (call != null) {
            map.putIfAbsent(DinosaurAnimationSystem.ACTION_CALL, call);
            map.putIfAbsent(DinosaurAnimationSystem.ACTION_MATE, call);
            // MATE is filled just above, so DISPLAY takes the mating clip when one was loaded and
            // the call clip otherwise. Example: fields named only idle and mating give CALL =
            // idle, MATE = mating, DISPLAY = mating and INTIMIDATION = idle.
            map.putIfAbsent(DinosaurAnimationSystem.ACTION_DISPLAY, firstNonNull(map.get(DinosaurAnimationSystem.ACTION_MATE), call));
            map.putIfAbsent(DinosaurAnimationSystem.ACTION_INTIMIDATION, call);
        }

        AnimationDefinition attack = map.get(DinosaurAnimationSystem.ACTION_ATTACK);
        AnimationDefinition headbutt = map.get(DinosaurAnimationSystem.ACTION_HEADBUTT);
        if (attack == null && headbutt != null) {
            map.put(DinosaurAnimationSystem.ACTION_ATTACK, headbutt);
        } else if (headbutt == null && attack != null) {
            map.put(DinosaurAnimationSystem.ACTION_HEADBUTT, attack);
        }

        if (!map.containsKey(DinosaurAnimationSystem.ACTION_AGGRO_IDLE) && idle != null) {
            map.put(DinosaurAnimationSystem.ACTION_AGGRO_IDLE, idle);
        }
    }

    private static AnimationDefinition firstNonNull(AnimationDefinition... values) {
        for (AnimationDefinition value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * Maps field names to action ids; -1 marks names with no action, which loadAnimations skips.
     * Several names may share one action, such as walk and walking.
     */
    private static int actionForField(String fieldName) {
        return switch (fieldName) {
            case "idle" -> DinosaurAnimationSystem.ACTION_IDLE;

            // Walk and run stay on separate actions even when they point to the same clip.
            case "move", "walk", "walking" -> DinosaurAnimationSystem.ACTION_MOVE;
            // Flying and swimming clips are loaded as the run action.
            case "run", "aggro_move", "flying", "swim" -> DinosaurAnimationSystem.ACTION_FAST_MOVE;
            case "attack" -> DinosaurAnimationSystem.ACTION_ATTACK;

            case "calling", "call", "roar" -> DinosaurAnimationSystem.ACTION_CALL;
            case "intimidation" -> DinosaurAnimationSystem.ACTION_INTIMIDATION;
            case "display", "mating_display" -> DinosaurAnimationSystem.ACTION_DISPLAY;
            case "grazing" -> DinosaurAnimationSystem.ACTION_GRAZE;
            case "mating" -> DinosaurAnimationSystem.ACTION_MATE;
            case "headbutt" -> DinosaurAnimationSystem.ACTION_HEADBUTT;

            case "laying_start", "sitting_start", "sit_start" -> DinosaurAnimationSystem.ACTION_LAY_START;
            case "laying_mid", "sitting_mid", "sit_mid", "sitting" -> DinosaurAnimationSystem.ACTION_LAY_MID;
            case "laying_end", "sitting_end", "sit_end" -> DinosaurAnimationSystem.ACTION_LAY_END;
            case "laying_down", "laying_full", "sitting_down" -> DinosaurAnimationSystem.ACTION_REST;
            case "aggro_idle" -> DinosaurAnimationSystem.ACTION_AGGRO_IDLE;
            default -> -1;
        };
    }
}
