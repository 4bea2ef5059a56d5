package com.elnonix.jamesibm.entity.ai;
import com.elnonix.jamesibm.entity.CarnotaurusEntity;
import com.elnonix.jamesibm.entity.PteranodonEntity;
import com.elnonix.jamesibm.entity.system.DinosaurAnimationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurBreedingInteractionSystem;
import com.elnonix.jamesibm.entity.system.DinosaurDiseaseSystem;
import com.elnonix.jamesibm.entity.system.DinosaurFamilySystem;
import com.elnonix.jamesibm.entity.system.DinosaurGender;
import com.elnonix.jamesibm.entity.system.DinosaurGrowthSystem;
import com.elnonix.jamesibm.entity.system.DinosaurInteractionSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesBehaviorSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesSystem;
import com.elnonix.jamesibm.entity.system.DinosaurTamingSystem;
import com.elnonix.jamesibm.entity.territory.DinosaurTerritoryManager;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;

public class DinosaurDecisionSystem {
    private static final Map<Mob, DinosaurTerritoryBuilder> TERRITORY_BUILDERS = new WeakHashMap<>();

    /**
     * Puts the mob into breeding intent, clearing rest, targets and movement. Returns whether the
     * intent was set.
     */
    public static boolean onBreedingStimulated(Mob mob, boolean playInitialCall) {
        if (mob.level().isClientSide()
                || !DinosaurSpeciesSystem.supports(mob)
                || !mob.isAlive()
                || mob.isNoAi()
                || !DinosaurGrowthSystem.canBreed(mob)
                || DinosaurBreedingInteractionSystem.isOnCooldown(mob)
                || DinosaurInteractionSystem.isTorporLocked(mob)
                || mob.isVehicle()
                || mob.isPassenger()) {
            return false;
        }
        // A tamed mob told to sit never enters breeding intent, even when all the other checks
        // pass.
        if (DinosaurTamingSystem.isTamed(mob)
                && DinosaurTamingSystem.getCommandMode(mob)
                == DinosaurTamingSystem.CommandMode.SIT) {
            return false;
        }

        CompoundTag data = mob.getPersistentData();
        CompoundTag brain = data.getCompound("fossilsBrain");
        initializeBrain(mob, brain);
        // The brain is still written back here, so the initialization done above is not lost when
        // breeding is refused.
        if (isStarvationRaging(mob, brain) || currentThreat(mob) != null) {
            data.put("fossilsBrain", brain);
            return false;
        }

        long now = mob.level().getGameTime();
        brain.putBoolean("Breeding_Intent", true);
        brain.remove("restUntil");
        brain.remove("nextRestRecoveryTick");
        // The current action is reset and the next decision is set to now, so the mob re-decides
        // at once under the new intent.
        brain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
        brain.putLong("nextDecisionTick", now);
        clearTarget(brain);
        clearFoodTarget(brain);
        data.put("fossilsBrain", brain);

        mob.setTarget(null);
        mob.getNavigation().stop();
        DinosaurAnimationSystem.clearMovementHints(mob);
        DinosaurAnimationSystem.clearRestPoseActions(mob);
        DinosaurAnimationSystem.clearBehaviorActions(mob);
        // Initial call animation; a pteranodon only plays it on the ground.
        if (playInitialCall && (!(mob instanceof PteranodonEntity) || mob.onGround())) {
            DinosaurAnimationSystem.playAction(mob, 4);
        }
        return true;
    }

    /**
     * Finds the closest compatible Carnotaurus within 60 blocks and lets it respond to courtship.
     */
    public static void activateNearbyCarnotaurusCourtship(CarnotaurusEntity source) {
        DinosaurGender.ensureAssigned(source);
        // This is the squared 60-block radius. The inflated box is cubic, so the filter trims its
        // corners down to a sphere.
        double remembered = 3600.0;
        CarnotaurusEntity partner = source.level().getEntitiesOfClass(CarnotaurusEntity.class,
                        source.getBoundingBox().inflate(60.0),
                        candidate -> candidate.distanceToSqr(source) <= remembered
                                && isCompatibleBreedingPartner(source, candidate))
                .stream()
                .min(Comparator.comparingDouble(candidate -> candidate.distanceToSqr(source)))
                .orElse(null);
        if (partner != null) {
            DinosaurBreedingInteractionSystem.respondToCourtship(partner);
        }
    }

