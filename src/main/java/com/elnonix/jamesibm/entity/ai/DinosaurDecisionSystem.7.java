package com.elnonix.jamesibm.entity.ai;
import com.elnonix.jamesibm.entity.MosasaurusEntity;
import com.elnonix.jamesibm.entity.PteranodonEntity;
import com.elnonix.jamesibm.entity.system.DinosaurAnimationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurAquaticSystem;
import com.elnonix.jamesibm.entity.system.DinosaurBreedingInteractionSystem;
import com.elnonix.jamesibm.entity.system.DinosaurCollisionResolver;
import com.elnonix.jamesibm.entity.system.DinosaurGender;
import com.elnonix.jamesibm.entity.system.DinosaurGrowthSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesBehaviorSystem;
import com.elnonix.jamesibm.entity.territory.DinosaurTerritoryManager;
import com.elnonix.jamesibm.entity.territory.TerritoryDebugCounters;
import java.util.Comparator;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.AbstractFish;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class DinosaurDecisionSystem {

    /**
     * Weak keys mean a stored builder does not keep an unloaded mob in memory.
     */
    private static final Map<Mob, DinosaurTerritoryBuilder> TERRITORY_BUILDERS = new WeakHashMap<>();

    private static void performMigration(Mob mob, CompoundTag brainData) {
        if (!(mob instanceof PathfinderMob) || !startMovement(mob, brainData)) return;

        long gameTime = mob.level().getGameTime();
        BlockPos destination = migrationDestination(brainData);
        if (destination == null) {
            // A destination shared by other members is preferred over picking one alone, and it is
            // committed for 2400 ticks.
            destination = sharedMigrationDestination(mob);
            if (destination != null) {
                setMigrationDestination(brainData, destination,
                        gameTime + 2400L);
            }
        }
        if (destination == null) {
            BlockPos territoryCenter =
                    DinosaurTerritoryManager.centralTerritoryPosition(mob);
            // The mob moves away from its territory centre when one is known, otherwise from where
            // it stands.
            Vec3 avoidOrigin = territoryCenter == null
                    ? mob.position()
                    : Vec3.atCenterOf(territoryCenter);
            Vec3 awayTarget = DefaultRandomPos.getPosAway(
                    (PathfinderMob) mob,
                    48,
                    12,
                    avoidOrigin);
            if (awayTarget == null) {
                awayTarget = DefaultRandomPos.getPos(
                        (PathfinderMob) mob,
                        48,
                        12);
            }
            if (awayTarget == null) {
                performExplore(mob, brainData, false);
                return;
            }

            // Extend the chosen direction well past the local search radius.
            Vec3 direction = flatDirection(awayTarget.subtract(mob.position()));
            // Only the direction of the nearby random position is kept, stretched to 96 blocks.
            // For example, a point 10 blocks east becomes a destination 96 blocks east.
            Vec3 distantTarget =
                    mob.position().add(direction.scale(96.0D));
            destination = BlockPos.containing(distantTarget);
            // Land mobs have the destination moved to the surface height, so it is not underground
            // or in the air. Water animals keep the raw height.
            if (mob.level() instanceof ServerLevel serverLevel && !(mob instanceof WaterAnimal)) {
                destination = serverLevel.getHeightmapPos(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        destination);
            }
            setMigrationDestination(brainData, destination,
                    gameTime + 2400L);
        }
        // Arrival means being within 10 blocks (100 = 10 squared) of the destination. When the
        // 2400-tick commitment runs out, the mob settles wherever it is.
        boolean arrived = mob.blockPosition().distSqr(destination)
                <= 100.0D;
        boolean commitExpired = gameTime
                >= brainData.getLong("migrationUntil");
        if (arrived || commitExpired) {
            DinosaurTerritoryBuilder state = territoryBuilder(mob);
            // The mob counts as having left its old territory if it has no cells at all or stands
            // more than 30 blocks (900 = 30 squared) from them. Otherwise the migration is
            // abandoned and the mob stays put.
            boolean leftPreviousTerritory =
                    state.getSelectedCellCount() == 0
                    || state.distanceToTerritorySqr(
                    mob.getX(), mob.getZ()) > 900.0D;
            // Staying restarts the poor-territory timer from now and waits 100 ticks before the
            // next decision, so migration is not retried at once.
            if (!leftPreviousTerritory) {
                mob.getNavigation().stop();
                brainData.putLong("poorTerritorySince", gameTime);
                clearMigrationDestination(brainData);
                clearTarget(brainData);
                brainData.putString("current",
                        DinosaurBaseClass.DinosaurAction.NONE.name());
                brainData.putLong("nextDecisionTick", gameTime + 100L);
                return;
            }
            mob.getNavigation().stop();
            // Settling starts a new, empty territory builder and holds the settling state for 6000
            // ticks. The next expansion runs at once because its tick is removed.
            replaceTerritoryBuilder(mob, brainData,
                    new DinosaurTerritoryBuilder());
            brainData.putBoolean("relocatingTerritory", true);
            brainData.remove("poorTerritorySince");
            brainData.putLong("settlingUntil",
                    gameTime + 6000L);
            brainData.remove("nextTerritoryExpansionTick");
            clearMigrationDestination(brainData);
            clearTarget(brainData);
            // A value of 10 marks a territory still being built; completing the build in
            // performExplore resets both values to 0.
            brainData.putInt("Territory_Quality", 10);
            brainData.putInt("Territory_Size", 10);
            brainData.putString("current",
                    DinosaurBaseClass.DinosaurAction.EXPAND_TERRITORY.name());
            // Decide again this same tick, so territory expansion starts without delay.
            brainData.putLong("nextDecisionTick", gameTime);
            return;
        }

        // If the destination cannot be reached, it is dropped and chosen again on a later call.
        if (!moveTowardSpacedPoint(mob, brainData, Vec3.atCenterOf(destination),
                DinosaurSpeciesBehaviorSystem.walkSpeed(mob))) {
            clearMigrationDestination(brainData);
        } else {
            DinosaurAnimationSystem.markMovement(mob, 20);
        }
    }

    private static void performExplore(
            Mob mob, CompoundTag brainData, boolean buildTerritory
    ) {
        if (!startMovement(mob, brainData)) return;
        // An airborne Pteranodon does not build territory until it has landed; it only keeps the
        // movement animation while its path runs.
        if (buildTerritory && mob instanceof PteranodonEntity
                && !mob.onGround()) {
            if (!mob.getNavigation().isDone()) {
                DinosaurAnimationSystem.markMovement(mob, 20);
            }
            return;
        }

        if (buildTerritory && mob instanceof PathfinderMob pathfinder) {
            // Expansion work is rate limited. Between scheduled updates, the mob only keeps its
            // movement animation alive.
            if (!isTerritoryExpansionUpdateDue(mob, brainData)) {
                if (!mob.getNavigation().isDone()) {
                    DinosaurAnimationSystem.markMovement(mob, 20);
                }
                return;
            }
            TerritoryDebugCounters.scheduledUpdate();
            DinosaurTerritoryBuilder state = territoryBuilder(mob);
            long persistenceBefore = state.getPersistenceRevision();
            int requiredChunks = requiredTerritoryChunks(mob, brainData);
            // Each call does a bounded amount of work (1200). The builder reports completion once
            // it has enough chunks for this mob.
            boolean complete = state.buildTerritory(pathfinder, 1200,
                    requiredChunks);
            // The builder is saved into brain data and the territory marked dirty only when its
            // persistence revision changed, which avoids serializing it on every step.
            if (state.getPersistenceRevision() != persistenceBefore) {
                TERRITORY_BUILDERS.put(mob, state);
                brainData.put("territoryBuilder", state.save());
                DinosaurTerritoryManager.markTerritoryDirty(
                        mob, state.getTerritoryRevision());
            }
            if (complete) {
                brainData.putInt("Territory_Quality", 0);
                brainData.putInt("Territory_Size", 0);
                brainData.remove("relocatingTerritory");
            }
        } else {
            ensureWanderTarget(mob, brainData,
                    DinosaurSpeciesBehaviorSystem.walkSpeed(mob));
        }
        if (!mob.getNavigation().isDone()) {
            DinosaurAnimationSystem.markMovement(mob, 20);
        } else {
            DinosaurAnimationSystem.clearMovementHints(mob);
        }
    }

    private static void performDefend(Mob mob, CompoundTag brainData) {
        LivingEntity threat = currentThreat(mob);
        if (threat != null) {
            pursueAndAttack(mob, brainData, threat,
                    DinosaurSpeciesBehaviorSystem.pursuitSpeed(mob, threat));
        } else {
            performIdle(mob, brainData);
        }
    }

    private static void performFlee(Mob mob, CompoundTag brainData) {
        LivingEntity threat = currentThreat(mob);
        if (!(mob instanceof PathfinderMob pathfinder)) {
            performIdle(mob, brainData);
            return;
        }

        mob.setTarget(null);
        long now = mob.level().getGameTime();
        // Survival fleers keep fleeing for 100 ticks after they last saw the threat. Other mobs
        // stop fleeing as soon as the threat is gone.
        boolean survivalFlee = isTerritoryAbandoningFleer(mob);
        if (threat != null && survivalFlee) {
            brainData.putLong("survivalFleeUntil",
                    now + 100L);
        }
        if (threat == null
                && (!survivalFlee
                || !isSurvivalFleeActive(mob, brainData, now))) {
            clearSurvivalFleeState(brainData);
            performIdle(mob, brainData);
            return;
        }
        Vec3 fleeTarget;
        if (survivalFlee) {
            fleeTarget = survivalFleeTarget(brainData);
            boolean replaceInvalidTarget = threat != null
                    && now >= brainData.getLong("nextSurvivalFleeTarget");
            // The stored flee target is replaced when there is none, when the mob is within 3
            // blocks of it, or at most every 20 ticks while a threat is present.
            if (fleeTarget == null
                    || mob.distanceToSqr(fleeTarget) <= 9.0D
                    || replaceInvalidTarget) {
                // With no threat left, the old target is kept, because there is nothing to flee
                // away from.
                fleeTarget = threat == null
                        ? fleeTarget
                        : DefaultRandomPos.getPosAway(
                        pathfinder,
                        32,
                        10,
                        threat.position());
                if (fleeTarget == null && threat != null) {
                    fleeTarget =
                            DinosaurSpeciesBehaviorSystem.escapeTarget(
                                    mob, threat, 32.0D);
                }
                if (fleeTarget != null) {
                    setSurvivalFleeTarget(brainData, fleeTarget);
                    brainData.putLong("nextSurvivalFleeTarget", now + 20L);
                }
            }
        } else {
            fleeTarget = DinosaurSpeciesBehaviorSystem.escapeTarget(
                    mob, threat, 16.0D);
        }
        if (fleeTarget == null) {
            performIdle(mob, brainData);
            return;
        }
        // Water animals take a swim target away from the threat when one exists, replacing the
        // land-based target.
        if (mob instanceof WaterAnimal && threat != null) {
            Vec3 aquaticTarget =
                    DinosaurAquaticSystem.findSwimTargetAwayFrom(
                            pathfinder,
                            threat.position(),
                            18,
                            8);
            if (aquaticTarget != null) {
                fleeTarget = aquaticTarget;
            }
        }
        if (moveTowardSpacedPoint(mob, brainData, fleeTarget,
                DinosaurSpeciesBehaviorSystem.runSpeed(mob))) {
            DinosaurAnimationSystem.markFastMovement(mob, 20);
        } else if (survivalFlee) {
            clearSurvivalFleeTarget(brainData);
            brainData.putLong("nextSurvivalFleeTarget", now);
        }
    }

    private static void performStarvationRage(Mob mob, CompoundTag brainData) {
        LivingEntity target = isValidStarvationTarget(mob, mob.getTarget())
                ? mob.getTarget()
                : nearestStarvationTarget(mob);
        if (target == null) {
            mob.setTarget(null);
            ensureWanderTarget(mob, brainData,
                    DinosaurSpeciesBehaviorSystem.runSpeed(mob));
            DinosaurAnimationSystem.holdAction(
                    mob,
                    13,
                    20);
            return;
        }
        if (pursueAndAttack(mob, brainData, target,
                DinosaurSpeciesBehaviorSystem.pursuitSpeed(mob, target))) {
            if (!target.isAlive()) {
                // Hunger is capped at 100; for example, 80 + 40 becomes 100.
                brainData.putInt("Hunger", Math.min(100,
                        brainData.getInt("Hunger") + 40));
                mob.setTarget(null);
            }
        }
    }

    private static boolean pursueAndAttack(
            Mob mob, CompoundTag brainData, LivingEntity target, double speed
    ) {
        if (target == null || !target.isAlive() || !mob.hasLineOfSight(target)
                || !startMovement(mob, brainData)) {
            // The mob's target is released only when sight is lost, not when movement cannot
            // start.
            if (target != null && mob.getTarget() == target
                    && !mob.hasLineOfSight(target)) {
                mob.setTarget(null);
            }
            return false;
        }
        mob.setTarget(target);
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        // While an impact is pending, the mob holds still so the scheduled hit is not carried away
        // by movement. The pursuit repath timer is dropped so a fresh path is planned once the
        // swing resolves.
        if (hasPendingAttack(brainData)) {
            mob.getNavigation().stop();
            brainData.remove("nextPursuitPathTick");
            return false;
        }
        if (DinosaurBaseClass.DinosaurAction.DEFEND.name()
                .equals(brainData.getString("current"))
                && DinosaurSpeciesBehaviorSystem.holdWarningDisplay(
                mob, brainData, target)) {
            return false;
        }
        // A successful Mosasaurus breach means that entity moves itself, so navigation is left
        // alone.
        boolean engaged = mob instanceof MosasaurusEntity mosasaurus
                && mosasaurus.tryBreachPursuit(target, speed);
        double reach = attackReach(mob, target);
        if (mob.distanceToSqr(target) > reach * reach) {
            if (engaged) {
                // MosasaurusEntity drives the breach movement itself.
                DinosaurAnimationSystem.markFastMovement(
                        mob, 20);
                return false;
            }
            long now = mob.level().getGameTime();
            if (mob.getNavigation().isStuck()) {
                mob.getNavigation().stop();
            }
            // A new pursuit path is planned when the old one has finished or every 10 ticks, so a
            // moving target is tracked without repathing every tick.
            if (mob.getNavigation().isDone()
                    || now >= brainData.getLong("nextPursuitPathTick")) {
                Vec3 pursuitTarget =
                        DinosaurSpeciesBehaviorSystem.pursuitTarget(mob, target);
                mob.getNavigation().moveTo(
                        pursuitTarget.x, pursuitTarget.y, pursuitTarget.z,
                        speed);
                brainData.putLong("nextPursuitPathTick",
                        now + 10L);
            }
            DinosaurAnimationSystem.markFastMovement(mob, 20);
            return false;
        }

        mob.getNavigation().stop();
        brainData.remove("nextPursuitPathTick");
        long now = mob.level().getGameTime();
        // In reach but cooling down or out of sight: hold animation 13 for 10 ticks and wait.
        if (now < brainData.getLong("nextAttackTick")
                || !mob.hasLineOfSight(target)) {
            DinosaurAnimationSystem.holdAction(
                    mob, 13, 10);
            return false;
        }
        int attackAction =
                DinosaurSpeciesBehaviorSystem.attackAnimation(mob);
        int attackActionLength = Math.max(1,
                DinosaurAnimationSystem.getLengthTicks(
                        mob.getType(), attackAction));
        // The cooldown is never shorter than the animation plus 2 ticks, so a new swing cannot
        // start before the previous animation and its scheduled impact have finished. For a
        // 12-tick animation and a species cooldown of 10, the next attack waits 14 ticks.
        brainData.putLong("nextAttackTick", now + Math.max(
                DinosaurSpeciesBehaviorSystem.attackCooldown(
                        mob, 24),
                attackActionLength + 2L));
        DinosaurBaseClass.DinosaurAction currentAction =
                DinosaurBaseClass.actionByName(brainData.getString("current"));
        // Hunger gained if this attack kills the target: 60 while eating, 40 in starvation rage,
        // otherwise 0.
        int hungerReward =
                currentAction == DinosaurBaseClass.DinosaurAction.EAT
                ? 60
                : currentAction ==
                        DinosaurBaseClass.DinosaurAction.STARVATION_RAGE
                ? 40
                : 0;
        scheduleAttackImpact(
                mob, brainData, target, attackAction, hungerReward);
        return false;
    }

    // Damage is applied later by tickPendingAttackImpact, midway through the attack animation.
    private static void scheduleAttackImpact(
            Mob mob, CompoundTag brainData, LivingEntity target,
            int attackAction, int hungerReward
    ) {
        int attackActionLength = Math.max(1,
                DinosaurAnimationSystem.getLengthTicks(
                        mob.getType(), attackAction));
        // The hit lands at the middle of the attack animation, rounded up and never less than one
        // tick. For a 9-tick animation, (9 + 1) / 2 = 5 ticks after the swing starts; for a 1-tick
        // animation, 1 tick.
        long impactTick = mob.level().getGameTime()
                + Math.max(1, (attackActionLength + 1) / 2);
        brainData.putLong("attackImpactTick", impactTick);
        brainData.putUUID("attackImpactTarget", target.getUUID());
        brainData.putInt("attackHungerReward", Math.max(0, hungerReward));
        DinosaurAnimationSystem.interruptWithAction(mob, attackAction);
    }

    private static void tickPendingAttackImpact(
            Mob mob, CompoundTag brainData
    ) {
        if (!hasPendingAttack(brainData) || mob.level().getGameTime()
                < brainData.getLong("attackImpactTick")) return;
        UUID targetId = brainData.getUUID("attackImpactTarget");
        int hungerReward = brainData.getInt("attackHungerReward");
        // The pending attack is cleared before the target is checked, so a target that is missing,
        // dead, out of sight or out of reach costs the swing instead of retrying it every tick.
        clearPendingAttack(brainData);
        if (!(mob.level() instanceof ServerLevel serverLevel)
                || !(serverLevel.getEntity(targetId)
                instanceof LivingEntity target)
                || !target.isAlive() || !mob.hasLineOfSight(target)) return;
        double reach = attackReach(mob, target);
        if (mob.distanceToSqr(target) > reach * reach) return;
        boolean hit = mob.doHurtTarget(target);
        if (!hit) return;
        DinosaurSpeciesBehaviorSystem.onSuccessfulAttack(mob, target);

        // Hunger is rewarded only for a kill and only when the scheduled reward is positive.
        if (!target.isAlive() && hungerReward > 0) {
            brainData.putInt("Hunger", Math.min(100,
                    brainData.getInt("Hunger") + hungerReward));
            if (mob instanceof PteranodonEntity pteranodon
                    && target instanceof AbstractFish) {
                // The next fish search waits 20 to 26 ticks. floorMod keeps the entity-id offset
                // in 0..6 even for negative ids, which staggers mobs that killed at the same tick.
                brainData.putLong("nextPteranodonFishSearchTick",
                        mob.level().getGameTime()
                                + 20L
                                + Math.floorMod(mob.getId(), 7));
                pteranodon.finishFishingSwoop();
            }
            mob.setTarget(null);
            clearTarget(brainData);
        }
    }

    private static boolean hasPendingAttack(CompoundTag brainData) {
        // An attack is pending only while both the impact tick and the target id are stored;
        // clearPendingAttack removes all three keys together.
        return brainData.getLong("attackImpactTick") > 0L
                && brainData.hasUUID("attackImpactTarget");
    }

    private static void clearPendingAttack(CompoundTag brainData) {
        brainData.remove("attackImpactTick");
        brainData.remove("attackImpactTarget");
        brainData.remove("attackHungerReward");
    }

    private static double attackReach(Mob mob, LivingEntity target) {
        // Reach is half the summed widths plus 0.75 plus the species bonus, but at least 2. Widths
        // 2.0 and 1.0 with no bonus give 1.5 + 0.75 = 2.25.
        return Math.max(2.0D, (mob.getBbWidth() + target.getBbWidth()) * 0.5D
                + 0.75D + DinosaurSpeciesBehaviorSystem.attackReachBonus(mob));
    }

    private static void performIdle(Mob mob, CompoundTag brainData) {
        if (mob.getNavigation().isDone()) clearTarget(brainData);
        DinosaurAnimationSystem.holdAction(
                mob, 0, 20);
    }

    private static void ensureWanderTarget(
            Mob mob, CompoundTag brainData, double speed
    ) {
        if (!(mob instanceof PathfinderMob pathfinder)) return;
        // An existing wander target is kept while navigation is still running.
        if (brainData.getBoolean("hasTarget")
                && !pathfinder.getNavigation().isDone()) return;
        BlockPos centralTarget = null;
        DinosaurTerritoryBuilder territory = territoryBuilder(mob);
        // Territory positions come first; species or random positions are used only without cells
        // or when no territory position is found.
        if (territory.getSelectedCellCount() > 0) {
            centralTarget =
                    territory.selectTerritoryPosition(pathfinder);
        }
        if (centralTarget == null) {
            Vec3 preferred =
                    DinosaurSpeciesBehaviorSystem.preferredWanderTarget(pathfinder);
            if (preferred == null) {
                preferred = mob instanceof WaterAnimal
                        ? DinosaurAquaticSystem.findSwimTarget(
                        pathfinder,
                        14,
                        8)
                        : DefaultRandomPos.getPos(pathfinder, 12,
                        5);
            }
            if (preferred != null) {
                centralTarget = BlockPos.containing(preferred);
            }
        }
        if (centralTarget == null) {
            clearTarget(brainData);
            return;
        }
        Vec3 destination = DinosaurCollisionResolver.adjustPathDestination(
                pathfinder,
                centralTarget.getX() + 0.5D,
                centralTarget.getY(),
                centralTarget.getZ() + 0.5D);
        // Target coordinates are stored only when a path was actually started, otherwise the
        // target is cleared.
        if (pathfinder.getNavigation().moveTo(
                destination.x, destination.y, destination.z, speed)) {
            brainData.putBoolean("hasTarget", true);
            brainData.putInt("targetX", Mth.floor(destination.x));
            brainData.putInt("targetY", Mth.floor(destination.y));
            brainData.putInt("targetZ", Mth.floor(destination.z));
        } else {
            clearTarget(brainData);
        }
    }

    private static boolean canBreedNow(Mob mob) {
        CompoundTag brainData =
                mob.getPersistentData().getCompound("fossilsBrain");
        // A reserved partner allows breeding even without active intent. Cooldown, an attack
        // target, growth stage and pathfinding ability still rule it out.
        boolean reservedForBreeding =
                reservedBreedingPartner(mob, brainData) != null;
        return (DinosaurBreedingInteractionSystem.hasActiveIntent(mob)
                || reservedForBreeding)
                && !DinosaurBreedingInteractionSystem.isOnCooldown(mob)
                && mob.getTarget() == null && DinosaurGrowthSystem.canBreed(mob)
                && mob instanceof PathfinderMob;
    }

    // Partners already showing breeding intent are preferred, then the closest one.
    private static LivingEntity nearestBreedingPartner(Mob mob) {
        return mob.level()
                .getEntitiesOfClass(LivingEntity.class,
                        mob.getBoundingBox().inflate(48.0D),
                        other -> isCompatibleBreedingPartner(mob, other))
                .stream()
                .min(Comparator
                        .comparingInt((LivingEntity other) ->
                                other instanceof Mob otherMob
                                && DinosaurBreedingInteractionSystem
                                .hasActiveIntent(otherMob)
                                ? 0
                                : 1)
                        .thenComparingDouble(
                                other -> other.distanceToSqr(mob)))
                .orElse(null);
    }

    private static boolean isCompatibleBreedingPartner(
            Mob mob, LivingEntity other
    ) {
        if (!(other instanceof Mob otherMob) || otherMob == mob
                || !otherMob.isAlive() || otherMob.getType() != mob.getType()
                || otherMob.isPassenger() || otherMob.isVehicle()
                || otherMob.isNoAi() || !DinosaurGrowthSystem.canBreed(otherMob)
                || DinosaurBreedingInteractionSystem.isOnCooldown(otherMob))
            return false;
        CompoundTag otherBrain =
                otherMob.getPersistentData().getCompound("fossilsBrain");
        // A mob reserved for a different partner is skipped until its reservation tick passes.
        if (otherBrain.getLong("mateReservationUntil")
                > mob.level().getGameTime()
                && otherBrain.hasUUID("matePartner")
                && !otherBrain.getUUID("matePartner")
                .equals(mob.getUUID())) return false;
        // Gender is assigned on demand, so the opposite-gender check below always compares
        // assigned values.
        DinosaurGender.ensureAssigned(mob);
        DinosaurGender.ensureAssigned(otherMob);
        return DinosaurGender.isMale(mob) != DinosaurGender.isMale(otherMob);
    }

    private static boolean isDependentYoung(Mob mob) {
        DinosaurGrowthSystem.AgeStage stage =
                DinosaurGrowthSystem.getAgeStage(mob);
        return stage == DinosaurGrowthSystem.AgeStage.BABY
                || stage == DinosaurGrowthSystem.AgeStage.CHILD
                || stage == DinosaurGrowthSystem.AgeStage.JUVENILE;
    }

    private static int feedingThreshold(Mob mob) {
        int base = switch (DinosaurGrowthSystem.getAgeStage(mob)) {
            case BABY -> 80;
            case CHILD -> 75;
            case JUVENILE -> 70;
            case SUB_ADULT, ELDER -> 65;
            case ADULT -> 60;
        };
        // The species offset is applied to the age base, and the result is kept within 35..90. For
        // example, an adult at 60 with +40 gives 90.
        return Mth.clamp(base
                        + DinosaurSpeciesBehaviorSystem.feedingThresholdOffset(mob),
                35, 90);
    }

    private static int restThreshold(Mob mob) {
        int base = switch (DinosaurGrowthSystem.getAgeStage(mob)) {
            case BABY -> 75;
            case CHILD -> 70;
            case JUVENILE -> 65;
            case SUB_ADULT, ADULT -> 60;
            case ELDER -> 70;
        };
        // The same scheme applies here, but the upper limit is 85.
        return Mth.clamp(base
                        + DinosaurSpeciesBehaviorSystem.restThresholdOffset(mob),
                35, 85);
    }

}
