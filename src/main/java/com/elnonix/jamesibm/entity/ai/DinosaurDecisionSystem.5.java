package com.elnonix.jamesibm.entity.ai;

import com.elnonix.jamesibm.entity.CarnotaurusEntity;
import com.elnonix.jamesibm.entity.PteranodonEntity;
import com.elnonix.jamesibm.entity.system.DinosaurAnimationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurBreedingInteractionSystem;
import com.elnonix.jamesibm.entity.system.DinosaurGender;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesSystem;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

public class DinosaurDecisionSystem {

    private static boolean performJuvenilePlay(Mob mob, CompoundTag brain) {
        Mob partner = loadedJuvenilePlayPartner(mob, brain);
        long now = mob.level().getGameTime();

        // A partner that is saved but no longer loaded ends the play and starts a 240-tick
        // cooldown, so the mob does not pair again at once.
        if (partner == null && brain.hasUUID("juvenilePlayPartner")) {
            clearJuvenilePlayData(brain);
            brain.putLong("juvenilePlayCooldownUntil", now + 240L);
        }

        if (partner == null) {
            if (!isReadyForJuvenilePlay(mob, brain) || now < brain.getLong("juvenilePlayCooldownUntil")) {
                return false;
            }

            partner = nearestJuvenilePlaymate(mob);
            if (partner == null) {
                return false;
            }

            reserveJuvenilePlayPair(mob, brain, partner, now);
            return true;
        }

        CompoundTag partnerBrain = partner.getPersistentData().getCompound("fossilsBrain");
        // If either side stops being ready, only this mob's play data is finished and its decision
        // is reset to run on this same tick.
        if (!areJuvenilePlayPartners(mob, partner)
                || !isReadyForJuvenilePlay(mob, brain)
                || !isReadyForJuvenilePlay(partner, partnerBrain)) {
            finishJuvenilePlay(mob, brain);
            brain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
            brain.putLong("nextDecisionTick", now);
            return true;
        }

        // Wait, facing the partner, while either of them plays action 4.
        if (DinosaurAnimationSystem.isActionActive(mob, 4)
                || DinosaurAnimationSystem.isActionActive(partner, 4)) {
            mob.getNavigation().stop();
            clearTarget(brain);
            mob.getLookControl().setLookAt(partner, 30.0F, 30.0F);
            return true;
        }

        // Hold still while the bump animation plays.
        if (DinosaurAnimationSystem.isActionActive(mob, 8)) {
            mob.getNavigation().stop();
            clearTarget(brain);
            return true;
        }

        // Chaser and runner swap roles every 70 ticks.
        long started = brain.getLong("juvenilePlayStartedTick");
        // The difference is clamped at zero so a start tick later than now, for example after a
        // clock jump, gives phase 0 instead of a negative phase.
        long phase = Math.max(0L, now - started) / 70L;
        // A new phase drops the current path so the old chaser does not keep running at the new
        // runner.
        if (!brain.contains("juvenilePlayRolePhase") || brain.getLong("juvenilePlayRolePhase") != phase) {
            brain.putLong("juvenilePlayRolePhase", phase);
            mob.getNavigation().stop();
            clearTarget(brain);
        }

        // Roles follow the phase parity and the UUID order, so both partners work out opposite
        // roles on their own without storing who chases; in even phases the lower UUID chases.
        boolean lowerUuidChases = (phase & 1L) == 0L;
        boolean chaser = mob.getUUID().compareTo(partner.getUUID()) < 0 == lowerUuidChases;
        double playSpeed = juvenilePlaySpeed(mob);
        double bumpStrength = juvenilePlayBumpStrength(mob);

        // This is play, not a goal fight. Ignore and clear any ordinary combat target every tick.
        mob.setTarget(null);
        mob.getLookControl().setLookAt(partner, 30.0F, 30.0F);

        Vec3 position = mob.position();
        Vec3 partnerPosition = partner.position();
        double distanceSqr = horizontalDistanceSqr(position, partnerPosition);
        if (!chaser) {
            // The runner never flees further than 7 blocks, or 2.5 times the pair spacing if
            // larger, so the chase stays close.
            double maxSeparation = Math.max(7.0D, interactionSpacing(mob, partner) * 2.5D);
            if (distanceSqr >= maxSeparation * maxSeparation) {
                mob.getNavigation().stop();
                clearTarget(brain);
                return true;
            }

            if (brain.getBoolean("hasTarget") && !mob.getNavigation().isDone()) {
                DinosaurAnimationSystem.markFastMovement(mob, 20);
                return true;
            }

            Vec3 away = position.subtract(partnerPosition);
            // When both stand on the same spot there is no away vector, so a stable direction from
            // the pair is used instead of a zero vector.
            Vec3 direction = away.horizontalDistanceSqr() < 0.0001D
                    ? stableHorizontalDirection(mob, partner)
                    : flatDirection(away);
            Vec3 target = juvenilePlayRunTarget(mob, brain, position.add(direction.scale(5.0D)));
            if (moveTowardSpacedPoint(mob, brain, target, playSpeed)) {
                DinosaurAnimationSystem.markFastMovement(mob, 20);
            }
            return true;
        }

        // Bump reach is the touching distance of the two bounding boxes plus a margin of 12
        // percent of the wider box, at least 0.2; two 1.0-wide mobs bump within 1.2 blocks.
        double bumpReach = (mob.getBbWidth() + partner.getBbWidth()) * 0.5D
                + Math.max(0.2D, Math.max(mob.getBbWidth(), partner.getBbWidth()) * 0.12D);
        // The vertical tolerance is half the shorter height, but at least 1 block, so small
        // juveniles can bump across a one-block step.
        double verticalReach = Math.max(1.0D, Math.min(mob.getBbHeight(), partner.getBbHeight()) * 0.5D);
        boolean verticallyAligned = Math.abs(mob.getY() - partner.getY()) <= verticalReach;
        if (distanceSqr > bumpReach * bumpReach || !verticallyAligned || !mob.hasLineOfSight(partner)) {
            if (mob.getNavigation().isStuck()) {
                mob.getNavigation().stop();
            }

            // The path to the moving partner is recomputed at most every 10 ticks unless the
            // previous path finished, keeping pathfinding cost bounded.
            if (startMovement(mob, brain)
                    && (mob.getNavigation().isDone()
                    || now >= brain.getLong("nextPursuitPathTick"))
                    && mob.getNavigation().moveTo(partner, playSpeed)) {
                brain.putLong("nextPursuitPathTick", now + 10L);
                DinosaurAnimationSystem.markFastMovement(mob, 20);
            }
            return true;
        }

        mob.getNavigation().stop();
        brain.remove("nextPursuitPathTick");
        clearTarget(brain);
        // Bumps are at least 24 ticks apart; the partner is pushed at full strength and the bumper
        // recoils at a quarter strength.
        if (now >= brain.getLong("nextJuvenilePlayBumpTick")) {
            Vec3 bumpDirection = flatDirection(partnerPosition.subtract(position));
            partner.push(bumpDirection.x * bumpStrength, 0.0D, bumpDirection.z * bumpStrength);
            mob.push(-bumpDirection.x * bumpStrength * 0.25D, 0.0D, -bumpDirection.z * bumpStrength * 0.25D);
            brain.putLong("nextJuvenilePlayBumpTick", now + 24L);
            DinosaurAnimationSystem.interruptWithAction(mob, 8);
        }
        return true;
    }

