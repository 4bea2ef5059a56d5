/*
 * Steers water-dwelling mobs on the server each tick: tickServer refills air for water-breathers,
 * leaves ridden or torpor-locked mobs alone, pushes stranded mobs back toward water, drives
 * air-breathers to an open surface when air runs low, and otherwise damps vertical drift. State
 * survives between ticks in the mob's persistent CompoundTag: cached targets with expiry times,
 * search cooldowns, a surfacing flag, and short special and emergency movement windows that other
 * code can query. Target searches scan rings of columns and accept a position only if its block
 * holds water and the shifted bounding box hits nothing. The public swim-target helpers also
 * require a reachable navigator path.
 */
package com.elnonix.jamesibm.entity.system;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Shared aquatic helpers for water-dwelling dinosaurs: surfacing for air,
 * returning to water when stranded, swim target selection and rider support.
 */
public final class DinosaurAquaticSystem {

    /**
     * Keys in the mob's persistent data. Each *_UNTIL value is the game time at which that entry
     * expires. Each NEXT_* value is the earliest game time at which a new search may run.
     */
    private static final String DATA_SPECIAL_MOVEMENT_UNTIL = "fossilsAquaticSpecialMovementUntil";
    private static final String DATA_EMERGENCY_MOVEMENT_UNTIL = "fossilsAquaticEmergencyMovementUntil";
    private static final String DATA_SURFACING = "fossilsAquaticSurfacing";
    private static final String DATA_SURFACE_X = "fossilsAquaticSurfaceX";
    private static final String DATA_SURFACE_Y = "fossilsAquaticSurfaceY";
    private static final String DATA_SURFACE_Z = "fossilsAquaticSurfaceZ";
    private static final String DATA_SURFACE_TARGET_UNTIL = "fossilsAquaticSurfaceTargetUntil";
    private static final String DATA_NEXT_SURFACE_SEARCH = "fossilsAquaticNextSurfaceSearch";
    private static final String DATA_WATER_X = "fossilsAquaticWaterX";
    private static final String DATA_WATER_Y = "fossilsAquaticWaterY";
    private static final String DATA_WATER_Z = "fossilsAquaticWaterZ";
    private static final String DATA_WATER_TARGET_UNTIL = "fossilsAquaticWaterTargetUntil";
    private static final String DATA_NEXT_WATER_SEARCH = "fossilsAquaticNextWaterSearch";
    /**
     * The breathing search scans rings out to radius 10. It looks up to 96 blocks above and below
     * to find water and then its surface, and caches a found target for 100 ticks.
     */
    private static final int SURFACE_SEARCH_RADIUS = 10;
    private static final int SURFACE_VERTICAL_SEARCH = 96;
    private static final int SURFACE_TARGET_TICKS = 100;
    /**
     * The return-to-water scan covers rings out to radius 18 with up to 6 blocks above and below,
     * and caches a found target for 120 ticks.
     */
    private static final int WATER_SEARCH_RADIUS = 18;
    private static final int WATER_VERTICAL_SEARCH = 6;
    private static final int WATER_TARGET_TICKS = 120;

    private static final double SURFACE_SPEED = 1.28;
    private static final double RETURN_TO_WATER_SPEED = 1.35;

    private DinosaurAquaticSystem() {
    }

