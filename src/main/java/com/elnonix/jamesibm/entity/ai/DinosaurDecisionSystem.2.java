package com.elnonix.jamesibm.entity.ai;
import com.elnonix.jamesibm.entity.CarnotaurusEntity;
import com.elnonix.jamesibm.entity.PteranodonEntity;
import com.elnonix.jamesibm.entity.system.DinosaurAnimationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurAquaticSystem;
import com.elnonix.jamesibm.entity.system.DinosaurBreedingInteractionSystem;
import com.elnonix.jamesibm.entity.system.DinosaurGender;
import com.elnonix.jamesibm.entity.system.DinosaurGeneticsSystem;
import com.elnonix.jamesibm.entity.system.DinosaurNavigationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesBehaviorSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSwimmingSystem;
import com.elnonix.jamesibm.entity.system.DinosaurTamingSystem;
import com.elnonix.jamesibm.entity.territory.DinosaurTerritoryManager;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class DinosaurDecisionSystem {
    private static final Map<Mob, ThreatSnapshot> THREAT_CACHE = new WeakHashMap<>();
    private static final Map<Mob, DinosaurTerritoryBuilder> TERRITORY_BUILDERS = new WeakHashMap<>();

    private record ThreatSnapshot(LivingEntity threat, long nextScanTick) {}

    public static void tick(Mob mob) {
        // This branch determines whether the model should be advanced right now.
        if (!canTrackNeeds(mob)) {
            clearTarget(mob.getPersistentData().getCompound("fossilsBrain"));
            DinosaurAnimationSystem.clearMovementHints(mob);
            DinosaurAnimationSystem.clearBehaviorActions(mob);
            return;
        }

        LivingEntity activeTarget = mob.getTarget();
        if (activeTarget != null && !mob.hasLineOfSight(activeTarget)) {
            // A mob must be able to see its target to keep engaging it.
            mob.setTarget(null);
            mob.getNavigation().stop();
        }

        CompoundTag data = mob.getPersistentData();
        CompoundTag brain = data.getCompound("fossilsBrain");

        // This branch prepares the saved model state before the next decision.
        initializeBrain(mob, brain);
        repairTerritoryRebuildState(mob, brain);
        updateNeeds(mob, brain);
        // The updated brain is saved before the breeding and territory systems run, since they
        // read it from persistent data on their own.
        data.put("fossilsBrain", brain);

        activeTarget = mob.getTarget();
        if (activeTarget instanceof Mob targetMob
                && DinosaurSpeciesSystem.supports(targetMob)
                && DinosaurTamingSystem.isTamed(mob)
                && DinosaurTamingSystem.isTamed(targetMob)
                && !isTamedCombatAllowed(mob, targetMob)) {
            // Tamed dinosaurs drop targets on other tamed dinosaurs unless combat between them is allowed.
            mob.setTarget(null);
            mob.getNavigation().stop();
        }
        DinosaurBreedingInteractionSystem.tickLifetimeBreedingAttempt(mob);
        // The breeding system may have written a new brain compound, so the tag is read again.
        // Edits to the old copy would otherwise be lost when it is stored.
        brain = data.getCompound("fossilsBrain");
        if (isStaggeredTick(mob, 20)) {
            DinosaurTerritoryManager.tickSocialTerritory(mob);
            // The territory tick may also replace the stored brain, so it is read again before
            // starvation and the rest of the tick use it.
            brain = data.getCompound("fossilsBrain");
        }
        applyStarvationDamage(mob, brain);

        // Emergency water movement and shore seeking take over from the decision model.
        if (DinosaurAquaticSystem.isEmergencyMovementActive(mob)) {
            brain.remove("restUntil");
            brain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
            // The decision timer is set to now so that a fresh action is chosen as soon as the
            // emergency ends.
            brain.putLong("nextDecisionTick", mob.level().getGameTime());
            mob.setTarget(null);
            clearTarget(brain);
            clearFoodTarget(brain);
            DinosaurAnimationSystem.clearRestPoseActions(mob);
            DinosaurAnimationSystem.clearBehaviorActions(mob);
            data.put("fossilsBrain", brain);
            return;
        }

        boolean mayEscapeWater = !mob.isVehicle()
                && !mob.isPassenger()
                && (!DinosaurTamingSystem.isTamed(mob)
                    || DinosaurTamingSystem.getCommandMode(mob) != DinosaurTamingSystem.CommandMode.SIT);
        if (mayEscapeWater && DinosaurSwimmingSystem.tryReachShore(mob)) {
            brain.remove("restUntil");
            brain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
            brain.putLong("nextDecisionTick", mob.level().getGameTime());
            mob.setTarget(null);
            clearTarget(brain);
            clearFoodTarget(brain);
            DinosaurAnimationSystem.clearRestPoseActions(mob);
            DinosaurAnimationSystem.clearBehaviorActions(mob);
            DinosaurAnimationSystem.markMovement(mob, 20);
            data.put("fossilsBrain", brain);
            return;
        }

        // This branch lets active player commands override autonomous behavior.
        if (!canRunBrain(mob, brain)) {
            if (brain.contains("socialSessionUntil")) {
                interruptSocialSession(mob, brain, mob.level().getGameTime(), false);
            }
            DinosaurBaseClass.DinosaurAction interrupted = DinosaurBaseClass.actionByName(brain.getString("current"));
            // DEFEND and FLEE are cleared when a command takes over, so they do not resume once
            // the command ends. Other actions stay stored.
            if (interrupted == DinosaurBaseClass.DinosaurAction.DEFEND
                    || interrupted == DinosaurBaseClass.DinosaurAction.FLEE) {
                brain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
                brain.putLong("nextDecisionTick", mob.level().getGameTime());
                clearSurvivalFleeState(brain);
            }
            clearPendingAttack(brain);
            clearTarget(brain);
            clearFoodTarget(brain);
            DinosaurAnimationSystem.clearMovementHints(mob);
            DinosaurAnimationSystem.clearBehaviorActions(mob);
            DinosaurTamingSystem.tickCommand(mob);
            data.put("fossilsBrain", brain);
            return;
        }

        tickPendingAttackImpact(mob, brain);

        // This branch rebuilds the model from saved needs and preferences.
        DinosaurBaseClass scoreModel = modelFromBrain(brain);
        Map<DinosaurBaseClass.DinosaurAction, Double> scores = scoreModel.scoreMap();
        DinosaurSpeciesBehaviorSystem.adjustActionScores(mob, scores);
        storeScores(brain, scores);

        long now = mob.level().getGameTime();
        DinosaurBaseClass.DinosaurAction current = DinosaurBaseClass.actionByName(brain.getString("current"));
        DinosaurBaseClass.DinosaurAction previous = current;
        boolean starvationRage = isStarvationRaging(mob, brain);

        // Threat detection decides whether survival behaviour pre-empts the current action.
        LivingEntity immediateThreat = currentThreat(mob);
        // Species that leave their territory when threatened keep fleeing for 100 ticks after they
        // last saw a threat.
        if (immediateThreat != null && isTerritoryAbandoningFleer(mob)) {
            brain.putLong("survivalFleeUntil", now + 100L);
        }
        boolean survivalFleeActive = isSurvivalFleeActive(mob, brain, now);
        // The flee window is cleared only when no threat is present and the timer has run out, so
        // a fleer does not stop early.
        if (immediateThreat == null && isTerritoryAbandoningFleer(mob) && !survivalFleeActive) {
            clearSurvivalFleeState(brain);
        }
        boolean immediateDanger = immediateThreat != null || survivalFleeActive;
        if (starvationRage) {
            brain.remove("restUntil");
            // Any action other than starvation rage is dropped, together with its targets, so the
            // rage can pick new prey. An ongoing rage keeps its own target.
            if (current != DinosaurBaseClass.DinosaurAction.STARVATION_RAGE) {
                mob.getNavigation().stop();
                mob.setTarget(null);
                clearTarget(brain);
                clearFoodTarget(brain);
                current = DinosaurBaseClass.DinosaurAction.NONE;
            }
        } else if (current == DinosaurBaseClass.DinosaurAction.STARVATION_RAGE) {
            mob.getNavigation().stop();
            mob.setTarget(null);
            clearTarget(brain);
            current = DinosaurBaseClass.DinosaurAction.NONE;
        }

        // While in danger, every action except DEFEND and FLEE is dropped, and any rest hold is
        // broken, so a new choice is made right away.
        if (!starvationRage && immediateDanger && current != DinosaurBaseClass.DinosaurAction.DEFEND && current != DinosaurBaseClass.DinosaurAction.FLEE) {
            brain.remove("restUntil");
            current = DinosaurBaseClass.DinosaurAction.NONE;
        }

        // This branch applies the rest lock and drops actions that can no longer be performed.
        if (!starvationRage && !immediateDanger && isRestLocked(brain, now)) {
            current = DinosaurBaseClass.DinosaurAction.REST;
            brain.putString("current", current.name());
            brain.putFloat("currentScore", scores.getOrDefault(current, 0.0).floatValue());
            brain.putLong("nextDecisionTick", now + 5L);
        } else if (current == DinosaurBaseClass.DinosaurAction.REST && !canPerformAction(mob, DinosaurBaseClass.DinosaurAction.REST)) {
            current = DinosaurBaseClass.DinosaurAction.NONE;
            brain.remove("restUntil");
        } else if (current != DinosaurBaseClass.DinosaurAction.NONE && !canPerformAction(mob, current)) {
            current = DinosaurBaseClass.DinosaurAction.NONE;
        }

        // A new action is chosen when nothing is active or when the decision timer has run out.
        // Otherwise the current action continues.
        if (current == DinosaurBaseClass.DinosaurAction.NONE || now >= brain.getLong("nextDecisionTick")) {
            current = chooseAction(mob, brain, scores);
            brain.putString("current", current.name());
            brain.putFloat("currentScore", scores.getOrDefault(current, 0.0).floatValue());
            // The next decision comes 20 to 59 ticks from now. Spreading by entity id, for example
            // id 85 giving 20 + 5 = 25, keeps many dinosaurs from all re-deciding on the same
            // tick.
            brain.putLong("nextDecisionTick", now + 20L + Math.floorMod(mob.getId(), 40));
        }

        if (current != previous) {
            if (previous == DinosaurBaseClass.DinosaurAction.BREED
                    && current != DinosaurBaseClass.DinosaurAction.BREED) {
                cancelBreedingPair(mob, brain);
            }
            if (previous == DinosaurBaseClass.DinosaurAction.SOCIALIZE
                    && current != DinosaurBaseClass.DinosaurAction.SOCIALIZE) {
                if (brain.hasUUID("juvenilePlayPartner")) {
                    finishJuvenilePlay(mob, brain);
                } else if (brain.contains("socialSessionUntil")) {
                    interruptSocialSession(mob, brain, now, false);
                }
            }
            // Behavior animations are kept only when the new action is BREED and animation slot 4
            // is already playing, so a breeding animation in progress is not cut off.
            if (current != DinosaurBaseClass.DinosaurAction.BREED
                    || !DinosaurAnimationSystem.isActionActive(mob, 4)) {
                DinosaurAnimationSystem.clearBehaviorActions(mob);
            }
        }

        // A Pteranodon that puts off a ground action stops moving and drops its target, but keeps
        // its chosen action for later.
        if (mob instanceof PteranodonEntity pteranodon && pteranodon.shouldDeferGroundAction(current)) {
            mob.getNavigation().stop();
            clearTarget(brain);
            DinosaurAnimationSystem.clearMovementHints(mob);
            DinosaurAnimationSystem.clearBehaviorActions(mob);
        } else if (current != DinosaurBaseClass.DinosaurAction.BREED || isStaggeredTick(mob, 5)) {
            performAction(mob, brain, current);
        }
        if (DinosaurNavigationSystem.tickServer(mob)) {
            abandonBlockedMovement(mob, brain);
        }
        if (isStaggeredTick(mob, 20)) {
            updateGroupDebug(mob, brain);
        }

        // This branch saves the updated model state for the next tick.
        data.put("fossilsBrain", brain);
    }

    public static CompoundTag debugData(Mob mob) {
        // A copy is used so that debug reads never write an initialised brain back into the mob's
        // saved data.
        CompoundTag brain = mob.getPersistentData().getCompound("fossilsBrain").copy();
        if (brain.isEmpty()) {
            initializeBrain(mob, brain);
            updateNeeds(mob, brain);

            Map<DinosaurBaseClass.DinosaurAction, Double> scores = modelFromBrain(brain).scoreMap();
            DinosaurSpeciesBehaviorSystem.adjustActionScores(mob, scores);
            storeScores(brain, scores);
            brain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
            brain.putFloat("currentScore", 0.0F);
            updateGroupDebug(mob, brain);
        }
        return brain;
    }

    /**
     * Builders are cached weakly for each mob, so they drop out of the cache once the mob is no
     * longer referenced. The saved compound is read only on the first request.
     */
    public static DinosaurTerritoryBuilder territoryBuilder(Mob mob) {
        DinosaurTerritoryBuilder builder = TERRITORY_BUILDERS.get(mob);
        if (builder != null) {
            return builder;
        }
        CompoundTag brain = mob.getPersistentData().getCompound("fossilsBrain");
        builder = DinosaurTerritoryBuilder.load(brain.getCompound("territoryBuilder"));
        TERRITORY_BUILDERS.put(mob, builder);
        return builder;
    }

    public static DinosaurBaseClass.DinosaurAction currentAction(Mob mob) {
        CompoundTag brain = mob.getPersistentData().getCompound("fossilsBrain");
        return DinosaurBaseClass.actionByName(brain.getString("current"));
    }

    public static boolean isSurvivalFleeActive(Mob mob) {
        CompoundTag brain = mob.getPersistentData().getCompound("fossilsBrain");
        return isSurvivalFleeActive(mob, brain, mob.level().getGameTime());
    }

    public static int stamina(Mob mob) {
        // Stamina is stored in the brain tag and clamped to the species maximum.
        CompoundTag data = mob.getPersistentData();
        CompoundTag brain = data.getCompound("fossilsBrain");
        initializeBrain(mob, brain);
        // The stored value is clamped each time it is read, so a lowered maximum, such as from a
        // gene change, also lowers the saved stamina.
        int stamina = Mth.clamp(brain.getInt("Stamina"),
                                0,
                                maximumStamina(mob));
        brain.putInt("Stamina", stamina);
        data.put("fossilsBrain", brain);
        return stamina;
    }

    public static int maximumStamina(Mob mob) {
        // Pteranodon maximum stamina is scaled by its stamina gene; all other species use 100.
        if (!(mob instanceof PteranodonEntity)) {
            return 100;
        }
        double genePercentage = DinosaurGeneticsSystem.getPteranodonStaminaGene(mob);
        double capacity = 100.0 * (1.0 + genePercentage / 100.0);
        // A NaN capacity would fail both comparisons and reach the floor call, so it is caught
        // here and treated as no capacity.
        if (capacity <= 0.0 || Double.isNaN(capacity)) {
            return 0;
        }
        if (capacity >= Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        // Rounds half up to the nearest whole point: a gene of 12.6 gives 100 * 1.126 = 112.6, and
        // floor(113.1) is 113. A gene of -100 or below gives a capacity of 0 or less, so the
        // maximum is 0.
        return Mth.floor(capacity + 0.5);
    }

    public static boolean hasStamina(Mob mob, int required) {
        return stamina(mob) >= Math.max(0, required);
    }

    public static boolean consumeStamina(Mob mob, int amount) {
        // A cost is charged only when it can be paid in full; otherwise nothing changes.
        int cost = Math.max(0, amount);
        CompoundTag data = mob.getPersistentData();
        CompoundTag brain = data.getCompound("fossilsBrain");
        initializeBrain(mob, brain);
        int stamina = Mth.clamp(brain.getInt("Stamina"),
                                0,
                                maximumStamina(mob));
        if (stamina < cost) {
            data.put("fossilsBrain", brain);
            return false;
        }
        brain.putInt("Stamina", stamina - cost);
        data.put("fossilsBrain", brain);
        return true;
    }

    public static int restoreStamina(Mob mob, int amount) {
        CompoundTag data = mob.getPersistentData();
        CompoundTag brain = data.getCompound("fossilsBrain");
        initializeBrain(mob, brain);
        int maximum = maximumStamina(mob);
        // The sum is taken in long so that a stored value near Integer.MAX_VALUE plus the amount
        // cannot wrap negative before the clamp. A negative amount restores nothing.
        int stamina = (int) Math.max(0L, Math.min(maximum, (long)
                brain.getInt("Stamina") + Math.max(0, amount)));
        brain.putInt("Stamina", stamina);
        data.put("fossilsBrain", brain);
        return stamina;
    }

    public static boolean isRestLocked(Mob mob) {
        return isRestLocked(mob.getPersistentData().getCompound("fossilsBrain"), mob.level().getGameTime());
    }

    public static boolean isStarvationRaging(Mob mob) {
        return isStarvationRaging(mob, mob.getPersistentData().getCompound("fossilsBrain"));
    }

    /**
     * Mobs that are not both supported, tamed dinosaurs may always fight. Two tamed dinosaurs may
     * fight only while one of them is a starving carnivore targeting the other.
     */
    public static boolean isTamedCombatAllowed(Mob attacker, Mob victim) {
        if (DinosaurSpeciesSystem.supports(attacker)
                && DinosaurSpeciesSystem.supports(victim)
                && DinosaurTamingSystem.isTamed(attacker)
                && DinosaurTamingSystem.isTamed(victim)) {
            return isStarvationAggressorAgainst(attacker, victim)
                    || isStarvationAggressorAgainst(victim, attacker);
        }
        return true;
    }

    private static boolean isStarvationAggressorAgainst(Mob predator, Mob prey) {
        return predator.getTarget() == prey
                && DinosaurSpeciesSystem.isCarnivore(predator)
                && isStarvationRaging(predator);
    }

    public static LivingEntity currentThreat(Mob mob) {
        // A recent direct attacker takes precedence over the cached threat scan.
        if (mob.level().isClientSide() || !mob.isAlive()) {
            THREAT_CACHE.remove(mob);
            return null;
        }

        LivingEntity attacker = mob.getLastHurtByMob();
        if (isRecentDirectAttacker(mob, attacker)) {
            cacheThreat(mob, attacker);
            return attacker;
        }

        long now = mob.level().getGameTime();
        ThreatSnapshot cached = THREAT_CACHE.get(mob);
        // A cached threat is reused only until its scan tick and only while it is still a valid
        // target. A cached null, meaning no threat was found, is also reused until the next scan.
        if (cached != null
                && now < cached.nextScanTick()
                && (cached.threat() == null || isValidUnprotectedTarget(mob, cached.threat()))) {
            return cached.threat();
        }

        LivingEntity threat = immediateThreat(mob);
        if (threat == null) {
            threat = familyThreat(mob);
        }
        cacheThreat(mob, threat);
        return threat;
    }

    private static void cacheThreat(Mob mob, LivingEntity threat) {
        // The threat scan is repeated every 10 to 12 ticks, offset by entity id, so nearby mobs do
        // not all scan on the same tick.
        long nextScan = mob.level().getGameTime() + 10L + Math.floorMod(mob.getId(), 3);
        THREAT_CACHE.put(mob, new ThreatSnapshot(threat, nextScan));
    }

    private static boolean isNearbyLivingThreat(Mob mob, LivingEntity threat) {
        return threat != null
                && threat.isAlive()
                && mob.distanceToSqr(threat) <= 1024.0
                && isValidUnprotectedTarget(mob, threat);
    }

    /**
     * Treats an entity as a threat when it hit the mob within the last 160 ticks and is still
     * alive, in the same level and nearby. Armor stands and Creative or Spectator players are ignored.
     */
    private static boolean isRecentDirectAttacker(
            Mob mob,
            LivingEntity attacker
    ) {
        if (attacker == null || attacker == mob || !attacker.isAlive()
                || attacker.level() != mob.level()
                || attacker instanceof ArmorStand) {
            return false;
        }
        if (attacker instanceof Player player
                && (player.isCreative() || player.isSpectator())) {
            return false;
        }
        // Only hits from the last 160 ticks (8 seconds) count. A negative difference means the
        // timestamp is ahead of tickCount, so it is not treated as recent.
        int ticksSinceAttack = mob.tickCount - mob.getLastHurtByMobTimestamp();
        return ticksSinceAttack >= 0
                && ticksSinceAttack <= 20 * 8
                && mob.distanceToSqr(attacker) <= 64.0 * 64.0;
    }

    public static boolean hasReservedBreedingPartner(Mob mob) {
        return reservedBreedingPartner(mob, mob.getPersistentData().getCompound("fossilsBrain")) != null;
    }

    public static boolean areActiveCarnotaurusCourtshipCandidates(Mob first, Mob second) {
        if (!(first instanceof CarnotaurusEntity)
                || !(second instanceof CarnotaurusEntity)
                || first.level() != second.level()) {
            return false;
        }
        // Both mobs get a gender before the comparison, so an unassigned gender is never compared.
        DinosaurGender.ensureAssigned(first);
        DinosaurGender.ensureAssigned(second);
        return DinosaurGender.isMale(first) != DinosaurGender.isMale(second)
                && DinosaurBreedingInteractionSystem.hasActiveIntent(first)
                && DinosaurBreedingInteractionSystem.hasActiveIntent(second);
    }

    public static Vec3 reservedBreedingPartnerPosition(Mob mob) {
        Mob partner = reservedBreedingPartner(mob, mob.getPersistentData().getCompound("fossilsBrain"));
        return partner == null ? null : partner.position();
    }

    public static Vec3 reservedBreedingGroundPosition(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        CompoundTag brain = data.getCompound("fossilsBrain");
        Mob partner = reservedBreedingPartner(mob, brain);
        if (partner == null) {
            return null;
        }
        BlockPos selectedNest = nestTarget(brain);
        // The female anchors the position. The male is offset from her by a stable direction and
        // spacing, so the pair stays apart and their placement does not flicker from tick to tick.
        Mob female = DinosaurGender.isFemale(mob) ? mob : partner;
        Mob male = female == mob ? partner : mob;
        // A grounded Pteranodon female gives up a nest whose landing surface is no longer open.
        boolean landingAbandoned = female instanceof PteranodonEntity pteranodon
                && selectedNest != null
                && !pteranodon.isFlying()
                && !pteranodon.isLandingSurfaceOpen(selectedNest);
        if (landingAbandoned) {
            clearNestTarget(brain, partner);
            selectedNest = null;
        }
        // The brain is written back even when no nest was cleared, since the read may have come
        // from a fresh compound.
        data.put("fossilsBrain", brain);
        if (selectedNest == null) {
            return mob == female ? female.position()
                    : female.position().add(stableHorizontalDirection(male, female)
                    .scale(interactionSpacing(male, female)));
        }
        Vec3 nestCenter = Vec3.atBottomCenterOf(selectedNest);
        return mob == female ? nestCenter
                : nestCenter.add(stableHorizontalDirection(male, female)
                        .scale(interactionSpacing(male, female)));
    }

    public static boolean isEstablishingNewTerritory(Mob mob) {
        CompoundTag brain = mob.getPersistentData().getCompound("fossilsBrain");
        return brain.getLong("migrationUntil") > mob.level().getGameTime()
                || brain.getLong("settlingUntil") > mob.level().getGameTime();
    }

    public static boolean isBuildingTerritory(Mob mob) {
        CompoundTag brain = mob.getPersistentData().getCompound("fossilsBrain");
        return DinosaurBaseClass.DinosaurAction.EXPAND_TERRITORY.name().equals(brain.getString("current"));
    }

    public static boolean isRelocatingTerritory(Mob mob) {
        return mob.getPersistentData().getCompound("fossilsBrain").getBoolean("relocatingTerritory");
    }

    public static boolean onBreedingStimulated(Mob mob) {
        return onBreedingStimulated(mob, true);
    }

    /**
     * Clears targets, pending attacks, rest holds, breeding intent and action animations
     * when a rider takes control.
     */
    public static void interruptForRider(Mob mob) {
        // Brain state lives on the server, so client-side calls do nothing.
        if (mob.level().isClientSide()) {
            return;
        }
        CompoundTag data = mob.getPersistentData();
        CompoundTag brain = data.getCompound("fossilsBrain");
        initializeBrain(mob, brain);

        abandonBlockedMovement(mob, brain);

        // Clear behavior-owned state so it does not fight with manual motion.
        clearPendingAttack(brain);
        brain.remove("restUntil");
        brain.remove("nextRestRecoveryTick");
        brain.remove("Breeding_Intent");
        // Autonomous decisions wait 20 ticks, so the brain does not take control back as soon as
        // the rider stops.
        brain.putLong("nextDecisionTick", mob.level().getGameTime() + 20L);
        data.put("fossilsBrain", brain);

        mob.setTarget(null);
        mob.getNavigation().stop();

        DinosaurAnimationSystem.clearRestPoseActions(mob);
        DinosaurAnimationSystem.clearBehaviorActions(mob);
        DinosaurAnimationSystem.clearMovementHints(mob);
    }
}
