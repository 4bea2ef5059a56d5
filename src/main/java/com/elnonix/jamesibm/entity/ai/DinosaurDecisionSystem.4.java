package com.elnonix.jamesibm.entity.ai;
import com.elnonix.jamesibm.entity.PteranodonEntity;
import com.elnonix.jamesibm.entity.system.DinosaurAnimationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesBehaviorSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesSystem;
import com.elnonix.jamesibm.entity.territory.DinosaurTerritoryManager;
import com.elnonix.jamesibm.world.DinosaurComposterFoodSystem;
import com.elnonix.jamesibm.world.NaturalGrassGrowthSystem;
import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.animal.AbstractFish;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Chooses vanilla movement targets for the fossil dinosaur brain.
 */
public class DinosaurDecisionSystem {

    private record GroupCohesionTarget(Vec3 center, Vec3 targetPosition, int nearbyCount, double distance,
                                       double maxDistance) {
        private boolean tooFar() {
            return distance > maxDistance;
        }
    }

    /** A slot on a ring of social members, spread evenly around the center. */
    private record SocialCircle(Vec3 center, double radius, double startAngle, int slot, int memberCount) {
        private Vec3 positionFor(Mob mob) {
            // Slots are evenly spaced: with 4 members and startAngle 0, slot 1 sits at 90 degrees.
            // memberCount must be above zero or the angle becomes NaN or infinite.
            double angle = startAngle + 2.0D * Math.PI * slot / memberCount;
            return center.add(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
        }
    }

    private static void performEat(Mob mob, CompoundTag brain) {
        if (DinosaurComposterFoodSystem.tryFeed(mob, brain)) {
            return;
        }
        if (DinosaurSpeciesBehaviorSystem.tryPerformSpecialFeeding(mob, brain)) {
            return;
        }
        if (DinosaurSpeciesSystem.isHerbivore(mob) || DinosaurSpeciesSystem.isOmnivore(mob)) {
            performGraze(mob, brain);
            return;
        }

        performCarnivoreFeeding(mob, brain);
    }

    private static void performGraze(Mob mob, CompoundTag brain) {
        if (!(mob.level() instanceof ServerLevel level) || !startMovement(mob, brain)) {
            return;
        }
        if (!hasAvailableGrazeTarget(mob, brain)) {
            performExplore(mob, brain, false);
            return;
        }

        BlockPos target = foodTarget(brain);
        long now = level.getGameTime();
        // Reach grows with body size but never drops below 1.75 blocks; a mob 3 blocks wide
        // reaches 2.5 blocks.
        double grazeReach = Math.max(1.75, mob.getBbWidth() * 0.5D + 1.0D);
        if (mob.distanceToSqr(Vec3.atCenterOf(target)) > grazeReach * grazeReach) {
            // Re-issuing moveTo every tick to the same block would reset the path, so an
            // unfinished path to the stored target is left running.
            boolean alreadyMovingToFood = brain.getBoolean("hasTarget")
                    && brain.getInt("targetX") == target.getX()
                    && brain.getInt("targetY") == target.getY()
                    && brain.getInt("targetZ") == target.getZ()
                    && !mob.getNavigation().isDone();
            if (alreadyMovingToFood) {
                DinosaurAnimationSystem.markMovement(mob, 20);
                return;
            }

            if (mob.getNavigation().moveTo(
                    target.getX() + 0.5D,
                    target.getY(),
                    target.getZ() + 0.5D,
                    DinosaurSpeciesBehaviorSystem.walkSpeed(mob))) {
                DinosaurAnimationSystem.markMovement(mob, 20);
                setMovementTarget(brain, target);
            } else {
                // An unreachable food block is dropped and the next search is allowed on this same
                // tick rather than waiting out the search cooldown.
                clearFoodTarget(brain);
                brain.putLong("nextFoodSearchTick", now);
            }
            return;
        }

        // Food and movement targets are cleared after a bite whether or not any grass was eaten,
        // so an empty block is never retried.
        mob.getNavigation().stop();
        mob.getLookControl().setLookAt(target.getX() + 0.5D, target.getY() + 0.5D, target.getZ() + 0.5D);
        int feedValue = NaturalGrassGrowthSystem.consumeGrass(level, target);
        if (feedValue > 0) {
            // Each grass point restores 10 hunger, capped at 100.
            brain.putInt("Hunger", Math.min(100, brain.getInt("Hunger") + feedValue * 10));
            DinosaurAnimationSystem.holdAction(mob, 6, 40);
        }
        clearFoodTarget(brain);
        clearTarget(brain);
    }