    public static void saveTerritoryBuilder(Mob mob, DinosaurTerritoryBuilder builder) {
        CompoundTag data = mob.getPersistentData();
        CompoundTag brain = data.getCompound("fossilsBrain");
        // The in-memory cache is weakly keyed, so a removed mob's builder can be collected. The
        // saved NBT copy is what survives a reload.
        TERRITORY_BUILDERS.put(mob, builder);
        brain.put("territoryBuilder", builder.save());
        // The relocating flag clears only once the territory is complete and has at least one
        // selected cell.
        if (builder.isTerritoryComplete() && builder.getSelectedCellCount() > 0) {
            brain.remove("relocatingTerritory");
        }
        data.put("fossilsBrain", brain);
        DinosaurTerritoryManager.markTerritoryDirty(mob, builder.getTerritoryRevision());
    }

    private static void replaceTerritoryBuilder(Mob mob, CompoundTag brain, DinosaurTerritoryBuilder builder) {
        TERRITORY_BUILDERS.put(mob, builder);
        brain.put("territoryBuilder", builder.save());
        DinosaurTerritoryManager.markTerritoryDirty(mob, builder.getTerritoryRevision());
    }

    /**
     * Discards the current territory plan and restarts territory building from an empty builder.
     */
    public static void abandonUnreachableTerritory(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        CompoundTag brain = data.getCompound("fossilsBrain");
        long now = mob.level().getGameTime();
        // Blocked movement is abandoned before the builder is replaced, so nothing keeps steering
        // toward the old plan.
        abandonBlockedMovement(mob, brain);
        replaceTerritoryBuilder(mob, brain, new DinosaurTerritoryBuilder());
        brain.putBoolean("relocatingTerritory", true);
        // A settle window of 6000 ticks. During it, repairTerritoryRebuildState keeps marking the
        // mob as relocating while it has no cells.
        brain.putLong("settlingUntil", now + 6000L);
        brain.remove("poorTerritorySince");
        brain.remove("requiredTerritoryChunks");
        brain.remove("nextRequiredTerritoryCheck");
        brain.remove("nextTerritoryExpansionTick");
        clearMigrationDestination(brain);
        // The quality and size values are set to 10, the high end of the 0..10 pressure scale,
        // which pushes the mob toward building territory.
        brain.putInt("Territory_Quality", 10);
        brain.putInt("Territory_Size", 10);
        brain.putString("current", DinosaurBaseClass.DinosaurAction.EXPAND_TERRITORY.name());
        brain.putLong("nextDecisionTick", now);
        data.put("fossilsBrain", brain);
    }

    private static boolean canTrackNeeds(Mob mob) {
        return !mob.level().isClientSide() && mob.isAlive() && !mob.isNoAi() && DinosaurSpeciesSystem.supports(mob);
    }

    private static boolean canRunBrain(Mob mob, CompoundTag brain) {
        if (DinosaurInteractionSystem.isTorporLocked(mob)
                || mob.isVehicle()
                || mob.isPassenger()) {
            return false;
        }
        if (currentThreat(mob) != null) {
            // A threat always runs the brain and breaks any running rest pose.
            DinosaurAnimationSystem.interruptRestPoseForThreat(mob);
            return true;
        }
        // Starvation rage overrides both the sit order and the SIT command. A threat has already
        // returned true above.
        boolean starvationOverride = isStarvationRaging(mob, brain);
        if (!starvationOverride && mob instanceof TamableAnimal tamable && tamable.isOrderedToSit()) {
            return false;
        }
        boolean breedingOverride = DinosaurBreedingInteractionSystem.hasActiveIntent(mob)
                || brain.hasUUID("matePartner");
        if (!starvationOverride && DinosaurTamingSystem.isTamed(mob)
                && DinosaurTamingSystem.getCommandMode(mob) == DinosaurTamingSystem.CommandMode.SIT) {
            return false;
        }
        // A tamed mob runs its brain only in WANDER mode, unless it is starving or has breeding
        // intent or a mate partner.
        return starvationOverride || breedingOverride || !DinosaurTamingSystem.isTamed(mob)
                || DinosaurTamingSystem.getCommandMode(mob) == DinosaurTamingSystem.CommandMode.WANDER;
    }