    private static Vec3 juvenilePlayRunTarget(Mob mob, CompoundTag brain, Vec3 target) {
        if (!(mob instanceof PathfinderMob pathfinder)) {
            return target;
        }

        DinosaurTerritoryBuilder builder = territoryBuilder(mob);
        // With no territory cells selected the run target is never restricted.
        if (builder.getSelectedCellCount() <= 0 || builder.isInsideTerritory(BlockPos.containing(target))) {
            return target;
        }

        BlockPos fallback = builder.selectTerritoryPosition(pathfinder);
        // If no territory spot can be chosen the mob's current position is returned, so the run
        // stays in place.
        return fallback == null ? mob.position() : Vec3.atCenterOf(fallback);
    }

    private static void performBreed(Mob mob, CompoundTag brain) {
        if (mob instanceof CarnotaurusEntity carnotaurus) {
            performCarnotaurusBreed(carnotaurus, brain);
            return;
        }

        Mob partner = reservedBreedingPartner(mob, brain);
        if (partner == null) {
            LivingEntity candidate = nearestBreedingPartner(mob);
            if (candidate instanceof Mob selected) {
                reserveBreedingPair(mob, brain, selected);
                partner = selected;
            }
        }

        if (partner == null) {
            mob.getNavigation().stop();
            clearTarget(brain);
            DinosaurAnimationSystem.clearRestPoseActions(mob);
            // Without a partner, a mob that still wants to breed repeats its call action every 120
            // ticks; one that no longer wants to ends the breed action.
            if (!DinosaurBreedingInteractionSystem.hasActiveIntent(mob)) {
                brain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
                DinosaurAnimationSystem.clearBehaviorActions(mob);
                brain.remove("nextBreedingCallTick");
            } else {
                long now = mob.level().getGameTime();
                if (now >= brain.getLong("nextBreedingCallTick")) {
                    DinosaurAnimationSystem.playAction(mob, 4);
                    brain.putLong("nextBreedingCallTick", now + 120L);
                }
            }
            return;
        }
        brain.remove("nextBreedingCallTick");

        if (DinosaurAnimationSystem.isActionActive(mob, 4)
                || DinosaurAnimationSystem.isActionActive(partner, 4)) {
            mob.getNavigation().stop();
            partner.getNavigation().stop();
            clearTarget(brain);
            return;
        }

        // When neither or both are female the roles are decided only by this mob, so the male and
        // female here come from this mob's view.
        Mob female = DinosaurGender.isFemale(mob) ? mob : partner;
        Mob male = female == mob ? partner : mob;
        boolean pteranodonPair = female instanceof PteranodonEntity && male instanceof PteranodonEntity;

        long now = mob.level().getGameTime();

        // After a pteranodon pair mates, laying waits until both have finished the nest flight and
        // landed, and until the mating end tick has passed.
        if (pteranodonPair && brain.getBoolean("postMatingNestFlight")) {
            PteranodonEntity flyingFemale = (PteranodonEntity) female;
            PteranodonEntity flyingMale = (PteranodonEntity) male;
            if (flyingFemale.isPostMatingNestFlightActive()
                    || flyingMale.isPostMatingNestFlightActive()
                    || !female.onGround()
                    || !male.onGround()) {
                female.getNavigation().stop();
                male.getNavigation().stop();
                return;
            }

            if (now < brain.getLong("mateCompleteTick")) {
                return;
            }

            if (nestTarget(brain) == null) {
                setNestTarget(brain, partner, female.blockPosition());
            }

            performNestLaying(mob, brain, partner, female, male, now);
            return;
        }

        BlockPos nestingClaim = null;
        if (DinosaurSpeciesSystem.profile(female).breedingRequiresNest() && !pteranodonPair) {
            nestingClaim = nestTarget(brain);
            if (nestingClaim == null) {
                nestingClaim = findReachableNestingPosition(female);
                if (nestingClaim != null) {
                    setNestTarget(brain, partner, nestingClaim);
                }
            }
        }

        if (nestingClaim != null) {
            Vec3 nestingCenter = Vec3.atCenterOf(nestingClaim);
            double arrivalRadius = Math.max(1.5D, female.getBbWidth() * 0.65D);
            // Leaving the nest area cancels any mating progress, so mating only counts once the
            // female stands on the nest.
            if (horizontalDistanceSqr(female.position(), nestingCenter) > arrivalRadius * arrivalRadius) {
                brain.remove("mateCompleteTick");
                clearNestProgress(mob, brain, partner);
                Vec3 target = mob == female
                        ? nestingCenter
                        : nestingCenter.add(stableHorizontalDirection(male, female).scale(interactionSpacing(male, female)));
                if (moveTowardSpacedPoint(mob, brain, target, 1.0D)) {
                    DinosaurAnimationSystem.markMovement(mob, 20);
                } else {
                    // If the nest cannot be reached the claim is dropped and a new one is searched
                    // on a later tick.
                    clearNestTarget(brain, partner);
                }
                return;
            }
        }

        mob.setTarget(null);
        mob.getLookControl().setLookAt(partner, 30.0F, 30.0F);

        double spacing = interactionSpacing(mob, partner);
        double distanceSqr = horizontalDistanceSqr(mob.position(), partner.position());
        // A 0.75 block slack over the spacing stops the pair from restarting the approach over
        // small drifts.
        if (distanceSqr > (spacing + 0.75D) * (spacing + 0.75D)) {
            brain.remove("mateCompleteTick");
            clearNestProgress(mob, brain, partner);
            Vec3 approachDirection = stableHorizontalDirection(male, female);
            Vec3 target = female.position().add(approachDirection.scale(spacing));
            // The female stays put and only the male closes the distance.
            if (mob == female) {
                mob.getNavigation().stop();
                clearTarget(brain);
            } else if (moveTowardSpacedPoint(mob, brain, target, 1.0D)) {
                DinosaurAnimationSystem.markMovement(mob, 20);
            }
            return;
        }

        mob.getNavigation().stop();
        clearTarget(brain);
        int breedingAction = DinosaurAnimationSystem.breedingAction(mob.getType());

        // Mating lasts the breeding animation's length, but at least 60 ticks.
        if (!brain.contains("mateCompleteTick")) {
            // The end tick is set once and shared with the partner, so both mobs count down to the
            // same tick.
            int mateTicks = Math.max(60, DinosaurAnimationSystem.getLengthTicks(mob.getType(), breedingAction));
            setMatingCompleteTick(brain, partner, now + mateTicks);
        }

        // Calls are cleared so they do not play on top of the mating animation.
        DinosaurAnimationSystem.clearAction(mob, 4);
        DinosaurAnimationSystem.clearAction(partner, 4);

        if (now < brain.getLong("mateCompleteTick")) {
            // For pteranodons only the male plays the mating action, and only the male's own tick
            // turns the display.
            if (pteranodonPair) {
                clearBreedingAnimations(female);
                DinosaurAnimationSystem.holdAction(male, breedingAction, 20);
                if (mob == male) {
                    rotatePteranodonMatingDisplay(male);
                }
            } else {
                DinosaurAnimationSystem.holdAction(mob, breedingAction, 20);
                DinosaurAnimationSystem.holdAction(partner, breedingAction, 20);
            }
            return;
        }

        if (pteranodonPair) {
            setPostMatingNestFlight(brain, partner, true);
            clearNestTarget(brain, partner);
            clearNestProgress(mob, brain, partner);
            clearBreedingAnimations(mob);
            clearBreedingAnimations(partner);

            // The two fly away in opposite directions along the line between them.
            Vec3 pairDirection = flatDirection(male.position().subtract(female.position()));
            ((PteranodonEntity) female).startPostMatingNestFlight(pairDirection.scale(-1.0D));
            ((PteranodonEntity) male).startPostMatingNestFlight(pairDirection);
            return;
        }
        performNestLaying(mob, brain, partner, female, male, now);
    }