    private static void performCarnivoreFeeding(Mob mob, CompoundTag brain) {
        if (mob instanceof PteranodonEntity pteranodon) {
            performPteranodonFishing(pteranodon, brain);
            return;
        }

        // The current target is kept while still valid so the hunt does not switch prey every
        // tick.
        LivingEntity prey = isValidPrey(mob, mob.getTarget()) ? mob.getTarget() : nearestPrey(mob);
        if (prey == null) {
            mob.setTarget(null);
            performExplore(mob, brain, false);
            return;
        }

        double pursuitSpeed = DinosaurSpeciesBehaviorSystem.pursuitSpeed(mob, prey);
        // Hunger is only restored when this call's attack left the prey dead.
        if (pursueAndAttack(mob, brain, prey, pursuitSpeed) && !prey.isAlive()) {
            brain.putInt("Hunger", Math.min(100, brain.getInt("Hunger") + 60));
            mob.setTarget(null);
        }
    }

    private static void performPteranodonFishing(PteranodonEntity pteranodon, CompoundTag brain) {
        if (!startMovement(pteranodon, brain)) {
            return;
        }

        AbstractFish previousFish = pteranodon.getTarget() instanceof AbstractFish storedFish
                ? storedFish
                : null;
        // A stored fish that can no longer be hunted ends the swoop and unlocks the fish search
        // for this tick.
        if (previousFish != null && !pteranodon.canHuntFish(previousFish)) {
            pteranodon.setTarget(null);
            pteranodon.finishFishingSwoop();
            brain.putLong("nextPteranodonFishSearchTick", pteranodon.level().getGameTime());
            previousFish = null;
        }

        AbstractFish fish = previousFish != null ? previousFish : findPteranodonFish(pteranodon, brain);
        if (fish == null) {
            pteranodon.setTarget(null);
            performExplore(pteranodon, brain, false);
            return;
        }

        pteranodon.setTarget(fish);
        pteranodon.getLookControl().setLookAt(fish, 35.0F, 35.0F);
        // Pathing is stopped while a fish is tracked; the approach is driven by the swoop itself.
        pteranodon.getNavigation().stop();
        brain.remove("nextPursuitPathTick");
        DinosaurAnimationSystem.markFastMovement(pteranodon, 20);

        long now = pteranodon.level().getGameTime();
        if (pteranodon.isWithinFishingStrikeRange(fish) && now >= brain.getLong("nextAttackTick")
                && pteranodon.hasLineOfSight(fish)) {
            int swoopDelay = Math.max(1, DinosaurAnimationSystem.getLengthTicks(pteranodon.getType(), 3));
            brain.putLong(
                    "nextAttackTick",
                    now + Math.max(24L, swoopDelay + 2L)
            );
            scheduleAttackImpact(pteranodon, brain, fish, 3, 40);
            return;
        }
    }

    private static AbstractFish findPteranodonFish(PteranodonEntity pteranodon, CompoundTag brain) {
        long now = pteranodon.level().getGameTime();
        if (now < brain.getLong("nextPteranodonFishSearchTick")) {
            return null;
        }

        // The id-based offset of 0-6 ticks staggers searches so many pteranodons do not scan on
        // the same tick.
        brain.putLong("nextPteranodonFishSearchTick", now + 20L + Math.floorMod(pteranodon.getId(), 7));
        AABB area = pteranodon.getBoundingBox().inflate(28.0D, 16.0D, 28.0D);
        return pteranodon.level().getEntitiesOfClass(
                AbstractFish.class,
                area,
                fish -> isValidUnprotectedTarget(pteranodon, fish) && pteranodon.canHuntFish(fish)
        ).stream()
                .min(Comparator.comparingDouble(fish -> fish.distanceToSqr(pteranodon)))
                .orElse(null);
    }