    /**
     * Clients and dead mobs are skipped. The order of steps decides which single behaviour runs on
     * a tick, because each branch returns.
     */
    public static void tickServer(Mob mob) {
        if (mob.level().isClientSide() || !mob.isAlive()) {
            return;
        }

        CompoundTag data = mob.getPersistentData();
        // Refilling air every tick in water means water-breathers never reach the surfacing
        // trigger, which is why they skip the air check below.
        if (mob.canBreatheUnderwater() && mob.isInWaterOrBubble()) {
            mob.setAirSupply(mob.getMaxAirSupply());
        }
        // While ridden or torpor-locked the mob is not steered. Only the emergency window is
        // dropped; cached targets and cooldowns stay in the data.
        if (mob.getControllingPassenger() != null || DinosaurInteractionSystem.isTorporLocked(mob)) {
            clearEmergencyMovement(data);
            return;
        }

        // Stranded on land, the emergency window is renewed even when returnToWater finds no
        // target, so other systems keep yielding while the search cooldown runs.
        if (!mob.isInWaterOrBubble()) {
            clearSurfaceTarget(data);
            returnToWater(mob, data);
            markEmergencyMovement(mob);
            return;
        }

        // Once in water, any stored land-return target and its cooldown are discarded so the next
        // stranding starts a fresh search.
        clearWaterTarget(data);
        if (!mob.canBreatheUnderwater()) {
            if (shouldSurfaceForAir(mob, data)) {
                surfaceForAir(mob, data);
                markEmergencyMovement(mob);
                return;
            }
        }

        // Reached by water-breathers, and by air-breathers that need no air.
        clearSurfaceTarget(data);
        clearEmergencyMovement(data);
        applyNeutralBuoyancy(mob);
    }

    /**
     * A missing key reads as 0, so the window is active only after a mark.
     */
    public static boolean isSpecialMovementActive(Mob mob) {
        return mob.getPersistentData().getLong(DATA_SPECIAL_MOVEMENT_UNTIL) > mob.level().getGameTime();
    }

    public static boolean isEmergencyMovementActive(Mob mob) {
        return mob.getPersistentData().getLong(DATA_EMERGENCY_MOVEMENT_UNTIL) > mob.level().getGameTime();
    }

    /**
     * Extends the window but never shortens it. For example, at time 100 with a stored expiry of
     * 150, a 20-tick mark computes 120 and keeps 150. A ticks value of 0 or less still yields 101.
     */
    public static void markSpecialMovement(Mob mob, int ticks) {
        long expiry = mob.level().getGameTime() + Math.max(1, ticks);
        mob.getPersistentData().putLong(DATA_SPECIAL_MOVEMENT_UNTIL,
                Math.max(expiry, mob.getPersistentData().getLong(DATA_SPECIAL_MOVEMENT_UNTIL)));
    }