    private static void initializeBrain(Mob mob, CompoundTag brain) {
        if (!brain.contains("Personality_Curious")) {
            // The personality values come from the UUID hash, so the same mob always gets the same
            // traits. Math.abs of Integer.MIN_VALUE stays negative, and Java's % then gives a
            // negative remainder.
            int seed = Math.abs(mob.getUUID().hashCode());
            // Each 2 + x % 7 trait falls in the range 2..8 when the seed is non-negative.
            // Different divisors pull different digits out of the one seed.
            brain.putInt("Personality_Curious", 2 + seed % 7);
            brain.putInt("Personality_Bold", 2 + (seed / 7) % 7);
            // The territorial and protective traits start from the species bias plus 0..3 and are
            // then clamped to 0..10.
            brain.putInt("Personality_Territorial", Mth.clamp(DinosaurSpeciesSystem.profile(mob).defaultOwnerType().territorialBias()
                    + ((seed / 13) % 4), 0, 10));
            brain.putInt("Personality_Patient", 2 + (seed / 17) % 7);
            brain.putInt("Personality_Playful", 2 + (seed / 23) % 7);
            brain.putInt("Personality_Protective", Mth.clamp(DinosaurSpeciesSystem.profile(mob)
                    .defaultOwnerType().protectiveBias() + ((seed / 31) % 4), 0, 10));
            brain.putInt("Personality_Adaptable", 2 + (seed / 43) % 7);
        }
        // Tag type 10 is a compound, so a "scores" entry of any other type is replaced.
        if (!brain.contains("scores", 10)) {
            brain.put("scores", new CompoundTag());
        }
        // This is a one-time migration of stamina to a scale ten times larger, capped at the
        // species maximum. An old value of 7 becomes 70. A brain with no stamina value starts at
        // 80.
        if (brain.getInt("staminaScaleVersion") < 1) {
            int migratedStamina = brain.contains("Stamina")
                    ? Mth.clamp(brain.getInt("Stamina") * 10, 0, maximumStamina(mob)) : 80;
            brain.putInt("Stamina", migratedStamina);
            brain.putInt("staminaScaleVersion", 1);
        }
        // This is a one-time migration of hunger from a 0..10 pressure value, where higher meant
        // hungrier, to a 0..100 fullness value, where lower means hungrier. An old value of 3
        // becomes 70, and a missing value becomes 100.
        if (brain.getInt("hungerScaleVersion") < 1) {
            int oldPressure = Mth.clamp(brain.contains("Hunger") ? brain.getInt("Hunger") : 0, 0, 10);
            brain.putInt("Hunger", (10 - oldPressure) * 10);
            brain.putInt("hungerScaleVersion", 1);
        }
    }

    /**
     * While expanding territory or settling, a mob without any selected territory cells is
     * flagged as relocating.
     */
    private static void repairTerritoryRebuildState(Mob mob, CompoundTag brain) {
        long now = mob.level().getGameTime();
        DinosaurBaseClass.DinosaurAction current =
                DinosaurBaseClass.actionByName(brain.getString("current"));
        // The repair runs only while the mob is expanding territory or the settle window is still
        // open.
        if (current != DinosaurBaseClass.DinosaurAction.EXPAND_TERRITORY
                && brain.getLong("settlingUntil") <= now) {
            return;
        }
        if (territoryBuilder(mob).getSelectedCellCount() == 0) {
            brain.putBoolean("relocatingTerritory", true);
        }
    }

