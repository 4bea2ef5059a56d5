package com.elnonix.jamesibm.entity.ai;
import com.elnonix.jamesibm.entity.PteranodonEntity;
import com.elnonix.jamesibm.entity.system.DinosaurAnimationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurBreedingInteractionSystem;
import com.elnonix.jamesibm.entity.system.DinosaurDiseaseSystem;
import com.elnonix.jamesibm.entity.system.DinosaurFamilySystem;
import com.elnonix.jamesibm.entity.system.DinosaurGrowthSystem;
import com.elnonix.jamesibm.entity.system.DinosaurInteractionSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesBehaviorSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesSystem;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/**
 * Per-mob decision helpers that keep their state in the "fossilsBrain" compound of each mob's
 * persistent data. Any helper that edits a partner reads that compound, changes it and writes it
 * back with put, so both mobs of a pair always hold matching fields.
 */
public class DinosaurDecisionSystem {

    /**
     * tooFar is a strict comparison, so a mob exactly at maxDistance does not regroup.
     */
    private record GroupCohesionTarget(Vec3 center, Vec3 targetPosition, int nearbyCount, double distance, double maxDistance) {
        private boolean tooFar() {
            return distance > maxDistance;
        }
    }

    /**
     * Leash distance to the parent widens with age, from 5 blocks for a BABY to 18 for an ADULT or
     * ELDER.
     */
    private static double parentFollowDistance(Mob baby) {
        return switch (DinosaurGrowthSystem.getAgeStage(baby)) {
            case BABY -> 5.0;
            case CHILD -> 7.0;
            case JUVENILE -> 10.0;
            case SUB_ADULT -> 14.0;
            case ADULT, ELDER -> 18.0;
        };
    }

    private static double juvenilePlaySpeed(Mob mob) {
        return switch (DinosaurGrowthSystem.getAgeStage(mob)) {
            case BABY -> 0.85;
            case CHILD -> 1.0;
            case JUVENILE -> 1.25;
            // Stages past JUVENILE fall back to a neutral value. Such mobs do not pass
            // isJuvenileHerdMember in the first place.
            default -> 1.0;
        };
    }

    private static double juvenilePlayBumpStrength(Mob mob) {
        return switch (DinosaurGrowthSystem.getAgeStage(mob)) {
            case BABY -> 0.07;
            case CHILD -> 0.11;
            case JUVENILE -> 0.16;
            default -> 0.08;
        };
    }

    private static boolean isJuvenileHerdMember(Mob mob) {
        return DinosaurSpeciesSystem.supports(mob)
                && DinosaurSpeciesBehaviorSystem.allowsJuvenilePlay(mob)
                && DinosaurGrowthSystem.isPreSubadult(mob)
                && mob instanceof PathfinderMob;
    }

    private static boolean isReadyForJuvenilePlay(Mob mob, CompoundTag brain) {
        if (!isJuvenileHerdMember(mob) || !mob.isAlive() || mob.isNoAi() || mob.getTarget() != null) {
            return false;
        }
        if (DinosaurDiseaseSystem.hasAnyDisease(mob)
                || DinosaurInteractionSystem.isTorporLocked(mob)
                || isRestLocked(brain, mob.level().getGameTime())) {
            return false;
        }
        // Play needs Hunger above 60 and Stamina above 45. Tags without these keys read as 0, so a
        // brain that lacks them never plays.
        return brain.getInt("Hunger") > 60 && brain.getInt("Stamina") > 45;
    }

    private static boolean shouldJuvenilePlay(Mob mob, CompoundTag brain) {
        if (!isReadyForJuvenilePlay(mob, brain)) {
            return false;
        }
        // A live, mutual reservation lets play continue even during the cooldown. A new pairing
        // needs the cooldown to have passed and a free playmate within range.
        Mob reservedPartner = loadedJuvenilePlayPartner(mob, brain);
        if (reservedPartner != null && areJuvenilePlayPartners(mob, reservedPartner)) {
            return true;
        }
        return mob.level().getGameTime() >= brain.getLong("juvenilePlayCooldownUntil")
                && nearestJuvenilePlaymate(mob) != null;
    }