    private static void performRest(Mob mob, CompoundTag brain) {
        long now = mob.level().getGameTime();
        long restUntil = brain.getLong("restUntil");
        // A new rest first walks toward a resting spot more than 6 blocks away (36 squared);
        // resting starts in place only when already close or when no path is found.
        if (restUntil <= now) {
            BlockPos restingPosition = mob instanceof PteranodonEntity pteranodon
                    ? pteranodon.preferredElevatedRestPosition()
                    : DinosaurTerritoryManager.centralTerritoryRestPosition(mob);
            if (restingPosition != null
                    && mob.blockPosition().distSqr(restingPosition) > 36.0D
                    && moveTowardSpacedPoint(mob, brain, Vec3.atCenterOf(restingPosition), 1.0D)) {
                DinosaurAnimationSystem.markMovement(mob, 20);
                return;
            }
            // Rest lasts at least 100 ticks, with stamina recovery allowed immediately.
            restUntil = now + 100L;
            brain.putLong("nextRestRecoveryTick", now);
        }

        mob.getNavigation().stop();
        mob.setSpeed(0.0F);
        Vec3 motion = mob.getDeltaMovement();
        mob.setDeltaMovement(0.0D, motion.y, 0.0D);
        clearTarget(brain);
        DinosaurAnimationSystem.clearMovementHints(mob);

        int maxStamina = maximumStamina(mob);
        int stamina = brain.getInt("Stamina");
        // Stamina regains one point every 40 ticks while resting, up to the species maximum.
        if (now >= brain.getLong("nextRestRecoveryTick") && stamina < maxStamina) {
            stamina += 1;
            brain.putLong("nextRestRecoveryTick", now + 40L);
        }
        brain.putInt("Stamina", stamina);

        // Rest is extended while stamina is below maximum, so it only ends once stamina is full
        // and the minimum time has passed.
        if (stamina < maxStamina) {
            restUntil = Math.max(restUntil, now + 40L);
        }

        if (stamina >= maxStamina && now >= restUntil) {
            brain.remove("restUntil");
            brain.remove("nextRestRecoveryTick");
        } else {
            brain.putLong("restUntil", restUntil);
        }
    }

    private static void performSocialize(Mob mob, CompoundTag brain) {
        if (brain.hasUUID("juvenilePlayPartner") || isJuvenileHerdMember(mob)) {
            // A juvenile partner stored on an animal that is no longer a juvenile herd member ends
            // play and forces a new decision this tick.
            if (!isJuvenileHerdMember(mob)) {
                finishJuvenilePlay(mob, brain);
                brain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
                brain.putLong("nextDecisionTick", mob.level().getGameTime());
                return;
            }

            if (performJuvenilePlay(mob, brain)) {
                return;
            }
        }

        long now = mob.level().getGameTime();
        // An expired session is finished normally; a session this mob no longer belongs to is
        // interrupted instead.
        if (brain.contains("socialSessionUntil") && now >= brain.getLong("socialSessionUntil")) {
            finishSocialSession(mob, brain, now);
            return;
        }
        if (brain.contains("socialSessionUntil") && !isActiveSocialParticipant(mob, brain)) {
            interruptSocialSession(mob, brain, now, true);
            return;
        }
        if (brain.hasUUID("socialPartner")) {
            performPairedSocialSession(mob, brain, now);
            return;
        }

        GroupCohesionTarget group = findGroupCohesionTarget(mob);
        // Regrouping with a distant herd takes priority over starting any new social interaction.
        if (group != null && group.tooFar()) {
            if (moveTowardSpacedPoint(mob, brain, group.targetPosition(), DinosaurSpeciesBehaviorSystem.walkSpeed(mob))) {
                DinosaurAnimationSystem.markMovement(mob, 20);
            }
            return;
        }

        DinosaurSpeciesBehaviorSystem.SocialStyle style = DinosaurSpeciesBehaviorSystem.socialStyle(mob);
        if (!DinosaurSpeciesBehaviorSystem.usesGroupSocialSession(mob)) {
            if (inviteSocialPair(mob, brain, style)) {
                mob.getNavigation().stop();
                clearTarget(brain);
                playSocialGesture(mob, style);
                return;
            }

            performExplore(mob, brain, false);
            return;
        }

        if (inviteSocialCircle(mob, brain, style)) {
            mob.getNavigation().stop();
            clearTarget(brain);
            playSocialGesture(mob, style);
            return;
        }

        SocialCircle circle = storedSocialCircle(brain);
        if (circle == null) {
            performExplore(mob, brain, false);
            return;
        }

        Vec3 slot = circle.positionFor(mob);
        // Arrival tolerance is at least 0.75 blocks, larger for wide bodies, measured horizontally
        // so height differences do not block arrival.
        double arrivalDistance = Math.max(0.75D, mob.getBbWidth() * 0.35D);
        if (horizontalDistanceSqr(mob.position(), slot) > arrivalDistance * arrivalDistance) {
            if (moveTowardSpacedPoint(mob, brain, slot, DinosaurSpeciesBehaviorSystem.walkSpeed(mob))) {
                DinosaurAnimationSystem.markMovement(mob, 20);
            }
            return;
        }

        mob.getNavigation().stop();
        clearTarget(brain);
        mob.getLookControl().setLookAt(circle.center().x, circle.center().y, circle.center().z, 30.0F, 30.0F);

        long sessionAge = Math.max(0L, now - brain.getLong("socialStartedTick"));
        // Circle rewards are only given after the session has run 35 ticks.
        if (sessionAge >= 35L) {
            applySocialReward(mob, brain, style);
        }

        if (now >= brain.getLong("socialNextGestureTick")) {
            playSocialGesture(mob, style);
            // The id-based variation of 0-12 ticks keeps circle members from gesturing in unison.
            long variation = Math.floorMod(mob.getId(), 13);
            brain.putLong("socialNextGestureTick", now + 45L + variation);
        }
    }

