package com.elnonix.jamesibm.entity.ai;
import com.elnonix.jamesibm.entity.CarnotaurusEntity;
import com.elnonix.jamesibm.entity.system.DinosaurAnimationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurBreedingInteractionSystem;
import com.elnonix.jamesibm.entity.system.DinosaurFamilySystem;
import com.elnonix.jamesibm.entity.system.DinosaurGender;
import com.elnonix.jamesibm.entity.system.DinosaurSoundSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesBehaviorSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesSystem;
import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.GrowingPlantBodyBlock;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class DinosaurDecisionSystem {
    private static boolean isCarnotaurusArenaBreakable(BlockState state) {
        return !state.isAir()
                && state.getFluidState().isEmpty()
                && (state.is(BlockTags.LOGS)
                || state.is(BlockTags.LEAVES)
                || state.getBlock() instanceof BushBlock
                || state.getBlock() instanceof VineBlock
                || state.getBlock() instanceof GrowingPlantBodyBlock
                || state.getBlock() instanceof GrowingPlantHeadBlock
                || state.canBeReplaced());
    }
    private static void beginCarnotaurusCalling(CompoundTag brain, long now) {
        brain.putInt("carnoCourtshipPhase", 2);
        brain.putInt("carnoRoarCount", 0);
        brain.putLong("carnoNextRoarTick", now);
    }
    private static void performCarnotaurusCalling(CarnotaurusEntity male, CompoundTag brain, BlockPos arena) {
        Vec3 center = carnotaurusArenaCenter(arena);
        double holdRadius = Math.max(2.0, male.getBbWidth());
        if (horizontalDistanceSqr(male.position(), center) > holdRadius * holdRadius) {
            if (moveTowardSpacedPoint(male, brain, center, 1.0D)) {
                DinosaurAnimationSystem.markMovement(male, 20);
            }
            return;
        }

        male.getNavigation().stop();
        clearTarget(brain);

        long now = male.level().getGameTime();
        if (now < brain.getLong("carnoNextRoarTick")) {
            return;
        }

        DinosaurSoundSystem.forceNextCarnotaurusRoar(male);
        DinosaurAnimationSystem.playAction(male, 4);
        int roarCount = brain.getInt("carnoRoarCount") + 1;
        brain.putInt("carnoRoarCount", roarCount);

        if (roarCount < 3) {
            brain.putLong("carnoNextRoarTick", now + 60L);
            return;
        }

        CarnotaurusEntity female = nearestCarnotaurusFemale(male);
        if (female == null) {
            brain.putInt("carnoRoarCount", 0);
            brain.putLong("carnoNextRoarTick", now + 240L);
            return;
        }

        reserveBreedingPair(male, brain, female);
        Vec3 direction = flatDirection(female.position().subtract(center));
        Vec3 waitingPoint = center.add(direction.scale(carnotaurusCourtshipDistance(male, female)));
        brain.putDouble("carnoWaitX", waitingPoint.x);
        brain.putDouble("carnoWaitY", waitingPoint.y);
        brain.putDouble("carnoWaitZ", waitingPoint.z);
        brain.putInt("carnoCourtshipPhase", 3);
        setNestTarget(brain, female, arena);
        extendBreedingReservation(brain, female, now + 1200L);
    }
    private static CarnotaurusEntity nearestCarnotaurusFemale(CarnotaurusEntity male) {
        double radiusSqr = 3600.0;
        return male.level()
                .getEntitiesOfClass(
                        CarnotaurusEntity.class,
                        male.getBoundingBox().inflate(60.0D),
                        candidate -> DinosaurGender.isFemale(candidate)
                                && candidate.distanceToSqr(male) <= radiusSqr
                                && isCompatibleBreedingPartner(male, candidate))
                .stream()
                .min(Comparator
                        .comparingInt((CarnotaurusEntity candidate) ->
                                DinosaurBreedingInteractionSystem.hasActiveIntent(candidate) ? 0 : 1)
                        .thenComparingDouble(candidate -> candidate.distanceToSqr(male)))
                .orElse(null);
    }
    private static void signalNearbyCarnotaurusMale(CarnotaurusEntity female, CompoundTag brain) {
        long now = female.level().getGameTime();
        if (now < brain.getLong("carnoNextMaleSignalTick")) {
            return;
        }

        double radiusSqr = 3600.0;
        CarnotaurusEntity male = female.level()
                .getEntitiesOfClass(
                        CarnotaurusEntity.class,
                        female.getBoundingBox().inflate(60.0D),
                        candidate -> DinosaurGender.isMale(candidate)
                                && candidate.distanceToSqr(female) <= radiusSqr
                                && isCompatibleBreedingPartner(female, candidate))
                .stream()
                .min(Comparator
                        .comparingInt((CarnotaurusEntity candidate) ->
                                DinosaurBreedingInteractionSystem.hasActiveIntent(candidate) ? 0 : 1)
                        .thenComparingDouble(candidate -> candidate.distanceToSqr(female)))
                .orElse(null);

        boolean answered = male != null && DinosaurBreedingInteractionSystem.respondToCourtship(male);
        brain.putLong("carnoNextMaleSignalTick", now + (answered ? 600L : 200L) + Math.floorMod(female.getId(), 20));
    }
    private static void performMaleCarnotaurusApproach(
            CarnotaurusEntity male,
            CompoundTag brain,
            CarnotaurusEntity female,
            BlockPos arena,
            long now) {
        Vec3 center = carnotaurusArenaCenter(arena);
        Vec3 waitingPoint = carnotaurusWaitingPoint(brain, arena);
        double maleRadius = carnotaurusArrivalRadius(male);
        double femaleRadius = carnotaurusArrivalRadius(female);
        boolean maleReady = horizontalDistanceSqr(male.position(), center) <= maleRadius * maleRadius;
        boolean femaleReady = horizontalDistanceSqr(female.position(), waitingPoint) <= femaleRadius * femaleRadius;

        if (!maleReady) {
            if (moveTowardSpacedPoint(male, brain, center, 1.0D)) {
                DinosaurAnimationSystem.markMovement(male, 20);
            }
        } else {
            male.getNavigation().stop();
            clearTarget(brain);
            male.getLookControl().setLookAt(female, 30.0F, 30.0F);
        }

        if (!maleReady || !femaleReady) {
            return;
        }

        male.getNavigation().stop();
        female.getNavigation().stop();
        clearTarget(brain);
        CompoundTag femaleData = female.getPersistentData();
        CompoundTag femaleBrain = femaleData.getCompound("fossilsBrain");
        clearTarget(femaleBrain);
        femaleData.put("fossilsBrain", femaleBrain);
        clearBreedingAnimations(male);
        clearBreedingAnimations(female);

        int danceTicks = DinosaurAnimationSystem.getLengthTicks(male.getType(), 7);
        brain.putInt("carnoCourtshipPhase", 4);
        brain.putLong("carnoDanceStartTick", now);
        brain.putFloat("carnoDanceStartYaw", male.getYRot());
        brain.putLong("carnoDanceCompleteTick", now + danceTicks);
        DinosaurAnimationSystem.holdAction(male, 7, danceTicks + 1);
        extendBreedingReservation(brain, female, now + danceTicks + 600L);
    }
    private static void performMaleCarnotaurusDance(
            CarnotaurusEntity male,
            CompoundTag brain,
            CarnotaurusEntity female,
            BlockPos arena,
            long now) {
        male.getNavigation().stop();
        clearTarget(brain);

        long danceStart = brain.getLong("carnoDanceStartTick");
        long danceComplete = brain.getLong("carnoDanceCompleteTick");
        if (danceStart <= 0L || danceComplete <= danceStart) {
            int danceTicks = DinosaurAnimationSystem.getLengthTicks(male.getType(), 7);
            danceStart = now;
            danceComplete = now + danceTicks;
            brain.putLong("carnoDanceStartTick", danceStart);
            brain.putFloat("carnoDanceStartYaw", male.getYRot());
            brain.putLong("carnoDanceCompleteTick", danceComplete);
        }

        int remainingTicks = (int) Math.max(1L, danceComplete - now + 1L);
        DinosaurAnimationSystem.holdAction(male, 7, remainingTicks);
        clearBreedingAnimations(female);

        float progress = Mth.clamp((float) (now - danceStart) / Math.max(1.0F, danceComplete - danceStart), 0.0F, 1.0F);
        float yaw = Mth.wrapDegrees(brain.getFloat("carnoDanceStartYaw") + 360.0F * progress);
        male.setYRot(yaw);
        male.yBodyRot = yaw;
        male.yHeadRot = yaw;
        Vec3 motion = male.getDeltaMovement();
        male.setDeltaMovement(0.0D, Math.min(0.0D, motion.y), 0.0D);

        if (now < danceComplete) {
            return;
        }

        clearBreedingAnimations(male);
        brain.putInt("carnoCourtshipPhase", 5);
        setNestTarget(brain, female, arena);
        extendBreedingReservation(brain, female, now + 800L);
    }
    private static void performMaleCarnotaurusNesting(
            CarnotaurusEntity male,
            CompoundTag brain,
            CarnotaurusEntity female,
            BlockPos arena,
            long now) {
        Vec3 center = carnotaurusArenaCenter(arena);
        Vec3 malePosition = carnotaurusNestingMalePosition(brain, arena);
        double maleRadius = carnotaurusArrivalRadius(male);
        double femaleRadius = carnotaurusArrivalRadius(female);
        boolean maleReady = horizontalDistanceSqr(male.position(), malePosition) <= maleRadius * maleRadius;
        boolean femaleReady = horizontalDistanceSqr(female.position(), center) <= femaleRadius * femaleRadius;

        if (!maleReady) {
            if (moveTowardSpacedPoint(male, brain, malePosition, 1.0D)) {
                DinosaurAnimationSystem.markMovement(male, 20);
            }
        } else {
            male.getNavigation().stop();
            clearTarget(brain);
            male.getLookControl().setLookAt(female, 30.0F, 30.0F);
        }

        if (!maleReady || !femaleReady) {
            return;
        }

        male.getNavigation().stop();
        female.getNavigation().stop();
        clearTarget(brain);
        brain.putInt("carnoCourtshipPhase", 6);
        extendBreedingReservation(brain, female, now + 600L);
    }
    private static void extendBreedingReservation(CompoundTag brain, Mob partner, long until) {
        brain.putLong("mateReservationUntil", Math.max(brain.getLong("mateReservationUntil"), until));
        CompoundTag partnerData = partner.getPersistentData();
        CompoundTag partnerBrain = partnerData.getCompound("fossilsBrain");
        partnerBrain.putLong("mateReservationUntil", Math.max(partnerBrain.getLong("mateReservationUntil"), until));
        partnerData.put("fossilsBrain", partnerBrain);
    }
    private static BlockPos selectCarnotaurusArena(CarnotaurusEntity male) {
        return male.blockPosition();
    }
    private static void writeCarnotaurusArena(CompoundTag brain, BlockPos arena) {
        brain.putInt("carnoArenaVersion", 3);
        brain.putBoolean("carnoHasArena", true);
        brain.putInt("carnoArenaX", arena.getX());
        brain.putInt("carnoArenaY", arena.getY());
        brain.putInt("carnoArenaZ", arena.getZ());
    }
    private static BlockPos carnotaurusArena(CompoundTag brain) {
        return brain.getBoolean("carnoHasArena")
                ? new BlockPos(brain.getInt("carnoArenaX"), brain.getInt("carnoArenaY"), brain.getInt("carnoArenaZ"))
                : null;
    }
    private static Vec3 carnotaurusArenaCenter(BlockPos arena) {
        return new Vec3(arena.getX() + 0.5D, arena.getY(), arena.getZ() + 0.5D);
    }
    private static Vec3 carnotaurusWaitingPoint(CompoundTag brain, BlockPos arena) {
        // 6 is the NBT type id of a double tag
        if (brain.contains("carnoWaitX", 6) && brain.contains("carnoWaitY", 6) && brain.contains("carnoWaitZ", 6)) {
            return new Vec3(
                    brain.getDouble("carnoWaitX"),
                    brain.getDouble("carnoWaitY"),
                    brain.getDouble("carnoWaitZ"));
        }
        return carnotaurusArenaCenter(arena).add(10.5D, 0.0D, 0.0D);
    }
    private static double carnotaurusArrivalRadius(CarnotaurusEntity carnotaurus) {
        return Math.max(1.5D, carnotaurus.getBbWidth() * 0.55D);
    }
    private static double carnotaurusCourtshipDistance(CarnotaurusEntity male, CarnotaurusEntity female) {
        double navigationTolerance = Math.max(
                carnotaurusArrivalRadius(male),
                carnotaurusArrivalRadius(female));
        return interactionSpacing(male, female) + navigationTolerance + 0.5D;
    }
    private static Vec3 carnotaurusNestingMalePosition(CompoundTag brain, BlockPos arena) {
        Vec3 center = carnotaurusArenaCenter(arena);
        Vec3 waitingPoint = carnotaurusWaitingPoint(brain, arena);
        Vec3 direction = flatDirection(waitingPoint.subtract(center));
        double stagingDistance = Math.max(10.5D, Math.sqrt(horizontalDistanceSqr(waitingPoint, center)));
        return center.subtract(direction.scale(stagingDistance));
    }
    private static void performNestLaying(Mob mob, CompoundTag brain, Mob partner, Mob female, Mob male, long now) {
        performNestLaying(mob, brain, partner, female, male, now, null);
    }
    private static void performNestLaying(Mob mob, CompoundTag brain, Mob partner, Mob female, Mob male, long now, BlockPos requiredNest) {
        if (!brain.contains("nestLayCompleteTick")) {
            int layStartTicks = DinosaurAnimationSystem.getLengthTicks(female.getType(), 9);
            setNestProgress(brain, partner, now + layStartTicks, now + layStartTicks + 40L);
            clearBreedingAnimations(mob);
            clearBreedingAnimations(partner);
            female.getNavigation().stop();
            male.getNavigation().stop();
            DinosaurAnimationSystem.interruptWithAction(female, 9);
            return;
        }

        female.getNavigation().stop();
        male.getNavigation().stop();

        if (now < brain.getLong("nestLayCompleteTick")) {
            if (now >= brain.getLong("nestLayMidTick")) {
                DinosaurAnimationSystem.holdAction(female, 10, 5);
            }
            return;
        }

        if (mob.level() instanceof ServerLevel level) {
            BlockPos nest = requiredNest == null
                    ? DinosaurBreedingInteractionSystem.completeBreeding(level, mob, partner)
                    : DinosaurBreedingInteractionSystem.completeBreedingAt(level, mob, partner, requiredNest);
            if (nest != null) {
                releaseBreedingPair(mob, brain, partner);
                DinosaurAnimationSystem.interruptWithAction(female, 11);
                brain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
                brain.putLong("nextDecisionTick", now);
            } else if (requiredNest != null) {
                DinosaurBreedingInteractionSystem.failBreedingAttempt(mob);
                DinosaurBreedingInteractionSystem.failBreedingAttempt(partner);
                releaseBreedingPair(mob, brain, partner);
                DinosaurAnimationSystem.interruptWithAction(female, 11);
                brain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
                brain.putLong("nextDecisionTick", now);
            } else {
                clearNestProgress(mob, brain, partner);
                DinosaurAnimationSystem.interruptWithAction(female, 11);
                setMatingCompleteTick(brain, partner, now + 100L);
            }
        }
    }
    private static void rotatePteranodonMatingDisplay(Mob male) {
        float yaw = Mth.wrapDegrees(male.getYRot() + 30.0F);
        male.setYRot(yaw);
        male.yBodyRot = yaw;
        male.yHeadRot = yaw;

        Vec3 motion = male.getDeltaMovement();
        male.setDeltaMovement(0.0D, Math.min(0.0D, motion.y), 0.0D);
        male.getNavigation().stop();
    }
    private static void performIntimidation(Mob mob, CompoundTag brain) {
        Mob opponent = intimidationPartner(mob, brain);
        if (opponent == null) {
            opponent = nearestIntimidationOpponent(mob);
            if (opponent == null) {
                clearIntimidation(brain);
                brain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
                return;
            }
            beginIntimidation(mob, brain, opponent);
        }

        if (!opponent.isAlive() || opponent.getType() != mob.getType() || mob.distanceToSqr(opponent) > 1024.0D) {
            finishIntimidation(mob, brain, opponent, false);
            return;
        }

        mob.setTarget(null);
        mob.getLookControl().setLookAt(opponent, 30.0F, 30.0F);
        double spacing = interactionSpacing(mob, opponent);
        if (mob.distanceToSqr(opponent) > (spacing + 0.5D) * (spacing + 0.5D)) {
            Vec3 target = spacedPositionNear(mob, opponent, spacing);
            if (moveTowardSpacedPoint(mob, brain, target, 1.0D)) {
                DinosaurAnimationSystem.markMovement(mob, 20);
            }
            return;
        }

        mob.getNavigation().stop();
        clearTarget(brain);
        long now = mob.level().getGameTime();
        if (!brain.contains("intimidationUntil")) {
            setIntimidationUntil(mob, brain, opponent, now + 80L);
        }
        DinosaurAnimationSystem.holdAction(mob, 14, 20);
        DinosaurAnimationSystem.holdAction(opponent, 14, 20);
        if (now >= brain.getLong("intimidationUntil")) {
            finishIntimidation(mob, brain, opponent, true);
        }
    }
    private static void performParenting(Mob mob, CompoundTag brain) {
        LivingEntity threat = currentThreat(mob);
        if (threat != null && !DinosaurSpeciesSystem.prefersFleeing(mob)) {
            pursueAndAttack(mob, brain, threat, DinosaurSpeciesBehaviorSystem.pursuitSpeed(mob, threat));
            return;
        }

        net.minecraft.core.BlockPos nest = DinosaurFamilySystem.activeNest(mob);
        if (nest == null) {
            brain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
            DinosaurAnimationSystem.clearAction(mob, 4);
            return;
        }

        double guardRadius = Math.max(4.0D, mob.getBbWidth() * 2.0D);
        if (mob.distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(nest)) > guardRadius * guardRadius) {
            if (moveTowardSpacedPoint(
                    mob,
                    brain,
                    net.minecraft.world.phys.Vec3.atCenterOf(nest),
                    DinosaurSpeciesBehaviorSystem.walkSpeed(mob))) {
                DinosaurAnimationSystem.markMovement(mob, 20);
            }
        } else {
            mob.getNavigation().stop();
            clearTarget(brain);
        }
    }
}