    private static Mob nearestJuvenilePlaymate(Mob mob) {
        List<Mob> nearby = mob.level().getEntitiesOfClass(
                Mob.class,
                mob.getBoundingBox().inflate(18.0),
                other -> {
                    if (other == mob || other.getType() != mob.getType() || !sameSocialUnit(mob, other)
                            || !isJuvenileHerdMember(other) || other.isPassenger() || other.isVehicle()) {
                        return false;
                    }
                    CompoundTag otherBrain = other.getPersistentData().getCompound("fossilsBrain");
                    if (!isReadyForJuvenilePlay(other, otherBrain)) {
                        return false;
                    }
                    // A candidate already reserved by another mob is skipped. One reserved for
                    // this mob is still accepted, so a half-written pair can be finished.
                    return !otherBrain.hasUUID("juvenilePlayPartner")
                            || otherBrain.getUUID("juvenilePlayPartner").equals(mob.getUUID());
                }
        );
        // Picks the closest match by squared distance. If nothing matches, the result is null.
        return nearby.stream().min(Comparator.comparingDouble(other -> other.distanceToSqr(mob))).orElse(null);
    }

    private static Mob loadedJuvenilePlayPartner(Mob mob, CompoundTag brain) {
        if (!brain.hasUUID("juvenilePlayPartner") || !(mob.level() instanceof ServerLevel serverLevel)) {
            return null;
        }
        Entity entity = serverLevel.getEntity(brain.getUUID("juvenilePlayPartner"));
        return entity instanceof Mob partner && partner.isAlive() ? partner : null;
    }

    /**
     * Reserves a play pair for 300 ticks from now. Both brains point at each other with the same
     * start and end tick, which areJuvenilePlayPartners requires on both sides. For example, now =
     * 1000 gives until = 1300 in both brains.
     */
    private static void reserveJuvenilePlayPair(Mob mob, CompoundTag brain, Mob partner, long now) {
        long until = now + 300L;
        writeJuvenilePlayData(brain, partner.getUUID(), now, until);
        brain.putString("current", DinosaurBaseClass.DinosaurAction.SOCIALIZE.name());

        CompoundTag partnerData = partner.getPersistentData();
        CompoundTag partnerBrain = partnerData.getCompound("fossilsBrain");
        writeJuvenilePlayData(partnerBrain, mob.getUUID(), now, until);
        partnerBrain.putString("current", DinosaurBaseClass.DinosaurAction.SOCIALIZE.name());
        // The partner decides again 5 ticks later. It has its rest lock, attack target and food
        // target dropped so it does not fall back to resting or hunting while reserved.
        partnerBrain.putLong("nextDecisionTick", now + 5L);
        partnerBrain.remove("restUntil");
        clearTarget(partnerBrain);
        clearFoodTarget(partnerBrain);
        // getCompound may hand back a detached empty tag when the key is absent, so the edited tag
        // is always put back to keep the changes.
        partnerData.put("fossilsBrain", partnerBrain);

        mob.setTarget(null);
        partner.setTarget(null);
        mob.getNavigation().stop();
        partner.getNavigation().stop();
        clearTarget(brain);
        clearFoodTarget(brain);
        DinosaurAnimationSystem.clearBehaviorActions(mob);
        DinosaurAnimationSystem.clearBehaviorActions(partner);
        DinosaurAnimationSystem.playAction(mob, 4);
        DinosaurAnimationSystem.playAction(partner, 4);
    }

    private static void writeJuvenilePlayData(CompoundTag brain, UUID partnerId, long started, long until) {
        brain.putUUID("juvenilePlayPartner", partnerId);
        brain.putLong("juvenilePlayStartedTick", started);
        brain.putLong("juvenilePlayUntil", until);
        brain.remove("juvenilePlayRolePhase");
        brain.remove("nextJuvenilePlayBumpTick");
    }

