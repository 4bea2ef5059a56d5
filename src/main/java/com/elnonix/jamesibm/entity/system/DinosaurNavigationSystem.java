/*
 * Watches a mob's path navigation on the server and recovers it when progress stalls. Every 5
 * ticks it checks whether the mob moved and whether an obstacle is ahead. Collision and stall tick
 * counts build up in a per-mob RecoveryState. When a threshold trips, the path is recomputed once,
 * with a 20-tick cooldown; the next trip stops navigation and returns true to the caller. The
 * state is dropped when navigation finishes without being stuck, or when the mob dies, rides or is
 * on the client. Helpers also clear the direct-navigation keys from a tag and build sideways step
 * vectors.
 */
package com.elnonix.jamesibm.entity.system;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public final class DinosaurNavigationSystem {
    private static final String DATA_DIRECT_NAV_X = "fossilsDirectNavX";
    private static final String DATA_DIRECT_NAV_Y = "fossilsDirectNavY";
    private static final String DATA_DIRECT_NAV_Z = "fossilsDirectNavZ";
    private static final String DATA_DIRECT_NAV_UNTIL = "fossilsDirectNavUntil";

    private static final int PROGRESS_SAMPLE_TICKS = 5;
    private static final int COLLISION_REPATH_TICKS = 4;
    private static final int STALLED_REPATH_TICKS = 20;
    private static final int MAX_REPATH_ATTEMPTS = 1;

    /**
     * Weak keys let a mob's recovery state go away once nothing else references the mob, even if
     * the remove calls never run.
     */
    private static final Map<Mob, RecoveryState> RECOVERY_STATES = new WeakHashMap<>();

    private DinosaurNavigationSystem() {
    }

    public static void clearDirectNavigation(CompoundTag data) {
        data.remove(DATA_DIRECT_NAV_X);
        data.remove(DATA_DIRECT_NAV_Y);
        data.remove(DATA_DIRECT_NAV_Z);
        data.remove(DATA_DIRECT_NAV_UNTIL);
    }

    /**
     * The direction comes from the next path node, or with no active path from the move control's
     * wanted x and z at zero height.
     */
    public static boolean isObstacleAhead(Mob mob) {
        Path path = mob.getNavigation().getPath();
        Vec3 desiredDirection;
        if (path != null && !path.isDone()) {
            desiredDirection = path.getNextEntityPos(mob).subtract(mob.position());
        } else {
            desiredDirection = new Vec3(
                mob.getMoveControl().getWantedX() - mob.getX(),
                0.0D,
                mob.getMoveControl().getWantedZ() - mob.getZ()
            );
        }
        return DinosaurCollisionResolver.hasObstacleAhead(mob, desiredDirection);
    }

    /**
     * Returns true only when recovery gives up and stops navigation; a repath or no action returns
     * false.
     */
    public static boolean tickServer(Mob mob) {
        if (mob.level().isClientSide() || !mob.isAlive() || mob.isPassenger()) {
            RECOVERY_STATES.remove(mob);
            return false;
        }

        PathNavigation navigation = mob.getNavigation();
        boolean stuck = navigation.isStuck();
        if (navigation.isDone() && !stuck) {
            RECOVERY_STATES.remove(mob);
            return false;
        }

        // A new state samples from the current tick and position, so the first decision comes at
        // least 5 ticks later.
        RecoveryState state = RECOVERY_STATES.computeIfAbsent(mob, ignored -> new RecoveryState(mob.tickCount, mob.position()));
        int ticksSinceSample = mob.tickCount - state.lastSampleTick;
        boolean shouldSample = ticksSinceSample >= PROGRESS_SAMPLE_TICKS;
        boolean obstacleAhead = state.obstacleAhead;
        if (shouldSample) {
            obstacleAhead = isObstacleAhead(mob);
            state.obstacleAhead = obstacleAhead;
            // A sighted obstacle adds the elapsed ticks, a clear view removes at least 2. Example:
            // after 5 ticks with an obstacle, 0 becomes 5, already past the threshold of 4; after
            // a clear sample, 5 becomes 0.
            state.collisionTicks = obstacleAhead
                ? state.collisionTicks + Math.max(1, ticksSinceSample)
                : Math.max(0, state.collisionTicks - Math.max(2, ticksSinceSample));
        }

        if (ticksSinceSample >= PROGRESS_SAMPLE_TICKS) {
            // The mob must move at least 2.5% of its width, minimum 0.05 blocks, per sample; a
            // 4-wide mob needs 0.1 blocks.
            double targetDistance = Math.max(0.05D, mob.getBbWidth() * 0.025D);
            double movedSquared = horizontalDistanceSqr(mob.position(), state.lastSamplePosition);
            if (movedSquared >= targetDistance * targetDistance) {
                state.stalledTicks = 0;
                // The repath budget is restored only when the mob is moving and sees no obstacle,
                // so pushing against a wall keeps it spent.
                if (!obstacleAhead) {
                    state.repathAttempts = 0;
                }
            } else {
                state.stalledTicks += ticksSinceSample;
            }
            state.lastSampleTick = mob.tickCount;
            state.lastSamplePosition = mob.position();
        }

        // Triggers: navigation reports stuck, collision ≥ 4 with stall ≥ 5, collision ≥ 8 or 20,
        // or stall ≥ 20.
        boolean shouldRepath = stuck
            || (state.collisionTicks >= COLLISION_REPATH_TICKS && state.stalledTicks >= PROGRESS_SAMPLE_TICKS)
            || state.collisionTicks >= COLLISION_REPATH_TICKS * 2
            || state.collisionTicks >= STALLED_REPATH_TICKS
            || state.stalledTicks >= STALLED_REPATH_TICKS;

        if (!shouldRepath || mob.tickCount < state.nextRecoveryTick) {
            return false;
        }

        // With one attempt allowed, the first trip repaths and a later trip with the budget still
        // spent gives up.
        if (state.repathAttempts < MAX_REPATH_ATTEMPTS) {
            state.repathAttempts++;
            state.collisionTicks = 0;
            state.stalledTicks = 0;
            // Counters reset and a 20-tick cooldown starts, giving the new path time before the
            // next check.
            state.nextRecoveryTick = mob.tickCount + STALLED_REPATH_TICKS;
            navigation.recomputePath();
            return false;
        }

        navigation.stop();
        RECOVERY_STATES.remove(mob);
        return true;
    }

    /**
     * Rotates the horizontal forward vector 90° around Y; with sideSign 1, forward (1,0,0) gives
     * (0,0,1). A near-zero forward falls back to the yaw-0 direction, +Z.
     */
    public static Vec3 sideStepVectorFrom(Vec3 forward, double sideSign) {
        Vec3 horizontalForward = new Vec3(forward.x, 0.0D, forward.z);
        if (horizontalForward.lengthSqr() < 0.0001D) {
            horizontalForward = Vec3.directionFromRotation(0.0F, 0.0F);
        }
        horizontalForward = horizontalForward.normalize();
        return new Vec3(-horizontalForward.z * sideSign, 0.0D, horizontalForward.x * sideSign);
    }

    private static double horizontalDistanceSqr(Vec3 first, Vec3 second) {
        double dx = first.x - second.x;
        double dz = first.z - second.z;
        return dx * dx + dz * dz;
    }

    /**
     * Per-mob sampling state that lives across ticks; the counters are in ticks and
     * lastSamplePosition is the anchor for the movement check.
     */
    private static final class RecoveryState {
        private int lastSampleTick;
        private Vec3 lastSamplePosition;
        private int collisionTicks;
        private int stalledTicks;
        private int repathAttempts;
        private int nextRecoveryTick;
        private boolean obstacleAhead;

        private RecoveryState(int tick, Vec3 position) {
            this.lastSampleTick = tick;
            this.lastSamplePosition = position;
        }
    }
}