    private static void updateNeeds(Mob mob, CompoundTag brain) {
        long now = mob.level().getGameTime();
        // Breeding intent is refreshed from the interaction system on every call, even between
        // needs passes.
        brain.putBoolean("Breeding_Intent", DinosaurBreedingInteractionSystem.hasActiveIntent(mob));
        // The first call sets needs to run now. Hunger is first due after 1200 ticks and social
        // after 200 ticks.
        if (!brain.contains("nextNeedsTick")) {
            brain.putLong("nextNeedsTick", now);
            brain.putLong("nextHungerTick", now + 1200L);
            brain.putLong("nextSocialTick", now + 200L);
        }
        if (now < brain.getLong("nextNeedsTick")) {
            return;
        }
        // Staggers the next needs pass by 100 to 119 ticks using the entity id, so nearby mobs do
        // not all update on the same tick. For example, id 45 gives 100 + 5, so the next pass is
        // 105 ticks later.
        brain.putLong("nextNeedsTick", now + 100L + Math.floorMod(mob.getId(), 20));
        int hunger = Mth.clamp(brain.contains("Hunger") ? brain.getInt("Hunger") : 100, 0, 100);
        int maximumStamina = maximumStamina(mob);
        int stamina = Mth.clamp(brain.contains("Stamina") ? brain.getInt("Stamina") : 80, 0, maximumStamina);
        int social = Mth.clamp(brain.getInt("Social"), 0, 10);
        int territoryQuality = territoryQualityPressure(mob);
        int territorySize = territorySizePressure(mob);
        // A complete territory with quality pressure of 8 or more starts a timer for poor
        // territory. The start tick is kept until the condition ends.
        if (territoryBuilder(mob).isTerritoryComplete() && territoryQuality >= 8) {
            if (!brain.contains("poorTerritorySince")) {
                brain.putLong("poorTerritorySince", now);
            }
        } else {
            brain.remove("poorTerritorySince");
        }

        long nextHungerTick = brain.getLong("nextHungerTick");
        if (now >= nextHungerTick) {
            // Catches up on missed hunger intervals, with at most 11 steps. If the mob was
            // unloaded 5000 ticks past nextHungerTick, steps is 1 + 4 = 5, so hunger drops by 40.
            int steps = 1 + (int) Math.min(10L, (now - nextHungerTick) / 1200L);
            hunger = Mth.clamp(hunger - steps * 8, 0, 100);
            // Moves the schedule forward from the old due tick rather than from now, so leftover
            // time carries into the next interval. A backlog longer than 11 intervals still leaves
            // nextHungerTick in the past, and later passes keep catching up.
            brain.putLong("nextHungerTick", nextHungerTick + steps * 1200L);
        }
        if (now >= brain.getLong("nextSocialTick")) {
            // Social pressure falls when a member of the same species is within 12 blocks and
            // rises otherwise, clamped to 0..10.
            social = Mth.clamp(social + (nearbySameSpecies(mob, 12.0) > 0 ? -1 : 1), 0, 10);
            brain.putLong("nextSocialTick", now + 200L);
        }

        // Only one drain or recovery applies on each pass. Flight comes first, then having a
        // target, then moving, then resting to recover 1 point.
        if (mob instanceof PteranodonEntity pteranodon && pteranodon.isFlying()) {
            if (!pteranodon.isVehicle()) {
                // Unridden flight burns more stamina than walking.
                stamina = Math.max(0, stamina - 4);
            }
        } else if (mob.getTarget() != null) {
            stamina = Math.max(0, stamina - 1);
        } else if (!mob.getNavigation().isDone()) {
            stamina = Math.max(0, stamina - (mob.isSprinting() ? 2 : 1));
        } else if (stamina < maximumStamina) {
            stamina++;
        }
        // Disease drains stamina even while the mob rests, so the 1-point recovery is outweighed.
        if (DinosaurDiseaseSystem.hasAnyDisease(mob)) {
            stamina = Math.max(0, stamina - 2);
        }

        brain.putInt("Hunger", hunger);
        brain.putInt("Stamina", stamina);
        brain.putInt("Social", social);
        brain.putInt("Territory_Quality", territoryQuality);
        brain.putInt("Territory_Size", territorySize);
    }

    private static DinosaurBaseClass modelFromBrain(CompoundTag brain) {
        return new DinosaurBaseClass()
                .withNeeds(
                        brain.getInt("Hunger"),
                        brain.getInt("Stamina"),
                        brain.getInt("Social"),
                        brain.getInt("Territory_Quality"),
                        brain.getInt("Territory_Size")
                )
                .withPersonality(
                        brain.getInt("Personality_Curious"),
                        brain.getInt("Personality_Bold"),
                        brain.getInt("Personality_Territorial"),
                        brain.getInt("Personality_Patient"),
                        brain.getInt("Personality_Playful"),
                        brain.getInt("Personality_Protective"),
                        brain.getInt("Personality_Adaptable")
                )
                .withBreedingIntent(brain.getBoolean("Breeding_Intent"));
    }

