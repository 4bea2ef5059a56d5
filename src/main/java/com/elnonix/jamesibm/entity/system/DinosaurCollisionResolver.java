/*
 * Keeps mobs of the same species from stacking and steers their movement around obstacles and
 * crowds. resolveOverlaps pushes a mob directly away from neighbours that are too close, running
 * on every third tick. adjustPathDestination shifts a movement target away from nearby herd
 * members. adjustWantedPosition builds on that target: it probes the straight route with sampled
 * collision boxes and falls back to a diagonal side step, a pure side step, a back-off, or staying
 * in place. hasObstacleAhead uses the same forward probe, and all spacing and offsets are measured
 * horizontally only.
 */
package com.elnonix.jamesibm.entity.system;

import com.elnonix.jamesibm.entity.ai.DinosaurDecisionSystem;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class DinosaurCollisionResolver {

    /**
     * Gaps in blocks between hitbox edges. The minimum is the hard spacing used by pushing, and
     * both values bound the preferred gap.
     */
    private static final double MIN_VISUAL_GAP = 0.45D;
    private static final double MAX_VISUAL_GAP = 2.0D;

    private DinosaurCollisionResolver() {
    }

    public static void resolveOverlaps(Mob mob) {
        // Dead mobs and passengers are never pushed.
        if (!mob.isAlive() || mob.isPassenger()) {
            return;
        }
        // Spread the work across ticks: each mob only resolves once every three ticks.
        if (Math.floorMod(mob.tickCount, 3) != Math.floorMod(mob.getId(), 3)) {
            return;
        }

        // Scan radius is at least 1.5 blocks; for example, width 2 gives a gap of 0.9 and a scan
        // of 2.9.
        double scan = Math.max(1.5D, mob.getBbWidth() + preferredGap(mob));
        AABB bounds = mob.getBoundingBox().inflate(scan, 0.25D, scan);
        for (Mob other : mob.level().getEntitiesOfClass(Mob.class, bounds,
                otherMob -> shouldAvoidMob(mob, otherMob))) {
            // Required distance between centres; two mobs of width 2 need 2 + 0.45 = 2.45.
            double minimum = hardSpacing(mob, other);
            double distanceSqr = horizontalDistanceSqr(mob.position(), other.position());
            if (distanceSqr >= minimum * minimum) {
                continue;
            }

            // The floor keeps the distance positive when the two mobs sit on the same spot.
            double distance = Math.sqrt(Math.max(0.0001D, distanceSqr));
            Vec3 away = separationDirection(mob, other);
            // For example, a minimum of 2.45 at a distance of 1.45 gives 1/2.45 ≈ 0.41, so each
            // axis is pushed by about 0.41 × 0.18 ≈ 0.07 of the unit direction. Only this mob
            // moves here; the neighbour pushes itself on its own tick.
            double strength = Mth.clamp((minimum - distance) / minimum, 0.08D, 0.45D);
            mob.push(away.x * strength * 0.18D, 0.0D, away.z * strength * 0.18D);
        }
    }

    public static Vec3 adjustWantedPosition(Mob mob, double wantedX, double wantedY, double wantedZ) {
        Vec3 current = mob.position();
        // Crowd avoidance is applied first, so later probes aim at the shifted target.
        Vec3 wanted = adjustPathDestination(mob, wantedX, wantedY, wantedZ);
        Vec3 direction = wanted.subtract(current);
        // If the mob is already at the target horizontally, it stays put.
        if (direction.horizontalDistanceSqr() < 0.0001D) {
            return current;
        }

        Vec3 forward = flatDirection(direction);
        // Probe length grows with width; for example, width 1 gives 0.65 + 0.5 = 1.15 blocks,
        // clamped to between 0.85 and 3.5.
        double lookAhead = Mth.clamp(mob.getBbWidth() * 0.65D + 0.5D, 0.85D, 3.5D);
        // When the straight route is clear, the target is returned unchanged, not just the probe
        // point.
        if (isTravelOffsetClear(mob, forward.scale(lookAhead))) {
            return wanted;
        }

        double sideDistance = Mth.clamp(mob.getBbWidth() * 0.80D, 0.75D, 3.0D);
        double forwardDistance = Mth.clamp(mob.getBbWidth() * 0.25D, 0.25D, 0.80D);
        // The lowest UUID bit fixes, for each mob, which side it tries first.
        int preferredSign = (mob.getUUID().getLeastSignificantBits() & 1L) == 0L ? 1 : -1;
        Vec3 preferredSide = DinosaurNavigationSystem.sideStepVectorFrom(forward, preferredSign);
        Vec3 otherSide = preferredSide.scale(-1.0D);
        Vec3 preferredOffset = preferredSide.scale(sideDistance).add(forward.scale(forwardDistance));
        Vec3 otherOffset = otherSide.scale(sideDistance).add(forward.scale(forwardDistance));

        boolean preferredClear = isTravelOffsetClear(mob, preferredOffset);
        boolean otherClear = isTravelOffsetClear(mob, otherOffset);
        // When both diagonals are clear, the one nearer the target wins, and a tie goes to the
        // preferred side.
        if (preferredClear && otherClear) {
            Vec3 preferredPosition = current.add(preferredOffset);
            Vec3 otherPosition = current.add(otherOffset);
            return preferredPosition.distanceToSqr(wanted) <= otherPosition.distanceToSqr(wanted)
                    ? preferredPosition
                    : otherPosition;
        }
        if (preferredClear) {
            return current.add(preferredOffset);
        }
        if (otherClear) {
            return current.add(otherOffset);
        }

        // A sideways step with no forward part, for when the diagonals are blocked.
        Vec3 purePreferred = preferredSide.scale(sideDistance);
        Vec3 pureOther = otherSide.scale(sideDistance);
        if (isTravelOffsetClear(mob, purePreferred)) {
            return current.add(purePreferred);
        }
        if (isTravelOffsetClear(mob, pureOther)) {
            return current.add(pureOther);
        }

        // As a last resort the mob backs off 0.5 to 1.5 blocks; if that is blocked too, it stays
        // at its current position.
        Vec3 backOff = forward.scale(-Mth.clamp(mob.getBbWidth() * 0.35D, 0.5D, 1.5D));
        return isTravelOffsetClear(mob, backOff) ? current.add(backOff) : current;
    }

    public static boolean hasObstacleAhead(Mob mob, Vec3 direction) {
        // A zero direction never counts as blocked.
        if (direction.horizontalDistanceSqr() < 0.0001D) {
            return false;
        }
        Vec3 forward = flatDirection(direction);
        double lookAhead = Mth.clamp(mob.getBbWidth() * 0.65D + 0.5D, 0.85D, 3.5D);
        return !isTravelOffsetClear(mob, forward.scale(lookAhead));
    }

    public static Vec3 adjustPathDestination(Mob mob, double wantedX, double wantedY, double wantedZ) {
        Vec3 wanted = new Vec3(wantedX, wantedY, wantedZ);
        Vec3 crowdOffset = crowdAvoidanceOffset(mob, wanted);
        // Offsets below about 0.01 blocks leave the target unchanged.
        return crowdOffset.horizontalDistanceSqr() > 0.0001D ? wanted.add(crowdOffset) : wanted;
    }

    private static boolean isCollisionFreeOffset(Mob mob, Vec3 offset) {
        // Shrinking the box by 0.02 stops hitboxes that merely touch from counting as collisions.
        AABB movedBounds = mob.getBoundingBox().move(offset.x, 0.0D, offset.z).deflate(0.02D);
        return mob.level().noCollision(mob, movedBounds);
    }

    private static boolean isTravelOffsetClear(Mob mob, Vec3 offset) {
        double distance = Math.sqrt(offset.horizontalDistanceSqr());
        if (distance < 0.0001D) {
            return true;
        }

        // Check intermediate points along the offset so thin obstacles are not skipped.
        int samples = Math.max(1, Mth.ceil(distance / Mth.clamp(mob.getBbWidth() * 0.20D, 0.20D, 0.50D)));
        // The step length is 0.2 to 0.5 blocks; for example, a 1.15 block probe at width 1 uses
        // ceil(1.15 / 0.2) = 6 samples. Any sample that is blocked and cannot be stepped over
        // fails the whole offset.
        for (int sample = 1; sample <= samples; sample++) {
            double scale = sample / (double) samples;
            Vec3 partial = offset.scale(scale);
            if (!isCollisionFreeOffset(mob, partial) && !canStepOverCollision(mob, partial)) {
                return false;
            }
        }
        return true;
    }

    private static boolean canStepOverCollision(Mob mob, Vec3 offset) {
        if (!mob.onGround()) {
            return false;
        }
        // Step height is capped at 1.25, and anything under half a block cannot step over a
        // collision.
        double stepHeight = Mth.clamp(mob.maxUpStep(), 0.0D, 1.25D);
        if (stepHeight < 0.5D) {
            return false;
        }

        // The box is lifted by the step height plus 0.05 so that it clears the edge it steps onto.
        AABB steppedBounds = mob.getBoundingBox().move(offset.x, stepHeight + 0.05D, offset.z).deflate(0.02D);
        return mob.level().noCollision(mob, steppedBounds);
    }

    private static Vec3 crowdAvoidanceOffset(Mob mob, Vec3 wanted) {
        // Mobs that have a target ignore the crowd while chasing, and so do unsupported mob types.
        if (!DinosaurSpeciesSystem.supports(mob) || mob.getTarget() != null) {
            return Vec3.ZERO;
        }

        Vec3 origin = mob.position();
        Vec3 travel = wanted.subtract(origin);
        if (travel.horizontalDistanceSqr() < 0.0001D) {
            return Vec3.ZERO;
        }

        // Wider than the overlap scan, and at least 5 blocks, so neighbours along the route are
        // seen early.
        double scan = Math.max(5.0D, mob.getBbWidth() * 4.0D);
        Vec3 forward = flatDirection(travel);
        Vec3 avoidance = Vec3.ZERO;
        AABB bounds = mob.getBoundingBox().inflate(scan, 1.0D, scan);
        for (Mob other : mob.level().getEntitiesOfClass(Mob.class, bounds,
                otherMob -> shouldAvoidMob(mob, otherMob))) {
            double preferred = preferredSpacing(mob, other);
            double preferredSqr = preferred * preferred;
            double currentSqr = horizontalDistanceSqr(origin, other.position());
            double pathSqr = distanceToSegmentSqr(other.position(), origin, wanted);
            boolean alreadyClose = currentSqr < preferredSqr;
            // A neighbour near the route only counts if it lies ahead of the mob, per
            // isAheadOfMovement.
            boolean pathWouldCrowd = pathSqr < preferredSqr && isAheadOfMovement(origin, other.position(), forward);
            if (!alreadyClose && !pathWouldCrowd) {
                continue;
            }

            double nearestDistance = Math.sqrt(Math.max(0.0001D, Math.min(currentSqr, pathSqr)));
            // Urgency falls as the distance grows; for example, a preferred spacing of 3 with the
            // nearest at 1.5 gives 0.5, clamped to between 0.05 and 1.
            double urgency = Mth.clamp((preferred - nearestDistance) / preferred, 0.05D, 1.0D);
            avoidance = avoidance.add(separationDirection(mob, other).scale(urgency));
        }

        if (avoidance.horizontalDistanceSqr() < 0.0001D) {
            return Vec3.ZERO;
        }

        // The shift scales with width and with summed urgency; for example, width 2 and urgency
        // 1.2 gives 2 × 1.2 = 2.4 blocks.
        double scale = Math.max(1.0D, mob.getBbWidth()) * Mth.clamp(avoidance.length(), 0.5D, 2.5D);
        return flatDirection(avoidance).scale(scale);
    }

    private static boolean shouldAvoidMob(Mob mob, Mob other) {
        // Only living, free-standing mobs of the same supported type without a target are avoided.
        // Breeding, courtship and play pairs may come close.
        return other != mob
                && other.isAlive()
                && !other.isRemoved()
                && !other.isPassenger()
                && !other.isVehicle()
                && other.getType() == mob.getType()
                && other.getTarget() == null
                && !DinosaurDecisionSystem.areReservedBreedingPartners(mob, other)
                && !DinosaurDecisionSystem.areActiveCarnotaurusCourtshipCandidates(mob, other)
                && !DinosaurDecisionSystem.areJuvenilePlayPartners(mob, other)
                && DinosaurSpeciesSystem.supports(other);
    }

    private static double hardSpacing(Mob mob, Mob other) {
        return (mob.getBbWidth() + other.getBbWidth()) * 0.5D + MIN_VISUAL_GAP;
    }

    private static double preferredSpacing(Mob mob, Mob other) {
        return (mob.getBbWidth() + other.getBbWidth()) * 0.5D + Math.max(preferredGap(mob), preferredGap(other));
    }

    private static double preferredGap(Mob mob) {
        return Mth.clamp(mob.getBbWidth() * 0.45D, MIN_VISUAL_GAP, MAX_VISUAL_GAP);
    }

    private static Vec3 separationDirection(Mob mob, Mob other) {
        Vec3 away = mob.position().subtract(other.position());
        if (away.horizontalDistanceSqr() >= 0.0001D) {
            return flatDirection(away);
        }

        // Exactly overlapping: derive a stable direction from both UUIDs.
        long seed = mob.getUUID().getMostSignificantBits() ^ other.getUUID().getLeastSignificantBits();
        // floorMod keeps the angle between 0 and 359 degrees even for negative seeds, and the same
        // pair always gets the same direction.
        double angle = Math.toRadians(Math.floorMod(seed, 360L));
        return new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
    }

    private static Vec3 flatDirection(Vec3 vector) {
        Vec3 flat = new Vec3(vector.x, 0.0D, vector.z);
        // A near-zero vector falls back to +X so that callers always get a unit direction.
        return flat.lengthSqr() < 0.0001D ? new Vec3(1.0D, 0.0D, 0.0D) : flat.normalize();
    }

    private static double horizontalDistanceSqr(Vec3 first, Vec3 second) {
        double dx = first.x - second.x;
        double dz = first.z - second.z;
        return dx * dx + dz * dz;
    }

    private static boolean isAheadOfMovement(Vec3 origin, Vec3 position, Vec3 forward) {
        Vec3 toPosition = position.subtract(origin);
        // forward is a unit vector, so mobs up to 0.25 blocks behind the mob still count as ahead.
        return new Vec3(toPosition.x, 0.0D, toPosition.z).dot(forward) > -0.25D;
    }

    private static double distanceToSegmentSqr(Vec3 point, Vec3 start, Vec3 end) {
        Vec3 segment = end.subtract(start);
        double lengthSqr = segment.horizontalDistanceSqr();
        if (lengthSqr < 0.0001D) {
            return horizontalDistanceSqr(point, start);
        }

        Vec3 toPoint = point.subtract(start);
        // Clamping t to the range 0 to 1 keeps the closest point on the segment rather than on the
        // infinite line.
        double t = Mth.clamp((toPoint.x * segment.x + toPoint.z * segment.z) / lengthSqr, 0.0D, 1.0D);
        Vec3 closest = start.add(segment.scale(t));
        return horizontalDistanceSqr(point, closest);
    }
}