    /**
     * Ends play for this mob and sets a 240 tick cooldown. The partner is released only if its
     * brain still names this mob, so a partner that has already paired elsewhere is left
     * untouched.
     */
    private static void finishJuvenilePlay(Mob mob, CompoundTag brain) {
        long now = mob.level().getGameTime();
        Mob partner = loadedJuvenilePlayPartner(mob, brain);
        // The partner is looked up before this mob's data is cleared, because the lookup reads the
        // UUID that the clear removes.
        clearJuvenilePlayData(brain);
        brain.putLong("juvenilePlayCooldownUntil", now + 240L);
        mob.getNavigation().stop();
        DinosaurAnimationSystem.clearAction(mob, 8);

        if (partner == null) {
            return;
        }
        CompoundTag partnerData = partner.getPersistentData();
        CompoundTag partnerBrain = partnerData.getCompound("fossilsBrain");
        if (!partnerBrain.hasUUID("juvenilePlayPartner")
                || !partnerBrain.getUUID("juvenilePlayPartner").equals(mob.getUUID())) {
            return;
        }
        clearJuvenilePlayData(partnerBrain);
        partnerBrain.putLong("juvenilePlayCooldownUntil", now + 240L);
        // The partner's action is reset only when it is still SOCIALIZE. It is then set to decide
        // on the same tick, so it does not wait out a stale nextDecisionTick.
        if (DinosaurBaseClass.actionByName(partnerBrain.getString("current"))
                == DinosaurBaseClass.DinosaurAction.SOCIALIZE) {
            partnerBrain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
            partnerBrain.putLong("nextDecisionTick", now);
        }
        partnerData.put("fossilsBrain", partnerBrain);
        partner.getNavigation().stop();
        DinosaurAnimationSystem.clearAction(partner, 8);
    }

    private static void clearJuvenilePlayData(CompoundTag brain) {
        brain.remove("juvenilePlayPartner");
        brain.remove("juvenilePlayStartedTick");
        brain.remove("juvenilePlayUntil");
        brain.remove("juvenilePlayRolePhase");
        brain.remove("nextJuvenilePlayBumpTick");
    }

    /**
     * True only when both brains name each other and both play windows end after the current tick.
     * A one-sided or expired reservation counts as no pair. Mobs in different levels, or a null
     * mob, are never partners.
     */
    public static boolean areJuvenilePlayPartners(Mob first, Mob second) {
        if (first == null || second == null || first.level() != second.level()) {
            return false;
        }
        CompoundTag firstBrain = first.getPersistentData().getCompound("fossilsBrain");
        CompoundTag secondBrain = second.getPersistentData().getCompound("fossilsBrain");
        long now = first.level().getGameTime();
        return firstBrain.hasUUID("juvenilePlayPartner")
                && firstBrain.getUUID("juvenilePlayPartner").equals(second.getUUID())
                && firstBrain.getLong("juvenilePlayUntil") > now
                && secondBrain.hasUUID("juvenilePlayPartner")
                && secondBrain.getUUID("juvenilePlayPartner").equals(first.getUUID())
                && secondBrain.getLong("juvenilePlayUntil") > now;
    }

    /**
     * Returns the mate only while the reservation is unexpired, the entity is loaded and
     * compatible, and its brain names this mob back. Any failure clears this mob's mate progress,
     * so a stale one-sided reservation does not linger.
     */
    private static Mob reservedBreedingPartner(Mob mob, CompoundTag brain) {
        if (!brain.hasUUID("matePartner")) {
            return null;
        }
        if (brain.getLong("mateReservationUntil") <= mob.level().getGameTime() || !(mob.level() instanceof ServerLevel serverLevel)) {
            clearMateProgress(brain);
            return null;
        }
        Entity entity = serverLevel.getEntity(brain.getUUID("matePartner"));
        if (!(entity instanceof Mob partner) || !isCompatibleBreedingPartner(mob, partner)) {
            clearMateProgress(brain);
            return null;
        }
        CompoundTag partnerBrain = partner.getPersistentData().getCompound("fossilsBrain");
        if (!partnerBrain.hasUUID("matePartner") || !partnerBrain.getUUID("matePartner").equals(mob.getUUID())) {
            clearMateProgress(brain);
            return null;
        }
        return partner;
    }

    public static boolean areReservedBreedingPartners(Mob first, Mob second) {
        if (first == null || second == null || first.level() != second.level()) {
            return false;
        }
        CompoundTag firstBrain = first.getPersistentData().getCompound("fossilsBrain");
        CompoundTag secondBrain = second.getPersistentData().getCompound("fossilsBrain");
        long now = first.level().getGameTime();
        return firstBrain.hasUUID("matePartner")
                && firstBrain.getUUID("matePartner").equals(second.getUUID())
                && firstBrain.getLong("mateReservationUntil") > now
                && secondBrain.hasUUID("matePartner")
                && secondBrain.getUUID("matePartner").equals(first.getUUID())
                && secondBrain.getLong("mateReservationUntil") > now;
    }

