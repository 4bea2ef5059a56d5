/*
 * Helps non-aquatic mobs cope with water in two ways: applyLandSwimming adjusts vertical motion
 * each call so a partly submerged mob floats and can climb banks, and tryReachShore steers it
 * toward dry ground. tryReachShore keeps its state in the mob's persistent data tag: a cached
 * shore target with an expiry tick, plus a next-search tick that throttles the costly ring search.
 * A cached target is reused while it stays dry and reachable; otherwise, once the throttle allows,
 * findReachableShore samples rings around the mob, filters candidates with isDryStandable, and
 * returns the first one with a reachable path. That path is handed straight to navigation and the
 * target is cached for later calls.
 */
package com.elnonix.jamesibm.entity.system;

import com.elnonix.jamesibm.entity.PteranodonEntity;
import com.elnonix.jamesibm.entity.base.AbstractAquaticDinosaurEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class DinosaurSwimmingSystem {
    /**
     * Fractions of the mob's height under water: below 0.20 no lift is applied, and from 0.55 up
     * the stronger DEEP_LIFT is used.
     */
    private static final double SHALLOW_WADING_FRACTION = 0.20D;
    private static final double DEEP_SWIMMING_FRACTION = 0.55D;
    private static final double SURFACE_LIFT = 0.035D;
    private static final double DEEP_LIFT = 0.075D;
    private static final double SHORE_STEP_LIFT = 0.11D;
    private static final double SHORE_SWIM_SPEED = 1.18D;
    /**
     * Search covers rings at radii 3 to 15 in steps of 3, runs at most about every 30 ticks, keeps
     * a found target for 120 ticks, and allows 20 path computations per search.
     */
    private static final int SHORE_SEARCH_RADIUS = 15;
    private static final int SHORE_SEARCH_INTERVAL_TICKS = 30;
    private static final int SHORE_TARGET_LIFETIME_TICKS = 120;
    private static final int SHORE_PATH_BUDGET = 20;
    /**
     * Keys under which the shore state is kept in the mob's persistent data tag.
     */
    private static final String DATA_SHORE_X = "fossilsShoreTargetX";
    private static final String DATA_SHORE_Y = "fossilsShoreTargetY";
    private static final String DATA_SHORE_Z = "fossilsShoreTargetZ";
    private static final String DATA_SHORE_TARGET_UNTIL = "fossilsShoreTargetUntil";
    private static final String DATA_NEXT_SHORE_SEARCH = "fossilsNextShoreSearch";

    private DinosaurSwimmingSystem() {
    }

    /**
     * Lets the mob's navigation float through water rather than treating it as impassable.
     */
    public static void enableLandSwimming(Mob mob) {
        mob.getNavigation().setCanFloat(true);
    }

    public static boolean tryReachShore(Mob mob) {
        // Leaving water clears the cached target and the search throttle, so the next time the mob
        // enters water it can search at once.
        if (!mob.isInWaterOrBubble()) {
            CompoundTag data = mob.getPersistentData();
            clearShoreTarget(data);
            data.remove(DATA_NEXT_SHORE_SEARCH);
            return false;
        }
        // Aquatic, semi-aquatic, flying pteranodons and torpor-locked mobs are not steered to
        // shore; only the cached target is cleared, so the throttle stays in place.
        if (!(mob instanceof PathfinderMob pathfinder)
                || mob instanceof AbstractAquaticDinosaurEntity
                || DinosaurSpeciesBehaviorSystem.isSemiAquatic(mob)
                || (mob instanceof PteranodonEntity pteranodon && pteranodon.isFlying())
                || DinosaurInteractionSystem.isTorporLocked(mob)) {
            clearShoreTarget(mob.getPersistentData());
            return false;
        }

        CompoundTag data = mob.getPersistentData();
        long now = mob.level().getGameTime();
        BlockPos cached = cachedShoreTarget(data, now);
        if (cached != null && isDryStandable(pathfinder, cached)) {
            // While navigation is still running, the method reports success without re-pathing to
            // the cached target.
            if (!pathfinder.getNavigation().isDone()) {
                return true;
            }
            Path path = pathfinder.getNavigation().createPath(cached, 0);
            if (path != null && path.canReach()) {
                pathfinder.getNavigation().moveTo(path, SHORE_SWIM_SPEED);
                return true;
            }
            // The cached target is dropped when it is no longer dry and standable or no reachable
            // path exists, so a fresh search can replace it.
            clearShoreTarget(data);
        }

        if (now < data.getLong(DATA_NEXT_SHORE_SEARCH)) {
            return false;
        }
        // Per-mob offset spreads searches over time: id 27 gives now plus 30 plus 7, so the next
        // search is 37 ticks later; floorMod keeps the offset between 0 and 9 even for negative
        // ids.
        data.putLong(DATA_NEXT_SHORE_SEARCH, now + SHORE_SEARCH_INTERVAL_TICKS + Math.floorMod(mob.getId(), 10));
        ShorePath shore = findReachableShore(pathfinder);
        if (shore == null) {
            return false;
        }
        BlockPos target = shore.target();
        data.putInt(DATA_SHORE_X, target.getX());
        data.putInt(DATA_SHORE_Y, target.getY());
        data.putInt(DATA_SHORE_Z, target.getZ());
        data.putLong(DATA_SHORE_TARGET_UNTIL, now + SHORE_TARGET_LIFETIME_TICKS);
        // Reuses the path computed during the search instead of building it again.
        pathfinder.getNavigation().moveTo(shore.path(), SHORE_SWIM_SPEED);
        return true;
    }

    public static void applyLandSwimming(Mob mob) {
        if (!mob.isInWaterOrBubble() || DinosaurInteractionSystem.isTorporLocked(mob)) {
            return;
        }

        // Fraction submerged is depth over height, with height floored at 0.5 and the result
        // clamped to 0 to 1: a 2-block-tall mob in 0.6 of water gives 0.3, which is wading depth
        // and gets SURFACE_LIFT.
        double waterDepth = mob.getFluidHeight(FluidTags.WATER);
        double submergedFraction = Mth.clamp(waterDepth / Math.max(0.5D, mob.getBbHeight()), 0.0D, 1.0D);
        if (submergedFraction < SHALLOW_WADING_FRACTION) {
            return;
        }

        Vec3 movement = mob.getDeltaMovement();
        double desiredLift = submergedFraction >= DEEP_SWIMMING_FRACTION ? DEEP_LIFT : SURFACE_LIFT;
        // Moves a third of the way toward the target lift: y of -0.08 with lift 0.035 becomes
        // -0.08 + 0.35 × 0.115 ≈ -0.040, so sinking slows over several ticks.
        double vertical = Mth.lerp(0.35D, movement.y, desiredLift);
        // Pushing against a block, such as a bank edge, forces at least SHORE_STEP_LIFT so the mob
        // can rise onto it.
        if (mob.horizontalCollision) {
            vertical = Math.max(vertical, SHORE_STEP_LIFT);
        }
        // Vertical speed ends in the range -0.04 to 0.11, so the mob can sink only slowly and
        // never rises faster than the step lift.
        mob.setDeltaMovement(movement.x, Mth.clamp(vertical, -0.04D, SHORE_STEP_LIFT), movement.z);
        // Fall distance is reset so time spent floating does not turn into fall damage, and
        // hasImpulse flags the velocity as changed.
        mob.fallDistance = 0.0F;
        mob.hasImpulse = true;
    }

    private static ShorePath findReachableShore(PathfinderMob mob) {
        BlockPos origin = mob.blockPosition();
        Level level = mob.level();
        int pathsChecked = 0;
        // Five rings of 16 evenly spaced samples each, nearest ring first, so closer shores are
        // found first; columns in unloaded chunks are skipped.
        for (int radius = 3; radius <= SHORE_SEARCH_RADIUS; radius += 3) {
            for (int sample = 0; sample < 16; sample++) {
                double angle = Math.PI * 2.0D * sample / 16.0D;
                int x = origin.getX() + Mth.floor(Math.cos(angle) * radius);
                int z = origin.getZ() + Mth.floor(Math.sin(angle) * radius);
                BlockPos column = new BlockPos(x, origin.getY(), z);
                if (!level.hasChunkAt(column)) {
                    continue;
                }
                int[] candidateHeights = localCandidateHeights(level, origin, x, z);
                for (int y : candidateHeights) {
                    BlockPos candidate = new BlockPos(x, y, z);
                    // A candidate may differ from the mob's Y by at most the larger of 5 and its
                    // height plus 2; a 4.5-tall mob allows 6.5 blocks.
                    double maxVerticalDifference = Math.max(5.0D, mob.getBbHeight() + 2.0D);
                    if (Math.abs(candidate.getY() - mob.getY()) > maxVerticalDifference || !isDryStandable(mob, candidate)) {
                        continue;
                    }
                    Path path = mob.getNavigation().createPath(candidate, 0);
                    pathsChecked++;
                    if (path != null && path.canReach()) {
                        return new ShorePath(candidate, path);
                    }
                    // The budget counts only createPath calls, and it is checked only after a
                    // failed path, so the 20th path is still tried before giving up.
                    if (pathsChecked >= SHORE_PATH_BUDGET) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Every block from the feet up to ceil(height) must be free of fluid, so a 1.8-tall mob needs
     * three dry blocks; then the block below must hold no fluid and have a sturdy top face, and
     * the mob's box, centred on the block and grown by 0.03, must not collide.
     */
    private static boolean isDryStandable(PathfinderMob mob, BlockPos feet) {
        Level level = mob.level();
        for (int y = 0; y <= Mth.ceil(mob.getBbHeight()); y++) {
            if (!level.getFluidState(feet.above(y)).isEmpty()) {
                return false;
            }
        }

        BlockPos floorPos = feet.below();
        BlockState floor = level.getBlockState(floorPos);
        if (!level.getFluidState(floorPos).isEmpty() || !floor.isFaceSturdy(level, floorPos, Direction.UP)) {
            return false;
        }

        AABB destinationBox = mob.getBoundingBox()
                .move(
                        feet.getX() + 0.5D - mob.getX(),
                        feet.getY() - mob.getY(),
                        feet.getZ() + 0.5D - mob.getZ())
                .inflate(0.03D);
        return level.noCollision(mob, destinationBox);
    }

    /**
     * Tries heights close to the mob first, alternating above and below out to 4 blocks, then the
     * column's heightmap height ignoring leaves.
     */
    private static int[] localCandidateHeights(Level level, BlockPos origin, int x, int z) {
        int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        return new int[]{
                origin.getY(),
                origin.getY() + 1,
                origin.getY() - 1,
                origin.getY() + 2,
                origin.getY() - 2,
                origin.getY() + 3,
                origin.getY() - 3,
                origin.getY() + 4,
                origin.getY() - 4,
                surfaceY
        };
    }

    /**
     * A missing expiry reads as 0, so having no cached target takes the same clear-and-return-null
     * branch as an expired one.
     */
    private static BlockPos cachedShoreTarget(CompoundTag data, long now) {
        if (data.getLong(DATA_SHORE_TARGET_UNTIL) <= now) {
            clearShoreTarget(data);
            return null;
        }
        return new BlockPos(
                data.getInt(DATA_SHORE_X),
                data.getInt(DATA_SHORE_Y),
                data.getInt(DATA_SHORE_Z));
    }

    private static void clearShoreTarget(CompoundTag data) {
        data.remove(DATA_SHORE_X);
        data.remove(DATA_SHORE_Y);
        data.remove(DATA_SHORE_Z);
        data.remove(DATA_SHORE_TARGET_UNTIL);
    }

    /**
     * Pairs a shore position with the path already computed to reach it.
     */
    private record ShorePath(BlockPos target, Path path) {
    }
}
