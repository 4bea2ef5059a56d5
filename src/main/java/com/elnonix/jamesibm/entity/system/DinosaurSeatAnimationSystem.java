/*
 * Loads JSON seat animation resources, caches each parsed bone hierarchy and keyframed clip set,
 * and works out where a named seat bone, or a point fixed to it, sits at the current animation
 * time so a rider can follow the model. Each public sampling call loads the file through the
 * concurrent cache, picks a clip for the entity's action from ordered name candidates, and derives
 * an elapsed time from one of several clocks. The clocks are the walk phase, a smoothed per-entity
 * aquatic clock, the entity's age, or a per-entity action start tick. It then walks the bone chain
 * from root to seat bone, adding rotated offsets. Model space uses 16 units per block with Y and Z
 * flipped against ride space, and results are converted back to blocks. Per-entity playback state
 * lives in weak-keyed maps, so it is dropped along with the entity.
 */
package com.elnonix.jamesibm.entity.system;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elnonix.jamesibm.FossilsOriginsMod;
import com.elnonix.jamesibm.entity.PteranodonEntity;
import com.elnonix.jamesibm.entity.base.AbstractAquaticDinosaurEntity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class DinosaurSeatAnimationSystem {
    /**
     * The filename is appended directly, so callers pass names relative to this folder.
     */
    private static final String RESOURCE_PREFIX = "/assets/fossils_origins/seat_animations/";
    private static final float MODEL_UNITS_PER_BLOCK = 16.0F;
    /**
     * Entity-space points map to model Y as 24 - y * 16, so block height 0 becomes model 24 and
     * block height 1.5 becomes model 0.
     */
    private static final float MODEL_GROUND_ORIGIN_Y = 24.0F;

    /**
     * Sentinel cached for files that failed to load, because ConcurrentHashMap cannot hold null
     * values; load turns it back into null, so a broken file is read and reported only once.
     */
    private static final AnimationFile INVALID_FILE = new AnimationFile();
    private static final Map<String, AnimationFile> FILE_CACHE = new ConcurrentHashMap<>();
    /**
     * Only touched on the client path of seatElapsedTicks; weak keys let an entry go once its mob
     * is no longer referenced elsewhere.
     */
    private static final Map<Mob, PlaybackState> PLAYBACK_STATES = new WeakHashMap<>();
    /**
     * Accessed only inside a block synchronized on this map, since WeakHashMap has no locking of
     * its own.
     */
    private static final Map<LivingEntity, AquaticPlaybackState> AQUATIC_PLAYBACK_STATES =
        new WeakHashMap<>();
    /**
     * Holds keys of validation warnings already logged, so each distinct file and bone failure
     * logs a single time per run.
     */
    private static final Set<String> WARNED_VALIDATION_FAILURES = ConcurrentHashMap.newKeySet();

    private DinosaurSeatAnimationSystem() {
    }

    /**
     * Runs four checks in order: the file loads, its declared seat_bone equals the requested bone
     * after trimming and lower-casing, the bone exists, and some clip has a channel for it.
     * Returns true only if all pass; the first failure logs once and returns false.
     */
    public static boolean validateSeatDefinition(String filename, String boneName) {
        AnimationFile file = load(filename);
        String normalizedBone = normalize(boneName);
        if (file == null) {
            return warnValidationOnce(
                filename + "#file",
                "Seat animation file {} could not be loaded; this ride profile will use its fixed fallback seat.",
                filename
            );
        }
        if (!normalize(file.declaredSeatBone).equals(normalizedBone)) {
            return warnValidationOnce(
                filename + "#declared#" + normalizedBone,
                "Seat animation {} declares bone '{}' but the ride profile requests '{}'; using the fixed fallback seat.",
                filename,
                file.declaredSeatBone,
                boneName
            );
        }
        if (!file.bonesByName.containsKey(normalizedBone)) {
            return warnValidationOnce(
                filename + "#bone#" + normalizedBone,
                "Seat animation {} does not contain bone '{}'; using the fixed fallback seat.",
                filename,
                boneName
            );
        }
        // The normalized name finds tracks because readAnimations stores each bone track under
        // both its raw and normalized key.
        if (!file.hasAnimatedTrack(normalizedBone)) {
            return warnValidationOnce(
                filename + "#track#" + normalizedBone,
                "Seat animation {} has no animation tracks for bone '{}'; using the fixed fallback seat.",
                filename,
                boneName
            );
        }
        return true;
    }

    /**
     * Keys combine the filename with the failure kind and bone, so separate files and bones each
     * get their own warning. It always returns false, so callers can return its result directly.
     */
    private static boolean warnValidationOnce(String key, String message, Object... arguments) {
        if (WARNED_VALIDATION_FAILURES.add(key)) {
            FossilsOriginsMod.LOGGER.warn(message, arguments);
        }
        return false;
    }

    /**
     * Turns ageInTicks into a partial tick and reuses the ground walk-phase clock, converted from
     * milliseconds to seconds.
     */
    public static float pteranodonFlightElapsedSeconds(
        PteranodonEntity entity,
        float animationLengthSeconds,
        float ageInTicks
    ) {
        // For example, ageInTicks 120.4 with tickCount 120 gives 0.4; values outside one tick are
        // clamped.
        float partialTick = Mth.clamp(ageInTicks - entity.tickCount, 0.0F, 1.0F);
        return groundLocomotionTimeMillis(entity, partialTick) / 1000.0F;
    }

    /**
     * Maps the entity's walk animation phase to animation time in milliseconds.
     */
    public static long groundLocomotionTimeMillis(LivingEntity entity, float partialTick) {
        // Clamped again here because the public overload can be called with any partial tick.
        float phase = entity.walkAnimation.position(Mth.clamp(partialTick, 0.0F, 1.0F));
        // Each unit of walk position counts as 50 ms, one tick of time; position 10 gives 500 ms.
        // Negative phases are held at 0.
        return Math.max(0L, (long) (phase * 50.0F));
    }

    /**
     * Advances the aquatic cycle at a rate smoothed toward the entity's current movement speed.
     */
    public static long aquaticLocomotionTimeMillis(LivingEntity entity, int action, float ageInTicks) {
        // The map is the lock for all reads and writes of aquatic playback state.
        synchronized (AQUATIC_PLAYBACK_STATES) {
            AquaticPlaybackState playback = AQUATIC_PLAYBACK_STATES.computeIfAbsent(
                entity,
                ignored -> new AquaticPlaybackState()
            );
            double measuredSpeed = entity.getDeltaMovement().length();
            // Speed in blocks per tick is scaled by 2.2 and clamped, so 0.3 gives a rate of 0.66,
            // and a still entity keeps advancing at 0.05.
            float targetRate = Mth.clamp((float) measuredSpeed * 2.2F, 0.05F, 1.65F);
            // Switching between MOVE and FAST_MOVE keeps the clock running, so the swim cycle does
            // not snap back to its start.
            boolean continuingLocomotion =
                isAquaticLocomotionAction(playback.lastAction) && isAquaticLocomotionAction(action);
            // Resets on a change to or from a non-locomotion action, on first use (the MIN_VALUE
            // sentinel), or when tickCount has gone backwards. Setting lastEntityTick to tickCount
            // means no time is added in the same call.
            if ((!continuingLocomotion && playback.lastAction != action)
                || playback.lastEntityTick == Integer.MIN_VALUE
                || entity.tickCount < playback.lastEntityTick) {
                playback.lastAction = action;
                playback.timeMillis = 0.0D;
                playback.playbackRate = targetRate;
                playback.lastEntityTick = entity.tickCount;
            }
            if (entity.tickCount > playback.lastEntityTick) {
                // Capped at 2 ticks, so after a gap of 40 ticks the clock moves at most 100 ms
                // times the rate instead of jumping.
                int elapsedTicks = Math.min(2, entity.tickCount - playback.lastEntityTick);
                // Moves 18% of the way to the target per update; rate 0.25 toward 1.0 becomes
                // 0.385.
                playback.playbackRate = Mth.lerp(0.18F, playback.playbackRate, targetRate);
                // One tick at rate 0.385 adds 19.25 ms.
                playback.timeMillis += 50.0D * elapsedTicks * playback.playbackRate;
                playback.lastEntityTick = entity.tickCount;
            }
            // Stored even without a reset, so a MOVE to FAST_MOVE switch is seen by the next call.
            playback.lastAction = action;
            float partialTick = Mth.clamp(ageInTicks - entity.tickCount, 0.0F, 1.0F);
            // The partial tick is added to the result but not stored, so several calls in one tick
            // give consistent, non-accumulating times.
            return (long) (playback.timeMillis + 50.0D * partialTick * playback.playbackRate);
        }
    }

    /**
     * Both move actions count as one continuous locomotion for the aquatic clock.
     */
    private static boolean isAquaticLocomotionAction(int action) {
        return action == DinosaurAnimationSystem.ACTION_MOVE || action == DinosaurAnimationSystem.ACTION_FAST_MOVE;
    }

    /**
     * Uses the entity's current action and partial tick 0, sampling at the tick boundary.
     */
    public static Vec3 sampleSeatOffset(Mob mob, String filename, String boneName) {
        return sampleSeatOffset(mob, filename, boneName, DinosaurAnimationSystem.getCurrentAction(mob), 0.0F);
    }

    public static Vec3 sampleSeatOffset(
        Mob mob,
        String filename,
        String boneName,
        float partialTick
    ) {
        return sampleSeatOffset(mob, filename, boneName, DinosaurAnimationSystem.getCurrentAction(mob), partialTick);
    }

    /**
     * Returns Vec3.ZERO for a null or empty argument, an unloadable file or an unknown bone. With
     * no matching clip it still returns the bind-pose offset, since a null clip gives zero
     * animation at time 0. The offset is the bone pivot relative to the root pivot, in blocks.
     */
    public static Vec3 sampleSeatOffset(
        Mob mob,
        String filename,
        String boneName,
        int action,
        float partialTick
    ) {
        if (mob == null || filename == null || filename.isEmpty() || boneName == null || boneName.isEmpty()) {
            return Vec3.ZERO;
        }

        AnimationFile file = load(filename);
        if (file == null) {
            return Vec3.ZERO;
        }

        Bone bone = file.bonesByName.get(normalize(boneName));
        if (bone == null) {
            return Vec3.ZERO;
        }

        // selectAnimation returns null when no candidate matches, and the map lookup then gives no
        // clip.
        AnimationClip clip = file.animations.get(file.selectAnimation(action));
        float sampleTime = 0.0F;
        if (clip != null) {
            float elapsedSeconds = animationElapsedSeconds(mob, clip, action, partialTick);
            sampleTime = computeSampleTime(clip, action, elapsedSeconds);
        }

        Vector3f modelOffset = computeModelOffset(file, bone, clip, sampleTime);
        // Divides by 16 and flips Y and Z: model (8, -16, 4) becomes (0.5, 1.0, -0.25) blocks.
        return toRideSpaceVector(modelOffset);
    }

    /**
     * Gives how far a seat point, carried rigidly by the bone, is moved by the current animation
     * away from its bind pose, in blocks. Unlike sampleSeatOffset it returns zero when no clip
     * matches.
     */
    public static Vec3 sampleSeatPointAnimationDelta(
        Mob mob,
        String filename,
        String boneName,
        Vec3 localSeatOffset,
        int action,
        float partialTick
    ) {
        if (
            mob == null ||
            filename == null ||
            filename.isEmpty() ||
            boneName == null ||
            boneName.isEmpty() ||
            localSeatOffset == null
        ) {
            return Vec3.ZERO;
        }

        AnimationFile file = load(filename);
        if (file == null) {
            return Vec3.ZERO;
        }

        Bone bone = file.bonesByName.get(normalize(boneName));
        if (bone == null) {
            return Vec3.ZERO;
        }

        AnimationClip clip = file.animations.get(file.selectAnimation(action));
        if (clip == null) {
            return Vec3.ZERO;
        }
        float elapsedSeconds = animationElapsedSeconds(mob, clip, action, partialTick);
        float sampleTime = computeSampleTime(clip, action, elapsedSeconds);
        // The bone's bind pivot in absolute entity model space, using the exact quaternion
        // hierarchy.
        Vector3f boneBindPosition = computeModelPointOffset(file, bone, null, 0.0F, new Vector3f(), true);
        // The seat point is converted to model space and made relative to the bone pivot, so it
        // moves with the bone. A seat at height 1.5 blocks maps to model Y 0 before the pivot is
        // subtracted.
        Vector3f localModelOffset = toEntityModelPoint(localSeatOffset).sub(boneBindPosition);
        Vector3f bindPoint = computeModelPointOffset(file, bone, null, 0.0F, localModelOffset, true);
        // Both points use the same local offset and path, so subtracting the bind result cancels
        // everything but animation, and a clip at rest gives a zero delta.
        Vector3f animatedPoint = computeModelPointOffset(file, bone, clip, sampleTime, localModelOffset, true);
        return toRideSpaceVector(animatedPoint.sub(bindPoint));
    }

    /**
     * Chooses the time source: a flying Pteranodon in FAST_MOVE and any non-aquatic mover use the
     * walk phase, aquatic movers use the smoothed clock, and every other action counts ticks.
     */
    private static float animationElapsedSeconds(
        Mob mob,
        AnimationClip clip,
        int action,
        float partialTick
    ) {
        // Helpers rebuild the partial tick from this age by subtracting tickCount.
        float ageInTicks = mob.tickCount + Mth.clamp(partialTick, 0.0F, 1.0F);
        if (
            mob instanceof PteranodonEntity pteranodon &&
            pteranodon.isAirborneFlight() &&
            action == DinosaurAnimationSystem.ACTION_FAST_MOVE
        ) {
            return pteranodonFlightElapsedSeconds(pteranodon, clip.lengthSeconds, ageInTicks);
        }
        if (
            mob instanceof AbstractAquaticDinosaurEntity &&
            (action == DinosaurAnimationSystem.ACTION_MOVE || action == DinosaurAnimationSystem.ACTION_FAST_MOVE)
        ) {
            return aquaticLocomotionTimeMillis(mob, action, ageInTicks) / 1000.0F;
        }
        if (action == DinosaurAnimationSystem.ACTION_MOVE || action == DinosaurAnimationSystem.ACTION_FAST_MOVE) {
            return groundLocomotionTimeMillis(mob, partialTick) / 1000.0F;
        }
        float ticks = seatElapsedTicks(mob, action, partialTick);
        // 20 ticks per second.
        return ticks / 20.0F;
    }

    /**
     * Looping actions use the entity's age, so all looping clips share one clock. One-shot actions
     * count from their start; the client records that start tick locally and the server reads
     * elapsed ticks from DinosaurAnimationSystem.
     */
    private static float seatElapsedTicks(Mob mob, int action, float partialTick) {
        float clampedPartialTick = Mth.clamp(partialTick, 0.0F, 1.0F);
        if (isLoopingSeatAction(action)) {
            return mob.tickCount + clampedPartialTick;
        }
        if (mob.level().isClientSide()) {
            PlaybackState playback = PLAYBACK_STATES.computeIfAbsent(
                mob,
                ignored -> new PlaybackState()
            );
            int sequence = DinosaurAnimationSystem.getActionSequence(mob);
            // A new sequence number restarts the count even when the same action fires again.
            if (playback.lastAction != action || playback.lastActionSequence != sequence) {
                playback.lastAction = action;
                playback.lastActionSequence = sequence;
                playback.actionStartTick = mob.tickCount;
            }
            // Held at 0 if tickCount is below the recorded start.
            return Math.max(0.0F, mob.tickCount - playback.actionStartTick + clampedPartialTick);
        }
        return DinosaurAnimationSystem.getActionElapsedTicks(mob, action) + clampedPartialTick;
    }

    /**
     * Looping clips wrap, so 3.7 s on a 1.5 s clip samples at 0.7 s; one-shot clips hold their
     * last frame. The 0.001 floor avoids a modulo or range of zero for a zero-length clip.
     */
    private static float computeSampleTime(AnimationClip clip, int action, float animationTime) {
        float lengthSeconds = Math.max(0.001F, clip.lengthSeconds);
        // Looping seat actions wrap even when the clip itself is marked to play once.
        boolean forceLoop = isLoopingSeatAction(action);
        if (clip.loop || forceLoop) {
            return animationTime % lengthSeconds;
        }

        return Mth.clamp(animationTime, 0.0F, lengthSeconds);
    }

    private static boolean isLoopingSeatAction(int action) {
        return action == DinosaurAnimationSystem.ACTION_IDLE
            || action == DinosaurAnimationSystem.ACTION_MOVE
            || action == DinosaurAnimationSystem.ACTION_FAST_MOVE
            || action == DinosaurAnimationSystem.ACTION_LAY_MID
            || action == DinosaurAnimationSystem.ACTION_AGGRO_IDLE;
    }

    /**
     * Bind-relative mode: the root adds no offset and rotations are summed Euler angles.
     */
    private static Vector3f computeModelOffset(
        AnimationFile file,
        Bone selectedBone,
        AnimationClip clip,
        float sampleTime
    ) {
        return computeModelPointOffset(file, selectedBone, clip, sampleTime, new Vector3f());
    }

    private static Vector3f computeModelPointOffset(
        AnimationFile file,
        Bone selectedBone,
        AnimationClip clip,
        float sampleTime,
        Vector3f localPoint
    ) {
        return computeModelPointOffset(file, selectedBone, clip, sampleTime, localPoint, false);
    }

    /**
     * Builds the root-to-bone chain, then for each bone adds its parent-relative offset plus
     * animated position, rotated by the ancestors' rotation so far, and afterwards composes the
     * bone's own rotation. The local point is finally rotated by the whole chain.
     * includeRootOrigin selects the quaternion mode, adds the root's absolute pivot and negates
     * animated Y.
     */
    private static Vector3f computeModelPointOffset(
        AnimationFile file,
        Bone selectedBone,
        AnimationClip clip,
        float sampleTime,
        Vector3f localPoint,
        boolean includeRootOrigin
    ) {
        List<Bone> path = new ArrayList<>();
        for (Bone bone = selectedBone; bone != null; bone = bone.parent) {
            // Prepending puts the root first; the walk stops at a bone without a parent.
            path.add(0, bone);
        }

        Vector3f position = new Vector3f();
        Rotation rotation = new Rotation(includeRootOrigin);

        for (Bone bone : path) {
            Vector3f localOffset = bone.localOffset(includeRootOrigin);
            Vector3f animatedPosition = animatedVector(clip, bone.name, "position", sampleTime);
            if (includeRootOrigin) {
                // Animated Y is negated so it follows the same flipped Y axis that localOffset
                // uses for bone offsets.
                animatedPosition.y = -animatedPosition.y;
            }
            localOffset.add(animatedPosition);
            // Only ancestor rotations apply here; the bone's own rotation turns its children and
            // the local point, not its own pivot.
            position.add(rotation.apply(localOffset));

            Vector3f animatedRotation = animatedVector(clip, bone.name, "rotation", sampleTime);
            // Keyframe rotations are in degrees.
            rotation.rotate(
                animatedRotation.x() * Mth.DEG_TO_RAD,
                animatedRotation.y() * Mth.DEG_TO_RAD,
                animatedRotation.z() * Mth.DEG_TO_RAD
            );
        }

        // Copied because Vector3f.rotate changes its receiver, which would alter the caller's
        // point.
        position.add(rotation.apply(new Vector3f(localPoint)));

        return position;
    }

    /**
     * Blocks to model units with Y and Z negated and no ground offset, for displacements: (1, 0.5,
     * 0) becomes (16, -8, -0).
     */
    private static Vector3f toModelVector(Vec3 blockVector) {
        return new Vector3f(
            (float) (blockVector.x * MODEL_UNITS_PER_BLOCK),
            (float) (-blockVector.y * MODEL_UNITS_PER_BLOCK),
            (float) (-blockVector.z * MODEL_UNITS_PER_BLOCK)
        );
    }

    /**
     * Unlike toModelVector, heights are measured down from the model ground origin, since this
     * converts a position, not a displacement.
     */
    private static Vector3f toEntityModelPoint(Vec3 blockPoint) {
        return new Vector3f(
            (float) (blockPoint.x * MODEL_UNITS_PER_BLOCK),
            MODEL_GROUND_ORIGIN_Y - (float) (blockPoint.y * MODEL_UNITS_PER_BLOCK),
            (float) (-blockPoint.z * MODEL_UNITS_PER_BLOCK)
        );
    }

    /**
     * Inverse of toModelVector.
     */
    private static Vec3 toRideSpaceVector(Vector3f modelVector) {
        return new Vec3(
            modelVector.x() / MODEL_UNITS_PER_BLOCK,
            -modelVector.y() / MODEL_UNITS_PER_BLOCK,
            -modelVector.z() / MODEL_UNITS_PER_BLOCK
        );
    }

    /**
     * Tries the exact bone name, then the normalized one. A missing clip, track or channel gives a
     * zero vector, so that bone stays at bind pose.
     */
    private static Vector3f animatedVector(
        AnimationClip clip,
        String boneName,
        String channel,
        float sampleTime
    ) {
        if (clip == null) {
            return new Vector3f();
        }

        BoneClip boneClip = clip.bones.get(boneName);
        if (boneClip == null) {
            boneClip = clip.bones.get(normalize(boneName));
        }
        if (boneClip == null) {
            return new Vector3f();
        }

        return sample(boneClip.channels.get(channel), sampleTime);
    }

    /**
     * Blank names never reach the cache; a cached failure sentinel is reported as null.
     */
    private static AnimationFile load(String filename) {
        if (filename == null || filename.isBlank()) {
            return null;
        }
        // computeIfAbsent runs loadUncached at most once per filename, even with concurrent
        // callers.
        AnimationFile file = FILE_CACHE.computeIfAbsent(
            filename,
            DinosaurSeatAnimationSystem::loadUncached
        );
        return file == INVALID_FILE ? null : file;
    }

    /**
     * Returns the failure sentinel for a missing resource, a format other than 1, or any exception
     * from reading or parsing, logging the reason.
     */
    private static AnimationFile loadUncached(String filename) {
        try (InputStream stream =
                DinosaurSeatAnimationSystem.class.getResourceAsStream(RESOURCE_PREFIX + filename)) {
            if (stream == null) {
                FossilsOriginsMod.LOGGER.warn(
                    "Missing seat animation resource {}{}",
                    RESOURCE_PREFIX,
                    filename
                );
                return INVALID_FILE;
            }
            StringBuilder json = new StringBuilder();
            try (BufferedReader reader =
                    new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Line breaks are dropped, which JSON treats as whitespace outside strings.
                    json.append(line);
                }
            }

            JsonObject root = JsonParser.parseString(json.toString()).getAsJsonObject();
            // A missing format reads as 0 and is rejected.
            if (getFloat(root, "format", 0.0F) != 1.0F) {
                FossilsOriginsMod.LOGGER.warn("Unsupported seat animation format in {}", filename);
                return INVALID_FILE;
            }

            AnimationFile file = new AnimationFile();
            // Kept as written; validateSeatDefinition compares it in normalized form.
            file.declaredSeatBone = getString(root, "seat_bone", "");
            readBones(file, root.getAsJsonArray("bones"));
            readAnimations(file, root.getAsJsonArray("animations"));
            return file;
        } catch (Exception exception) {
            FossilsOriginsMod.LOGGER.warn(
                "Failed to parse seat animation {}",
                filename,
                exception
            );
            return INVALID_FILE;
        }
    }

    /**
     * A parent is resolved when its child is read, so it must appear earlier in the array; an
     * unknown or later parent leaves the bone as a root. A duplicate normalized name replaces the
     * map entry, but children already linked keep the earlier bone.
     */
    private static void readBones(AnimationFile file, JsonArray bones) {
        if (bones == null) {
            return;
        }

        for (JsonElement element : bones) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject object = element.getAsJsonObject();
            String name = getString(object, "name", "");
            if (name.isEmpty()) {
                continue;
            }
            String parentName = getString(object, "parent", "");
            Bone parent = parentName.isEmpty() ? null : file.bonesByName.get(normalize(parentName));
            file.bonesByName.put(
                normalize(name),
                new Bone(name, readVec3(object.getAsJsonArray("origin")), parent)
            );
        }
    }

    /**
     * A clip's length defaults to 1 second, and it loops only when its loop value is "loop" in any
     * case. A non-object entry throws, and loadUncached then rejects the whole file.
     */
    private static void readAnimations(AnimationFile file, JsonArray animations) {
        if (animations == null) {
            return;
        }

        for (JsonElement animationElement : animations) {
            JsonObject animationObject = animationElement.getAsJsonObject();
            String name = getString(animationObject, "name", "");
            if (name.isEmpty()) {
                continue;
            }

            AnimationClip clip = new AnimationClip();
            clip.name = name;
            clip.lengthSeconds = getFloat(animationObject, "length", 1.0F);
            clip.loop = "loop".equals(getString(animationObject, "loop", "once").toLowerCase(Locale.ROOT));

            JsonObject boneTracks = animationObject.getAsJsonObject("bones");
            if (boneTracks != null) {
                for (Map.Entry<String, JsonElement> boneEntry : boneTracks.entrySet()) {
                    if (!boneEntry.getValue().isJsonObject()) {
                        continue;
                    }
                    String boneName = boneEntry.getKey();
                    JsonObject channels = boneEntry.getValue().getAsJsonObject();
                    BoneClip boneClip = new BoneClip();
                    readKeyframes(boneClip, "rotation", channels.getAsJsonArray("rotation"));
                    readKeyframes(boneClip, "position", channels.getAsJsonArray("position"));
                    // Stored under the raw and the normalized name so either lookup works; when
                    // they are equal this is a single entry.
                    clip.bones.put(boneName, boneClip);
                    clip.bones.put(normalize(boneName), boneClip);
                }
            }

            // Sorting by time lets sample scan forward; a track stored under two names is sorted
            // twice with no effect.
            for (BoneClip boneClip : clip.bones.values()) {
                for (List<Keyframe> keyframes : boneClip.channels.values()) {
                    keyframes.sort(Comparator.comparingDouble(keyframe -> keyframe.time));
                }
            }

            file.animations.put(name, clip);
            // Maps the normalized name to the actual key in animations; of two names that
            // normalize alike, the later wins.
            file.lookup.put(normalize(name), name);
        }
    }

    /**
     * Each keyframe is an array [time, x, y, z]; non-arrays and shorter arrays are skipped.
     * Components stay as strings so they can be expressions evaluated at sample time. A
     * non-numeric time throws and fails the whole file.
     */
    private static void readKeyframes(BoneClip boneClip, String channel, JsonArray keyframes) {
        if (keyframes == null) {
            return;
        }

        for (JsonElement keyframeElement : keyframes) {
            if (!keyframeElement.isJsonArray()) {
                continue;
            }
            JsonArray values = keyframeElement.getAsJsonArray();
            if (values.size() < 4) {
                continue;
            }

            Keyframe keyframe = new Keyframe();
            keyframe.time = values.get(0).getAsFloat();
            keyframe.x = getRaw(values.get(1));
            keyframe.y = getRaw(values.get(2));
            keyframe.z = getRaw(values.get(3));
            boneClip.channels.computeIfAbsent(channel, ignored -> new ArrayList<>()).add(keyframe);
        }
    }

    /**
     * Before the first keyframe, or with only one, it returns the first value; after the last it
     * returns the last; between two keyframes it interpolates linearly. Both neighbours are
     * evaluated at the sample time, so expressions use the current time. Keys 0 s = 0 and 1 s = 10
     * give 2.5 at 0.25 s.
     */
    private static Vector3f sample(List<Keyframe> keyframes, float sampleTime) {
        if (keyframes == null || keyframes.isEmpty()) {
            return new Vector3f();
        }
        if (keyframes.size() == 1 || sampleTime <= keyframes.get(0).time) {
            return keyframes.get(0).value(sampleTime);
        }

        Keyframe previous = keyframes.get(0);
        for (int index = 1; index < keyframes.size(); index++) {
            Keyframe next = keyframes.get(index);
            if (sampleTime <= next.time) {
                // The 0.001 floor avoids dividing by zero when two keyframes share a time.
                float duration = Math.max(0.001F, next.time - previous.time);
                float progress = Mth.clamp((sampleTime - previous.time) / duration, 0.0F, 1.0F);
                Vector3f from = previous.value(sampleTime);
                Vector3f to = next.value(sampleTime);
                return new Vector3f(
                    Mth.lerp(progress, from.x(), to.x()),
                    Mth.lerp(progress, from.y(), to.y()),
                    Mth.lerp(progress, from.z(), to.z())
                );
            }
            previous = next;
        }

        return keyframes.get(keyframes.size() - 1).value(sampleTime);
    }

    private static Vector3f readVec3(JsonArray array) {
        if (array == null || array.size() < 3) {
            return new Vector3f();
        }
        return new Vector3f(
            array.get(0).getAsFloat(),
            array.get(1).getAsFloat(),
            array.get(2).getAsFloat()
        );
    }

    private static String getRaw(JsonElement element) {
        // JSON null or a missing value becomes "0"; numbers become their text, so 1.5 becomes
        // "1.5".
        return element == null || element.isJsonNull() ? "0" : element.getAsString();
    }

    private static String getString(JsonObject object, String key, String fallback) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? fallback : element.getAsString();
    }

    /**
     * A non-numeric value returns the fallback instead of throwing.
     */
    private static float getFloat(JsonObject object, String key, float fallback) {
        JsonElement element = object.get(key);
        if (element == null || element.isJsonNull()) {
            return fallback;
        }
        try {
            return element.getAsFloat();
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static String normalize(String value) {
        // Locale.ROOT keeps lower-casing independent of the default locale; null becomes "".
        return value == null ? "" : value.toLowerCase(Locale.ROOT).trim();
    }

    /**
     * Parsed contents of one file: bones keyed by normalized name, clips keyed by their written
     * name, and lookup mapping normalized clip names to written ones.
     */
    private static final class AnimationFile {
        private final Map<String, Bone> bonesByName = new HashMap<>();
        private final Map<String, AnimationClip> animations = new HashMap<>();
        private final Map<String, String> lookup = new HashMap<>();
        private String declaredSeatBone = "";

        /**
         * True when any clip has at least one channel for the bone.
         */
        private boolean hasAnimatedTrack(String normalizedBoneName) {
            for (AnimationClip clip : animations.values()) {
                BoneClip boneClip = clip.bones.get(normalizedBoneName);
                if (boneClip != null && !boneClip.channels.isEmpty()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Each action lists clip names in priority order and the first found wins; unlisted
         * actions use idle. Returns null when nothing matches.
         */
        private String selectAnimation(int action) {
            return switch (action) {
                case DinosaurAnimationSystem.ACTION_ATTACK -> find("attack", "bite", "headbutt");
                case DinosaurAnimationSystem.ACTION_MOVE -> find("move", "walking", "walk", "swim", "flying");
                case DinosaurAnimationSystem.ACTION_FAST_MOVE -> find("run", "flying", "swim", "aggro_move", "move", "walking", "walk");
                case DinosaurAnimationSystem.ACTION_INTIMIDATION -> find("intimidation", "calling", "call", "roar", "idle");
                case DinosaurAnimationSystem.ACTION_GRAZE -> find("grazing", "graze");
                case DinosaurAnimationSystem.ACTION_DISPLAY -> find("display", "mating_display", "mating", "calling", "call", "roar");
                case DinosaurAnimationSystem.ACTION_MATE -> find("mating", "calling", "call", "roar", "idle");
                case DinosaurAnimationSystem.ACTION_CALL -> find("calling", "call", "roar");
                case DinosaurAnimationSystem.ACTION_LAY_START -> find("laying_start", "lay_start", "laying_down");
                case DinosaurAnimationSystem.ACTION_LAY_MID -> find("laying_mid", "laying_full", "laying_down");
                case DinosaurAnimationSystem.ACTION_LAY_END -> find("laying_end", "lay_end");
                case DinosaurAnimationSystem.ACTION_REST -> find("laying_down", "laying_full", "sitting_down", "laying_mid", "idle");
                case DinosaurAnimationSystem.ACTION_HEADBUTT -> find("headbutt", "attack");
                case DinosaurAnimationSystem.ACTION_AGGRO_IDLE -> find("aggro_idle", "intimidation", "idle");
                default -> find("idle");
            };
        }

        /**
         * Each candidate is tried as an exact normalized name, then as a suffix after a dot, so
         * "walk" matches "animation.rex.walk" before the next candidate is tried. Among several
         * suffix matches, the one returned follows HashMap iteration order.
         */
        private String find(String... candidates) {
            for (String candidate : candidates) {
                String direct = lookup.get(normalize(candidate));
                if (direct != null) {
                    return direct;
                }
                String suffix = "." + normalize(candidate);
                for (Map.Entry<String, String> entry : lookup.entrySet()) {
                    if (entry.getKey().endsWith(suffix)) {
                        return entry.getValue();
                    }
                }
            }
            return null;
        }
    }

    private static final class Bone {
        private final String name;
        private final Vector3f origin;
        private final Bone parent;

        private Bone(String name, Vector3f origin, Bone parent) {
            this.name = name;
            this.origin = origin;
            this.parent = parent;
        }

        /**
         * A root gives its absolute pivot (Y measured down from 24) in exact mode and zero
         * otherwise. A child gives its offset from the parent pivot with Y reversed: parent (0,
         * 10, 0) and child (2, 14, -3) give (2, -4, -3).
         */
        private Vector3f localOffset(boolean includeRootOrigin) {
            if (parent == null) {
                return includeRootOrigin
                    ? new Vector3f(origin.x(), MODEL_GROUND_ORIGIN_Y - origin.y(), origin.z())
                    : new Vector3f();
            }
            return new Vector3f(
                origin.x() - parent.origin.x(),
                parent.origin.y() - origin.y(),
                origin.z() - parent.origin.z()
            );
        }
    }

    private static final class AnimationClip {
        private String name;
        private float lengthSeconds;
        private boolean loop;
        private final Map<String, BoneClip> bones = new HashMap<>();
    }

    private static final class BoneClip {
        /**
         * Keyed by "rotation" and "position".
         */
        private final Map<String, List<Keyframe>> channels = new HashMap<>();
    }

    private static final class Keyframe {
        private float time;
        private String x = "0";
        private String y = "0";
        private String z = "0";

        private Vector3f value(float animationTime) {
            return new Vector3f(
                evaluate(x, animationTime),
                evaluate(y, animationTime),
                evaluate(z, animationTime)
            );
        }

        /**
         * A plain number is parsed directly. Otherwise only "math.sin(...)" or "math.cos(...)",
         * optionally followed by "*" and a linear term, is understood, with the angle in degrees;
         * anything else gives 0. "Math.sin(query.anim_time * 90) * 2" at 1 s gives sin(90°) * 2 =
         * 2.
         */
        private static float evaluate(String expression, float animationTime) {
            if (expression == null || expression.isEmpty()) {
                return 0.0F;
            }
            try {
                return Float.parseFloat(expression);
            } catch (Exception ignored) {
            }

            try {
                String normalized = expression.replace(" ", "").toLowerCase(Locale.ROOT);
                if (!normalized.startsWith("math.sin(") && !normalized.startsWith("math.cos(")) {
                    return 0.0F;
                }

                boolean sine = normalized.startsWith("math.sin(");
                int open = normalized.indexOf('(');
                // The argument ends at the first closing parenthesis after the opening one.
                int close = normalized.indexOf(')', open + 1);
                if (open < 0 || close <= open) {
                    return 0.0F;
                }

                float angle = evalLinear(normalized.substring(open + 1, close), animationTime);
                float value = sine
                    ? (float) Math.sin(Math.toRadians(angle))
                    : (float) Math.cos(Math.toRadians(angle));

                String suffix = normalized.substring(close + 1);
                if (suffix.startsWith("*")) {
                    value *= evalLinear(suffix.substring(1), animationTime);
                }
                return value;
            } catch (Exception ignored) {
                return 0.0F;
            }
        }

        /**
         * Substitutes the time, then splits on + and - into terms, each a product of factors. The
         * '+' added after the last character flushes the final term: "1.0*90-10" gives 80.
         */
        private static float evalLinear(String expression, float animationTime) {
            String resolved = expression.replace("query.anim_time", Float.toString(animationTime));
            float total = 0.0F;
            int sign = 1;
            StringBuilder token = new StringBuilder();

            for (int index = 0; index <= resolved.length(); index++) {
                char character = index == resolved.length() ? '+' : resolved.charAt(index);
                if (character == '+' || character == '-') {
                    if (token.length() > 0) {
                        total += sign * evalProduct(token.toString());
                        token.setLength(0);
                    }
                    sign = character == '-' ? -1 : 1;
                } else {
                    token.append(character);
                }
            }
            return total;
        }

        /**
         * Empty factors are skipped, so "2**3" gives 6.
         */
        private static float evalProduct(String expression) {
            float value = 1.0F;
            for (String factor : expression.split("\\*")) {
                if (!factor.isEmpty()) {
                    value *= Float.parseFloat(factor);
                }
            }
            return value;
        }
    }

    /**
     * MIN_VALUE sentinels make the first call count as an action change.
     */
    private static final class PlaybackState {
        private int lastAction = Integer.MIN_VALUE;
        private int lastActionSequence = Integer.MIN_VALUE;
        private int actionStartTick;
    }

    /**
     * The starting rate is replaced by the target rate on the first call, which always resets.
     */
    private static final class AquaticPlaybackState {
        private int lastAction = Integer.MIN_VALUE;
        private int lastEntityTick = Integer.MIN_VALUE;
        private float playbackRate = 0.25F;
        private double timeMillis;
    }

    /**
     * In exact mode each rotation is composed into a quaternion in turn. Otherwise angles are
     * summed per axis and applied once, about X, then Y, then Z.
     */
    private static final class Rotation {
        private final Quaternionf quaternion = new Quaternionf();
        private final boolean exactHierarchy;
        private float xRot;
        private float yRot;
        private float zRot;

        private Rotation(boolean exactHierarchy) {
            this.exactHierarchy = exactHierarchy;
        }

        private void rotate(float x, float y, float z) {
            if (exactHierarchy) {
                // Post-multiplied onto the chain so far, so ancestor rotations stay outermost and
                // X acts first on the vector.
                quaternion.rotateZYX(z, y, x);
                return;
            }
            xRot += x;
            yRot += y;
            zRot += z;
        }

        private Vector3f apply(Vector3f vector) {
            if (exactHierarchy) {
                // Rotates the given vector in place and returns it; callers pass fresh vectors.
                return vector.rotate(quaternion);
            }

            double x = vector.x();
            double y = vector.y();
            double z = vector.z();

            // Rotation about X, then Y, then Z; the final z comes from the Y step because rotating
            // about Z leaves z unchanged.
            double cosX = Math.cos(xRot);
            double sinX = Math.sin(xRot);
            double y1 = y * cosX - z * sinX;
            double z1 = y * sinX + z * cosX;
            y = y1;
            z = z1;

            double cosY = Math.cos(yRot);
            double sinY = Math.sin(yRot);
            double x1 = x * cosY + z * sinY;
            z1 = -x * sinY + z * cosY;
            x = x1;
            z = z1;

            double cosZ = Math.cos(zRot);
            double sinZ = Math.sin(zRot);
            double x2 = x * cosZ - y * sinZ;
            double y2 = x * sinZ + y * cosZ;
            return new Vector3f((float) x2, (float) y2, (float) z1);
        }
    }
}