    /**
     * Reserves a mate pair for 1200 ticks and records a breeding attempt for both mobs. The
     * partner decides again after 20 ticks, and old completion and nest flight flags are cleared
     * on both sides.
     */
    private static void reserveBreedingPair(Mob mob, CompoundTag brain, Mob partner) {
        long now = mob.level().getGameTime();
        long until = now + 1200L;
        DinosaurBreedingInteractionSystem.recordBreedingAttempt(mob);
        DinosaurBreedingInteractionSystem.recordBreedingAttempt(partner);

        brain.putUUID("matePartner", partner.getUUID());
        brain.putLong("mateReservationUntil", until);
        brain.remove("mateCompleteTick");
        brain.remove("postMatingNestFlight");
        brain.putString("current", DinosaurBaseClass.DinosaurAction.BREED.name());

        CompoundTag partnerData = partner.getPersistentData();
        CompoundTag partnerBrain = partnerData.getCompound("fossilsBrain");
        partnerBrain.putUUID("matePartner", mob.getUUID());
        partnerBrain.putLong("mateReservationUntil", until);
        partnerBrain.remove("mateCompleteTick");
        partnerBrain.remove("postMatingNestFlight");
        partnerBrain.putString("current", DinosaurBaseClass.DinosaurAction.BREED.name());
        partnerBrain.putLong("nextDecisionTick", now + 20L);
        clearTarget(partnerBrain);
        partnerData.put("fossilsBrain", partnerBrain);
        partner.getNavigation().stop();
    }

    /**
     * The reservation is stretched to at least 100 ticks past completion and is never shortened.
     * For example, a reservation until 2000 with completion at 1950 becomes 2050.
     */
    private static void setMatingCompleteTick(CompoundTag brain, Mob partner, long completeTick) {
        brain.putLong("mateCompleteTick", completeTick);
        brain.putLong("mateReservationUntil", Math.max(
                brain.getLong("mateReservationUntil"),
                completeTick + 100L
        ));
        CompoundTag partnerData = partner.getPersistentData();
        CompoundTag partnerBrain = partnerData.getCompound("fossilsBrain");
        partnerBrain.putLong("mateCompleteTick", completeTick);
        partnerBrain.putLong("mateReservationUntil", Math.max(
                partnerBrain.getLong("mateReservationUntil"),
                completeTick + 100L
        ));
        partnerData.put("fossilsBrain", partnerBrain);
    }

    private static void setNestProgress(CompoundTag brain, Mob partner, long midTick, long completeTick) {
        brain.putLong("nestLayMidTick", midTick);
        brain.putLong("nestLayCompleteTick", completeTick);
        CompoundTag partnerData = partner.getPersistentData();
        CompoundTag partnerBrain = partnerData.getCompound("fossilsBrain");
        partnerBrain.putLong("nestLayMidTick", midTick);
        partnerBrain.putLong("nestLayCompleteTick", completeTick);
        partnerData.put("fossilsBrain", partnerBrain);
    }

    private static void setNestTarget(CompoundTag brain, Mob partner, BlockPos target) {
        writeNestTarget(brain, target);
        CompoundTag partnerData = partner.getPersistentData();
        CompoundTag partnerBrain = partnerData.getCompound("fossilsBrain");
        writeNestTarget(partnerBrain, target);
        partnerData.put("fossilsBrain", partnerBrain);
    }

    private static void setPostMatingNestFlight(CompoundTag brain, Mob partner, boolean active) {
        brain.putBoolean("postMatingNestFlight", active);
        CompoundTag partnerData = partner.getPersistentData();
        CompoundTag partnerBrain = partnerData.getCompound("fossilsBrain");
        partnerBrain.putBoolean("postMatingNestFlight", active);
        partnerData.put("fossilsBrain", partnerBrain);
    }

    private static void writeNestTarget(CompoundTag brain, BlockPos target) {
        brain.putBoolean("hasNestTarget", true);
        brain.putInt("nestTargetX", target.getX());
        brain.putInt("nestTargetY", target.getY());
        brain.putInt("nestTargetZ", target.getZ());
    }