    private static void performPairedSocialSession(Mob mob, CompoundTag brain, long now) {
        Mob partner = loadedSocialPartner(mob, brain);
        // The session is broken off if either side has left it, checked from the partner's own
        // stored brain as well.
        if (partner == null || !areSocialPartners(mob, partner) || !isActiveSocialParticipant(mob, brain)
                || !isActiveSocialParticipant(partner, partner.getPersistentData().getCompound("fossilsBrain"))) {
            interruptSocialSession(mob, brain, now, true);
            return;
        }

        DinosaurSpeciesBehaviorSystem.SocialStyle style = storedSocialStyle(mob, brain);
        mob.setTarget(null);
        mob.getLookControl().setLookAt(partner, 30.0F, 30.0F);

        switch (style) {
            case PACK_PLAY, HERD_RACE -> performAdultSocialChase(mob, brain, partner, style, now);
            case HERD_SPAR -> performFriendlySpar(mob, brain, partner, style, now);
            case AQUATIC_SYNC -> performAquaticSocialSync(mob, brain, partner, style, now);
            default -> performSocialBond(mob, brain, partner, style, now);
        }
    }

    private static void performSocialBond(Mob mob, CompoundTag brain, Mob partner,
                                          DinosaurSpeciesBehaviorSystem.SocialStyle style, long now) {
        double bondDistance = socialContactSpacing(mob, partner, style);
        // A 0.45-block margin past the bond spacing avoids flipping between moving and bonding at
        // the edge.
        boolean nearby = mob.distanceToSqr(partner) <= (bondDistance + 0.45D) * (bondDistance + 0.45D);
        // Partners count as level when their heights differ by at most 1.5 blocks or 60% of the
        // taller body.
        boolean sameHeight = Math.abs(mob.getY() - partner.getY()) <= Math.max(1.5D, Math.max(mob.getBbHeight(), partner.getBbHeight()) * 0.6D);
        if (!nearby || !sameHeight || !mob.hasLineOfSight(partner)) {
            Vec3 slot = spacedPositionNear(mob, partner, bondDistance);
            if (moveTowardSpacedPoint(mob, brain, slot, DinosaurSpeciesBehaviorSystem.walkSpeed(mob))) {
                DinosaurAnimationSystem.markMovement(mob, 20);
            }
            return;
        }

        mob.getNavigation().stop();
        clearTarget(brain);

        long sessionAge = Math.max(0L, now - brain.getLong("socialStartedTick"));
        if (sessionAge >= 30L) {
            applyPairedSocialReward(mob, brain, partner, style);
        }
        // A new gesture is not started while one is still playing.
        if (now >= brain.getLong("socialNextGestureTick") && !isSocialGestureActive(mob)) {
            playSocialGesture(mob, style);
            brain.putLong("socialNextGestureTick", now + 45L + Math.floorMod(mob.getId(), 17));
        }
    }