    /**
     * Runs Carnotaurus reproduction in phases driven by the male: clearing the arena (1), calling (2),
     * approach (3), dance (4), nesting (5) and laying (6).
     */
    private static void performCarnotaurusBreed(CarnotaurusEntity carnotaurus, CompoundTag brain) {
        DinosaurGender.ensureAssigned(carnotaurus);
        Mob reserved = reservedBreedingPartner(carnotaurus, brain);

        if (DinosaurGender.isFemale(carnotaurus)) {
            performFemaleCarnotaurusCourtship(carnotaurus, brain, reserved);
            return;
        }

        // Arenas saved by an older layout are dropped and the courtship starts over.
        if (brain.getBoolean("carnoHasArena")
                && brain.getInt("carnoArenaVersion") < 3) {
            if (reserved != null) {
                cancelBreedingPair(carnotaurus, brain);
            } else {
                clearCarnotaurusCourtship(brain);
            }
            reserved = null;
        }

        CarnotaurusEntity female = reserved instanceof CarnotaurusEntity candidate
                && DinosaurGender.isFemale(candidate)
                ? candidate
                : null;
        if (female == null) {
            if (!DinosaurBreedingInteractionSystem.hasActiveIntent(carnotaurus)) {
                carnotaurus.getNavigation().stop();
                clearTarget(brain);
                clearCarnotaurusCourtship(brain);
                brain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
                DinosaurAnimationSystem.clearBehaviorActions(carnotaurus);
                return;
            }

            BlockPos arena = carnotaurusArena(brain);
            if (arena == null) {
                arena = selectCarnotaurusArena(carnotaurus);
                writeCarnotaurusArena(brain, arena);
                brain.putInt("carnoCourtshipPhase", 1);
                brain.putInt("carnoClearCursor", 0);
            }

            int phase = brain.getInt("carnoCourtshipPhase");
            if (phase == 1) {
                clearCarnotaurusArena(carnotaurus, brain, arena);
            } else {
                // Phases other than 1 and 2 here, such as a stale phase with no female left,
                // restart calling.
                if (phase != 2) {
                    long now = carnotaurus.level().getGameTime();
                    beginCarnotaurusCalling(brain, now);
                }
                performCarnotaurusCalling(carnotaurus, brain, arena);
            }
            return;
        }

        BlockPos arena = carnotaurusArena(brain);
        // A reserved female without a saved arena cannot continue, so the attempt fails for both
        // and the pair is released.
        if (arena == null) {
            DinosaurBreedingInteractionSystem.failBreedingAttempt(carnotaurus);
            DinosaurBreedingInteractionSystem.failBreedingAttempt(female);
            releaseBreedingPair(carnotaurus, brain, female);
            brain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
            return;
        }

        long now = carnotaurus.level().getGameTime();
        switch (brain.getInt("carnoCourtshipPhase")) {
            case 3 -> performMaleCarnotaurusApproach(carnotaurus, brain, female, arena, now);
            case 4 -> performMaleCarnotaurusDance(carnotaurus, brain, female, arena, now);
            case 5 -> performMaleCarnotaurusNesting(carnotaurus, brain, female, arena, now);
            case 6 -> performNestLaying(carnotaurus, brain, female, female, carnotaurus, now, arena);
            // Any phase outside 3 to 6 while paired is treated as a failed attempt.
            default -> {
                DinosaurBreedingInteractionSystem.failBreedingAttempt(carnotaurus);
                DinosaurBreedingInteractionSystem.failBreedingAttempt(female);
                releaseBreedingPair(carnotaurus, brain, female);
                brain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
            }
        }
    }