    /**
     * The coordinates are trusted only when the flag is set. Without the flag, missing ints would
     * read as 0 and give a bogus position.
     */
    private static BlockPos nestTarget(CompoundTag brain) {
        return brain.getBoolean("hasNestTarget")
                ? new BlockPos(brain.getInt("nestTargetX"), brain.getInt("nestTargetY"), brain.getInt("nestTargetZ"))
                : null;
    }

    private static void clearNestTarget(CompoundTag brain, Mob partner) {
        removeNestTarget(brain);
        CompoundTag partnerData = partner.getPersistentData();
        CompoundTag partnerBrain = partnerData.getCompound("fossilsBrain");
        removeNestTarget(partnerBrain);
        partnerData.put("fossilsBrain", partnerBrain);
    }

    private static void removeNestTarget(CompoundTag brain) {
        brain.remove("hasNestTarget");
        brain.remove("nestTargetX");
        brain.remove("nestTargetY");
        brain.remove("nestTargetZ");
    }

    private static void clearNestProgress(Mob mob, CompoundTag brain, Mob partner) {
        brain.remove("nestLayMidTick");
        brain.remove("nestLayCompleteTick");
        CompoundTag partnerData = partner.getPersistentData();
        CompoundTag partnerBrain = partnerData.getCompound("fossilsBrain");
        partnerBrain.remove("nestLayMidTick");
        partnerBrain.remove("nestLayCompleteTick");
        partnerData.put("fossilsBrain", partnerBrain);
        DinosaurAnimationSystem.clearRestPoseActions(mob);
        DinosaurAnimationSystem.clearRestPoseActions(partner);
    }

    /**
     * Releases both mobs. The partner's action and decision tick are reset only if its brain still
     * names this mob, so a partner that has moved on is not disturbed.
     */
    private static void releaseBreedingPair(Mob mob, CompoundTag brain, Mob partner) {
        if (mob instanceof PteranodonEntity pteranodon) {
            pteranodon.cancelPostMatingNestFlight();
        }
        if (partner instanceof PteranodonEntity partnerPteranodon) {
            partnerPteranodon.cancelPostMatingNestFlight();
        }
        clearBreedingAnimations(mob);
        clearBreedingAnimations(partner);
        clearMateProgress(brain);
        CompoundTag partnerData = partner.getPersistentData();
        CompoundTag partnerBrain = partnerData.getCompound("fossilsBrain");
        if (partnerBrain.hasUUID("matePartner") && partnerBrain.getUUID("matePartner").equals(mob.getUUID())) {
            clearMateProgress(partnerBrain);
            partnerBrain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
            partnerBrain.putLong("nextDecisionTick", mob.level().getGameTime());
            partnerData.put("fossilsBrain", partnerBrain);
        }
    }

    /**
     * Cancels using only this mob's brain. The partner is looked up by UUID and cleaned only when
     * it is loaded and still reserved to this mob. If there is no partner, or the level is not a
     * server level, only this mob is cleared.
     */
    private static void cancelBreedingPair(Mob mob, CompoundTag brain) {
        // The UUID is read before clearMateProgress runs, because that call may drop the key.
        UUID partnerId = brain.hasUUID("matePartner") ? brain.getUUID("matePartner") : null;
        if (mob instanceof PteranodonEntity pteranodon) {
            pteranodon.cancelPostMatingNestFlight();
        }
        clearBreedingAnimations(mob);
        DinosaurAnimationSystem.clearRestPoseActions(mob);
        clearMateProgress(brain);

        if (partnerId != null && mob.level() instanceof ServerLevel serverLevel) {
            Entity entity = serverLevel.getEntity(partnerId);
            if (entity instanceof Mob partner) {
                CompoundTag partnerData = partner.getPersistentData();
                CompoundTag partnerBrain = partnerData.getCompound("fossilsBrain");
                if (partnerBrain.hasUUID("matePartner") && partnerBrain.getUUID("matePartner").equals(mob.getUUID())) {
                    if (partner instanceof PteranodonEntity partnerPteranodon) {
                        partnerPteranodon.cancelPostMatingNestFlight();
                    }
                    clearMateProgress(partnerBrain);
                    partnerBrain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
                    partnerBrain.putLong("nextDecisionTick", mob.level().getGameTime());
                    partnerData.put("fossilsBrain", partnerBrain);
                    clearBreedingAnimations(partner);
                    DinosaurAnimationSystem.clearRestPoseActions(partner);
                }
            }
        }
    }