    private static void performAdultSocialChase(Mob mob, CompoundTag brain, Mob partner,
                                                DinosaurSpeciesBehaviorSystem.SocialStyle style, long now) {
        long sessionAge = Math.max(0L, now - brain.getLong("socialStartedTick"));
        // Roles swap every 65 ticks of session age: rounds 0, 2, 4 (ticks 0-64, 130-194) give the
        // chase to the lower UUID, odd rounds to the higher one.
        long round = sessionAge / 65L;
        boolean lowerUuidChases = (round & 1L) == 0L;
        // Both partners compute this from the same two UUIDs and round, so exactly one of them is
        // the chaser and the other the runner, with no shared state needed.
        boolean chaser = (mob.getUUID().compareTo(partner.getUUID()) < 0) == lowerUuidChases;

        double squaredDistance = horizontalDistanceSqr(mob.position(), partner.position());
        double contactDistance = interactionSpacing(mob, partner);
        double runnerDistance = Math.max(8.0D, contactDistance * 3.0D);
        if (!chaser) {
            // The runner stops fleeing once it is at least runnerDistance away, e.g. 8 blocks for
            // small partners or 3x the contact spacing for large ones, and just watches.
            if (squaredDistance >= runnerDistance * runnerDistance) {
                mob.getNavigation().stop();
                clearTarget(brain);
                mob.getLookControl().setLookAt(partner, 30.0F, 30.0F);
                return;
            }
            Vec3 away = mob.position().subtract(partner.position());
            // A near-zero offset has no usable direction, so a stable fallback direction is used
            // instead of normalizing an almost-zero vector.
            Vec3 direction = away.horizontalDistanceSqr() < 0.0001D
                    ? stableHorizontalDirection(mob, partner)
                    : flatDirection(away);
            Vec3 awayTarget = socialMovementInsideTerritory(
                    mob,
                    mob.position().add(direction.scale(Math.max(4.0D, contactDistance * 1.4D)))
            );
            if (moveTowardSpacedPoint(mob, brain, awayTarget, DinosaurSpeciesBehaviorSystem.runSpeed(mob))) {
                DinosaurAnimationSystem.markFastMovement(mob, 20);
            }
            return;
        }

        // Tagging needs the two bodies nearly touching, at least 1 block apart center to center.
        double touchDistance = Math.max(1.0D, (mob.getBbWidth() + partner.getBbWidth()) * 0.55D);
        if (squaredDistance > touchDistance * touchDistance || !mob.hasLineOfSight(partner)) {
            if (moveTowardSpacedPoint(mob, brain, partner.position(), DinosaurSpeciesBehaviorSystem.runSpeed(mob))) {
                DinosaurAnimationSystem.markFastMovement(mob, 20);
            }
            return;
        }

        mob.getNavigation().stop();
        clearTarget(brain);
        if (now >= brain.getLong("socialNextGestureTick")) {
            DinosaurAnimationSystem.interruptWithAction(mob, 8);
            Vec3 push = flatDirection(partner.position().subtract(mob.position()));
            partner.push(push.x * 0.08D, 0.0D, push.z * 0.08D);
            brain.putLong("socialNextGestureTick", now + 45L + Math.floorMod(mob.getId(), 13));
            applyPairedSocialReward(mob, brain, partner, style);
        }
    }