    /**
     * The female follows the phase kept in her reserved male's brain. Without a male she signals
     * a nearby one while she still wants to breed.
     */
    private static void performFemaleCarnotaurusCourtship(
            CarnotaurusEntity female,
            CompoundTag brain,
            Mob reserved
    ) {
        if (!(reserved instanceof CarnotaurusEntity male) || !DinosaurGender.isMale(male)) {
            female.getNavigation().stop();
            clearTarget(brain);
            if (DinosaurBreedingInteractionSystem.hasActiveIntent(female)) {
                signalNearbyCarnotaurusMale(female, brain);
            } else {
                brain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
                DinosaurAnimationSystem.clearBehaviorActions(female);
            }
            return;
        }

        CompoundTag maleBrain = male.getPersistentData().getCompound("fossilsBrain");
        BlockPos arena = carnotaurusArena(maleBrain);
        if (arena == null) {
            female.getNavigation().stop();
            clearTarget(brain);
            return;
        }

        int phase = maleBrain.getInt("carnoCourtshipPhase");
        if (phase == 3) {
            // During the male's approach she goes to her waiting point and faces him there.
            Vec3 waitingPoint = carnotaurusWaitingPoint(maleBrain, arena);
            double arrivalRadius = carnotaurusArrivalRadius(female);
            if (horizontalDistanceSqr(female.position(), waitingPoint) > arrivalRadius * arrivalRadius) {
                if (moveTowardSpacedPoint(female, brain, waitingPoint, 1.0D)) {
                    DinosaurAnimationSystem.markMovement(female, 20);
                }
            } else {
                female.getNavigation().stop();
                clearTarget(brain);
                female.getLookControl().setLookAt(male, 30.0F, 30.0F);
            }
            return;
        }

        if (phase == 5) {
            // She waits until the male reaches his nesting position, then moves to the arena centre.
            Vec3 center = carnotaurusArenaCenter(arena);
            Vec3 malePosition = carnotaurusNestingMalePosition(maleBrain, arena);
            double maleArrivalRadius = carnotaurusArrivalRadius(male);
            // She holds still until the male is within his arrival radius of his nesting position.
            if (horizontalDistanceSqr(male.position(), malePosition) > maleArrivalRadius * maleArrivalRadius) {
                female.getNavigation().stop();
                clearTarget(brain);
                female.getLookControl().setLookAt(male, 30.0F, 30.0F);
                return;
            }

            double arrivalRadius = carnotaurusArrivalRadius(female);
            if (horizontalDistanceSqr(female.position(), center) > arrivalRadius * arrivalRadius) {
                if (moveTowardSpacedPoint(female, brain, center, 1.0D)) {
                    DinosaurAnimationSystem.markMovement(female, 20);
                }
            } else {
                female.getNavigation().stop();
                clearTarget(brain);
            }
            return;
        }

        female.getNavigation().stop();
        clearTarget(brain);
        female.getLookControl().setLookAt(male, 30.0F, 30.0F);

        if (phase == 4) {
            clearBreedingAnimations(female);
            return;
        }

        if (phase == 6) {
            performNestLaying(female, brain, male, female, male, female.level().getGameTime(), arena);
        }
    }

