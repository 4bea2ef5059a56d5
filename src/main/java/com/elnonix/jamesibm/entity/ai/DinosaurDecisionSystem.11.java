package com.elnonix.jamesibm.entity.ai;
import com.elnonix.jamesibm.entity.DryosaurusEntity;
import com.elnonix.jamesibm.entity.GallimimusEntity;
import com.elnonix.jamesibm.entity.MosasaurusEntity;
import com.elnonix.jamesibm.entity.PteranodonEntity;
import com.elnonix.jamesibm.entity.system.DinosaurAnimationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurFamilySystem;
import com.elnonix.jamesibm.entity.system.DinosaurGrowthSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesBehaviorSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesSystem;
import com.elnonix.jamesibm.entity.system.DinosaurTamingSystem;
import com.elnonix.jamesibm.entity.territory.TerritoryCellPacker;
import com.elnonix.jamesibm.entity.territory.TerritoryDebugCounters;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DinosaurDecisionSystem {

    private static final int FAMILY_COMFORT_MIN_HUNGER = 30;
    private static final int FAMILY_COMFORT_MIN_STAMINA = 20;
    private static final double FAMILY_THREAT_ENGAGE_RANGE = 6.0;
    private static final double FAMILY_THREAT_SCAN_RANGE = 24.0;
    private static final double FAMILY_THREAT_PROTECTION_RANGE = 12.0;
    private static final int NEST_POSITION_SEARCH_INTERVAL_TICKS = 40;
    private static final int NEST_POSITION_SEARCH_STAGGER_TICKS = 20;
    private static final int NEST_TERRITORY_CELL_SCAN_LIMIT = 6;
    private static final int NEST_PATH_CHECK_LIMIT_PER_ATTEMPT = 4;

    private record ThreatSnapshot(LivingEntity threat, long nextScanTick) {}

    private record GroupCohesionTarget(Vec3 center, Vec3 targetPosition, int nearbyCount,
            double distance, double maxDistance) {
        private boolean tooFar() {
            return distance > maxDistance;
        }
    }

    private record GroupCohesionSnapshot(GroupCohesionTarget target, long nextScanTick) {}

    private static void setFoodTarget(CompoundTag brain, BlockPos target) {
        brain.putBoolean("hasFoodTarget", true);
        brain.putInt("foodTargetX", target.getX());
        brain.putInt("foodTargetY", target.getY());
        brain.putInt("foodTargetZ", target.getZ());
    }

    private static void clearFoodTarget(CompoundTag brain) {
        brain.remove("hasFoodTarget");
        brain.remove("foodTargetX");
        brain.remove("foodTargetY");
        brain.remove("foodTargetZ");
    }

    private static void clearMateProgress(CompoundTag brain) {
        brain.remove("matePartner");
        brain.remove("mateCompleteTick");
        brain.remove("mateReservationUntil");
        brain.remove("nextBreedingCallTick");
        brain.remove("nestLayMidTick");
        brain.remove("nestLayCompleteTick");
        brain.remove("postMatingNestFlight");

        // Mating progress includes the courtship arena and the nest target, so ending a mating
        // also clears both.
        clearCarnotaurusCourtship(brain);

        removeNestTarget(brain);
    }

    private static void clearCarnotaurusCourtship(CompoundTag brain) {
        brain.remove("carnoCourtshipPhase");
        brain.remove("carnoHasArena");
        brain.remove("carnoArenaX");
        brain.remove("carnoArenaY");
        brain.remove("carnoArenaZ");
        brain.remove("carnoClearCursor");
        brain.remove("carnoRoarCount");
        brain.remove("carnoNextRoarTick");
        brain.remove("carnoWaitX");
        brain.remove("carnoWaitY");
        brain.remove("carnoWaitZ");
        brain.remove("carnoDanceStartTick");
        brain.remove("carnoDanceStartYaw");
        brain.remove("carnoDanceCompleteTick");
        brain.remove("carnoNextMaleSignalTick");
        brain.remove("carnoArenaVersion");
    }

    private static void setMovementTarget(CompoundTag brain, BlockPos target) {
        brain.putBoolean("hasTarget", true);
        brain.putInt("targetX", target.getX());
        brain.putInt("targetY", target.getY());
        brain.putInt("targetZ", target.getZ());
    }

    private static LivingEntity nearestPrey(Mob mob) {
        // The search radius follows the follow-range attribute but is clamped to 16..32 blocks, so
        // a very large attribute value cannot widen the entity scan beyond 32.
        double radius = Mth.clamp(mob.getAttributeValue(Attributes.FOLLOW_RANGE), 16, 32);

        // Pack members first take over the best valid target any packmate already has, so the pack
        // converges on one prey and does not split up.
        if (DinosaurSpeciesSystem.isPack(mob)) {
            LivingEntity sharedTarget = null;
            double sharedPriority = Double.MAX_VALUE;

            for (Mob other : mob.level().getEntitiesOfClass(Mob.class,
                    mob.getBoundingBox().inflate(radius),
                    candidate -> DinosaurDecisionSystem.sameSocialUnit(mob, candidate))) {
                LivingEntity candidate = other.getTarget();
                if (!isValidPrey(mob, candidate)) {
                    continue;
                }

                // A lower preyPriority value is preferred; ties keep the candidate met first.
                double priority = DinosaurSpeciesBehaviorSystem.preyPriority(mob, candidate);
                if (priority < sharedPriority) {
                    sharedPriority = priority;
                    sharedTarget = candidate;
                }
            }

            if (sharedTarget != null) {
                return sharedTarget;
            }
        }

        LivingEntity nearest = null;
        double nearestPriority = Double.MAX_VALUE;

        for (LivingEntity candidate : mob.level().getEntitiesOfClass(LivingEntity.class,
                mob.getBoundingBox().inflate(radius),
                candidate -> isValidPrey(mob, candidate))) {
            double priority = DinosaurSpeciesBehaviorSystem.preyPriority(mob, candidate);
            if (priority < nearestPriority) {
                nearestPriority = priority;
                nearest = candidate;
            }
        }

        return nearest;
    }

    private static boolean isValidPrey(Mob mob, LivingEntity target) {
        if (!isValidUnprotectedTarget(mob, target)) {
            return false;
        }
        if (target instanceof Player) {
            return false;
        }
        if (!DinosaurSpeciesBehaviorSystem.canHuntPrey(mob, target)) {
            return false;
        }
        if (mob instanceof MosasaurusEntity mosasaurus) {
            return mosasaurus.canHuntWaterborneTarget(target);
        }
        if (target instanceof Mob dinosaur && DinosaurSpeciesSystem.supports(dinosaur)) {
            return true;
        }
        // Outside supported dinosaurs, only animals that are not tame count as prey.
        return target instanceof Animal animal && (!(animal instanceof TamableAnimal tamable) || !tamable.isTame());
    }

    private static LivingEntity nearestStarvationTarget(Mob mob) {
        return mob.level().getEntitiesOfClass(LivingEntity.class, mob.getBoundingBox().inflate(32.0),
                candidate -> isValidStarvationTarget(mob, candidate)).stream()
                .min(Comparator.comparingDouble(candidate ->
                        DinosaurSpeciesBehaviorSystem.preyPriority(mob, candidate)))
                .orElse(null);
    }

    private static boolean isValidStarvationTarget(Mob mob, LivingEntity target) {
        // A pair of tamed dinosaurs bypasses the protected-target checks, but only a carnivore may
        // hunt the other when starving.
        if (target instanceof Mob dinosaur
                && DinosaurSpeciesSystem.supports(dinosaur)
                && DinosaurTamingSystem.isTamed(mob)
                && DinosaurTamingSystem.isTamed(dinosaur)) {
            return isBasicLivingTarget(mob, target)
                    && DinosaurSpeciesSystem.isCarnivore(mob)
                    && DinosaurSpeciesBehaviorSystem.canHuntPrey(mob, target)
                    && (!(mob instanceof MosasaurusEntity mosasaurus)
                    || mosasaurus.canHuntWaterborneTarget(target));
        }
        if (!isValidUnprotectedTarget(mob, target)) {
            return false;
        }
        if (!DinosaurSpeciesBehaviorSystem.canHuntPrey(mob, target)) {
            return false;
        }
        if (mob instanceof MosasaurusEntity mosasaurus && !mosasaurus.canHuntWaterborneTarget(target)) {
            return false;
        }
        // When starving, players become valid targets too, except in creative or spectator mode;
        // ordinary prey selection always refuses players.
        return !(target instanceof Player player) || !player.isCreative() && !player.isSpectator();
    }

    private static boolean isValidUnprotectedTarget(Mob mob, LivingEntity target) {
        if (!isBasicLivingTarget(mob, target)) {
            return false;
        }
        // Two tamed dinosaurs are never valid targets for each other unless isTamedCombatAllowed
        // allows it; when it does, the alliance check below is also skipped for that pair.
        boolean tamedDinosaurPair = target instanceof Mob other
                && DinosaurSpeciesSystem.supports(other)
                && DinosaurTamingSystem.isTamed(mob)
                && DinosaurTamingSystem.isTamed(other);
        boolean starvationPairException = tamedDinosaurPair && isTamedCombatAllowed(mob, (Mob) target);
        if (tamedDinosaurPair && !starvationPairException) {
            return false;
        }
        // The same species is always excluded, even for an allowed tamed pair.
        if (DinosaurSpeciesSystem.isSameSpecies(mob, target)
                || !starvationPairException && (mob.isAlliedTo(target) || target.isAlliedTo(mob))) {
            return false;
        }
        // Mobs that share a non-null social group id are never targets; a null own group excludes
        // nobody.
        if (target instanceof Mob other) {
            UUID ownGroup = DinosaurDecisionSystem.socialGroupId(mob);
            UUID otherGroup = DinosaurDecisionSystem.socialGroupId(other);
            if (ownGroup != null && ownGroup.equals(otherGroup)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isBasicLivingTarget(Mob mob, LivingEntity target) {
        return target != null && target != mob && target.isAlive()
                && !(target instanceof ArmorStand) && target.getVehicle() != mob
                && target.level() == mob.level() && mob.hasLineOfSight(target);
    }

    private static LivingEntity immediateThreat(Mob mob) {
        // The mob's own attacker takes precedence, then any attacker of a social-unit member
        // within 16 blocks, then any mob nearby that is targeting this one.
        LivingEntity attacker = mob.getLastHurtByMob();
        if (isNearbyLivingThreat(mob, attacker)) {
            return attacker;
        }

        for (Mob ally : mob.level().getEntitiesOfClass(Mob.class,
                mob.getBoundingBox().inflate(16.0),
                other -> DinosaurDecisionSystem.sameSocialUnit(mob, other))) {
            LivingEntity groupAttacker = ally.getLastHurtByMob();
            if (isValidUnprotectedTarget(mob, groupAttacker)) {
                return groupAttacker;
            }
        }

        return nearbyThreat(mob, 16.0);
    }

    private static boolean shouldParent(Mob mob, CompoundTag brain) {
        BlockPos nest = DinosaurFamilySystem.activeNest(mob);
        // Parenting requires an active nest, physical maturity, and hunger above 30 and stamina
        // above 20; values exactly at the minimum do not qualify.
        if (nest == null || !DinosaurGrowthSystem.isPhysicallyMature(mob)
                || brain.getInt("Hunger") <= FAMILY_COMFORT_MIN_HUNGER
                || brain.getInt("Stamina") <= FAMILY_COMFORT_MIN_STAMINA) {
            return false;
        }
        // Outside 8 blocks (squared 64) the parent always returns; near the nest it parents in two
        // of every three 100-tick windows, and the mob id offsets which window is skipped.
        return mob.distanceToSqr(Vec3.atCenterOf(nest)) > 64.0
                || Math.floorMod(mob.level().getGameTime() / 100L + mob.getId(), 3L) != 0L;
    }

    private static LivingEntity familyThreat(Mob parent) {
        BlockPos nest = DinosaurFamilySystem.activeNest(parent);
        if (nest == null) {
            return null;
        }
        // Intruders are looked for within 6 blocks horizontally and 4 vertically of the nest, and
        // the one closest to the nest centre is chosen.
        AABB nestBounds = new AABB(nest).inflate(
                FAMILY_THREAT_ENGAGE_RANGE, 4.0, FAMILY_THREAT_ENGAGE_RANGE);
        LivingEntity intruder = parent.level().getEntitiesOfClass(LivingEntity.class, nestBounds,
                candidate -> DinosaurDecisionSystem.isValidUnprotectedTarget(parent, candidate)
                        && (!(candidate instanceof Player player)
                        || !player.isCreative() && !player.isSpectator())).stream()
                .min(Comparator.comparingDouble(candidate -> candidate.distanceToSqr(Vec3.atCenterOf(nest))))
                .orElse(null);
        if (intruder != null) {
            return intruder;
        }

        // After the nest area, children within 24 blocks are checked: first whoever last hurt a
        // child, then any mob within 12 blocks that is targeting that child.
        for (Mob child : parent.level().getEntitiesOfClass(Mob.class,
                parent.getBoundingBox().inflate(FAMILY_THREAT_SCAN_RANGE),
                candidate -> candidate.isAlive()
                        && DinosaurFamilySystem.isParentOf(parent, candidate))) {
            LivingEntity attacker = child.getLastHurtByMob();
            if (DinosaurDecisionSystem.isValidUnprotectedTarget(parent, attacker)) {
                return attacker;
            }

            LivingEntity targetingChild = nearbyThreat(child, FAMILY_THREAT_PROTECTION_RANGE);
            if (DinosaurDecisionSystem.isValidUnprotectedTarget(parent, targetingChild)) {
                return targetingChild;
            }
        }
        return null;
    }

    private static BlockPos findReachableNestingPosition(Mob female) {
        if (!(female instanceof PathfinderMob pathfinder)
                || !(female.level() instanceof ServerLevel level)) {
            return null;
        }

        CompoundTag femaleData = female.getPersistentData();
        CompoundTag femaleBrain = femaleData.getCompound("fossilsBrain");
        long now = level.getGameTime();
        if (femaleBrain.getLong("nextNestPositionSearch") > now) {
            return null;
        }
        // The cooldown is written before any work is done, so a search that returns early or finds
        // nothing still waits; the id-based stagger of 0..19 ticks spreads females so their
        // 40-tick searches do not all fall on the same tick.
        femaleBrain.putLong("nextNestPositionSearch", now
                + NEST_POSITION_SEARCH_INTERVAL_TICKS
                + Math.floorMod(female.getId(), NEST_POSITION_SEARCH_STAGGER_TICKS));
        // The tag is put back into the persistent data so the updated cooldown is stored under
        // "fossilsBrain" even when the compound was newly created by getCompound.
        femaleData.put("fossilsBrain", femaleBrain);
        TerritoryDebugCounters.nestSearch();

        DinosaurTerritoryBuilder territory = territoryBuilder(female);
        if (female instanceof PteranodonEntity pteranodon) {
            BlockPos elevatedNest = pteranodon.preferredElevatedNestPosition();
            if (elevatedNest != null) {
                return elevatedNest;
            }
        }
        DinosaurTerritoryBuilder.TerritorySnapshot snapshot = territory.snapshot();
        if (snapshot.selectedCellCount() == 0) {
            return null;
        }

        // Try the central cell first, then a rotating window of the remaining territory cells.
        List<Long> cells = new ArrayList<>(snapshot.packedCells());
        // Resumes the window where the last failed search stopped; floorMod keeps the index within
        // 0..size-1 even when the stored cursor is negative or the territory shrank since it was
        // saved.
        int start = Math.floorMod(femaleBrain.getInt("nestTerritoryCellCursor"), cells.size());
        int cellsToInspect = Math.min(NEST_TERRITORY_CELL_SCAN_LIMIT, cells.size());
        // A one-element array lets every cell and candidate in this attempt share one path-check
        // budget, so the whole search runs at most NEST_PATH_CHECK_LIMIT_PER_ATTEMPT pathfinding
        // calls.
        int[] pathChecks = {0};
        // Long.MIN_VALUE marks a snapshot without a central cell, so the central probe is skipped.
        if (snapshot.centralCell() != Long.MIN_VALUE) {
            BlockPos centralNest = findNestInTerritoryCell(
                    level, pathfinder, territory, snapshot.centralCell(), pathChecks);
            if (centralNest != null) {
                return centralNest;
            }
        }
        for (int inspected = 0; inspected < cellsToInspect; inspected++) {
            long cell = cells.get((start + inspected) % cells.size());
            // The central cell was already tried above, so it is skipped inside the rotating
            // window and not probed twice.
            if (cell == snapshot.centralCell()) {
                continue;
            }
            BlockPos nest = findNestInTerritoryCell(level, pathfinder, territory, cell, pathChecks);
            if (nest != null) {
                return nest;
            }
        }
        // The cursor only advances when nothing was found, so later searches move on to unexamined
        // cells; with 10 cells, start 8 and a limit of 6, the next search starts at (8 + 6) % 10 =
        // 4.
        femaleBrain.putInt("nestTerritoryCellCursor",
                (start + cellsToInspect) % cells.size());
        femaleData.put("fossilsBrain", femaleBrain);
        return null;
    }

    private static BlockPos findNestInTerritoryCell(
            ServerLevel level,
            PathfinderMob female,
            DinosaurTerritoryBuilder territory,
            long packedCell,
            int[] pathChecks) {
        // Territory cells are 4 blocks wide, so the packed cell coordinates are scaled to the
        // cell's minimum block corner.
        int minX = TerritoryCellPacker.cellX(packedCell)
                * 4;
        int minZ = TerritoryCellPacker.cellZ(packedCell)
                * 4;
        // Cells without a vertical level fall back to the female's own height as the base for the
        // vertical search.
        int claimY = TerritoryCellPacker.hasVerticalLevel(packedCell)
                ? TerritoryCellPacker.cellY(packedCell)
                : female.getBlockY();
        // The inner offsets 1 and 2 are tried before the cell edges 0 and 3, so positions near the
        // middle of the cell are preferred.
        int[] horizontalOrder = {1, 2, 0, 3};
        // Offsets alternate and widen outward from the claim height, ending at plus or minus 8;
        // together this gives at most 4 * 4 * 13 = 208 candidates per cell.
        int[] verticalOffsets = {0, -1, 1, -2, 2, -3, 3, -4, 4, -6, 6, -8, 8};
        for (int offsetX : horizontalOrder) {
            for (int offsetZ : horizontalOrder) {
                for (int offsetY : verticalOffsets) {
                    BlockPos candidate = new BlockPos(minX + offsetX, claimY + offsetY, minZ + offsetZ);
                    if (isReachableNestStandPosition(level, female, territory, candidate, pathChecks)) {
                        return candidate;
                    }
                }
            }
        }
        return null;
    }

    private static boolean isReachableNestStandPosition(
            ServerLevel level,
            PathfinderMob female,
            DinosaurTerritoryBuilder territory,
            BlockPos candidate,
            int[] pathChecks) {
        // Pteranodons are checked against the territory column, which ignores height, so elevated
        // nest spots above the claimed level can still count as inside.
        boolean insideTerritory = female instanceof PteranodonEntity
                ? territory.isInsideTerritoryColumn(candidate)
                : territory.isInsideTerritory(candidate);
        // A stand position needs loaded, replaceable, fluid-free space with a sturdy top face
        // below it; hasChunkAt is tested before any block or fluid state is read.
        if (!level.getWorldBorder().isWithinBounds(candidate)
                || !level.hasChunkAt(candidate)
                || !level.getBlockState(candidate).canBeReplaced()
                || !level.getFluidState(candidate).isEmpty()
                || !level.getBlockState(candidate.below()).isFaceSturdy(
                level, candidate.below(), Direction.UP)
                || !insideTerritory) {
            return false;
        }

        Vec3 target = Vec3.atBottomCenterOf(candidate);
        // The mob's current bounding box is shifted so its feet sit at the candidate, checking the
        // whole body fits there and not only the single block.
        AABB targetBounds = female.getBoundingBox().move(target.subtract(female.position()));
        if (!level.noCollision(female, targetBounds)) {
            return false;
        }
        if (female.distanceToSqr(target) <= 4.0) {
            return true;
        }
        // Candidates within 2 blocks (squared distance 4) are accepted without pathfinding; only
        // farther candidates use up the shared budget, and once it is spent every remaining
        // distant candidate is rejected.
        if (pathChecks[0] >= NEST_PATH_CHECK_LIMIT_PER_ATTEMPT) {
            return false;
        }
        pathChecks[0]++;

        Path path = female.getNavigation().createPath(candidate, 1);
        return path != null && path.canReach();
    }

    private static int nearbySameSpecies(Mob mob, double radius) {
        return mob.level().getEntitiesOfClass(Mob.class, mob.getBoundingBox().inflate(radius),
                other -> other != mob && other.isAlive() && other.getType() == mob.getType()).size();
    }

    private static LivingEntity nearestSameSpecies(Mob mob, double radius) {
        return mob.level().getEntitiesOfClass(LivingEntity.class, mob.getBoundingBox().inflate(radius),
                other -> other != mob && other.isAlive() && other.getType() == mob.getType()).stream()
                .min((a, b) -> Double.compare(a.distanceToSqr(mob), b.distanceToSqr(mob)))
                .orElse(null);
    }

    private static LivingEntity nearbyThreat(Mob mob, double radius) {
        AABB bounds = mob.getBoundingBox().inflate(radius);
        return mob.level().getEntitiesOfClass(LivingEntity.class, bounds,
                entity -> isValidUnprotectedTarget(mob, entity)
                        && entity instanceof Mob other
                        && other.getTarget() == mob).stream()
                .findFirst()
                .orElse(null);
    }

    private static boolean isStaggeredTick(Mob mob, int interval) {
        // True once every interval ticks, with the tick set by the mob id, so mobs spread periodic
        // work across different ticks.
        return Math.floorMod(mob.tickCount, interval) == Math.floorMod(mob.getId(), interval);
    }

    private static boolean isTerritoryAbandoningFleer(Mob mob) {
        return mob instanceof DryosaurusEntity || mob instanceof GallimimusEntity;
    }

    private static boolean isSurvivalFleeActive(Mob mob, CompoundTag brain, long now) {
        return isTerritoryAbandoningFleer(mob) && brain.getLong("survivalFleeUntil") > now;
    }

    private static Vec3 survivalFleeTarget(CompoundTag brain) {
        if (!brain.getBoolean("hasSurvivalFleeTarget")) {
            return null;
        }
        return new Vec3(brain.getDouble("survivalFleeX"),
                brain.getDouble("survivalFleeY"),
                brain.getDouble("survivalFleeZ"));
    }

    private static void setSurvivalFleeTarget(CompoundTag brain, Vec3 target) {
        brain.putBoolean("hasSurvivalFleeTarget", true);
        brain.putDouble("survivalFleeX", target.x);
        brain.putDouble("survivalFleeY", target.y);
        brain.putDouble("survivalFleeZ", target.z);
    }

    private static void clearSurvivalFleeTarget(CompoundTag brain) {
        brain.remove("hasSurvivalFleeTarget");
        brain.remove("survivalFleeX");
        brain.remove("survivalFleeY");
        brain.remove("survivalFleeZ");
    }

    private static void clearSurvivalFleeState(CompoundTag brain) {
        brain.remove("survivalFleeUntil");
        brain.remove("nextSurvivalFleeTarget");
        clearSurvivalFleeTarget(brain);
    }

    private static boolean isTerritoryExpansionUpdateDue(Mob mob, CompoundTag brain) {
        long now = mob.level().getGameTime();
        // The first update is delayed by 0..9 ticks based on the id; with an offset of 0 it runs
        // right away on this same call.
        if (!brain.contains("nextTerritoryExpansionTick")) {
            long firstUpdate = now
                    + Math.floorMod(mob.getId(), 10);
            brain.putLong("nextTerritoryExpansionTick", firstUpdate);
            if (firstUpdate > now) {
                return false;
            }
        }
        if (brain.getLong("nextTerritoryExpansionTick") > now) {
            return false;
        }
        // The repeat interval of 10..14 ticks depends on the id, so mobs spawned together drift
        // apart over time.
        int interval = 10
                + Math.floorMod(mob.getId(), 5);
        brain.putLong("nextTerritoryExpansionTick", now + interval);
        return true;
    }

    private static void clearTarget(CompoundTag brain) {
        brain.remove("hasTarget");
        brain.remove("targetX");
        brain.remove("targetY");
        brain.remove("targetZ");
    }

    private static void abandonBlockedMovement(Mob mob, CompoundTag brain) {
        // Any paired or session state belonging to the current action is ended first, so partners
        // are released before this mob's own targets are cleared.
        DinosaurBaseClass.DinosaurAction action = DinosaurBaseClass.actionByName(brain.getString("current"));
        if (action == DinosaurBaseClass.DinosaurAction.BREED && brain.hasUUID("matePartner")) {
            cancelBreedingPair(mob, brain);
        } else if (action == DinosaurBaseClass.DinosaurAction.SOCIALIZE) {
            if (brain.hasUUID("juvenilePlayPartner")) {
                finishJuvenilePlay(mob, brain);
            } else if (brain.contains("socialSessionUntil")) {
                interruptSocialSession(mob, brain, mob.level().getGameTime(), false);
            }
        } else if (action == DinosaurBaseClass.DinosaurAction.INTIMIDATE) {
            Mob opponent = intimidationPartner(mob, brain);
            if (opponent != null) {
                finishIntimidation(mob, brain, opponent, false);
            } else {
                clearIntimidation(brain);
            }
        } else if (action == DinosaurBaseClass.DinosaurAction.MIGRATE) {
            clearMigrationDestination(brain);
        }
        mob.setTarget(null);
        clearTarget(brain);
        clearFoodTarget(brain);
        brain.remove("nextPursuitPathTick");
        brain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
        // A 20-tick wait before the next decision keeps the mob from picking the same blocked
        // movement again at once.
        brain.putLong("nextDecisionTick", mob.level().getGameTime() + 20L);
        DinosaurAnimationSystem.clearMovementHints(mob);
        DinosaurAnimationSystem.clearBehaviorActions(mob);
    }

}