    /**
     * Gives 80 ticks (4 seconds) of Water Breathing at amplifier 0, flagged ambient and with
     * particles hidden.
     */
    public static void grantRiderWaterBreathing(Mob mob, Player rider) {
        rider.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 80, 0, true, false));
    }

    /**
     * Tries up to 24 random offsets within ±horizontal and ±vertical of the mob's block, with the
     * ranges raised to at least 2 and 1. It returns the first block centre that is usable water
     * with a reachable path, or null. For example, a horizontal range of 0 becomes 2, so dx falls
     * in -2..2.
     */
    public static Vec3 findSwimTarget(PathfinderMob mob, int horizontalRange, int verticalRange) {
        int horizontal = Math.max(2, horizontalRange);
        int vertical = Math.max(1, verticalRange);
        BlockPos origin = mob.blockPosition();
        for (int attempt = 0; attempt < 24; attempt++) {
            int dx = mob.getRandom().nextInt(horizontal * 2 + 1) - horizontal;
            int dy = mob.getRandom().nextInt(vertical * 2 + 1) - vertical;
            int dz = mob.getRandom().nextInt(horizontal * 2 + 1) - horizontal;
            BlockPos candidate = origin.offset(dx, dy, dz);
            Vec3 target = Vec3.atCenterOf(candidate);
            // Only water positions the navigator can actually reach are accepted.
            if (isUsableWaterPosition(mob, target)) {
                Path path = mob.getNavigation().createPath(candidate, 0);
                if (path != null && path.canReach()) {
                    return target;
                }
            }
        }
        return null;
    }

    /**
     * Keeps the reachable water point farthest from the threat. A candidate must be strictly
     * farther than both the mob's current spot and the best so far, so the result is null if
     * nothing beats standing still. The ranges are not clamped, so they must be non-negative for
     * nextInt's bound to be positive.
     */
    public static Vec3 findSwimTargetAwayFrom(PathfinderMob mob, Vec3 threat, int horizontalRange, int verticalRange) {
        BlockPos origin = mob.blockPosition();
        Vec3 best = null;
        double bestDistance = mob.position().distanceToSqr(threat);
        int pathChecks = 0;
        // Path creation is capped at eight checks per call to bound the cost.
        for (int attempt = 0; attempt < 32; attempt++) {
            int dx = mob.getRandom().nextInt(horizontalRange * 2 + 1) - horizontalRange;
            int dy = mob.getRandom().nextInt(verticalRange * 2 + 1) - verticalRange;
            int dz = mob.getRandom().nextInt(horizontalRange * 2 + 1) - horizontalRange;
            Vec3 candidate = Vec3.atCenterOf(origin.offset(dx, dy, dz));
            double distance = candidate.distanceToSqr(threat);
            // Distance and block checks run first, so only candidates that would improve the
            // result pay for path creation.
            if (distance <= bestDistance || !isUsableWaterPosition(mob, candidate)) {
                continue;
            }

            Path path = mob.getNavigation().createPath(BlockPos.containing(candidate), 0);
            pathChecks++;
            if (path != null && path.canReach()) {
                best = candidate;
                bestDistance = distance;
            }
            // Both failed and successful paths count toward the cap of eight.
            if (pathChecks >= 8) {
                break;
            }
        }
        return best;
    }

    /**
     * A null or already usable request is returned unchanged. Otherwise the search covers rings of
     * radius 1 to 6 with 12 samples each. For each column it checks dy from -6 upward, so the
     * nearest ring wins and lower water is preferred within a column.
     */
    public static Vec3 adjustToWaterDestination(PathfinderMob mob, Vec3 requested) {
        if (requested == null || isUsableWaterPosition(mob, requested)) {
            return requested;
        }

        BlockPos center = BlockPos.containing(requested);
        for (int radius = 1; radius <= 6; radius++) {
            for (int sample = 0; sample < 12; sample++) {
                // Samples are 30 degrees apart. Flooring makes some samples repeat a column: at
                // radius 1 the 30 and 60 degree samples both floor to the centre column.
                double angle = Math.PI * 2.0 * sample / 12.0;
                int x = center.getX() + Mth.floor(Math.cos(angle) * radius);
                int z = center.getZ() + Mth.floor(Math.sin(angle) * radius);
                for (int dy = -6; dy <= 6; dy++) {
                    Vec3 candidate = Vec3.atCenterOf(new BlockPos(x, center.getY() + dy, z));
                    if (isUsableWaterPosition(mob, candidate)) {
                        return candidate;
                    }
                }
            }
        }

        // No usable water near the requested point: fall back to a reachable spot
        // around the mob itself, or stay put.
        Vec3 localFallback = findSwimTarget(mob, 10, 6);
        return localFallback != null ? localFallback : mob.position();
    }

    private static boolean shouldSurfaceForAir(Mob mob, CompoundTag data) {
        // Surfacing starts when air falls to max(200, max/5). With a maximum of 300 that is 200.
        // Once the flag is set, surfacing continues whatever the air level until the state is
        // cleared.
        int trigger = Math.max(200, mob.getMaxAirSupply() / 5);
        return data.getBoolean(DATA_SURFACING) || mob.getAirSupply() <= trigger;
    }

    private static void surfaceForAir(Mob mob, CompoundTag data) {
        // The mob counts as recovered when its eyes are out of water and its air is at least
        // max-20 (at least 20), for example 280 of 300. Clearing the state then makes the next
        // tick decide from the air level alone.
        int recovered = Math.max(20, mob.getMaxAirSupply() - 20);
        if (!mob.isEyeInFluid(FluidTags.WATER) && mob.getAirSupply() >= recovered) {
            mob.getNavigation().stop();
            clearSurfaceTarget(data);
            return;
        }
        data.putBoolean(DATA_SURFACING, true);

        long now = mob.level().getGameTime();
        Vec3 target = cachedSurfaceTarget(mob, data, now);
        // The next search is set 12 to 16 ticks ahead, offset by entity id so mobs spread their
        // scans over different ticks. floorMod keeps the offset non-negative for negative ids.
        if (target == null && now >= data.getLong(DATA_NEXT_SURFACE_SEARCH)) {
            target = findBreathingTarget(mob);
            data.putLong(DATA_NEXT_SURFACE_SEARCH, now + 12L + Math.floorMod(mob.getId(), 5));
            if (target != null) {
                // The found target is cached so the scan is not repeated every tick.
                storeSurfaceTarget(data, target, now + SURFACE_TARGET_TICKS);
                // Stopping navigation makes isDone true, so the moveTo below paths to the new
                // target on this same tick.
                mob.getNavigation().stop();
            }
        }
        if (target != null) {
            // The mob re-paths when its navigation has finished, and also once every 10 ticks on a
            // phase set by its id, so a stuck path gets refreshed.
            if (mob.getNavigation().isDone() || Math.floorMod(mob.tickCount, 10) == Math.floorMod(mob.getId(), 10)) {
                mob.getNavigation().moveTo(target.x, target.y, target.z, SURFACE_SPEED);
            }
            mob.getMoveControl().setWantedPosition(target.x, target.y, target.z, SURFACE_SPEED);
            mob.getLookControl().setLookAt(target.x, target.y + mob.getEyeHeight(), target.z, 20.0F, 12.0F);
        }

        // While the eyes are submerged, vertical speed is set directly, based on the water column
        // at the mob's own x and z.
        if (mob.isEyeInFluid(FluidTags.WATER)) {
            Vec3 motion = mob.getDeltaMovement();
            int localSurfaceY = findOpenWaterSurface(mob.level(), Mth.floor(mob.getX()),
                    Mth.floor(mob.getZ()), mob.blockPosition().getY());
            // Uses the same eye-height placement as findBreathingTarget but keeps the mob's exact
            // x and z, so it tests rising straight up.
            Vec3 localSurfaceTarget = localSurfaceY == Integer.MIN_VALUE ? null
                    : new Vec3(mob.getX(), localSurfaceY - mob.getEyeHeight() + 0.2, mob.getZ());
            boolean canRiseHere = localSurfaceTarget != null
                    && isSurfaceTargetClear(mob, localSurfaceTarget, localSurfaceY);

            double vertical;
            if (canRiseHere) {
                // The column above is open: rise straight up, faster when air is critical.
                double criticalLift = mob.getAirSupply() <= Math.max(80, mob.getMaxAirSupply() / 12) ? 0.095 : 0.055;
                vertical = Math.max(motion.y, criticalLift);
            } else if (target != null) {
                // Blocked overhead: ease toward the target's height instead of rising
                // straight into the ceiling.
                double desiredVertical = Mth.clamp((target.y - mob.getY()) * 0.025, -0.045, 0.045);
                vertical = Mth.clamp(Mth.lerp(0.28, motion.y, desiredVertical), -0.065, 0.065);
            } else {
                // With no target and no open column above, upward speed is capped at 0.015 while
                // sinking speed is left as it is.
                vertical = Math.min(motion.y, 0.015);
            }

            mob.setDeltaMovement(motion.x, vertical, motion.z);
            mob.hasImpulse = true;
            DinosaurAnimationSystem.markFastMovement(mob, 20);
            // Returning skips the surface damping below, which applies only once the eyes are
            // clear of water.
            return;
        }

        // With the eyes out of water but air not yet recovered, horizontal speed is multiplied by
        // 0.88 and vertical speed by 0.55 with a floor of -0.01. This holds the mob at the surface
        // while its air refills.
        Vec3 motion = mob.getDeltaMovement();
        mob.setDeltaMovement(motion.x * 0.88, Math.max(-0.01, motion.y * 0.55), motion.z * 0.88);
        DinosaurAnimationSystem.markMovement(mob, 20);
    }

    /**
     * Returns true when a target was used this tick. With no cached target and the cooldown still
     * running it returns false and leaves motion untouched.
     */
    private static boolean returnToWater(Mob mob, CompoundTag data) {
        long now = mob.level().getGameTime();
        Vec3 target = cachedWaterTarget(mob, data, now);
        if (target == null && now >= data.getLong(DATA_NEXT_WATER_SEARCH)) {
            target = findNearestWaterTarget(mob);
            // Repeat searches wait 20 to 26 ticks, staggered by entity id.
            data.putLong(DATA_NEXT_WATER_SEARCH, now + 20L + Math.floorMod(mob.getId(), 7));
            if (target != null) {
                storeWaterTarget(data, target, now + WATER_TARGET_TICKS);
                mob.getNavigation().stop();
            }
        }
        if (target == null) {
            return false;
        }

        Vec3 horizontal = new Vec3(target.x - mob.getX(), 0.0, target.z - mob.getZ());
        double distance = horizontal.length();
        // The direction is a horizontal unit vector. It becomes zero when the mob is almost
        // directly above the target, which avoids dividing by a near-zero length.
        Vec3 direction = distance < 0.0001 ? Vec3.ZERO : horizontal.scale(1.0 / distance);

        mob.getMoveControl().setWantedPosition(target.x, target.y, target.z, RETURN_TO_WATER_SPEED);
        Vec3 motion = mob.getDeltaMovement();
        // Periodic hop while on the ground, plus a horizontal push toward the water.
        double lift = mob.onGround() && Math.floorMod(mob.tickCount, 8) == Math.floorMod(mob.getId(), 8)
                ? 0.28 : motion.y;
        double push = mob.onGround() ? 0.12 : 0.035;
        mob.setDeltaMovement(motion.x + direction.x * push, Math.max(motion.y, lift),
                motion.z + direction.z * push);
        if (distance >= 0.0001) {
            // Converts the atan2 result from radians to degrees and subtracts 90 to get the
            // Minecraft yaw that faces the direction of travel.
            mob.setYRot((float) (Mth.atan2(direction.z, direction.x) * 57.2957763671875) - 90.0F);
        }
        // Resetting fall distance each tick keeps the repeated hops from building up fall damage.
        mob.fallDistance = 0.0F;
        mob.hasImpulse = true;
        DinosaurAnimationSystem.markFastMovement(mob, 20);
        return true;
    }

    /**
     * Samples per ring are 1 at radius 0, 8 at radius 1, 12 at radius 2 and 60 at radius 10. A
     * column is accepted only if the target placed under its open surface is clear.
     */
    private static Vec3 findBreathingTarget(Mob mob) {
        BlockPos origin = mob.blockPosition();
        // Scan horizontal rings outward so the nearest column with open water
        // surface is chosen, even when the column directly above is roofed.
        for (int radius = 0; radius <= SURFACE_SEARCH_RADIUS; radius++) {
            int samples = radius == 0 ? 1 : Math.max(8, radius * 6);
            for (int sample = 0; sample < samples; sample++) {
                double angle = samples == 1 ? 0.0 : Math.PI * 2.0 * sample / samples;
                int x = origin.getX() + Mth.floor(Math.cos(angle) * radius);
                int z = origin.getZ() + Mth.floor(Math.sin(angle) * radius);
                int surfaceY = findOpenWaterSurface(mob.level(), x, z, origin.getY());
                if (surfaceY == Integer.MIN_VALUE) {
                    continue;
                }

                // Places the eyes slightly above the waterline.
                double targetY = surfaceY - mob.getEyeHeight() + 0.2;
                Vec3 target = new Vec3(x + 0.5, targetY, z + 0.5);
                if (isSurfaceTargetClear(mob, target, surfaceY)) {
                    return target;
                }
            }
        }
        return null;
    }

    /**
     * Returns the Y of the first non-water block above the water found nearest originY, or
     * Integer.MIN_VALUE. The first scan checks originY, then +1, -1, +2, -2 and so on out to 96,
     * skipping unloaded or out-of-build positions. Example: a mob at y=40 under ice at y=50 finds
     * water at 40 and climbs to 50. Ice has a collision shape, so the column is rejected.
     */
    private static int findOpenWaterSurface(Level level, int x, int z, int originY) {
        BlockPos water = null;
        for (int distance = 0; distance <= SURFACE_VERTICAL_SEARCH; distance++) {
            int[] candidates = distance == 0 ? new int[] { originY }
                    : new int[] { originY + distance, originY - distance };
            for (int y : candidates) {
                BlockPos candidate = new BlockPos(x, y, z);
                if (y < level.getMinBuildHeight() || y >= level.getMaxBuildHeight()
                        || !level.hasChunkAt(candidate)) {
                    continue;
                }
                if (level.getFluidState(candidate).is(FluidTags.WATER)) {
                    water = candidate;
                    break;
                }
            }
            if (water != null) {
                break;
            }
        }
        if (water == null) {
            return Integer.MIN_VALUE;
        }

        BlockPos.MutableBlockPos cursor = water.mutable();
        // The climb takes at most 97 steps. Leaving the build height, or staying in water for all
        // of them, yields the sentinel.
        for (int distance = 0; distance <= SURFACE_VERTICAL_SEARCH; distance++) {
            if (!level.getFluidState(cursor).is(FluidTags.WATER)) {
                return level.getBlockState(cursor).getCollisionShape(level, cursor).isEmpty()
                        ? cursor.getY() : Integer.MIN_VALUE;
            }
            cursor.move(0, 1, 0);
            if (cursor.getY() >= level.getMaxBuildHeight()) {
                break;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * The block just below the surface at the target's x and z must be water, so the body rests in
     * water. The bounding box moved to the target, shrunk by 0.04, must also touch no collision
     * shape.
     */
    private static boolean isSurfaceTargetClear(Mob mob, Vec3 target, int surfaceY) {
        BlockPos body = BlockPos.containing(target.x, Math.min(surfaceY - 0.05, target.y + 0.1), target.z);
        if (!mob.level().getFluidState(body).is(FluidTags.WATER)) {
            return false;
        }
        AABB moved = mob.getBoundingBox().move(target.subtract(mob.position())).deflate(0.04);
        return mob.level().noCollision(mob, moved);
    }

    /**
     * Checks nearer rings first with max(12, 5*radius) samples, which is 12 up to radius 2 and 90
     * at radius 18. Within a column, lower blocks are checked before higher ones at each vertical
     * distance. Returns a block centre.
     */
    private static Vec3 findNearestWaterTarget(Mob mob) {
        BlockPos origin = mob.blockPosition();
        for (int radius = 1; radius <= WATER_SEARCH_RADIUS; radius++) {
            int samples = Math.max(12, radius * 5);
            for (int sample = 0; sample < samples; sample++) {
                double angle = Math.PI * 2.0 * sample / samples;
                int x = origin.getX() + Mth.floor(Math.cos(angle) * radius);
                int z = origin.getZ() + Mth.floor(Math.sin(angle) * radius);
                for (int vertical = 0; vertical <= WATER_VERTICAL_SEARCH; vertical++) {
                    int[] candidates = vertical == 0 ? new int[] { origin.getY() }
                            : new int[] { origin.getY() - vertical, origin.getY() + vertical };
                    for (int y : candidates) {
                        Vec3 target = Vec3.atCenterOf(new BlockPos(x, y, z));
                        if (isUsableWaterPosition(mob, target)) {
                            return target;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Unloaded chunks count as unusable. Shrinking by 0.04 lets a box that only touches a surface
     * pass the collision test.
     */
    private static boolean isUsableWaterPosition(Mob mob, Vec3 position) {
        BlockPos block = BlockPos.containing(position);
        if (!mob.level().hasChunkAt(block) || !mob.level().getFluidState(block).is(FluidTags.WATER)) {
            return false;
        }
        AABB moved = mob.getBoundingBox().move(position.subtract(mob.position())).deflate(0.04);
        return mob.level().noCollision(mob, moved);
    }

    /**
     * Acts only while navigation is idle and no special movement is active. It eases vertical
     * speed 12% toward 0.002 and clamps it to ±0.045. Example: -0.1 becomes about -0.0878 and then
     * clamps to -0.045.
     */
    private static void applyNeutralBuoyancy(Mob mob) {
        if (!mob.getNavigation().isDone() || isSpecialMovementActive(mob)) {
            return;
        }
        Vec3 motion = mob.getDeltaMovement();
        double vertical = Mth.lerp(0.12, motion.y, 0.002);
        mob.setDeltaMovement(motion.x, Mth.clamp(vertical, -0.045, 0.045), motion.z);
    }

    /**
     * An expired entry is erased and null is returned. An unexpired one is checked again each tick
     * from its stored height. If that check fails, null is returned but the entry is kept until a
     * new search overwrites it.
     */
    private static Vec3 cachedSurfaceTarget(Mob mob, CompoundTag data, long now) {
        if (data.getLong(DATA_SURFACE_TARGET_UNTIL) <= now) {
            clearStoredSurfacePosition(data);
            return null;
        }
        Vec3 target = new Vec3(data.getDouble(DATA_SURFACE_X), data.getDouble(DATA_SURFACE_Y), data.getDouble(DATA_SURFACE_Z));
        int surfaceY = findOpenWaterSurface(mob.level(), Mth.floor(target.x), Mth.floor(target.z), Mth.floor(target.y));
        return surfaceY != Integer.MIN_VALUE && isSurfaceTargetClear(mob, target, surfaceY) ? target : null;
    }

    private static void storeSurfaceTarget(CompoundTag data, Vec3 target, long until) {
        data.putDouble(DATA_SURFACE_X, target.x);
        data.putDouble(DATA_SURFACE_Y, target.y);
        data.putDouble(DATA_SURFACE_Z, target.z);
        data.putLong(DATA_SURFACE_TARGET_UNTIL, until);
    }

    /**
     * An expired entry is erased. An unexpired one is returned only while it is still usable
     * water.
     */
    private static Vec3 cachedWaterTarget(Mob mob, CompoundTag data, long now) {
        if (data.getLong(DATA_WATER_TARGET_UNTIL) <= now) {
            clearStoredWaterPosition(data);
            return null;
        }
        Vec3 target = new Vec3(data.getDouble(DATA_WATER_X), data.getDouble(DATA_WATER_Y), data.getDouble(DATA_WATER_Z));
        return isUsableWaterPosition(mob, target) ? target : null;
    }

    private static void storeWaterTarget(CompoundTag data, Vec3 target, long until) {
        data.putDouble(DATA_WATER_X, target.x);
        data.putDouble(DATA_WATER_Y, target.y);
        data.putDouble(DATA_WATER_Z, target.z);
        data.putLong(DATA_WATER_TARGET_UNTIL, until);
    }

    /**
     * The window lasts 2 ticks, so it stays active only while tickServer renews it each tick.
     */
    private static void markEmergencyMovement(Mob mob) {
        mob.getPersistentData().putLong(DATA_EMERGENCY_MOVEMENT_UNTIL, mob.level().getGameTime() + 2L);
    }

    private static void clearEmergencyMovement(CompoundTag data) {
        data.remove(DATA_EMERGENCY_MOVEMENT_UNTIL);
    }

    /**
     * Clearing the cooldown along with the flag and position lets the next surfacing search right
     * away.
     */
    private static void clearSurfaceTarget(CompoundTag data) {
        data.remove(DATA_SURFACING);
        data.remove(DATA_NEXT_SURFACE_SEARCH);
        clearStoredSurfacePosition(data);
    }

    private static void clearStoredSurfacePosition(CompoundTag data) {
        data.remove(DATA_SURFACE_X);
        data.remove(DATA_SURFACE_Y);
        data.remove(DATA_SURFACE_Z);
        data.remove(DATA_SURFACE_TARGET_UNTIL);
    }

    /**
     * Clearing the cooldown along with the position lets the next stranding search right away.
     */
    private static void clearWaterTarget(CompoundTag data) {
        data.remove(DATA_NEXT_WATER_SEARCH);
        clearStoredWaterPosition(data);
    }

    private static void clearStoredWaterPosition(CompoundTag data) {
        data.remove(DATA_WATER_X);
        data.remove(DATA_WATER_Y);
        data.remove(DATA_WATER_Z);
        data.remove(DATA_WATER_TARGET_UNTIL);
    }
}