    private static void clearCarnotaurusArena(CarnotaurusEntity male, CompoundTag brain, BlockPos arena) {
        if (!(male.level() instanceof ServerLevel level)) {
            return;
        }

        // 12 layers of a 6 x 6 footprint.
        int total = 432;
        // The cursor is clamped to 0..432 so a corrupted or stale saved value cannot index past
        // the last layer or go negative; a value of 432 or more means clearing is already done.
        int cursor = Mth.clamp(brain.getInt("carnoClearCursor"), 0, total);

        // The male heads for the arena centre; clearing goes on in small batches either way.
        Vec3 arenaCenter = carnotaurusArenaCenter(arena);
        double arrivalRadius = Math.max(2.75D, male.getBbWidth() * 0.55D);
        boolean arrived = horizontalDistanceSqr(male.position(), arenaCenter)
                <= arrivalRadius * arrivalRadius;

        if (!arrived) {
            if (moveTowardSpacedPoint(male, brain, arenaCenter, 1.0D)) {
                DinosaurAnimationSystem.markMovement(male, 20);
            }
        } else {
            male.getNavigation().stop();
            clearTarget(brain);
        }

        int inspected = 0;
        int removed = 0;
        boolean canGrief = EventHooks.canEntityGrief(level, male);
        // Each tick looks at no more than 32 positions and removes no more than 4 blocks, so
        // clearing is spread over many ticks; the cursor is saved after the loop so the work
        // resumes where it stopped.
        while (cursor < total
                && inspected < 32
                && removed < 4) {
            // Each layer holds 36 cells, so cursor 37 is layer 1, cell 1: dx = 1 - 3 = -2, dz = 0
            // - 3 = -3, giving a block two west and three north of the arena, one layer up.
            int layer = cursor / 36;
            int cell = cursor % 36;
            int dx = (cell % 6) - 3;
            int dz = (cell / 6) - 3;
            BlockPos target = arena.offset(dx, layer, dz);
            cursor++;
            inspected++;

            // Skipped positions still advance the cursor, so unloaded chunks or refused griefing
            // never stall the clearing; those blocks are simply left in place and calling begins
            // once the cursor reaches the end.
            if (!level.hasChunkAt(target)
                    || !isInsideCarnotaurusArenaFootprint(arena, target)
                    || !canGrief) {
                continue;
            }

            BlockState state = level.getBlockState(target);
            if (isCarnotaurusArenaBreakable(state)
                    && level.setBlock(target, Blocks.AIR.defaultBlockState(), 2)) {
                removed++;
            }
        }

        brain.putInt("carnoClearCursor", cursor);
        // Reaching the end of the cursor is the only way out of phase 1.
        if (cursor >= total) {
            beginCarnotaurusCalling(brain, level.getGameTime());
        }
    }

    /**
     * The footprint spans offsets -3 to +2 on each axis, matching the dx and dz range the clearing
     * loop produces.
     */
    private static boolean isInsideCarnotaurusArenaFootprint(BlockPos arena, BlockPos target) {
        int minX = arena.getX() - 3;
        int minZ = arena.getZ() - 3;
        return target.getX() >= minX && target.getX() < minX + 6
                && target.getZ() >= minZ && target.getZ() < minZ + 6;
    }

}