    private static void performFriendlySpar(Mob mob, CompoundTag brain, Mob partner,
                                            DinosaurSpeciesBehaviorSystem.SocialStyle style, long now) {
        // Sparring stands closer than normal interaction spacing but never under 0.8 blocks.
        double sparDistance = Math.max(0.8D, interactionSpacing(mob, partner) * 0.72D);
        boolean measured = mob.distanceToSqr(partner) <= (sparDistance + 0.35D) * (sparDistance + 0.35D)
                && mob.hasLineOfSight(partner);
        if (!measured) {
            Vec3 slot = spacedPositionNear(mob, partner, sparDistance);
            if (moveTowardSpacedPoint(mob, brain, slot, DinosaurSpeciesBehaviorSystem.walkSpeed(mob))) {
                DinosaurAnimationSystem.markMovement(mob, 20);
            }
            return;
        }

        mob.getNavigation().stop();
        clearTarget(brain);
        // A strike waits while the partner is mid-strike, so the two alternate instead of hitting
        // at once.
        if (now >= brain.getLong("socialNextGestureTick") && !DinosaurAnimationSystem.isActionActive(partner, 8)) {
            DinosaurAnimationSystem.interruptWithAction(mob, 8);
            // Spar strikes come every 60 ticks plus 0-10 by id, slower than other gestures.
            brain.putLong("socialNextGestureTick", now + 45L
                    + 15L + Math.floorMod(mob.getId(), 11));
            Vec3 push = flatDirection(partner.position().subtract(mob.position()));
            partner.push(push.x * 0.05D, 0.0D, push.z * 0.05D);
            applyPairedSocialReward(mob, brain, partner, style);
        }
    }

    private static void performAquaticSocialSync(Mob mob, CompoundTag brain, Mob partner,
                                                 DinosaurSpeciesBehaviorSystem.SocialStyle style, long now) {
        double orbitDistance = interactionSpacing(mob, partner);
        if (mob.distanceToSqr(partner) > Math.pow(orbitDistance * 2.25D, 2.0D)) {
            Vec3 reunion = spacedPositionNear(mob, partner, orbitDistance);
            if (moveTowardSpacedPoint(mob, brain, reunion, DinosaurSpeciesBehaviorSystem.walkSpeed(mob))) {
                DinosaurAnimationSystem.markMovement(mob, 20);
            }
            return;
        }

        long sessionAge = Math.max(0L, now - brain.getLong("socialStartedTick"));
        long phase = sessionAge / 28L;
        // XOR of both UUID hashes is symmetric, so both partners derive the same base angle;
        // floorMod keeps it in 0..359 even when the hash is negative.
        int idHash = mob.getUUID().hashCode() ^ partner.getUUID().hashCode();
        double base = Math.toRadians(Math.floorMod(idHash, 360));
        double spread = Math.PI;
        // The two partners sit half a turn apart on the orbit, picked by UUID order so they never
        // claim the same point.
        double direction = mob.getUUID().compareTo(partner.getUUID()) < 0 ? 0.0D : spread;
        // Each 28-tick phase advances the orbit by 60 degrees, so a full circle takes six phases,
        // 168 ticks.
        double angle = base + phase * Math.PI / 3.0D + direction;
        // The orbit is around the pair's current midpoint, so it drifts with both animals instead
        // of a fixed spot.
        Vec3 midpoint = mob.position().add(partner.position()).scale(0.5D);
        double radius = Math.max(2.5D, orbitDistance * 0.9D);
        Vec3 target = midpoint.add(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
        if (moveTowardSpacedPoint(mob, brain, target, DinosaurSpeciesBehaviorSystem.walkSpeed(mob))) {
            DinosaurAnimationSystem.markMovement(mob, 20);
        }
        mob.getLookControl().setLookAt(partner, 30.0F, 30.0F);
        if (sessionAge >= 40L) {
            applyPairedSocialReward(mob, brain, partner, style);
        }
        if (now >= brain.getLong("socialNextGestureTick")) {
            playSocialGesture(mob, style);
            brain.putLong("socialNextGestureTick", now + 90L + Math.floorMod(mob.getId(), 17));
        }
    }

    private static Vec3 socialMovementInsideTerritory(Mob mob, Vec3 requested) {
        if (!(mob instanceof PathfinderMob pathfinder)) {
            return requested;
        }
        DinosaurTerritoryBuilder builder = territoryBuilder(mob);
        // With no territory cells selected, or a point already inside, the requested point is used
        // unchanged.
        if (builder.getSelectedCellCount() <= 0 || builder.isInsideTerritory(BlockPos.containing(requested))) {
            return requested;
        }
        BlockPos safe = builder.selectTerritoryPosition(pathfinder);
        // If no territory position can be chosen the mob stays where it is rather than leaving the
        // territory.
        return safe == null ? mob.position() : Vec3.atCenterOf(safe);
    }

}