    private static DinosaurBaseClass.DinosaurAction chooseAction(
            Mob mob,
            CompoundTag brain,
            Map<DinosaurBaseClass.DinosaurAction, Double> scores
    ) {
        long now = mob.level().getGameTime();
        // EMERGENCY LAYER: starvation rage overrides everything else.
        if (isStarvationRaging(mob, brain)) {
            return DinosaurBaseClass.DinosaurAction.STARVATION_RAGE;
        }
        // THREAT LAYER: immediate threat response overrides all normal behavior branches.
        LivingEntity threat = currentThreat(mob);
        if (threat != null) {
            return DinosaurSpeciesBehaviorSystem.threatResponse(mob, threat);
        }
        if (isSurvivalFleeActive(mob, brain, now)) {
            return DinosaurBaseClass.DinosaurAction.FLEE;
        }
        // SPECIES OVERRIDE: Carnotaurus breeds before building territory.
        if (mob instanceof CarnotaurusEntity
                && canPerformAction(mob, DinosaurBaseClass.DinosaurAction.BREED)) {
            return DinosaurBaseClass.DinosaurAction.BREED;
        }

        // INITIAL SETTLEMENT LAYER: a mob without any territory cells builds one first.
        if (territoryBuilder(mob).getSelectedCellCount() == 0 && shouldBuildTerritory(mob, brain)) {
            return DinosaurBaseClass.DinosaurAction.EXPAND_TERRITORY;
        }

        // REPRODUCTION LAYER: if breeding is possible, it comes before ordinary needs.
        if (canPerformAction(mob, DinosaurBaseClass.DinosaurAction.BREED)) {
            return DinosaurBaseClass.DinosaurAction.BREED;
        }

        // SIMPLE NEED LAYER:
        // A rest lock holds; otherwise hunger (when food is available), then low stamina.
        if (isRestLocked(brain, now)) {
            return DinosaurBaseClass.DinosaurAction.REST;
        }
        // A Pteranodon may choose EAT without a food check. Other species need special food or a
        // graze target to be available.
        if (brain.getInt("Hunger") <= feedingThreshold(mob)
                && (mob instanceof PteranodonEntity
                || DinosaurSpeciesBehaviorSystem.hasAvailableSpecialFood(mob, brain)
                || hasAvailableGrazeTarget(mob, brain))) {
            return DinosaurBaseClass.DinosaurAction.EAT;
        }
        if (brain.getInt("Stamina") <= restThreshold(mob)) {
            return DinosaurBaseClass.DinosaurAction.REST;
        }
        if (isDependentYoung(mob) && shouldRegroup(mob)) {
            return DinosaurBaseClass.DinosaurAction.SOCIALIZE;
        }
        if (shouldJuvenilePlay(mob, brain)) {
            return DinosaurBaseClass.DinosaurAction.SOCIALIZE;
        }
        if (shouldParent(mob, brain)) {
            return DinosaurBaseClass.DinosaurAction.PARENTING;
        }
        if (hasSocialInvitation(mob, brain)) {
            return DinosaurBaseClass.DinosaurAction.SOCIALIZE;
        }
        if (shouldMigrate(mob, brain)) {
            return DinosaurBaseClass.DinosaurAction.MIGRATE;
        }
        if (shouldBuildTerritory(mob, brain)) {
            return DinosaurBaseClass.DinosaurAction.EXPAND_TERRITORY;
        }
        if (shouldIntimidate(mob, brain)) {
            return DinosaurBaseClass.DinosaurAction.INTIMIDATE;
        }
        if (shouldRegroup(mob)) {
            return DinosaurBaseClass.DinosaurAction.SOCIALIZE;
        }

        // SCORED BEHAVIOR LAYER:
        // Use adjusted needs + personality scores as fallback for contextual behavior actions.
        DinosaurBaseClass.DinosaurAction[] scoredActions = {
                DinosaurBaseClass.DinosaurAction.EAT,
                DinosaurBaseClass.DinosaurAction.REST,
                DinosaurBaseClass.DinosaurAction.SOCIALIZE,
                DinosaurBaseClass.DinosaurAction.BREED,
                DinosaurBaseClass.DinosaurAction.PARENTING,
                DinosaurBaseClass.DinosaurAction.EXPLORE,
                DinosaurBaseClass.DinosaurAction.EXPAND_TERRITORY,
                DinosaurBaseClass.DinosaurAction.DEFEND
        };
        // This is a selection sort by score. Each candidate is tried from highest to lowest until
        // one passes validation. A tie keeps the earlier entry in the array.
        boolean[] used = new boolean[scoredActions.length];
        for (int rank = 0; rank < scoredActions.length; rank++) {
            int bestIndex = -1;
            double bestScore = Double.NEGATIVE_INFINITY;
            for (int index = 0; index < scoredActions.length; index++) {
                // An action with no score counts as 0.0.
                double score = scores.getOrDefault(scoredActions[index], 0.0);
                if (!used[index] && score > bestScore) {
                    bestIndex = index;
                    bestScore = score;
                }
            }
            // This can only trigger if every score is NaN or negative infinity. The loop never
            // selects such an entry, so the method then falls through to NONE.
            if (bestIndex < 0) {
                break;
            }
            used[bestIndex] = true;
            DinosaurBaseClass.DinosaurAction action = scoredActions[bestIndex];
            // ACTION VALIDATOR:
            // Check if action is currently valid before committing to it.
            if (canPerformAction(mob, action)) {
                return action;
            }
        }

        return DinosaurBaseClass.DinosaurAction.NONE;
    }