    private static boolean shouldRegroup(Mob mob) {
        GroupCohesionTarget target = findGroupCohesionTarget(mob);
        return target != null && target.tooFar();
    }

    /**
     * Only adults without recorded parents or an active nest, with no target and no breeding
     * intent, and with Hunger above 30 and Stamina above 40 migrate. They also need poor territory
     * that has lasted at least 12000 ticks.
     */
    private static boolean shouldMigrate(Mob mob, CompoundTag brain) {
        if (!(mob instanceof PathfinderMob)
                || DinosaurGrowthSystem.getAgeStage(mob) != DinosaurGrowthSystem.AgeStage.ADULT
                || DinosaurFamilySystem.hasRecordedParents(mob)
                || DinosaurFamilySystem.activeNest(mob) != null
                || mob.getTarget() != null
                || DinosaurBreedingInteractionSystem.hasActiveIntent(mob)
                || brain.getInt("Hunger") <= 30
                || brain.getInt("Stamina") <= 40) {
            return false;
        }
        long poorSince = brain.getLong("poorTerritorySince");
        // A value of 0 means no poor territory has been recorded, so a mob whose
        // poorTerritorySince is 0 never migrates.
        return poorSince > 0L && mob.level().getGameTime() - poorSince >= 12000L;
    }

    /**
     * Returns the first destination set by any mob of the same social unit within 64 blocks. The
     * order follows the entity query, so it is not necessarily the nearest one.
     */
    private static BlockPos sharedMigrationDestination(Mob mob) {
        List<Mob> nearby = mob.level().getEntitiesOfClass(
                Mob.class,
                mob.getBoundingBox().inflate(64.0),
                other -> sameSocialUnit(mob, other)
        );
        for (Mob other : nearby) {
            BlockPos destination = migrationDestination(other.getPersistentData().getCompound("fossilsBrain"));
            if (destination != null) {
                return destination;
            }
        }
        return null;
    }

    private static BlockPos migrationDestination(CompoundTag brain) {
        // The presence of migrationUntil marks a destination as set. The coordinates are written
        // and removed together with it.
        if (!brain.contains("migrationUntil")) {
            return null;
        }
        return new BlockPos(
                brain.getInt("migrationX"),
                brain.getInt("migrationY"),
                brain.getInt("migrationZ")
        );
    }

    private static void setMigrationDestination(CompoundTag brain, BlockPos destination, long until) {
        brain.putInt("migrationX", destination.getX());
        brain.putInt("migrationY", destination.getY());
        brain.putInt("migrationZ", destination.getZ());
        brain.putLong("migrationUntil", until);
    }

    private static void clearMigrationDestination(CompoundTag brain) {
        brain.remove("migrationX");
        brain.remove("migrationY");
        brain.remove("migrationZ");
        brain.remove("migrationUntil");
    }

    private static boolean hasSocialInvitation(Mob mob, CompoundTag brain) {
        return brain.getLong("socialInviteUntil") > mob.level().getGameTime();
    }

    /**
     * Regrouping, play or a live invitation allow socializing regardless of cooldown or maturity.
     * Otherwise the cooldown must have passed, and only FAMILY_ONLY species allow immature mobs.
     */
    private static boolean canSocialize(Mob mob, CompoundTag brain) {
        long now = mob.level().getGameTime();
        if (!shouldRegroup(mob) && !shouldJuvenilePlay(mob, brain) && !hasSocialInvitation(mob, brain)) {
            if (now < brain.getLong("socialCooldownUntil")) {
                return false;
            }
            DinosaurSpeciesBehaviorSystem.SocialStyle style = DinosaurSpeciesBehaviorSystem.socialStyle(mob);
            if (style != DinosaurSpeciesBehaviorSystem.SocialStyle.FAMILY_ONLY && !DinosaurGrowthSystem.isPhysicallyMature(mob)) {
                return false;
            }
            if (DinosaurSpeciesBehaviorSystem.usesGroupSocialSession(mob)) {
                return nearbySameSpecies(mob, 18.0) > 0;
            }
            return nearestSocialPartner(mob, style) != null;
        }
        return true;
    }

}