    private static boolean shouldBuildTerritory(Mob mob, CompoundTag brain) {
        if (!(mob instanceof PathfinderMob)
                || !DinosaurGrowthSystem.isPhysicallyMature(mob)
                || mob.getTarget() != null
                || DinosaurDiseaseSystem.hasAnyDisease(mob)) {
            return false;
        }
        DinosaurTerritoryBuilder builder = territoryBuilder(mob);
        if (builder.isTerritoryComplete()) {
            // A completed territory needs no further building.
            return false;
        }
        int hunger = brain.getInt("Hunger");
        int stamina = brain.getInt("Stamina");
        // A mob with stamina of 20 or less never builds territory.
        if (stamina <= 20) {
            return false;
        }
        // Without any cells, building is always wanted once the checks above pass. Otherwise it
        // needs hunger above 20 or size or quality pressure of 4 or more.
        return builder.getSelectedCellCount() == 0
                || hunger > 20
                || brain.getInt("Territory_Size") >= 4
                || brain.getInt("Territory_Quality") >= 4;
    }

    // ACTION VALIDATION: Check if an action is currently valid for this mob.
    private static boolean canPerformAction(Mob mob, DinosaurBaseClass.DinosaurAction action) {
        return switch (action) {
            // The validators read the saved brain, so they see the values from the last time the
            // brain was stored.
            case EAT -> mob.getPersistentData().getCompound("fossilsBrain").getInt("Hunger") <= feedingThreshold(mob);
            case REST -> mob.getPersistentData().getCompound("fossilsBrain").getInt("Stamina") <= restThreshold(mob)
                    || DinosaurDiseaseSystem.hasAnyDisease(mob);
            case SOCIALIZE -> canSocialize(mob, mob.getPersistentData().getCompound("fossilsBrain"));
            case BREED -> canBreedNow(mob);
            case PARENTING -> DinosaurFamilySystem.activeNest(mob) != null;
            case MIGRATE -> shouldMigrate(mob, mob.getPersistentData().getCompound("fossilsBrain"));
            case EXPLORE, EXPAND_TERRITORY -> mob instanceof PathfinderMob;
            case INTIMIDATE -> shouldIntimidate(mob, mob.getPersistentData().getCompound("fossilsBrain"));
            case DEFEND -> currentThreat(mob) != null;
            case FLEE -> currentThreat(mob) != null
                    || isSurvivalFleeActive(mob, mob.getPersistentData().getCompound("fossilsBrain"),
                            mob.level().getGameTime());
            case STARVATION_RAGE -> isStarvationRaging(mob, mob.getPersistentData().getCompound("fossilsBrain"));
            case NONE -> true;
        };
    }

    // ACTION EXECUTION: Execute the chosen action.
    private static void performAction(Mob mob, CompoundTag brain, DinosaurBaseClass.DinosaurAction action) {
        switch (action) {
            case EAT -> performEat(mob, brain);
            case REST -> performRest(mob, brain);
            case SOCIALIZE -> performSocialize(mob, brain);
            case BREED -> performBreed(mob, brain);
            case PARENTING -> performParenting(mob, brain);
            case MIGRATE -> performMigration(mob, brain);
            case EXPLORE -> performExplore(mob, brain, false);
            case EXPAND_TERRITORY -> performExplore(mob, brain, true);
            case INTIMIDATE -> performIntimidation(mob, brain);
            case DEFEND -> performDefend(mob, brain);
            case FLEE -> performFlee(mob, brain);
            case STARVATION_RAGE -> performStarvationRage(mob, brain);
            case NONE -> performIdle(mob, brain);
        }
    }

}
