/*
 * Runs the server-side decision loop for supported dinosaur mobs. On each tick, tick refreshes the
 * mob's needs and gives emergency water movement, shore seeking, riders, player commands,
 * starvation and threats a chance to take over. It then picks one DinosaurAction through fixed
 * priority layers, with scored actions as the fallback, and runs the matching perform method.
 * Every step reads the "fossilsBrain" compound from the mob's persistent data, edits it and puts
 * it back, while weak per-mob maps cache threat scans, cohesion results, invite scan times and
 * territory builders. Paired behaviours store each other's UUID, so either mob can resume or tear
 * down the pair.
 */
package com.elnonix.jamesibm.entity.ai;

import com.elnonix.jamesibm.config.FossilsOriginsConfig;
import com.elnonix.jamesibm.entity.CarnotaurusEntity;
import com.elnonix.jamesibm.entity.DryosaurusEntity;
import com.elnonix.jamesibm.entity.GallimimusEntity;
import com.elnonix.jamesibm.entity.MosasaurusEntity;
import com.elnonix.jamesibm.entity.PteranodonEntity;
import com.elnonix.jamesibm.entity.ai.DinosaurBaseClass.DinosaurAction;
import com.elnonix.jamesibm.entity.system.DinosaurAnimationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurAquaticSystem;
import com.elnonix.jamesibm.entity.system.DinosaurBreedingInteractionSystem;
import com.elnonix.jamesibm.entity.system.DinosaurCollisionResolver;
import com.elnonix.jamesibm.entity.system.DinosaurDiseaseSystem;
import com.elnonix.jamesibm.entity.system.DinosaurFamilySystem;
import com.elnonix.jamesibm.entity.system.DinosaurGender;
import com.elnonix.jamesibm.entity.system.DinosaurGeneticsSystem;
import com.elnonix.jamesibm.entity.system.DinosaurGrowthSystem;
import com.elnonix.jamesibm.entity.system.DinosaurInteractionSystem;
import com.elnonix.jamesibm.entity.system.DinosaurNavigationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSoundSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesBehaviorSystem.SocialStyle;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesBehaviorSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSwimmingSystem;
import com.elnonix.jamesibm.entity.system.DinosaurTamingSystem;
import com.elnonix.jamesibm.entity.territory.DinosaurTerritoryManager;
import com.elnonix.jamesibm.entity.territory.TerritoryCellPacker;
import com.elnonix.jamesibm.entity.territory.TerritoryDebugCounters;
import com.elnonix.jamesibm.entity.territory.TerritoryWorkScheduler;
import com.elnonix.jamesibm.world.DinosaurComposterFoodSystem;
import com.elnonix.jamesibm.world.NaturalGrassGrowthSystem;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.AbstractFish;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.GrowingPlantBodyBlock;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

/**
 * Per-mob decision helpers that keep their state in the "fossilsBrain" compound of each mob's
 * persistent data. Any helper that edits a partner reads that compound, changes it and writes it
 * back with put, so both mobs of a pair always hold matching fields. It also holds the keys and
 * tuning numbers of the decision logic; the private constructor means it is never instantiated.
 */
public class DinosaurDecisionSystem {
    /**
     * Key of the compound inside each mob's persistent data that holds all decision state; the
     * four public target keys that follow are stored inside that compound, not at the top level.
     */
    public static final String DATA_ROOT = "fossilsBrain";
    /**
     * hasTarget together with targetX, targetY and targetZ records the block of the movement
     * destination that navigation last accepted; moveTowardSpacedPoint compares a new destination
     * against it to decide whether the running path can be kept.
     */
    public static final String DATA_HAS_TARGET = "hasTarget";
    public static final String DATA_TARGET_X = "targetX";
    public static final String DATA_TARGET_Y = "targetY";
    public static final String DATA_TARGET_Z = "targetZ";
    private static final String DATA_NEXT_DECISION_TICK = "nextDecisionTick";
    private static final String DATA_CURRENT = "current";
    private static final String DATA_CURRENT_SCORE = "currentScore";
    private static final String DATA_SCORES = "scores";
    private static final String DATA_TERRITORY_BUILDER = "territoryBuilder";
    private static final String DATA_GROUP_ACTIVITY = "groupActivity";
    private static final String DATA_GROUP_COHESION = "groupCohesion";
    private static final String DATA_GROUP_DANGER = "groupDanger";
    private static final String DATA_BREEDING_INTENT = "Breeding_Intent";
    private static final String DATA_REST_UNTIL = "restUntil";
    private static final String DATA_NEXT_NEEDS_TICK = "nextNeedsTick";
    private static final String DATA_NEXT_HUNGER_TICK = "nextHungerTick";
    private static final String DATA_NEXT_SOCIAL_TICK = "nextSocialTick";
    private static final String DATA_STAMINA_SCALE_VERSION = "staminaScaleVersion";
    private static final String DATA_HUNGER_SCALE_VERSION = "hungerScaleVersion";
    private static final String DATA_NEXT_REST_RECOVERY_TICK = "nextRestRecoveryTick";
    private static final String DATA_NEXT_STARVATION_DAMAGE_TICK = "nextStarvationDamageTick";
    private static final String DATA_NEXT_ATTACK_TICK = "nextAttackTick";
    private static final String DATA_ATTACK_IMPACT_TICK = "attackImpactTick";
    private static final String DATA_ATTACK_IMPACT_TARGET = "attackImpactTarget";
    private static final String DATA_ATTACK_HUNGER_REWARD = "attackHungerReward";
    private static final String DATA_NEXT_PURSUIT_PATH_TICK = "nextPursuitPathTick";
    private static final String DATA_NEXT_FOOD_SEARCH_TICK = "nextFoodSearchTick";
    private static final String DATA_NEXT_PTERANODON_FISH_SEARCH_TICK =
            "nextPteranodonFishSearchTick";
    private static final String DATA_HAS_FOOD_TARGET = "hasFoodTarget";
    private static final String DATA_FOOD_TARGET_X = "foodTargetX";
    private static final String DATA_FOOD_TARGET_Y = "foodTargetY";
    private static final String DATA_FOOD_TARGET_Z = "foodTargetZ";
    private static final String DATA_MATE_PARTNER = "matePartner";
    private static final String DATA_MATE_COMPLETE_TICK = "mateCompleteTick";
    private static final String DATA_MATE_RESERVATION_UNTIL = "mateReservationUntil";
    private static final String DATA_NEXT_BREEDING_CALL_TICK = "nextBreedingCallTick";
    private static final String DATA_NEST_LAY_MID_TICK = "nestLayMidTick";
    private static final String DATA_NEST_LAY_COMPLETE_TICK = "nestLayCompleteTick";
    private static final String DATA_HAS_NEST_TARGET = "hasNestTarget";
    private static final String DATA_NEST_TARGET_X = "nestTargetX";
    private static final String DATA_NEST_TARGET_Y = "nestTargetY";
    private static final String DATA_NEST_TARGET_Z = "nestTargetZ";
    private static final String DATA_POST_MATING_NEST_FLIGHT =
            "postMatingNestFlight";
    private static final String DATA_CARNO_COURTSHIP_PHASE = "carnoCourtshipPhase";
    private static final String DATA_CARNO_HAS_ARENA = "carnoHasArena";
    private static final String DATA_CARNO_ARENA_X = "carnoArenaX";
    private static final String DATA_CARNO_ARENA_Y = "carnoArenaY";
    private static final String DATA_CARNO_ARENA_Z = "carnoArenaZ";
    private static final String DATA_CARNO_CLEAR_CURSOR = "carnoClearCursor";
    private static final String DATA_CARNO_ROAR_COUNT = "carnoRoarCount";
    private static final String DATA_CARNO_NEXT_ROAR_TICK = "carnoNextRoarTick";
    private static final String DATA_CARNO_WAIT_X = "carnoWaitX";
    private static final String DATA_CARNO_WAIT_Y = "carnoWaitY";
    private static final String DATA_CARNO_WAIT_Z = "carnoWaitZ";
    private static final String DATA_CARNO_DANCE_START_TICK =
            "carnoDanceStartTick";
    private static final String DATA_CARNO_DANCE_START_YAW =
            "carnoDanceStartYaw";
    private static final String DATA_CARNO_DANCE_COMPLETE_TICK =
            "carnoDanceCompleteTick";
    private static final String DATA_CARNO_NEXT_MALE_SIGNAL_TICK =
            "carnoNextMaleSignalTick";
    private static final String DATA_CARNO_ARENA_VERSION =
            "carnoArenaVersion";
    private static final String DATA_POOR_TERRITORY_SINCE = "poorTerritorySince";
    private static final String DATA_MIGRATION_X = "migrationX";
    private static final String DATA_MIGRATION_Y = "migrationY";
    private static final String DATA_MIGRATION_Z = "migrationZ";
    private static final String DATA_MIGRATION_UNTIL = "migrationUntil";
    private static final String DATA_SETTLING_UNTIL = "settlingUntil";
    private static final String DATA_RELOCATING_TERRITORY = "relocatingTerritory";
    private static final String DATA_SOCIAL_INVITE_UNTIL = "socialInviteUntil";
    private static final String DATA_SOCIAL_SESSION_UNTIL = "socialSessionUntil";
    private static final String DATA_SOCIAL_COOLDOWN_UNTIL = "socialCooldownUntil";
    private static final String DATA_SOCIAL_PARTNER = "socialPartner";
    private static final String DATA_SOCIAL_STARTED_TICK = "socialStartedTick";
    private static final String DATA_SOCIAL_NEXT_GESTURE_TICK = "socialNextGestureTick";
    private static final String DATA_SOCIAL_REWARDED = "socialRewarded";
    private static final String DATA_SOCIAL_STYLE = "socialStyle";
    private static final String DATA_SOCIAL_CENTER_X = "socialCenterX";
    private static final String DATA_SOCIAL_CENTER_Y = "socialCenterY";
    private static final String DATA_SOCIAL_CENTER_Z = "socialCenterZ";
    private static final String DATA_SOCIAL_SLOT = "socialSlot";
    private static final String DATA_SOCIAL_MEMBER_COUNT = "socialMemberCount";
    private static final String DATA_PLAY_PARTNER = "juvenilePlayPartner";
    private static final String DATA_PLAY_STARTED_TICK = "juvenilePlayStartedTick";
    private static final String DATA_PLAY_UNTIL = "juvenilePlayUntil";
    private static final String DATA_PLAY_ROLE_PHASE = "juvenilePlayRolePhase";
    private static final String DATA_PLAY_COOLDOWN_UNTIL = "juvenilePlayCooldownUntil";
    private static final String DATA_NEXT_PLAY_BUMP_TICK = "nextJuvenilePlayBumpTick";
    private static final String DATA_INTIMIDATION_PARTNER = "intimidationPartner";
    private static final String DATA_INTIMIDATION_UNTIL = "intimidationUntil";
    private static final String DATA_INTIMIDATION_COOLDOWN_UNTIL = "intimidationCooldownUntil";
    private static final String DATA_REQUIRED_TERRITORY_CHUNKS = "requiredTerritoryChunks";
    private static final String DATA_NEXT_REQUIRED_TERRITORY_CHECK = "nextRequiredTerritoryCheck";
    private static final String DATA_NEXT_TERRITORY_EXPANSION_TICK = "nextTerritoryExpansionTick";
    private static final String DATA_NEXT_NEST_POSITION_SEARCH =
            "nextNestPositionSearch";
    private static final String DATA_SURVIVAL_FLEE_UNTIL = "survivalFleeUntil";
    private static final String DATA_HAS_SURVIVAL_FLEE_TARGET = "hasSurvivalFleeTarget";
    private static final String DATA_SURVIVAL_FLEE_X = "survivalFleeX";
    private static final String DATA_SURVIVAL_FLEE_Y = "survivalFleeY";
    private static final String DATA_SURVIVAL_FLEE_Z = "survivalFleeZ";
    private static final String DATA_NEXT_SURVIVAL_FLEE_TARGET = "nextSurvivalFleeTarget";

    /**
     * Together with DECISION_INTERVAL_RANGE this sets how long a chosen action is kept. tick sets
     * nextDecisionTick to now + 20 + floorMod(id, 40), so a mob with id 45 re-decides every 25
     * ticks and no mob waits longer than 59 ticks.
     */
    private static final int DECISION_INTERVAL_MIN = 20;
    private static final int DECISION_INTERVAL_RANGE = 40;
    /**
     * Base delay between threat rescans. cacheThreat adds floorMod(id, 3), so a cached threat, and
     * also a cached absence of threat, is reused for 10 to 12 ticks.
     */
    private static final int THREAT_SCAN_INTERVAL_TICKS = 10;
    private static final int TERRITORY_UPDATE_INTERVAL_TICKS = 20;
    private static final int GROUP_DEBUG_INTERVAL_TICKS = 20;
    private static final int GROUP_COHESION_SCAN_INTERVAL_TICKS = 10;
    private static final int SOCIAL_INVITE_SCAN_INTERVAL_TICKS = 60;
    /**
     * BREED runs its perform method only on ticks where isStaggeredTick matches this interval, so
     * breeding steps, mating rotations and calls advance once per 5 ticks at a phase chosen by the
     * mob id.
     */
    private static final int BREEDING_BEHAVIOR_INTERVAL_TICKS = 5;
    private static final int REQUIRED_TERRITORY_CHECK_INTERVAL_TICKS = 100;
    /**
     * Passed unchanged to DinosaurTerritoryBuilder.buildTerritory as its tick argument, alongside
     * the required chunk count that requiredTerritoryChunks caches in the brain.
     */
    private static final int TERRITORY_BUILD_TICKS = 20 * 60;
    private static final int REST_MIN_TICKS = 100;
    /**
     * Stamina ceiling for every species except Pteranodon. For Pteranodon, maximumStamina scales
     * this base by the stamina gene, so the ceiling can be higher, lower or zero.
     */
    private static final int BASE_MAX_STAMINA = 100;
    private static final int NEEDS_UPDATE_INTERVAL_TICKS = 100;
    private static final int PTERANODON_FLIGHT_STAMINA_LOSS = 4;
    /**
     * Hunger counts fullness from 0 to 100 and drops by HUNGER_LOSS_PER_STEP every 1200 ticks. A
     * full mob reaches 0 after 13 steps, or 15600 ticks: 12 steps leave 4, and the 13th step is
     * clamped to 0.
     */
    private static final int HUNGER_STEP_TICKS = 20 * 60;
    private static final int HUNGER_LOSS_PER_STEP = 8;
    private static final int SOCIAL_STEP_TICKS = 200;
    private static final int REST_RECOVERY_TICKS = 40;
    private static final int STARVATION_DAMAGE_INTERVAL_TICKS = 200;
    private static final int FOOD_SEARCH_INTERVAL_TICKS = 40;
    private static final int PTERANODON_FISH_SEARCH_INTERVAL_TICKS = 20;
    /**
     * Hunger points granted by tickPendingAttackImpact when a scheduled Pteranodon strike kills a
     * fish.
     */
    private static final int PTERANODON_FISH_NUTRITION = 40;
    private static final int ATTACK_INTERVAL_TICKS = 24;
    /**
     * A mob remembers the last entity that hit it as a threat for 160 ticks after the hit, and
     * only while that attacker is within 64 blocks (squared distance 4096) and in the same level.
     */
    private static final int DIRECT_ATTACKER_MEMORY_TICKS = 160;
    private static final double DIRECT_ATTACKER_MEMORY_RADIUS = 64.0D;
    /**
     * A Dryosaurus or Gallimimus keeps fleeing for 100 ticks after it last saw a threat. While a
     * threat is visible, it picks a new flee point at most every 20 ticks.
     */
    private static final int SURVIVAL_FLEE_GRACE_TICKS = 100;
    private static final int SURVIVAL_FLEE_TARGET_REFRESH_TICKS = 20;
    /**
     * poorTerritorySince must age 12000 ticks before shouldMigrate allows MIGRATE.
     * MIGRATION_TIMEOUT_TICKS (2400) ends a trip that has not arrived, after which the arrival
     * handling in performMigration runs as if it had arrived.
     */
    private static final int POOR_TERRITORY_MIGRATION_DELAY = 20 * 60 * 10;
    private static final int MIGRATION_TIMEOUT_TICKS = 20 * 120;
    private static final int SOCIAL_GROUP_SESSION_TICKS = 180;
    private static final int SOCIAL_PAIR_SESSION_TICKS = 200;
    private static final int SOCIAL_GESTURE_INTERVAL_TICKS = 45;
    private static final int SOCIAL_COOLDOWN_TICKS = 400;
    private static final int JUVENILE_PLAY_SESSION_TICKS = 300;
    private static final int JUVENILE_PLAY_ROLE_TICKS = 70;
    private static final int JUVENILE_PLAY_COOLDOWN_TICKS = 240;
    private static final int JUVENILE_PLAY_BUMP_INTERVAL_TICKS = 24;
    private static final int INTIMIDATION_DURATION_TICKS = 80;
    private static final int INTIMIDATION_COOLDOWN_TICKS = 20 * 300;
    private static final int MATE_RESERVATION_TICKS = 20 * 60;
    private static final int BREEDING_CALL_INTERVAL_TICKS = 120;
    private static final int NEST_LAY_MID_TICKS = 40;
    /**
     * Values stored in carnoCourtshipPhase in the male's brain. The female keeps no phase of her
     * own and reads the male's value. When a female is reserved, any phase outside 3 to 6 fails
     * the attempt for both.
     */
    private static final int CARNO_PHASE_CLEARING = 1;
    private static final int CARNO_PHASE_CALLING = 2;
    private static final int CARNO_PHASE_APPROACH = 3;
    private static final int CARNO_PHASE_DANCE = 4;
    private static final int CARNO_PHASE_NESTING = 5;
    private static final int CARNO_PHASE_LAYING = 6;
    /**
     * Written with each arena. performCarnotaurusBreed discards any arena stored with a lower
     * version, either cancelling the pair or clearing the courtship fields, and the courtship
     * starts over.
     */
    private static final int CARNO_ARENA_VERSION = 3;
    /**
     * The arena is a 6 by 6 footprint cleared 12 layers high, or 432 block positions walked by a
     * saved cursor. Each update inspects at most 32 positions and breaks at most 4 blocks, so
     * clearing always spans at least 14 updates.
     */
    private static final int CARNO_ARENA_SIZE = 6;
    private static final int CARNO_ARENA_CLEAR_HEIGHT = 12;
    private static final int CARNO_CLEAR_INSPECTIONS_PER_UPDATE = 32;
    private static final int CARNO_CLEAR_REMOVALS_PER_UPDATE = 4;
    /**
     * The male roars 3 times, 60 ticks apart, before he searches for a female. A search that finds
     * none resets the roar count and waits 240 ticks before the next roar.
     */
    private static final int CARNO_REQUIRED_ROARS = 3;
    private static final int CARNO_ROAR_INTERVAL_TICKS = 60;
    private static final int CARNO_ROAR_RETRY_TICKS = 240;
    private static final int CARNO_MALE_SIGNAL_INTERVAL_TICKS = 200;
    /**
     * Search radii in blocks, used to inflate bounding boxes for the breeding, courtship,
     * cohesion, juvenile play, starvation and fishing searches.
     */
    private static final double BREED_SEARCH_RADIUS = 48.0D;
    private static final double CARNO_FEMALE_SEARCH_RADIUS = 60.0D;
    private static final double CARNO_FEMALE_WAIT_DISTANCE = 10.5D;
    private static final double GROUP_COHESION_RADIUS = 64.0D;
    private static final double JUVENILE_PLAY_SEARCH_RADIUS = 18.0D;
    private static final double STARVATION_TARGET_RADIUS = 32.0D;
    private static final double PTERANODON_FISH_SEARCH_RADIUS = 28.0D;
    private static final double PTERANODON_FISH_VERTICAL_RANGE = 16.0D;

    private static final double WALK_SPEED = 1.0D;
    private static final double RUN_SPEED = 1.25D;

    // Per-mob caches; weak keys let unloaded mobs be collected.
    private static final Map<Mob, ThreatSnapshot> THREAT_CACHE = new WeakHashMap<>();
    /**
     * Holds the last cohesion result per mob, including a null result, until its nextScanTick.
     * Regroup checks made several times in one tick by chooseAction, canSocialize and
     * performSocialize therefore share one entity scan.
     */
    private static final Map<Mob, GroupCohesionSnapshot> GROUP_COHESION_CACHE = new WeakHashMap<>();
    /**
     * Earliest game tick at which the mob may scan again for social invitees. The value is kept
     * only in memory, so a mob with no entry may scan at once.
     */
    private static final Map<Mob, Long> NEXT_SOCIAL_INVITE_SCANS = new WeakHashMap<>();
    /**
     * Live builder per mob, loaded lazily from the "territoryBuilder" tag. Changes to a builder
     * reach the saved brain only through saveTerritoryBuilder, replaceTerritoryBuilder or the
     * revision-guarded save in performExplore.
     */
    private static final Map<Mob, DinosaurTerritoryBuilder> TERRITORY_BUILDERS = new WeakHashMap<>();

    /**
     * Holds the last threat found and the tick of the next rescan; the threat is held weakly and
     * reads as null when none was found, and the snapshot can be reused until nextScanTick.
     */
    private record ThreatSnapshot(WeakReference<LivingEntity> threatRef, long nextScanTick) {
        /**
         * Returns null both when the scan found nothing and when the referenced entity has since
         * been garbage collected, so callers treat a collected threat like no threat.
         */
        private LivingEntity threat() {
            return threatRef.get();
        }
    }

    /**
     * Cohesion result with its rescan tick. target is null when no other mob of the same social
     * unit was within 64 blocks at scan time.
     */
    private record GroupCohesionSnapshot(GroupCohesionTarget target, long nextScanTick) {}

    private DinosaurDecisionSystem() {}

    /**
     * Entry point for one server step, where order matters. Needs and territory repair run before
     * the early exits, so hunger and stamina keep changing while riders, commands or water
     * emergencies own the mob. Pending hits resolve before rescoring, so a strike lands even if
     * the action changes. Threats and starvation pre-empt next. Only then do the rest lock or the
     * decision timer pick the action, followed by transition cleanup, the action and navigation
     * checks.
     */
    public static void tick(Mob mob) {
        // This branch determines whether the model should be advanced right now.
        if (!canTrackNeeds(mob)) {
            // When the compound already exists, getCompound returns the stored instance, so
            // clearing the movement target here changes the saved brain even though no put
            // follows.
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
        // Runs before updateNeeds, so a mob still expanding or settling without selected cells is
        // flagged as relocating before its needs and scores are computed.
        repairTerritoryRebuildState(mob, brain);
        updateNeeds(mob, brain);
        // getCompound returns a new, unstored compound when the key is missing. This first put is
        // what keeps the personality, scales and timers that initializeBrain and updateNeeds just
        // created for a new mob.
        data.put("fossilsBrain", brain);

        // Read again because the line-of-sight check above may have cleared the target.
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
        // Other systems that receive only the mob can write the brain through the persistent data.
        // The local compound is therefore fetched again after such calls, or the put at the end of
        // this method would store an older copy over their edits.
        DinosaurBreedingInteractionSystem.tickLifetimeBreedingAttempt(mob);
        brain = data.getCompound("fossilsBrain");
        // Territory social work runs once every 20 ticks at a phase set by the id. A mob with id
        // 47 runs it when tickCount mod 20 equals 7, so neighbouring mobs spread this work across
        // ticks.
        if (isStaggeredTick(mob, TERRITORY_UPDATE_INTERVAL_TICKS)) {
            DinosaurTerritoryManager.tickSocialTerritory(mob);
            brain = data.getCompound("fossilsBrain");
        }
        // Runs before the emergency and command exits, so a starving mob keeps taking damage while
        // it is swimming, ridden or sitting.
        applyStarvationDamage(mob, brain);

        // Emergency water movement and shore seeking take over from the decision model.
        if (DinosaurAquaticSystem.isEmergencyMovementActive(mob)) {
            // Resets the action and sets the decision timer to now, so the brain chooses afresh on
            // the first tick after the emergency ends, with no stale movement or food target to
            // resume.
            brain.remove("restUntil");
            brain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
            brain.putLong("nextDecisionTick", mob.level().getGameTime());
            mob.setTarget(null);
            clearTarget(brain);
            clearFoodTarget(brain);
            DinosaurAnimationSystem.clearRestPoseActions(mob);
            DinosaurAnimationSystem.clearBehaviorActions(mob);
            data.put("fossilsBrain", brain);
            return;
        }

        // Shore seeking is skipped for mobs that are ridden or riding and for tamed mobs ordered
        // to SIT, leaving those to the rider or the command.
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
            // Unlike the emergency branch, this one also marks movement for 20 ticks, since
            // tryReachShore returned true for this tick.
            DinosaurAnimationSystem.markMovement(mob, 20);
            data.put("fossilsBrain", brain);
            return;
        }

        // This branch lets active player commands override autonomous behavior.
        if (!canRunBrain(mob, brain)) {
            // The session is ended with resetAction false, because the action itself is handled
            // just below.
            if (brain.contains("socialSessionUntil")) {
                interruptSocialSession(mob, brain, mob.level().getGameTime(), false);
            }
            DinosaurBaseClass.DinosaurAction interrupted = DinosaurBaseClass.actionByName(brain.getString("current"));
            // DEFEND and FLEE are dropped together with any survival flee state, since command
            // mode now owns the mob. Other actions stay in "current" and can resume once the brain
            // runs again before their decision timer has run out.
            if (interrupted == DinosaurBaseClass.DinosaurAction.DEFEND
                    || interrupted == DinosaurBaseClass.DinosaurAction.FLEE) {
                brain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
                brain.putLong("nextDecisionTick", mob.level().getGameTime());
                clearSurvivalFleeState(brain);
            }
            // Any scheduled hit is discarded, so it cannot land later, after control returns to
            // the brain.
            clearPendingAttack(brain);
            clearTarget(brain);
            clearFoodTarget(brain);
            DinosaurAnimationSystem.clearMovementHints(mob);
            DinosaurAnimationSystem.clearBehaviorActions(mob);
            // The player command behaviour runs in place of the decision model for this tick.
            DinosaurTamingSystem.tickCommand(mob);
            data.put("fossilsBrain", brain);
            return;
        }

        // Resolved before the action can change below. A strike scheduled by pursueAndAttack or by
        // fishing lands at its impact tick even if the mob switches to another action on that
        // tick.
        tickPendingAttackImpact(mob, brain);

        // This branch rebuilds the model from saved needs and preferences.
        DinosaurBaseClass scoreModel = modelFromBrain(brain);
        // Scores are rebuilt every tick from the saved needs and personality, adjusted per
        // species, and stored for debugData and for the scored fallback layer of chooseAction.
        Map<DinosaurBaseClass.DinosaurAction, Double> scores = scoreModel.scoreMap();
        DinosaurSpeciesBehaviorSystem.adjustActionScores(mob, scores);
        storeScores(brain, scores);

        long now = mob.level().getGameTime();
        DinosaurBaseClass.DinosaurAction current = DinosaurBaseClass.actionByName(brain.getString("current"));
        // Kept so that the cleanup of breeding, social and animation state further down runs only
        // when the action really changes this tick.
        DinosaurBaseClass.DinosaurAction previous = current;
        boolean starvationRage = isStarvationRaging(mob, brain);

        // Threat detection decides whether survival behaviour pre-empts the current action.
        LivingEntity immediateThreat = currentThreat(mob);
        // A Dryosaurus or Gallimimus that sees a threat pushes its flee window 100 ticks past now
        // on every tick the threat persists, so the flight outlasts the threat's disappearance.
        if (immediateThreat != null && isTerritoryAbandoningFleer(mob)) {
            brain.putLong("survivalFleeUntil", now + SURVIVAL_FLEE_GRACE_TICKS);
        }
        boolean survivalFleeActive = isSurvivalFleeActive(mob, brain, now);
        // Once the threat is gone and the window has lapsed, the stored flee target and refresh
        // timer are cleared, so a later flight starts from scratch.
        if (immediateThreat == null && isTerritoryAbandoningFleer(mob) && !survivalFleeActive) {
            clearSurvivalFleeState(brain);
        }
        boolean immediateDanger = immediateThreat != null || survivalFleeActive;
        // Entering starvation rage stops navigation and drops the hunt and food targets, then
        // forces NONE so chooseAction below returns STARVATION_RAGE on this tick. A mob already
        // raging keeps its current action untouched.
        if (starvationRage) {
            brain.remove("restUntil");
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

        // Danger interrupts everything except an ongoing DEFEND or FLEE and lifts the rest lock,
        // so the choice made below can be a threat response.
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

        // Worked example: at tick 1000 a mob with id 45 stores nextDecisionTick 1025, so the
        // action chosen now is kept until tick 1025 unless something above forces NONE earlier.
        if (current == DinosaurBaseClass.DinosaurAction.NONE || now >= brain.getLong("nextDecisionTick")) {
            current = chooseAction(mob, brain, scores);
            brain.putString("current", current.name());
            brain.putFloat("currentScore", scores.getOrDefault(current, 0.0).floatValue());
            brain.putLong("nextDecisionTick", now + DECISION_INTERVAL_MIN + Math.floorMod(mob.getId(), DECISION_INTERVAL_RANGE));
        }

        if (current != previous) {
            // Leaving BREED cancels the reservation in both brains, so the partner does not keep
            // waiting for a mob that has moved on.
            if (previous == DinosaurBaseClass.DinosaurAction.BREED
                    && current != DinosaurBaseClass.DinosaurAction.BREED) {
                cancelBreedingPair(mob, brain);
            }
            // Leaving SOCIALIZE ends play or the session without resetting "current", which
            // already holds the new action.
            if (previous == DinosaurBaseClass.DinosaurAction.SOCIALIZE
                    && current != DinosaurBaseClass.DinosaurAction.SOCIALIZE) {
                if (brain.hasUUID("juvenilePlayPartner")) {
                    finishJuvenilePlay(mob, brain);
                } else if (brain.contains("socialSessionUntil")) {
                    interruptSocialSession(mob, brain, now, false);
                }
            }
            // Behaviour animations are cleared on every change except a switch into BREED while
            // the call animation is still playing, so the call started by onBreedingStimulated is
            // not cut off.
            if (current != DinosaurBaseClass.DinosaurAction.BREED
                    || !DinosaurAnimationSystem.isActionActive(mob, DinosaurAnimationSystem.ACTION_CALL)) {
                DinosaurAnimationSystem.clearBehaviorActions(mob);
            }
        }

        // A Pteranodon may defer a ground action. It then halts, drops its movement target and
        // animation hints, and does not run the action.
        if (mob instanceof PteranodonEntity pteranodon && pteranodon.shouldDeferGroundAction(current)) {
            mob.getNavigation().stop();
            clearTarget(brain);
            DinosaurAnimationSystem.clearMovementHints(mob);
            DinosaurAnimationSystem.clearBehaviorActions(mob);
        } else if (current != DinosaurBaseClass.DinosaurAction.BREED || isStaggeredTick(mob, BREEDING_BEHAVIOR_INTERVAL_TICKS)) {
            performAction(mob, brain, current);
        }
        // A true result from the navigation system's server tick is treated as blocked movement:
        // abandonBlockedMovement resets the action, any pairing it owns and all targets.
        if (DinosaurNavigationSystem.tickServer(mob)) {
            abandonBlockedMovement(mob, brain);
        }
        // Group debug fields are refreshed once per 20 ticks at a per-mob phase, because they only
        // feed debugData.
        if (isStaggeredTick(mob, GROUP_DEBUG_INTERVAL_TICKS)) {
            updateGroupDebug(mob, brain);
        }

        // This branch saves the updated model state for the next tick.
        data.put("fossilsBrain", brain);
    }

    /**
     * Works on a copy, so reading debug data does not change the saved brain. A mob with no brain
     * yet gets a transient one, filled with initial personality, needs, scores, NONE as its action
     * and group fields, so a debug view has values to show.
     */
    public static CompoundTag debugData(Mob mob) {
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
     * Loads the builder from the brain on first use and serves the cached instance afterwards. The
     * cached object and the saved tag are separate, so callers that change the builder must
     * persist it through saveTerritoryBuilder.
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

    /**
     * Reads only the stored action name; it neither initialises nor validates the brain.
     */
    public static DinosaurBaseClass.DinosaurAction currentAction(Mob mob) {
        CompoundTag brain = mob.getPersistentData().getCompound("fossilsBrain");
        return DinosaurBaseClass.actionByName(brain.getString("current"));
    }

    public static boolean isSurvivalFleeActive(Mob mob) {
        CompoundTag brain = mob.getPersistentData().getCompound("fossilsBrain");
        return isSurvivalFleeActive(mob, brain, mob.level().getGameTime());
    }

    /**
     * Has side effects: it initialises the brain if needed and stores the clamped value. A stored
     * 130 with a ceiling of 100 is written back as 100 before being returned.
     */
    public static int stamina(Mob mob) {
        // Stamina is stored in the brain tag and clamped to the species maximum.
        CompoundTag data = mob.getPersistentData();
        CompoundTag brain = data.getCompound("fossilsBrain");
        initializeBrain(mob, brain);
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
            return BASE_MAX_STAMINA;
        }
        double genePercentage = DinosaurGeneticsSystem.getPteranodonStaminaGene(mob);
        // Worked example: a gene of 25 gives 100 × 1.25 = 125. A gene of -150 gives -50, which
        // returns 0 through the check below.
        double capacity = BASE_MAX_STAMINA * (1.0 + genePercentage / 100.0);
        if (capacity <= 0.0 || Double.isNaN(capacity)) {
            return 0;
        }
        if (capacity >= Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        // Adding 0.5 before flooring rounds halves up, so a capacity of 112.5 becomes 113.
        return Mth.floor(capacity + 0.5);
    }

    public static boolean hasStamina(Mob mob, int required) {
        // Negative requirements count as 0. Through stamina, this check also stores the clamped
        // value.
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
            // The brain is still put back on refusal, so any initialisation and clamping done
            // above are kept.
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
        // The sum is computed in long, so a very large amount cannot overflow before clamping, and
        // negative amounts add nothing. Example: with 90 stored, restoring 30 against a ceiling of
        // 100 gives 100.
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
     * Returns true for every pair that is not two tamed supported dinosaurs. Such a pair may fight
     * only while one side is a starving carnivore that already targets the other, which lets
     * hunger override the owner truce.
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

    /**
     * True only when the predator is a carnivore in starvation rage and its current target is
     * exactly this prey.
     */
    private static boolean isStarvationAggressorAgainst(Mob predator, Mob prey) {
        return predator.getTarget() == prey
                && DinosaurSpeciesSystem.isCarnivore(predator)
                && isStarvationRaging(predator);
    }

    public static LivingEntity currentThreat(Mob mob) {
        // A recent direct attacker takes precedence over the cached threat scan.
        if (mob.level().isClientSide() || !mob.isAlive()) {
            // The cache entry is dropped on the client and for dead mobs, so no stale snapshot
            // remains for them.
            THREAT_CACHE.remove(mob);
            return null;
        }

        LivingEntity attacker = mob.getLastHurtByMob();
        // A recent direct hit bypasses the cache and refreshes it, so being attacked is noticed on
        // the same tick rather than at the next rescan.
        if (isRecentDirectAttacker(mob, attacker)) {
            cacheThreat(mob, attacker);
            return attacker;
        }

        long now = mob.level().getGameTime();
        ThreatSnapshot cached = THREAT_CACHE.get(mob);
        // The weak reference is read once, so a collection between reads cannot turn the checked
        // threat into null.
        LivingEntity cachedThreat = cached == null ? null : cached.threat();
        // The snapshot is reused until its rescan tick, including a cached null, unless the cached
        // threat has stopped being a valid target. In that case a new scan runs at once.
        if (cached != null
                && now < cached.nextScanTick()
                && (cachedThreat == null || isValidUnprotectedTarget(mob, cachedThreat))) {
            return cachedThreat;
        }

        // A scan first looks for threats to the mob or its group, then for threats to its nest and
        // young. The result is cached even when it is null, so empty scans are also throttled.
        LivingEntity threat = immediateThreat(mob);
        if (threat == null) {
            threat = familyThreat(mob);
        }
        cacheThreat(mob, threat);
        return threat;
    }

    private static void cacheThreat(Mob mob, LivingEntity threat) {
        // The rescan delay is 10 ticks plus id mod 3, so mobs with neighbouring ids spread their
        // scans over three ticks.
        long nextScan = mob.level().getGameTime() + THREAT_SCAN_INTERVAL_TICKS + Math.floorMod(mob.getId(), 3);
        THREAT_CACHE.put(mob, new ThreatSnapshot(new WeakReference<>(threat), nextScan));
    }

    private static boolean isNearbyLivingThreat(Mob mob, LivingEntity threat) {
        // 1024 is 32 squared, so the last attacker counts as a threat only while it is within 32
        // blocks and is a valid, unprotected target.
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
        // Negative differences are rejected, as is anything older than 160 ticks, and the attacker
        // must also be within 64 blocks.
        int ticksSinceAttack = mob.tickCount - mob.getLastHurtByMobTimestamp();
        return ticksSinceAttack >= 0
                && ticksSinceAttack <= DIRECT_ATTACKER_MEMORY_TICKS
                && mob.distanceToSqr(attacker) <= DIRECT_ATTACKER_MEMORY_RADIUS * DIRECT_ATTACKER_MEMORY_RADIUS;
    }

    public static boolean hasReservedBreedingPartner(Mob mob) {
        // reservedBreedingPartner clears stale mate fields in the stored brain as a side effect
        // when the reservation has lapsed or is no longer mutual.
        return reservedBreedingPartner(mob, mob.getPersistentData().getCompound("fossilsBrain")) != null;
    }

    public static boolean areActiveCarnotaurusCourtshipCandidates(Mob first, Mob second) {
        if (!(first instanceof CarnotaurusEntity)
                || !(second instanceof CarnotaurusEntity)
                || first.level() != second.level()) {
            return false;
        }
        // Genders are assigned first, so the opposite-sex comparison works on assigned genders.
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
        // If this mob is not female, the partner takes the female role, whatever the partner's own
        // recorded gender.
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
        // Written back because clearNestTarget may have removed the nest from this brain.
        data.put("fossilsBrain", brain);
        // Without a nest, the female stays where she is and the male stands beside her at
        // interactionSpacing. His direction comes from the pair's UUIDs, so it stays the same
        // between calls.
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
        // True during a migration trip and during the 6000-tick settling window that follows
        // arriving or abandoning a territory.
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
        if (mob.level().isClientSide()) {
            return;
        }
        CompoundTag data = mob.getPersistentData();
        CompoundTag brain = data.getCompound("fossilsBrain");
        initializeBrain(mob, brain);

        // Ends any breeding pair, social session, play or intimidation and resets the action
        // first, so the partner's brain is released as well.
        abandonBlockedMovement(mob, brain);

        // Clear behavior-owned state so it does not fight with manual motion.
        clearPendingAttack(brain);
        brain.remove("restUntil");
        brain.remove("nextRestRecoveryTick");
        brain.remove("Breeding_Intent");
        // The next decision is pushed 20 ticks out.
        brain.putLong("nextDecisionTick", mob.level().getGameTime() + 20L);
        data.put("fossilsBrain", brain);

        mob.setTarget(null);
        mob.getNavigation().stop();

        DinosaurAnimationSystem.clearRestPoseActions(mob);
        DinosaurAnimationSystem.clearBehaviorActions(mob);
        DinosaurAnimationSystem.clearMovementHints(mob);
    }

    /**
     * Puts the mob into breeding intent, clearing rest, targets and movement. Returns whether the
     * intent was set.
     */
    public static boolean onBreedingStimulated(Mob mob, boolean playInitialCall) {
        // Any of these conditions refuses intent without touching the brain.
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
        if (DinosaurTamingSystem.isTamed(mob)
                && DinosaurTamingSystem.getCommandMode(mob)
                == DinosaurTamingSystem.CommandMode.SIT) {
            return false;
        }

        CompoundTag data = mob.getPersistentData();
        CompoundTag brain = data.getCompound("fossilsBrain");
        initializeBrain(mob, brain);
        // Starving or threatened mobs refuse, but the initialised brain is still saved.
        if (isStarvationRaging(mob, brain) || currentThreat(mob) != null) {
            data.put("fossilsBrain", brain);
            return false;
        }

        long now = mob.level().getGameTime();
        // updateNeeds overwrites this flag on every tick from the breeding system's own intent
        // state, so it lasts only until the next tick.
        brain.putBoolean("Breeding_Intent", true);
        brain.remove("restUntil");
        brain.remove("nextRestRecoveryTick");
        // NONE with a decision tick of now makes tick choose again immediately, and the
        // reproduction layer can then select BREED.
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
            DinosaurAnimationSystem.playAction(mob, DinosaurAnimationSystem.ACTION_CALL);
        }
        return true;
    }

    /**
     * Finds the closest compatible Carnotaurus within 60 blocks and lets it respond to courtship.
     */
    public static void activateNearbyCarnotaurusCourtship(CarnotaurusEntity source) {
        DinosaurGender.ensureAssigned(source);
        // 3600 is 60 squared, matching the 60-block box, so the box query is trimmed to a circle.
        double radiusSqr = 3600.0;
        CarnotaurusEntity partner = source.level().getEntitiesOfClass(CarnotaurusEntity.class,
                        source.getBoundingBox().inflate(60.0),
                        candidate -> candidate.distanceToSqr(source) <= radiusSqr
                                && isCompatibleBreedingPartner(source, candidate))
                .stream()
                .min(Comparator.comparingDouble(candidate -> candidate.distanceToSqr(source)))
                .orElse(null);
        if (partner != null) {
            // Only the nearest compatible mob is asked, and the result of respondToCourtship is
            // not passed back to the caller.
            DinosaurBreedingInteractionSystem.respondToCourtship(partner);
        }
    }

    /**
     * Keeps the cache and the saved tag in step. It drops the relocating flag only once the
     * territory is complete with at least one selected cell, and marks the territory dirty at the
     * builder's current revision.
     */
    public static void saveTerritoryBuilder(Mob mob, DinosaurTerritoryBuilder builder) {
        CompoundTag data = mob.getPersistentData();
        CompoundTag brain = data.getCompound("fossilsBrain");
        TERRITORY_BUILDERS.put(mob, builder);
        brain.put("territoryBuilder", builder.save());
        if (builder.isTerritoryComplete() && builder.getSelectedCellCount() > 0) {
            brain.remove("relocatingTerritory");
        }
        data.put("fossilsBrain", brain);
        DinosaurTerritoryManager.markTerritoryDirty(mob, builder.getTerritoryRevision());
    }

    /**
     * Unlike saveTerritoryBuilder, this neither puts the brain back nor touches the relocating
     * flag; both callers do those themselves.
     */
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
        // Pairings and targets are released before the builder is replaced, so no partner is left
        // pointing at this mob.
        abandonBlockedMovement(mob, brain);
        replaceTerritoryBuilder(mob, brain, new DinosaurTerritoryBuilder());
        brain.putBoolean("relocatingTerritory", true);
        // Starts 6000 ticks of settling, during which isEstablishingNewTerritory reports true and
        // repairTerritoryRebuildState keeps the relocating flag set while no cells are selected.
        brain.putLong("settlingUntil", now + 6000L);
        brain.remove("poorTerritorySince");
        brain.remove("requiredTerritoryChunks");
        brain.remove("nextRequiredTerritoryCheck");
        brain.remove("nextTerritoryExpansionTick");
        clearMigrationDestination(brain);
        // 10 is the top of the 0 to 10 pressure scale, so the next scoring sees maximum territory
        // need until updateNeeds recomputes it from the new builder.
        brain.putInt("Territory_Quality", 10);
        brain.putInt("Territory_Size", 10);
        // Because nextDecisionTick is now, chooseAction runs on the next tick. With no selected
        // cells, the settlement layer picks EXPAND_TERRITORY again whenever shouldBuildTerritory
        // allows it.
        brain.putString("current", DinosaurBaseClass.DinosaurAction.EXPAND_TERRITORY.name());
        brain.putLong("nextDecisionTick", now);
        data.put("fossilsBrain", brain);
    }

    private static boolean canTrackNeeds(Mob mob) {
        // Client copies, dead mobs, mobs without AI and unsupported species get no needs,
        // decisions or movement from this class.
        return !mob.level().isClientSide() && mob.isAlive() && !mob.isNoAi() && DinosaurSpeciesSystem.supports(mob);
    }

    /**
     * Torpor and riding are checked first and block the brain. A threat then allows it and breaks
     * any rest pose. Otherwise a tamed mob that is ordered to sit or in SIT mode runs only when
     * starving. Any other tamed mob runs only when starving, breeding or in WANDER mode.
     */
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
        return starvationOverride || breedingOverride || !DinosaurTamingSystem.isTamed(mob)
                || DinosaurTamingSystem.getCommandMode(mob) == DinosaurTamingSystem.CommandMode.WANDER;
    }

    /**
     * Personality comes from the UUID hash and is written only once. With seed 100: Curious 2 +
     * 100 mod 7 = 4, Bold 2 + 14 mod 7 = 2, Patient 2 + 5 = 7, Playful 2 + 4 = 6, Adaptable 2 + 2
     * = 4. These traits lie in 2 to 8. Territorial and Protective add 0 to 3 to a species bias,
     * clamped to 0 to 10.
     */
    private static void initializeBrain(Mob mob, CompoundTag brain) {
        if (!brain.contains("Personality_Curious")) {
            int seed = Math.abs(mob.getUUID().hashCode());
            brain.putInt("Personality_Curious", 2 + seed % 7);
            brain.putInt("Personality_Bold", 2 + (seed / 7) % 7);
            brain.putInt("Personality_Territorial", Mth.clamp(DinosaurSpeciesSystem.profile(mob).defaultOwnerType().territorialBias()
                    + ((seed / 13) % 4), 0, 10));
            brain.putInt("Personality_Patient", 2 + (seed / 17) % 7);
            brain.putInt("Personality_Playful", 2 + (seed / 23) % 7);
            brain.putInt("Personality_Protective", Mth.clamp(DinosaurSpeciesSystem.profile(mob)
                    .defaultOwnerType().protectiveBias() + ((seed / 31) % 4), 0, 10));
            brain.putInt("Personality_Adaptable", 2 + (seed / 43) % 7);
        }
        // A "scores" entry of any other type is replaced.
        if (!brain.contains("scores", Tag.TAG_COMPOUND)) {
            brain.put("scores", new CompoundTag());
        }
        // Converts stamina saved on an older 0 to 10 scale: a stored 7 becomes 70, and a brain
        // without Stamina starts at 80. The version key stops the conversion from running twice.
        if (brain.getInt("staminaScaleVersion") < 1) {
            int migratedStamina = brain.contains("Stamina")
                    ? Mth.clamp(brain.getInt("Stamina") * 10, 0, maximumStamina(mob)) : 80;
            brain.putInt("Stamina", migratedStamina);
            brain.putInt("staminaScaleVersion", 1);
        }
        // Converts the older hunger pressure, where high meant hungry, into fullness: a stored
        // pressure of 3 becomes 70, and a missing value becomes 100.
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
        if (current != DinosaurBaseClass.DinosaurAction.EXPAND_TERRITORY
                && brain.getLong("settlingUntil") <= now) {
            return;
        }
        // Calls territoryBuilder, which loads and caches the builder if it is not cached yet.
        if (territoryBuilder(mob).getSelectedCellCount() == 0) {
            brain.putBoolean("relocatingTerritory", true);
        }
    }

    /**
     * Needs update on their own timer of 100 to 119 ticks. Catch-up example: 3000 ticks past
     * nextHungerTick gives steps = 1 + 3000 / 1200 = 3, so hunger falls by 24 and the next step
     * moves 3600 ticks on. Lag beyond 11 steps leaves nextHungerTick in the past for later updates
     * to catch up.
     */
    private static void updateNeeds(Mob mob, CompoundTag brain) {
        long now = mob.level().getGameTime();
        // The intent flag is refreshed on every call, before the timer check, so the saved flag
        // follows the breeding system on every tick.
        brain.putBoolean("Breeding_Intent", DinosaurBreedingInteractionSystem.hasActiveIntent(mob));
        // A brain without a needs timer starts its hunger and social clocks now.
        if (!brain.contains("nextNeedsTick")) {
            brain.putLong("nextNeedsTick", now);
            brain.putLong("nextHungerTick", now + HUNGER_STEP_TICKS);
            brain.putLong("nextSocialTick", now + SOCIAL_STEP_TICKS);
        }
        if (now < brain.getLong("nextNeedsTick")) {
            return;
        }
        brain.putLong("nextNeedsTick", now + NEEDS_UPDATE_INTERVAL_TICKS + Math.floorMod(mob.getId(), 20));
        int hunger = Mth.clamp(brain.contains("Hunger") ? brain.getInt("Hunger") : 100, 0, 100);
        int maximumStamina = maximumStamina(mob);
        int stamina = Mth.clamp(brain.contains("Stamina") ? brain.getInt("Stamina") : 80, 0, maximumStamina);
        int social = Mth.clamp(brain.getInt("Social"), 0, 10);
        int territoryQuality = territoryQualityPressure(mob);
        int territorySize = territorySizePressure(mob);
        // poorTerritorySince marks when a completed territory first scored a quality pressure of 8
        // or more. It is removed as soon as either condition fails, so shouldMigrate sees only an
        // unbroken stretch of poor territory.
        if (territoryBuilder(mob).isTerritoryComplete() && territoryQuality >= 8) {
            if (!brain.contains("poorTerritorySince")) {
                brain.putLong("poorTerritorySince", now);
            }
        } else {
            brain.remove("poorTerritorySince");
        }

        long nextHungerTick = brain.getLong("nextHungerTick");
        if (now >= nextHungerTick) {
            int steps = 1 + (int) Math.min(10L, (now - nextHungerTick) / HUNGER_STEP_TICKS);
            hunger = Mth.clamp(hunger - steps * HUNGER_LOSS_PER_STEP, 0, 100);
            brain.putLong("nextHungerTick", nextHungerTick + steps * 1200L);
        }
        if (now >= brain.getLong("nextSocialTick")) {
            // Social is a pressure from 0 to 10. Every 200 ticks it falls by 1 if another mob of
            // the same type is within 12 blocks, and rises by 1 when the mob is alone.
            social = Mth.clamp(social + (nearbySameSpecies(mob, 12.0) > 0 ? -1 : 1), 0, 10);
            brain.putLong("nextSocialTick", now + SOCIAL_STEP_TICKS);
        }

        // Only one of these applies per needs update. An unridden flying Pteranodon loses 4 and a
        // ridden one neither loses nor gains. A mob with a target loses 1, a navigating mob loses
        // 1 (2 when sprinting), and an idle mob regains 1 up to its ceiling. Disease takes a
        // further 2.
        if (mob instanceof PteranodonEntity pteranodon && pteranodon.isFlying()) {
            if (!pteranodon.isVehicle()) {
                // Unridden flight burns more stamina than walking.
                stamina = Math.max(0, stamina - PTERANODON_FLIGHT_STAMINA_LOSS);
            }
        } else if (mob.getTarget() != null) {
            stamina = Math.max(0, stamina - 1);
        } else if (!mob.getNavigation().isDone()) {
            stamina = Math.max(0, stamina - (mob.isSprinting() ? 2 : 1));
        } else if (stamina < maximumStamina) {
            stamina++;
        }
        if (DinosaurDiseaseSystem.hasAnyDisease(mob)) {
            stamina = Math.max(0, stamina - 2);
        }

        brain.putInt("Hunger", hunger);
        brain.putInt("Stamina", stamina);
        brain.putInt("Social", social);
        brain.putInt("Territory_Quality", territoryQuality);
        brain.putInt("Territory_Size", territorySize);
    }

    /**
     * Missing values read as 0 from the compound, so the model reflects real needs only after
     * initializeBrain and updateNeeds have filled the brain.
     */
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

    /**
     * Layers are checked from top to bottom and the first that applies wins. The order is
     * starvation, threats, survival flee, Carnotaurus breeding, first territory, breeding, rest
     * lock, hunger, stamina, regrouping young, juvenile play, parenting, social invitations,
     * migration, territory building, intimidation and regrouping. Scores are consulted only when
     * none of these applies.
     */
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
        // Hunger counts fullness, so EAT is chosen at or below the age threshold, and only when
        // food exists. A Pteranodon passes the food check without one, because it looks for fish
        // inside the action.
        if (brain.getInt("Hunger") <= feedingThreshold(mob)
                && (mob instanceof PteranodonEntity
                || DinosaurSpeciesBehaviorSystem.hasAvailableSpecialFood(mob, brain)
                || hasAvailableGrazeTarget(mob, brain))) {
            return DinosaurBaseClass.DinosaurAction.EAT;
        }
        if (brain.getInt("Stamina") <= restThreshold(mob)) {
            return DinosaurBaseClass.DinosaurAction.REST;
        }
        // Dependent young regroup with their parent or herd before play or other social needs.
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
        // A selection pass: each round takes the highest unused score, with ties going to the
        // earlier array entry, and commits to the first action canPerformAction accepts. Example:
        // EXPLORE 0.8, EAT 0.6 and REST 0.6 are tried in the order EXPLORE, EAT, REST. A NaN score
        // never compares as best, so the loop stops once only NaN entries remain.
        boolean[] used = new boolean[scoredActions.length];
        for (int rank = 0; rank < scoredActions.length; rank++) {
            int bestIndex = -1;
            double bestScore = Double.NEGATIVE_INFINITY;
            for (int index = 0; index < scoredActions.length; index++) {
                double score = scores.getOrDefault(scoredActions[index], 0.0);
                if (!used[index] && score > bestScore) {
                    bestIndex = index;
                    bestScore = score;
                }
            }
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

        // NONE leads to performIdle and a fresh choice at the next decision tick.
        return DinosaurBaseClass.DinosaurAction.NONE;
    }

    private static boolean shouldBuildTerritory(Mob mob, CompoundTag brain) {
        // Immature, hunting or diseased mobs and non-pathfinders never build territory, and no mob
        // builds once its territory is complete.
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
        // A tired mob does not build, even when it has no territory cells at all.
        if (stamina <= 20) {
            return false;
        }
        // With cells already selected, building continues while the mob is fed above 20 or either
        // territory pressure is 4 or more.
        return builder.getSelectedCellCount() == 0
                || hunger > 20
                || brain.getInt("Territory_Size") >= 4
                || brain.getInt("Territory_Quality") >= 4;
    }

    // ACTION VALIDATION: Check if an action is currently valid for this mob.
    private static boolean canPerformAction(Mob mob, DinosaurBaseClass.DinosaurAction action) {
        // Validity is checked against the saved brain. EXPLORE and EXPAND_TERRITORY need only a
        // PathfinderMob, and REST stays valid for any diseased mob whatever its stamina.
        return switch (action) {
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

    /** A slot on a ring of social members, spread evenly around the center. */
    private record SocialCircle(Vec3 center, double radius, double startAngle, int slot, int memberCount) {
        private Vec3 positionFor(Mob mob) {
            // Slots are spread evenly around the ring. With 4 members, slot 1 and a start angle of
            // 0 give an angle of π/2, so the slot lies radius blocks from the center along +Z.
            double angle = startAngle + 2.0D * Math.PI * slot / memberCount;
            return center.add(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
        }
    }

    /**
     * Food sources are tried in order: a composter, then species special feeding, then grazing for
     * herbivores and omnivores. Everything else hunts, and a Pteranodon hunts by fishing.
     */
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
        // A rest-locked mob does nothing here. startMovement also clears rest and behaviour
        // animations before the mob sets off.
        if (!(mob.level() instanceof ServerLevel level) || !startMovement(mob, brain)) {
            return;
        }
        // This call also finds and stores a food target when none is held, so foodTarget below
        // reads it.
        if (!hasAvailableGrazeTarget(mob, brain)) {
            performExplore(mob, brain, false);
            return;
        }

        BlockPos target = foodTarget(brain);
        long now = level.getGameTime();
        // A mob 3 blocks wide gets a reach of 2.5 blocks, and small mobs never go below 1.75, so
        // large bodies can eat grass they cannot stand on.
        double grazeReach = Math.max(1.75, mob.getBbWidth() * 0.5D + 1.0D);
        if (mob.distanceToSqr(Vec3.atCenterOf(target)) > grazeReach * grazeReach) {
            // Avoids issuing a new path on every tick while the existing one still leads to the
            // same grass block.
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
                // An unreachable block is dropped and the search timer reset, so the next tick can
                // look for other grass instead of retrying this one.
                clearFoodTarget(brain);
                brain.putLong("nextFoodSearchTick", now);
            }
            return;
        }

        mob.getNavigation().stop();
        mob.getLookControl().setLookAt(target.getX() + 0.5D, target.getY() + 0.5D, target.getZ() + 0.5D);
        int feedValue = NaturalGrassGrowthSystem.consumeGrass(level, target);
        if (feedValue > 0) {
            // Each point of feed value restores 10 hunger: a value of 3 adds 30, capped at 100.
            brain.putInt("Hunger", Math.min(100, brain.getInt("Hunger") + feedValue * 10));
            DinosaurAnimationSystem.holdAction(mob, DinosaurAnimationSystem.ACTION_GRAZE, 40);
        }
        // Targets are cleared after each bite attempt, whether or not grass was eaten, so the next
        // EAT tick searches again.
        clearFoodTarget(brain);
        clearTarget(brain);
    }

    private static void performCarnivoreFeeding(Mob mob, CompoundTag brain) {
        if (mob instanceof PteranodonEntity pteranodon) {
            performPteranodonFishing(pteranodon, brain);
            return;
        }

        // A still-valid current target is kept; otherwise the best prey by species priority is
        // chosen.
        LivingEntity prey = isValidPrey(mob, mob.getTarget()) ? mob.getTarget() : nearestPrey(mob);
        if (prey == null) {
            mob.setTarget(null);
            performExplore(mob, brain, false);
            return;
        }

        double pursuitSpeed = DinosaurSpeciesBehaviorSystem.pursuitSpeed(mob, prey);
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
        // A fish that can no longer be hunted ends the swoop, and the search timer is reset so
        // another fish can be sought at once.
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

        // Path navigation is stopped and the pursuit repath timer removed rather than pathing
        // toward the fish; here only the target, look direction and fast-movement hint are set.
        pteranodon.setTarget(fish);
        pteranodon.getLookControl().setLookAt(fish, 35.0F, 35.0F);
        pteranodon.getNavigation().stop();
        brain.remove("nextPursuitPathTick");
        DinosaurAnimationSystem.markFastMovement(pteranodon, 20);

        long now = pteranodon.level().getGameTime();
        // A strike needs range, an elapsed attack cooldown and line of sight; otherwise the
        // Pteranodon just keeps the fish as its target.
        if (pteranodon.isWithinFishingStrikeRange(fish) && now >= brain.getLong("nextAttackTick")
                && pteranodon.hasLineOfSight(fish)) {
            // The next strike waits at least 24 ticks, or the swoop animation plus 2 ticks if that
            // is longer: a 30-tick animation gives 32.
            int swoopDelay = Math.max(1, DinosaurAnimationSystem.getLengthTicks(pteranodon.getType(), DinosaurAnimationSystem.ACTION_ATTACK));
            brain.putLong(
                    "nextAttackTick",
                    now + Math.max(ATTACK_INTERVAL_TICKS, swoopDelay + 2L)
            );
            // Damage and the 40-point hunger reward are applied later by tickPendingAttackImpact,
            // midway through the swoop.
            scheduleAttackImpact(pteranodon, brain, fish, DinosaurAnimationSystem.ACTION_ATTACK, PTERANODON_FISH_NUTRITION);
            return;
        }
    }

    private static AbstractFish findPteranodonFish(PteranodonEntity pteranodon, CompoundTag brain) {
        long now = pteranodon.level().getGameTime();
        // Searches run at most every 20 to 26 ticks. A throttled call returns null, which sends
        // the caller to explore in the meantime.
        if (now < brain.getLong("nextPteranodonFishSearchTick")) {
            return null;
        }

        brain.putLong("nextPteranodonFishSearchTick", now + PTERANODON_FISH_SEARCH_INTERVAL_TICKS + Math.floorMod(pteranodon.getId(), 7));
        // The box reaches 28 blocks sideways and 16 up and down from the bounding box, and the
        // closest huntable, unprotected fish wins.
        AABB area = pteranodon.getBoundingBox().inflate(PTERANODON_FISH_SEARCH_RADIUS, PTERANODON_FISH_VERTICAL_RANGE, PTERANODON_FISH_SEARCH_RADIUS);
        return pteranodon.level().getEntitiesOfClass(
                AbstractFish.class,
                area,
                fish -> isValidUnprotectedTarget(pteranodon, fish) && pteranodon.canHuntFish(fish)
        ).stream()
                .min(Comparator.comparingDouble(fish -> fish.distanceToSqr(pteranodon)))
                .orElse(null);
    }

    /**
     * With no active rest window, the mob first walks to a rest spot when it is more than 6 blocks
     * away: an elevated one for a Pteranodon, the central territory one otherwise. Once it is
     * there, or if no spot or path exists, a rest of at least 100 ticks starts.
     */
    private static void performRest(Mob mob, CompoundTag brain) {
        long now = mob.level().getGameTime();
        long restUntil = brain.getLong("restUntil");
        if (restUntil <= now) {
            BlockPos restingPosition = mob instanceof PteranodonEntity pteranodon
                    ? pteranodon.preferredElevatedRestPosition()
                    : DinosaurTerritoryManager.centralTerritoryRestPosition(mob);
            if (restingPosition != null
                    && mob.blockPosition().distSqr(restingPosition) > 36.0D
                    && moveTowardSpacedPoint(mob, brain, Vec3.atCenterOf(restingPosition), WALK_SPEED)) {
                DinosaurAnimationSystem.markMovement(mob, 20);
                return;
            }
            restUntil = now + REST_MIN_TICKS;
            brain.putLong("nextRestRecoveryTick", now);
        }

        mob.getNavigation().stop();
        mob.setSpeed(0.0F);
        Vec3 motion = mob.getDeltaMovement();
        // Horizontal motion is zeroed but vertical motion is kept, so a resting mob still falls.
        mob.setDeltaMovement(0.0D, motion.y, 0.0D);
        clearTarget(brain);
        DinosaurAnimationSystem.clearMovementHints(mob);

        int maxStamina = maximumStamina(mob);
        int stamina = brain.getInt("Stamina");
        // Rest restores 1 stamina per 40 ticks, so a mob at 95 of 100 needs about 200 ticks to
        // fill up.
        if (now >= brain.getLong("nextRestRecoveryTick") && stamina < maxStamina) {
            stamina += 1;
            brain.putLong("nextRestRecoveryTick", now + REST_RECOVERY_TICKS);
        }
        brain.putInt("Stamina", stamina);

        // Each tick short of full stamina keeps the window at least 40 ticks ahead, so the rest
        // lock lasts until stamina is full.
        if (stamina < maxStamina) {
            restUntil = Math.max(restUntil, now + 40L);
        }

        // The rest ends only when stamina is full and the window has passed; the recovery timer is
        // removed along with it.
        if (stamina >= maxStamina && now >= restUntil) {
            brain.remove("restUntil");
            brain.remove("nextRestRecoveryTick");
        } else {
            brain.putLong("restUntil", restUntil);
        }
    }

    private static void performSocialize(Mob mob, CompoundTag brain) {
        // Juvenile play takes the tick when there is play to run. A mob that stopped being a
        // juvenile herd member ends its play and forces a new choice.
        if (brain.hasUUID("juvenilePlayPartner") || isJuvenileHerdMember(mob)) {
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
        // An expired session finishes and resets the action, as does a session whose participant
        // stopped qualifying.
        if (brain.contains("socialSessionUntil") && now >= brain.getLong("socialSessionUntil")) {
            finishSocialSession(mob, brain, now);
            return;
        }
        if (brain.contains("socialSessionUntil") && !isActiveSocialParticipant(mob, brain)) {
            interruptSocialSession(mob, brain, now, true);
            return;
        }
        // A stored partner means a paired session, which is handled separately from group circles.
        if (brain.hasUUID("socialPartner")) {
            performPairedSocialSession(mob, brain, now);
            return;
        }

        // Before socialising, the mob walks back toward its group if it has drifted beyond the
        // cohesion limit.
        GroupCohesionTarget group = findGroupCohesionTarget(mob);
        if (group != null && group.tooFar()) {
            if (moveTowardSpacedPoint(mob, brain, group.targetPosition(), DinosaurSpeciesBehaviorSystem.walkSpeed(mob))) {
                DinosaurAnimationSystem.markMovement(mob, 20);
            }
            return;
        }

        DinosaurSpeciesBehaviorSystem.SocialStyle style = DinosaurSpeciesBehaviorSystem.socialStyle(mob);
        // Species without group sessions try to start a pair and otherwise explore; group species
        // first try to form a circle.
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

        // Without a stored circle the mob has no slot to go to, so it explores.
        SocialCircle circle = storedSocialCircle(brain);
        if (circle == null) {
            performExplore(mob, brain, false);
            return;
        }

        Vec3 slot = circle.positionFor(mob);
        // The arrival tolerance grows with size: a mob 3 blocks wide counts as arrived within 1.05
        // blocks, and no mob needs to be closer than 0.75.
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
        // The reward applies after 35 ticks of session age. applySocialReward guards against
        // repeats through socialRewarded.
        if (sessionAge >= 35L) {
            applySocialReward(mob, brain, style);
        }

        if (now >= brain.getLong("socialNextGestureTick")) {
            playSocialGesture(mob, style);
            // Gestures repeat every 45 to 57 ticks, offset per mob so a circle does not gesture in
            // unison.
            long variation = Math.floorMod(mob.getId(), 13);
            brain.putLong("socialNextGestureTick", now + SOCIAL_GESTURE_INTERVAL_TICKS + variation);
        }
    }

    private static void performPairedSocialSession(Mob mob, CompoundTag brain, long now) {
        Mob partner = loadedSocialPartner(mob, brain);
        // Both sides must still name each other and both must still qualify as participants;
        // otherwise the session ends for both.
        if (partner == null || !areSocialPartners(mob, partner) || !isActiveSocialParticipant(mob, brain)
                || !isActiveSocialParticipant(partner, partner.getPersistentData().getCompound("fossilsBrain"))) {
            interruptSocialSession(mob, brain, now, true);
            return;
        }

        // The style saved at session start is used, so both partners keep the same behaviour even
        // if the species style would now resolve differently.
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
        // The mob counts as near when it is within bond distance plus 0.45 blocks, at a similar
        // height and in sight. Otherwise it walks to a spaced slot beside the partner.
        double bondDistance = socialContactSpacing(mob, partner, style);
        boolean nearby = mob.distanceToSqr(partner) <= (bondDistance + 0.45D) * (bondDistance + 0.45D);
        // The height tolerance is 60% of the taller body, and at least 1.5 blocks.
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
        // The reward comes after 30 ticks of session age. Gestures wait until no social gesture is
        // still playing, so they do not cut each other off.
        if (sessionAge >= 30L) {
            applyPairedSocialReward(mob, brain, partner, style);
        }
        if (now >= brain.getLong("socialNextGestureTick") && !isSocialGestureActive(mob)) {
            playSocialGesture(mob, style);
            brain.putLong("socialNextGestureTick", now + SOCIAL_GESTURE_INTERVAL_TICKS + Math.floorMod(mob.getId(), 17));
        }
    }

    /**
     * Partners take turns chasing, with the roles flipping every 65 ticks. In even rounds the mob
     * with the lower UUID chases, so at session age 130 (round 2) the lower UUID chases while the
     * other runs.
     */
    private static void performAdultSocialChase(Mob mob, CompoundTag brain, Mob partner,
                                                DinosaurSpeciesBehaviorSystem.SocialStyle style, long now) {
        long sessionAge = Math.max(0L, now - brain.getLong("socialStartedTick"));
        long round = sessionAge / 65L;
        boolean lowerUuidChases = (round & 1L) == 0L;
        boolean chaser = (mob.getUUID().compareTo(partner.getUUID()) < 0) == lowerUuidChases;

        double squaredDistance = horizontalDistanceSqr(mob.position(), partner.position());
        double contactDistance = interactionSpacing(mob, partner);
        // The runner stops and watches once it is at least 8 blocks away, or three contact
        // distances if that is larger.
        double runnerDistance = Math.max(8.0D, contactDistance * 3.0D);
        if (!chaser) {
            if (squaredDistance >= runnerDistance * runnerDistance) {
                mob.getNavigation().stop();
                clearTarget(brain);
                mob.getLookControl().setLookAt(partner, 30.0F, 30.0F);
                return;
            }
            Vec3 away = mob.position().subtract(partner.position());
            Vec3 direction = away.horizontalDistanceSqr() < 0.0001D
                    ? stableHorizontalDirection(mob, partner)
                    : flatDirection(away);
            // The run target, 4 blocks or 1.4 contact distances away, is pulled back inside the
            // territory when it would leave it.
            Vec3 awayTarget = socialMovementInsideTerritory(
                    mob,
                    mob.position().add(direction.scale(Math.max(4.0D, contactDistance * 1.4D)))
            );
            if (moveTowardSpacedPoint(mob, brain, awayTarget, DinosaurSpeciesBehaviorSystem.runSpeed(mob))) {
                DinosaurAnimationSystem.markFastMovement(mob, 20);
            }
            return;
        }

        // The touch distance is 55% of the combined widths, and at least 1 block: two mobs 2
        // blocks wide touch at 2.2.
        double touchDistance = Math.max(1.0D, (mob.getBbWidth() + partner.getBbWidth()) * 0.55D);
        if (squaredDistance > touchDistance * touchDistance || !mob.hasLineOfSight(partner)) {
            if (moveTowardSpacedPoint(mob, brain, partner.position(), DinosaurSpeciesBehaviorSystem.runSpeed(mob))) {
                DinosaurAnimationSystem.markFastMovement(mob, 20);
            }
            return;
        }

        mob.getNavigation().stop();
        clearTarget(brain);
        // On each gesture tick the chaser headbutts, nudges the partner 0.08 away and rewards both
        // mobs.
        if (now >= brain.getLong("socialNextGestureTick")) {
            DinosaurAnimationSystem.interruptWithAction(mob, DinosaurAnimationSystem.ACTION_HEADBUTT);
            Vec3 push = flatDirection(partner.position().subtract(mob.position()));
            partner.push(push.x * 0.08D, 0.0D, push.z * 0.08D);
            brain.putLong("socialNextGestureTick", now + SOCIAL_GESTURE_INTERVAL_TICKS + Math.floorMod(mob.getId(), 13));
            applyPairedSocialReward(mob, brain, partner, style);
        }
    }

    private static void performFriendlySpar(Mob mob, CompoundTag brain, Mob partner,
                                            DinosaurSpeciesBehaviorSystem.SocialStyle style, long now) {
        // Sparring partners stand closer than the normal spacing, at 72% of it with a 0.8-block
        // minimum.
        double sparDistance = Math.max(0.8D, interactionSpacing(mob, partner) * 0.72D);
        boolean inSparRange = mob.distanceToSqr(partner) <= (sparDistance + 0.35D) * (sparDistance + 0.35D)
                && mob.hasLineOfSight(partner);
        if (!inSparRange) {
            Vec3 slot = spacedPositionNear(mob, partner, sparDistance);
            if (moveTowardSpacedPoint(mob, brain, slot, DinosaurSpeciesBehaviorSystem.walkSpeed(mob))) {
                DinosaurAnimationSystem.markMovement(mob, 20);
            }
            return;
        }

        mob.getNavigation().stop();
        clearTarget(brain);
        // The mob waits while the partner's headbutt plays, so the two alternate instead of
        // striking together. Each strike pushes the partner 0.05 and delays the next by 60 to 70
        // ticks.
        if (now >= brain.getLong("socialNextGestureTick") && !DinosaurAnimationSystem.isActionActive(partner, DinosaurAnimationSystem.ACTION_HEADBUTT)) {
            DinosaurAnimationSystem.interruptWithAction(mob, DinosaurAnimationSystem.ACTION_HEADBUTT);
            brain.putLong("socialNextGestureTick", now + SOCIAL_GESTURE_INTERVAL_TICKS
                    + 15L + Math.floorMod(mob.getId(), 11));
            Vec3 push = flatDirection(partner.position().subtract(mob.position()));
            partner.push(push.x * 0.05D, 0.0D, push.z * 0.05D);
            applyPairedSocialReward(mob, brain, partner, style);
        }
    }

    private static void performAquaticSocialSync(Mob mob, CompoundTag brain, Mob partner,
                                                 DinosaurSpeciesBehaviorSystem.SocialStyle style, long now) {
        double orbitDistance = interactionSpacing(mob, partner);
        // Beyond 2.25 times the spacing, the mob first moves back to a spaced point near the
        // partner.
        if (mob.distanceToSqr(partner) > Math.pow(orbitDistance * 2.25D, 2.0D)) {
            Vec3 reunion = spacedPositionNear(mob, partner, orbitDistance);
            if (moveTowardSpacedPoint(mob, brain, reunion, DinosaurSpeciesBehaviorSystem.walkSpeed(mob))) {
                DinosaurAnimationSystem.markMovement(mob, 20);
            }
            return;
        }

        // Both partners orbit their midpoint on opposite sides. The base angle comes from both
        // UUID hashes, so the pair shares it; the lower UUID takes the base and the other adds π.
        // Every 28 ticks both advance by π/3, so at age 84 (phase 3) the angle has moved half a
        // turn.
        long sessionAge = Math.max(0L, now - brain.getLong("socialStartedTick"));
        long phase = sessionAge / 28L;
        int idHash = mob.getUUID().hashCode() ^ partner.getUUID().hashCode();
        double base = Math.toRadians(Math.floorMod(idHash, 360));
        double spread = Math.PI;
        double direction = mob.getUUID().compareTo(partner.getUUID()) < 0 ? 0.0D : spread;
        double angle = base + phase * Math.PI / 3.0D + direction;
        Vec3 midpoint = mob.position().add(partner.position()).scale(0.5D);
        // The orbit radius is 90% of the spacing, and at least 2.5 blocks.
        double radius = Math.max(2.5D, orbitDistance * 0.9D);
        Vec3 target = midpoint.add(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
        if (moveTowardSpacedPoint(mob, brain, target, DinosaurSpeciesBehaviorSystem.walkSpeed(mob))) {
            DinosaurAnimationSystem.markMovement(mob, 20);
        }
        mob.getLookControl().setLookAt(partner, 30.0F, 30.0F);
        // The reward comes after 40 ticks, and gestures repeat every 90 to 106 ticks.
        if (sessionAge >= 40L) {
            applyPairedSocialReward(mob, brain, partner, style);
        }
        if (now >= brain.getLong("socialNextGestureTick")) {
            playSocialGesture(mob, style);
            brain.putLong("socialNextGestureTick", now + 90L + Math.floorMod(mob.getId(), 17));
        }
    }

    /**
     * Keeps social run targets inside the mob's territory. A target outside it is replaced by a
     * position the builder selects, or by the mob's own position if none is found.
     */
    private static Vec3 socialMovementInsideTerritory(Mob mob, Vec3 requested) {
        if (!(mob instanceof PathfinderMob pathfinder)) {
            return requested;
        }
        DinosaurTerritoryBuilder builder = territoryBuilder(mob);
        if (builder.getSelectedCellCount() <= 0 || builder.isInsideTerritory(BlockPos.containing(requested))) {
            return requested;
        }
        BlockPos safe = builder.selectTerritoryPosition(pathfinder);
        return safe == null ? mob.position() : Vec3.atCenterOf(safe);
    }

    /**
     * Returns true when play handled this tick, and false when there is no play to run, so
     * performSocialize falls through to adult social behaviour.
     */
    private static boolean performJuvenilePlay(Mob mob, CompoundTag brain) {
        Mob partner = loadedJuvenilePlayPartner(mob, brain);
        long now = mob.level().getGameTime();

        // A partner that unloaded or died ends play with a 240-tick cooldown.
        if (partner == null && brain.hasUUID("juvenilePlayPartner")) {
            clearJuvenilePlayData(brain);
            brain.putLong("juvenilePlayCooldownUntil", now + JUVENILE_PLAY_COOLDOWN_TICKS);
        }

        if (partner == null) {
            if (!isReadyForJuvenilePlay(mob, brain) || now < brain.getLong("juvenilePlayCooldownUntil")) {
                return false;
            }

            partner = nearestJuvenilePlaymate(mob);
            if (partner == null) {
                return false;
            }

            // Reserving writes both brains, forces the partner into SOCIALIZE and starts both call
            // animations; movement waits until the calls end.
            reserveJuvenilePlayPair(mob, brain, partner, now);
            return true;
        }

        CompoundTag partnerBrain = partner.getPersistentData().getCompound("fossilsBrain");
        if (!areJuvenilePlayPartners(mob, partner)
                || !isReadyForJuvenilePlay(mob, brain)
                || !isReadyForJuvenilePlay(partner, partnerBrain)) {
            // Play also ends for both when the pairing is no longer mutual or either mob stops
            // being ready.
            finishJuvenilePlay(mob, brain);
            brain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
            brain.putLong("nextDecisionTick", now);
            return true;
        }

        // Wait, facing the partner, while either of them plays action 4.
        if (DinosaurAnimationSystem.isActionActive(mob, DinosaurAnimationSystem.ACTION_CALL)
                || DinosaurAnimationSystem.isActionActive(partner, DinosaurAnimationSystem.ACTION_CALL)) {
            mob.getNavigation().stop();
            clearTarget(brain);
            mob.getLookControl().setLookAt(partner, 30.0F, 30.0F);
            return true;
        }

        // Hold still while the bump animation plays.
        if (DinosaurAnimationSystem.isActionActive(mob, DinosaurAnimationSystem.ACTION_HEADBUTT)) {
            mob.getNavigation().stop();
            clearTarget(brain);
            return true;
        }

        // Chaser and runner swap roles every 70 ticks.
        long started = brain.getLong("juvenilePlayStartedTick");
        long phase = Math.max(0L, now - started) / JUVENILE_PLAY_ROLE_TICKS;
        // Each role change stops navigation and clears the target, so the new runner and chaser
        // plan fresh paths.
        if (!brain.contains("juvenilePlayRolePhase") || brain.getLong("juvenilePlayRolePhase") != phase) {
            brain.putLong("juvenilePlayRolePhase", phase);
            mob.getNavigation().stop();
            clearTarget(brain);
        }

        boolean lowerUuidChases = (phase & 1L) == 0L;
        // Same rule as the adult chase, but on 70-tick rounds: the lower UUID chases in even
        // rounds.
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
            // The runner stops once it is 7 blocks away, or 2.5 spacings if that is larger. Until
            // then it keeps an existing run path rather than repathing every tick.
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
            Vec3 direction = away.horizontalDistanceSqr() < 0.0001D
                    ? stableHorizontalDirection(mob, partner)
                    : flatDirection(away);
            // The run point lies 5 blocks straight away from the chaser and is kept inside the
            // territory.
            Vec3 target = juvenilePlayRunTarget(mob, brain, position.add(direction.scale(5.0D)));
            if (moveTowardSpacedPoint(mob, brain, target, playSpeed)) {
                DinosaurAnimationSystem.markFastMovement(mob, 20);
            }
            return true;
        }

        // The bump reach is the two half widths plus a gap of 12% of the wider body, at least 0.2:
        // two mobs 1 block wide bump within 1.2 blocks.
        double bumpReach = (mob.getBbWidth() + partner.getBbWidth()) * 0.5D
                + Math.max(0.2D, Math.max(mob.getBbWidth(), partner.getBbWidth()) * 0.12D);
        double verticalReach = Math.max(1.0D, Math.min(mob.getBbHeight(), partner.getBbHeight()) * 0.5D);
        boolean verticallyAligned = Math.abs(mob.getY() - partner.getY()) <= verticalReach;
        if (distanceSqr > bumpReach * bumpReach || !verticallyAligned || !mob.hasLineOfSight(partner)) {
            if (mob.getNavigation().isStuck()) {
                mob.getNavigation().stop();
            }

            // The chaser repaths to the partner when its path is done or every 10 ticks, and drops
            // a stuck path first.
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
        // Bumps come every 24 ticks. The partner gets the full push and the chaser a quarter of it
        // backward.
        if (now >= brain.getLong("nextJuvenilePlayBumpTick")) {
            Vec3 bumpDirection = flatDirection(partnerPosition.subtract(position));
            partner.push(bumpDirection.x * bumpStrength, 0.0D, bumpDirection.z * bumpStrength);
            mob.push(-bumpDirection.x * bumpStrength * 0.25D, 0.0D, -bumpDirection.z * bumpStrength * 0.25D);
            brain.putLong("nextJuvenilePlayBumpTick", now + JUVENILE_PLAY_BUMP_INTERVAL_TICKS);
            DinosaurAnimationSystem.interruptWithAction(mob, DinosaurAnimationSystem.ACTION_HEADBUTT);
        }
        return true;
    }

    private static Vec3 juvenilePlayRunTarget(Mob mob, CompoundTag brain, Vec3 target) {
        if (!(mob instanceof PathfinderMob pathfinder)) {
            return target;
        }

        DinosaurTerritoryBuilder builder = territoryBuilder(mob);
        if (builder.getSelectedCellCount() <= 0 || builder.isInsideTerritory(BlockPos.containing(target))) {
            return target;
        }

        BlockPos fallback = builder.selectTerritoryPosition(pathfinder);
        return fallback == null ? mob.position() : Vec3.atCenterOf(fallback);
    }

    /**
     * Non-Carnotaurus breeding goes through these steps: reserve a compatible partner, wait out
     * call animations, travel to a nest if the species needs one, close to mating distance, hold
     * mating for the animation length, then lay. A Pteranodon pair mates first and lays only after
     * its post-mating flight has landed.
     */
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

        // Without a partner the mob stands still. With breeding intent it calls every 120 ticks;
        // without intent it gives up the action.
        if (partner == null) {
            mob.getNavigation().stop();
            clearTarget(brain);
            DinosaurAnimationSystem.clearRestPoseActions(mob);
            if (!DinosaurBreedingInteractionSystem.hasActiveIntent(mob)) {
                brain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
                DinosaurAnimationSystem.clearBehaviorActions(mob);
                brain.remove("nextBreedingCallTick");
            } else {
                long now = mob.level().getGameTime();
                if (now >= brain.getLong("nextBreedingCallTick")) {
                    DinosaurAnimationSystem.playAction(mob, DinosaurAnimationSystem.ACTION_CALL);
                    brain.putLong("nextBreedingCallTick", now + BREEDING_CALL_INTERVAL_TICKS);
                }
            }
            return;
        }
        brain.remove("nextBreedingCallTick");

        // Movement pauses for both mobs while either is still calling.
        if (DinosaurAnimationSystem.isActionActive(mob, DinosaurAnimationSystem.ACTION_CALL)
                || DinosaurAnimationSystem.isActionActive(partner, DinosaurAnimationSystem.ACTION_CALL)) {
            mob.getNavigation().stop();
            partner.getNavigation().stop();
            clearTarget(brain);
            return;
        }

        // If this mob is not female, the partner plays the female role.
        Mob female = DinosaurGender.isFemale(mob) ? mob : partner;
        Mob male = female == mob ? partner : mob;
        boolean pteranodonPair = female instanceof PteranodonEntity && male instanceof PteranodonEntity;

        long now = mob.level().getGameTime();

        // After a Pteranodon mating flight, both mobs must have landed and finished their flights.
        // Only then is the nest target set at the female's position and laying started.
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
        // A nest site is searched for only when the species needs one. The search is throttled
        // inside findReachableNestingPosition and may return null for a while.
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
            // While the female is away from the nest, mating progress is reset. She heads for the
            // nest center and the male for a spot beside it; an unreachable nest is dropped for
            // both.
            if (horizontalDistanceSqr(female.position(), nestingCenter) > arrivalRadius * arrivalRadius) {
                brain.remove("mateCompleteTick");
                clearNestProgress(mob, brain, partner);
                Vec3 target = mob == female
                        ? nestingCenter
                        : nestingCenter.add(stableHorizontalDirection(male, female).scale(interactionSpacing(male, female)));
                if (moveTowardSpacedPoint(mob, brain, target, WALK_SPEED)) {
                    DinosaurAnimationSystem.markMovement(mob, 20);
                } else {
                    clearNestTarget(brain, partner);
                }
                return;
            }
        }

        mob.setTarget(null);
        mob.getLookControl().setLookAt(partner, 30.0F, 30.0F);

        double spacing = interactionSpacing(mob, partner);
        double distanceSqr = horizontalDistanceSqr(mob.position(), partner.position());
        // Out of mating range, the female stands still while the male walks to a point beside her,
        // so only one of them moves.
        if (distanceSqr > (spacing + 0.75D) * (spacing + 0.75D)) {
            brain.remove("mateCompleteTick");
            clearNestProgress(mob, brain, partner);
            Vec3 approachDirection = stableHorizontalDirection(male, female);
            Vec3 target = female.position().add(approachDirection.scale(spacing));
            if (mob == female) {
                mob.getNavigation().stop();
                clearTarget(brain);
            } else if (moveTowardSpacedPoint(mob, brain, target, WALK_SPEED)) {
                DinosaurAnimationSystem.markMovement(mob, 20);
            }
            return;
        }

        mob.getNavigation().stop();
        clearTarget(brain);
        int breedingAction = DinosaurAnimationSystem.breedingAction(mob.getType());

        // Mating lasts the breeding animation's length, but at least 60 ticks.
        if (!brain.contains("mateCompleteTick")) {
            int mateTicks = Math.max(60, DinosaurAnimationSystem.getLengthTicks(mob.getType(), breedingAction));
            setMatingCompleteTick(brain, partner, now + mateTicks);
        }

        DinosaurAnimationSystem.clearAction(mob, DinosaurAnimationSystem.ACTION_CALL);
        DinosaurAnimationSystem.clearAction(partner, DinosaurAnimationSystem.ACTION_CALL);

        // During mating a Pteranodon pair shows only the male's display, turning him 30 degrees
        // each breeding tick; other species hold the breeding animation on both mobs.
        if (now < brain.getLong("mateCompleteTick")) {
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
            // Pteranodons lay only after landing. The flag is shared with the partner, nest and
            // progress are cleared, and the two take off in opposite directions.
            setPostMatingNestFlight(brain, partner, true);
            clearNestTarget(brain, partner);
            clearNestProgress(mob, brain, partner);
            clearBreedingAnimations(mob);
            clearBreedingAnimations(partner);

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
                && brain.getInt("carnoArenaVersion") < CARNO_ARENA_VERSION) {
            if (reserved != null) {
                cancelBreedingPair(carnotaurus, brain);
            } else {
                clearCarnotaurusCourtship(brain);
            }
            reserved = null;
        }

        // A reserved partner counts only if it is a female Carnotaurus.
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

            // With no female yet, the male claims an arena at his current position, clears it,
            // then calls from its center.
            BlockPos arena = carnotaurusArena(brain);
            if (arena == null) {
                arena = selectCarnotaurusArena(carnotaurus);
                writeCarnotaurusArena(brain, arena);
                brain.putInt("carnoCourtshipPhase", CARNO_PHASE_CLEARING);
                brain.putInt("carnoClearCursor", 0);
            }

            int phase = brain.getInt("carnoCourtshipPhase");
            if (phase == CARNO_PHASE_CLEARING) {
                clearCarnotaurusArena(carnotaurus, brain, arena);
            } else {
                // Any other stored phase, such as one left over from a dropped pairing, restarts
                // calling with a fresh roar count.
                if (phase != CARNO_PHASE_CALLING) {
                    long now = carnotaurus.level().getGameTime();
                    beginCarnotaurusCalling(brain, now);
                }
                performCarnotaurusCalling(carnotaurus, brain, arena);
            }
            return;
        }

        BlockPos arena = carnotaurusArena(brain);
        // With a female reserved but no arena stored, the attempt fails for both and the pair is
        // released.
        if (arena == null) {
            DinosaurBreedingInteractionSystem.failBreedingAttempt(carnotaurus);
            DinosaurBreedingInteractionSystem.failBreedingAttempt(female);
            releaseBreedingPair(carnotaurus, brain, female);
            brain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
            return;
        }

        long now = carnotaurus.level().getGameTime();
        switch (brain.getInt("carnoCourtshipPhase")) {
            case CARNO_PHASE_APPROACH -> performMaleCarnotaurusApproach(carnotaurus, brain, female, arena, now);
            case CARNO_PHASE_DANCE -> performMaleCarnotaurusDance(carnotaurus, brain, female, arena, now);
            case CARNO_PHASE_NESTING -> performMaleCarnotaurusNesting(carnotaurus, brain, female, arena, now);
            case CARNO_PHASE_LAYING -> performNestLaying(carnotaurus, brain, female, female, carnotaurus, now, arena);
            // Phases without a handler fail the attempt for both mobs.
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

        // The female keeps no phase of her own; she reads the arena and phase from the male's
        // brain on each step.
        CompoundTag maleBrain = male.getPersistentData().getCompound("fossilsBrain");
        BlockPos arena = carnotaurusArena(maleBrain);
        if (arena == null) {
            female.getNavigation().stop();
            clearTarget(brain);
            return;
        }

        int phase = maleBrain.getInt("carnoCourtshipPhase");
        if (phase == CARNO_PHASE_APPROACH) {
            // During the male's approach she goes to her waiting point and faces him there.
            Vec3 waitingPoint = carnotaurusWaitingPoint(maleBrain, arena);
            double arrivalRadius = carnotaurusArrivalRadius(female);
            if (horizontalDistanceSqr(female.position(), waitingPoint) > arrivalRadius * arrivalRadius) {
                if (moveTowardSpacedPoint(female, brain, waitingPoint, WALK_SPEED)) {
                    DinosaurAnimationSystem.markMovement(female, 20);
                }
            } else {
                female.getNavigation().stop();
                clearTarget(brain);
                female.getLookControl().setLookAt(male, 30.0F, 30.0F);
            }
            return;
        }

        if (phase == CARNO_PHASE_NESTING) {
            // She waits until the male reaches his nesting position, then moves to the arena centre.
            Vec3 center = carnotaurusArenaCenter(arena);
            Vec3 malePosition = carnotaurusNestingMalePosition(maleBrain, arena);
            double maleArrivalRadius = carnotaurusArrivalRadius(male);
            if (horizontalDistanceSqr(male.position(), malePosition) > maleArrivalRadius * maleArrivalRadius) {
                female.getNavigation().stop();
                clearTarget(brain);
                female.getLookControl().setLookAt(male, 30.0F, 30.0F);
                return;
            }

            double arrivalRadius = carnotaurusArrivalRadius(female);
            if (horizontalDistanceSqr(female.position(), center) > arrivalRadius * arrivalRadius) {
                if (moveTowardSpacedPoint(female, brain, center, WALK_SPEED)) {
                    DinosaurAnimationSystem.markMovement(female, 20);
                }
            } else {
                female.getNavigation().stop();
                clearTarget(brain);
            }
            return;
        }

        // In every other phase she stands still, facing the male.
        female.getNavigation().stop();
        clearTarget(brain);
        female.getLookControl().setLookAt(male, 30.0F, 30.0F);

        if (phase == CARNO_PHASE_DANCE) {
            clearBreedingAnimations(female);
            return;
        }

        // Both mates call performNestLaying. setNestProgress writes the same ticks into both
        // brains, so whichever runs first sets the timing.
        if (phase == CARNO_PHASE_LAYING) {
            performNestLaying(female, brain, male, female, male, female.level().getGameTime(), arena);
        }
    }

    private static void clearCarnotaurusArena(CarnotaurusEntity male, CompoundTag brain, BlockPos arena) {
        if (!(male.level() instanceof ServerLevel level)) {
            return;
        }

        // 12 layers of a 6 x 6 footprint.
        int total = 432;
        // Clamped to 0 to 432, so the walk stays within the arena volume.
        int cursor = Mth.clamp(brain.getInt("carnoClearCursor"), 0, total);

        // The male heads for the arena centre; clearing goes on in small batches either way.
        Vec3 arenaCenter = carnotaurusArenaCenter(arena);
        // Clearing continues while the male walks toward the center. He counts as arrived within
        // 55% of his width, and at least 2.75 blocks.
        double arrivalRadius = Math.max(2.75D, male.getBbWidth() * 0.55D);
        boolean arrived = horizontalDistanceSqr(male.position(), arenaCenter)
                <= arrivalRadius * arrivalRadius;

        if (!arrived) {
            if (moveTowardSpacedPoint(male, brain, arenaCenter, WALK_SPEED)) {
                DinosaurAnimationSystem.markMovement(male, 20);
            }
        } else {
            male.getNavigation().stop();
            clearTarget(brain);
        }

        int inspected = 0;
        int removed = 0;
        // When the level forbids this mob from griefing, positions are still inspected and the
        // cursor still advances, but nothing is broken, so the phase still completes.
        boolean canGrief = EventHooks.canEntityGrief(level, male);
        while (cursor < total
                && inspected < CARNO_CLEAR_INSPECTIONS_PER_UPDATE
                && removed < CARNO_CLEAR_REMOVALS_PER_UPDATE) {
            // Cursor 37 is layer 1, cell 1, which gives dx -2 and dz -3. Offsets therefore run
            // from -3 to 2 on each axis, starting at the arena block's own level.
            int layer = cursor / 36;
            int cell = cursor % 36;
            int dx = (cell % CARNO_ARENA_SIZE) - 3;
            int dz = (cell / CARNO_ARENA_SIZE) - 3;
            BlockPos target = arena.offset(dx, layer, dz);
            cursor++;
            inspected++;

            if (!level.hasChunkAt(target)
                    || !isInsideCarnotaurusArenaFootprint(arena, target)
                    || !canGrief) {
                continue;
            }

            BlockState state = level.getBlockState(target);
            if (isCarnotaurusArenaBreakable(state)
                    && level.setBlock(target, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS)) {
                removed++;
            }
        }

        // The cursor is saved on every update, so clearing resumes where it stopped when the brain
        // is loaded again.
        brain.putInt("carnoClearCursor", cursor);
        if (cursor >= total) {
            beginCarnotaurusCalling(brain, level.getGameTime());
        }
    }

    private static boolean isInsideCarnotaurusArenaFootprint(BlockPos arena, BlockPos target) {
        int minX = arena.getX() - 3;
        int minZ = arena.getZ() - 3;
        return target.getX() >= minX && target.getX() < minX + CARNO_ARENA_SIZE
                && target.getZ() >= minZ && target.getZ() < minZ + CARNO_ARENA_SIZE;
    }

    /**
     * A block is breakable when it is not air, holds no fluid, and is a log, leaf, plant, vine or
     * replaceable block; other solid blocks are left standing.
     */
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
    /**
     * The roar count resets to 0 and the first roar is due at once.
     */
    private static void beginCarnotaurusCalling(CompoundTag brain, long now) {
        brain.putInt("carnoCourtshipPhase", CARNO_PHASE_CALLING);
        brain.putInt("carnoRoarCount", 0);
        brain.putLong("carnoNextRoarTick", now);
    }
    private static void performCarnotaurusCalling(CarnotaurusEntity male, CompoundTag brain, BlockPos arena) {
        Vec3 center = carnotaurusArenaCenter(arena);
        // The male must stand within his width, and at least 2 blocks, of the center before he
        // roars.
        double holdRadius = Math.max(2.0, male.getBbWidth());
        if (horizontalDistanceSqr(male.position(), center) > holdRadius * holdRadius) {
            if (moveTowardSpacedPoint(male, brain, center, WALK_SPEED)) {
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
        DinosaurAnimationSystem.playAction(male, DinosaurAnimationSystem.ACTION_CALL);
        int roarCount = brain.getInt("carnoRoarCount") + 1;
        brain.putInt("carnoRoarCount", roarCount);

        // With 60 ticks between roars, the third comes 120 ticks after the first; only then does
        // he look for a female.
        if (roarCount < CARNO_REQUIRED_ROARS) {
            brain.putLong("carnoNextRoarTick", now + CARNO_ROAR_INTERVAL_TICKS);
            return;
        }

        CarnotaurusEntity female = nearestCarnotaurusFemale(male);
        if (female == null) {
            brain.putInt("carnoRoarCount", 0);
            brain.putLong("carnoNextRoarTick", now + CARNO_ROAR_RETRY_TICKS);
            return;
        }

        reserveBreedingPair(male, brain, female);
        // The waiting point sits on the female's side of the center at courtship distance. It is
        // saved in the male's brain for both the approach and the nesting layout.
        Vec3 direction = flatDirection(female.position().subtract(center));
        Vec3 waitingPoint = center.add(direction.scale(carnotaurusCourtshipDistance(male, female)));
        brain.putDouble("carnoWaitX", waitingPoint.x);
        brain.putDouble("carnoWaitY", waitingPoint.y);
        brain.putDouble("carnoWaitZ", waitingPoint.z);
        brain.putInt("carnoCourtshipPhase", CARNO_PHASE_APPROACH);
        setNestTarget(brain, female, arena);
        extendBreedingReservation(brain, female, now + MATE_RESERVATION_TICKS);
    }
    /**
     * Females that already want to breed come first, then the nearest one.
     */
    private static CarnotaurusEntity nearestCarnotaurusFemale(CarnotaurusEntity male) {
        double radiusSqr = 3600.0;
        return male.level()
                .getEntitiesOfClass(
                        CarnotaurusEntity.class,
                        male.getBoundingBox().inflate(CARNO_FEMALE_SEARCH_RADIUS),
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
    /**
     * Throttled per female. The next signal waits 600 ticks after a male answered and 200
     * otherwise, plus id mod 20.
     */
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
        brain.putLong("carnoNextMaleSignalTick", now + (answered ? 600L : CARNO_MALE_SIGNAL_INTERVAL_TICKS) + Math.floorMod(female.getId(), 20));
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
        // The male must reach the center and the female her waiting point; each walks on its own
        // until both are in place.
        boolean maleReady = horizontalDistanceSqr(male.position(), center) <= maleRadius * maleRadius;
        boolean femaleReady = horizontalDistanceSqr(female.position(), waitingPoint) <= femaleRadius * femaleRadius;

        if (!maleReady) {
            if (moveTowardSpacedPoint(male, brain, center, WALK_SPEED)) {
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

        // The dance lasts as long as the male's mate animation, and the reservation is extended
        // 600 ticks past the dance.
        int danceTicks = DinosaurAnimationSystem.getLengthTicks(male.getType(), DinosaurAnimationSystem.ACTION_MATE);
        brain.putInt("carnoCourtshipPhase", CARNO_PHASE_DANCE);
        brain.putLong("carnoDanceStartTick", now);
        brain.putFloat("carnoDanceStartYaw", male.getYRot());
        brain.putLong("carnoDanceCompleteTick", now + danceTicks);
        DinosaurAnimationSystem.holdAction(male, DinosaurAnimationSystem.ACTION_MATE, danceTicks + 1);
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
        // Missing or inconsistent dance timing is rebuilt starting now.
        if (danceStart <= 0L || danceComplete <= danceStart) {
            int danceTicks = DinosaurAnimationSystem.getLengthTicks(male.getType(), DinosaurAnimationSystem.ACTION_MATE);
            danceStart = now;
            danceComplete = now + danceTicks;
            brain.putLong("carnoDanceStartTick", danceStart);
            brain.putFloat("carnoDanceStartYaw", male.getYRot());
            brain.putLong("carnoDanceCompleteTick", danceComplete);
        }

        int remainingTicks = (int) Math.max(1L, danceComplete - now + 1L);
        DinosaurAnimationSystem.holdAction(male, DinosaurAnimationSystem.ACTION_MATE, remainingTicks);
        clearBreedingAnimations(female);

        // The male turns one full circle over the dance: at progress 0.25 he faces 90 degrees past
        // his starting yaw.
        float progress = Mth.clamp((float) (now - danceStart) / Math.max(1.0F, danceComplete - danceStart), 0.0F, 1.0F);
        float yaw = Mth.wrapDegrees(brain.getFloat("carnoDanceStartYaw") + 360.0F * progress);
        male.setYRot(yaw);
        male.yBodyRot = yaw;
        male.yHeadRot = yaw;
        Vec3 motion = male.getDeltaMovement();
        // Horizontal motion is zeroed and upward motion removed, so the spin happens in place.
        male.setDeltaMovement(0.0D, Math.min(0.0D, motion.y), 0.0D);

        if (now < danceComplete) {
            return;
        }

        // After the dance the arena is reaffirmed as the nest target and the reservation extended
        // to 800 ticks from now.
        clearBreedingAnimations(male);
        brain.putInt("carnoCourtshipPhase", CARNO_PHASE_NESTING);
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
        // The male goes to the staging point opposite the female's waiting point while she moves
        // to the center; laying starts when both are in place.
        boolean maleReady = horizontalDistanceSqr(male.position(), malePosition) <= maleRadius * maleRadius;
        boolean femaleReady = horizontalDistanceSqr(female.position(), center) <= femaleRadius * femaleRadius;

        if (!maleReady) {
            if (moveTowardSpacedPoint(male, brain, malePosition, WALK_SPEED)) {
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
        brain.putInt("carnoCourtshipPhase", CARNO_PHASE_LAYING);
        extendBreedingReservation(brain, female, now + 600L);
    }
    /**
     * Reservations only grow: the later of the stored and new end ticks is kept, on both sides.
     */
    private static void extendBreedingReservation(CompoundTag brain, Mob partner, long until) {
        brain.putLong("mateReservationUntil", Math.max(brain.getLong("mateReservationUntil"), until));
        CompoundTag partnerData = partner.getPersistentData();
        CompoundTag partnerBrain = partnerData.getCompound("fossilsBrain");
        partnerBrain.putLong("mateReservationUntil", Math.max(partnerBrain.getLong("mateReservationUntil"), until));
        partnerData.put("fossilsBrain", partnerBrain);
    }
    private static BlockPos selectCarnotaurusArena(CarnotaurusEntity male) {
        // The arena is simply the male's current block.
        return male.blockPosition();
    }
    private static void writeCarnotaurusArena(CompoundTag brain, BlockPos arena) {
        brain.putInt("carnoArenaVersion", CARNO_ARENA_VERSION);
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
        if (brain.contains("carnoWaitX", Tag.TAG_DOUBLE) && brain.contains("carnoWaitY", Tag.TAG_DOUBLE) && brain.contains("carnoWaitZ", Tag.TAG_DOUBLE)) {
            return new Vec3(
                    brain.getDouble("carnoWaitX"),
                    brain.getDouble("carnoWaitY"),
                    brain.getDouble("carnoWaitZ"));
        }
        // Without a saved waiting point, the female waits 10.5 blocks along +X from the center.
        return carnotaurusArenaCenter(arena).add(CARNO_FEMALE_WAIT_DISTANCE, 0.0D, 0.0D);
    }
    private static double carnotaurusArrivalRadius(CarnotaurusEntity carnotaurus) {
        // The arrival tolerance is 55% of the width, and at least 1.5 blocks.
        return Math.max(1.5D, carnotaurus.getBbWidth() * 0.55D);
    }
    private static double carnotaurusCourtshipDistance(CarnotaurusEntity male, CarnotaurusEntity female) {
        double navigationTolerance = Math.max(
                carnotaurusArrivalRadius(male),
                carnotaurusArrivalRadius(female));
        // Worked example with both widths 2: spacing 2 + 0.9 = 2.9, tolerance 1.5, plus 0.5 gives
        // 4.9 blocks.
        return interactionSpacing(male, female) + navigationTolerance + 0.5D;
    }
    /**
     * The staging point mirrors the waiting point through the center, at least 10.5 blocks out.
     */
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
    /**
     * Runs in three stages keyed on nestLayCompleteTick. The first call schedules the mid and end
     * ticks from the lay-start animation length and plays that animation. Later calls hold the mid
     * animation from the mid tick. At the end tick the breeding system places the nest. With a
     * 30-tick start animation, the mid tick is now + 30 and completion now + 70.
     */
    private static void performNestLaying(Mob mob, CompoundTag brain, Mob partner, Mob female, Mob male, long now, BlockPos requiredNest) {
        if (!brain.contains("nestLayCompleteTick")) {
            int layStartTicks = DinosaurAnimationSystem.getLengthTicks(female.getType(), DinosaurAnimationSystem.ACTION_LAY_START);
            setNestProgress(brain, partner, now + layStartTicks, now + layStartTicks + NEST_LAY_MID_TICKS);
            clearBreedingAnimations(mob);
            clearBreedingAnimations(partner);
            female.getNavigation().stop();
            male.getNavigation().stop();
            DinosaurAnimationSystem.interruptWithAction(female, DinosaurAnimationSystem.ACTION_LAY_START);
            return;
        }

        female.getNavigation().stop();
        male.getNavigation().stop();

        if (now < brain.getLong("nestLayCompleteTick")) {
            if (now >= brain.getLong("nestLayMidTick")) {
                DinosaurAnimationSystem.holdAction(female, DinosaurAnimationSystem.ACTION_LAY_MID, 5);
            }
            return;
        }

        if (mob.level() instanceof ServerLevel level) {
            // Without a required nest, the breeding system picks the site; Carnotaurus passes its
            // arena.
            BlockPos nest = requiredNest == null
                    ? DinosaurBreedingInteractionSystem.completeBreeding(level, mob, partner)
                    : DinosaurBreedingInteractionSystem.completeBreedingAt(level, mob, partner, requiredNest);
            if (nest != null) {
                releaseBreedingPair(mob, brain, partner);
                DinosaurAnimationSystem.interruptWithAction(female, DinosaurAnimationSystem.ACTION_LAY_END);
                brain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
                brain.putLong("nextDecisionTick", now);
            } else if (requiredNest != null) {
                DinosaurBreedingInteractionSystem.failBreedingAttempt(mob);
                DinosaurBreedingInteractionSystem.failBreedingAttempt(partner);
                releaseBreedingPair(mob, brain, partner);
                DinosaurAnimationSystem.interruptWithAction(female, DinosaurAnimationSystem.ACTION_LAY_END);
                brain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
                brain.putLong("nextDecisionTick", now);
            } else {
                clearNestProgress(mob, brain, partner);
                DinosaurAnimationSystem.interruptWithAction(female, DinosaurAnimationSystem.ACTION_LAY_END);
                setMatingCompleteTick(brain, partner, now + 100L);
            }
        }
    }
    /**
     * Called on the male's breeding steps, which run every 5 ticks, so 12 calls make a full turn
     * over 60 ticks.
     */
    private static void rotatePteranodonMatingDisplay(Mob male) {
        float yaw = Mth.wrapDegrees(male.getYRot() + 30.0F);
        male.setYRot(yaw);
        male.yBodyRot = yaw;
        male.yHeadRot = yaw;

        Vec3 motion = male.getDeltaMovement();
        male.setDeltaMovement(0.0D, Math.min(0.0D, motion.y), 0.0D);
        male.getNavigation().stop();
    }
    /**
     * Rival display between two adults of the same type: pick or resume an opponent, close to
     * spacing, display together for 80 ticks, then decide who retreats.
     */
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

        // A dead opponent, a different type, or a distance of more than 32 blocks ends the display
        // with no winner.
        if (!opponent.isAlive() || opponent.getType() != mob.getType() || mob.distanceToSqr(opponent) > 1024.0D) {
            finishIntimidation(mob, brain, opponent, false);
            return;
        }

        mob.setTarget(null);
        mob.getLookControl().setLookAt(opponent, 30.0F, 30.0F);
        double spacing = interactionSpacing(mob, opponent);
        if (mob.distanceToSqr(opponent) > (spacing + 0.5D) * (spacing + 0.5D)) {
            Vec3 target = spacedPositionNear(mob, opponent, spacing);
            if (moveTowardSpacedPoint(mob, brain, target, WALK_SPEED)) {
                DinosaurAnimationSystem.markMovement(mob, 20);
            }
            return;
        }

        mob.getNavigation().stop();
        clearTarget(brain);
        long now = mob.level().getGameTime();
        // The display clock starts only once both are close, and it is shared with the opponent.
        if (!brain.contains("intimidationUntil")) {
            setIntimidationUntil(mob, brain, opponent, now + INTIMIDATION_DURATION_TICKS);
        }
        DinosaurAnimationSystem.holdAction(mob, DinosaurAnimationSystem.ACTION_INTIMIDATION, 20);
        DinosaurAnimationSystem.holdAction(opponent, DinosaurAnimationSystem.ACTION_INTIMIDATION, 20);
        if (now >= brain.getLong("intimidationUntil")) {
            finishIntimidation(mob, brain, opponent, true);
        }
    }
    private static void performParenting(Mob mob, CompoundTag brain) {
        LivingEntity threat = currentThreat(mob);
        // Species that do not prefer fleeing attack a threat while parenting.
        if (threat != null && !DinosaurSpeciesSystem.prefersFleeing(mob)) {
            pursueAndAttack(mob, brain, threat, DinosaurSpeciesBehaviorSystem.pursuitSpeed(mob, threat));
            return;
        }

        net.minecraft.core.BlockPos nest = DinosaurFamilySystem.activeNest(mob);
        if (nest == null) {
            brain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
            DinosaurAnimationSystem.clearAction(mob, DinosaurAnimationSystem.ACTION_CALL);
            return;
        }

        // The mob guards within twice its width, and at least 4 blocks, of the nest.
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

    /**
     * Migration uses a destination shared by the group when one exists, otherwise a new one 96
     * blocks away. The trip ends on arrival or after 2400 ticks.
     */
    private static void performMigration(Mob mob, CompoundTag brainData) {
        if (!(mob instanceof PathfinderMob) || !startMovement(mob, brainData)) return;

        long gameTime = mob.level().getGameTime();
        BlockPos destination = migrationDestination(brainData);
        if (destination == null) {
            destination = sharedMigrationDestination(mob);
            if (destination != null) {
                setMigrationDestination(brainData, destination,
                        gameTime + MIGRATION_TIMEOUT_TICKS);
            }
        }
        if (destination == null) {
            BlockPos territoryCenter =
                    DinosaurTerritoryManager.centralTerritoryPosition(mob);
            Vec3 avoidOrigin = territoryCenter == null
                    ? mob.position()
                    : Vec3.atCenterOf(territoryCenter);
            // Points away from the territory center, or from the mob when it has none, are tried
            // first; if none is found, any random point within 48 blocks is used.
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
            // The direction is stretched to 96 blocks and, for land mobs, snapped to the top
            // surface ignoring leaves.
            Vec3 distantTarget =
                    mob.position().add(direction.scale(96.0D));
            destination = BlockPos.containing(distantTarget);
            if (mob.level() instanceof ServerLevel serverLevel && !(mob instanceof WaterAnimal)) {
                destination = serverLevel.getHeightmapPos(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        destination);
            }
            setMigrationDestination(brainData, destination,
                    gameTime + MIGRATION_TIMEOUT_TICKS);
        }
        // Arrival means being within 10 blocks (squared distance 100).
        boolean arrived = mob.blockPosition().distSqr(destination)
                <= 100.0D;
        boolean commitExpired = gameTime
                >= brainData.getLong("migrationUntil");
        if (arrived || commitExpired) {
            DinosaurTerritoryBuilder state = territoryBuilder(mob);
            // A mob still within 30 blocks (squared 900) of its old territory has not really left.
            // It restarts the poor-territory clock and waits 100 ticks before deciding again.
            boolean leftPreviousTerritory =
                    state.getSelectedCellCount() == 0
                    || state.distanceToTerritorySqr(
                    mob.getX(), mob.getZ()) > 900.0D;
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
            // Leaving starts a new territory with full pressure and a 6000-tick settling window,
            // and hands over to EXPAND_TERRITORY.
            replaceTerritoryBuilder(mob, brainData,
                    new DinosaurTerritoryBuilder());
            brainData.putBoolean("relocatingTerritory", true);
            brainData.remove("poorTerritorySince");
            brainData.putLong("settlingUntil",
                    gameTime + 6000L);
            brainData.remove("nextTerritoryExpansionTick");
            clearMigrationDestination(brainData);
            clearTarget(brainData);
            brainData.putInt("Territory_Quality", 10);
            brainData.putInt("Territory_Size", 10);
            brainData.putString("current",
                    DinosaurBaseClass.DinosaurAction.EXPAND_TERRITORY.name());
            brainData.putLong("nextDecisionTick", gameTime);
            return;
        }

        if (!moveTowardSpacedPoint(mob, brainData, Vec3.atCenterOf(destination),
                DinosaurSpeciesBehaviorSystem.walkSpeed(mob))) {
            // A path failure drops the destination, so the next call picks or shares a new one.
            clearMigrationDestination(brainData);
        } else {
            DinosaurAnimationSystem.markMovement(mob, 20);
        }
    }

    private static void performExplore(
            Mob mob, CompoundTag brainData, boolean buildTerritory
    ) {
        if (!startMovement(mob, brainData)) return;
        // An airborne Pteranodon waits until it lands before building territory.
        if (buildTerritory && mob instanceof PteranodonEntity
                && !mob.onGround()) {
            if (!mob.getNavigation().isDone()) {
                DinosaurAnimationSystem.markMovement(mob, 20);
            }
            return;
        }

        if (buildTerritory && mob instanceof PathfinderMob pathfinder) {
            // Builder work runs only on its schedule; in between, the mob keeps following any
            // existing path.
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
            boolean complete = state.buildTerritory(pathfinder, TERRITORY_BUILD_TICKS,
                    requiredChunks);
            // The builder is saved only when its persistence revision changed, so unchanged work
            // does not rewrite the brain tag.
            if (state.getPersistenceRevision() != persistenceBefore) {
                TERRITORY_BUILDERS.put(mob, state);
                brainData.put("territoryBuilder", state.save());
                DinosaurTerritoryManager.markTerritoryDirty(
                        mob, state.getTerritoryRevision());
            }
            // A completed territory zeroes both pressures and ends relocation.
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
        // Survival fleers keep one flee point for up to 20 ticks while a threat is visible; other
        // species compute an escape point 16 blocks away on every call.
        boolean survivalFlee = isTerritoryAbandoningFleer(mob);
        if (threat != null && survivalFlee) {
            brainData.putLong("survivalFleeUntil",
                    now + SURVIVAL_FLEE_GRACE_TICKS);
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
            // The stored point is replaced when it is missing, within 3 blocks, or due for a
            // refresh while a threat is present. With no threat, a reached point is kept as it is.
            if (fleeTarget == null
                    || mob.distanceToSqr(fleeTarget) <= 9.0D
                    || replaceInvalidTarget) {
                fleeTarget = threat == null
                        ? fleeTarget
                        : DefaultRandomPos.getPosAway(
                        pathfinder,
                        32,
                        10,
                        threat.position());
                // When no random point away from the threat exists, the species escape point at 32
                // blocks is used.
                if (fleeTarget == null && threat != null) {
                    fleeTarget =
                            DinosaurSpeciesBehaviorSystem.escapeTarget(
                                    mob, threat, 32.0D);
                }
                if (fleeTarget != null) {
                    setSurvivalFleeTarget(brainData, fleeTarget);
                    brainData.putLong("nextSurvivalFleeTarget", now + SURVIVAL_FLEE_TARGET_REFRESH_TICKS);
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
        // Water mobs prefer a swim target away from the threat when one exists.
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
        // Without prey, the starving mob roams at run speed while showing its aggressive idle
        // animation.
        if (target == null) {
            mob.setTarget(null);
            ensureWanderTarget(mob, brainData,
                    DinosaurSpeciesBehaviorSystem.runSpeed(mob));
            DinosaurAnimationSystem.holdAction(
                    mob,
                    DinosaurAnimationSystem.ACTION_AGGRO_IDLE,
                    20);
            return;
        }
        if (pursueAndAttack(mob, brainData, target,
                DinosaurSpeciesBehaviorSystem.pursuitSpeed(mob, target))) {
            if (!target.isAlive()) {
                brainData.putInt("Hunger", Math.min(100,
                        brainData.getInt("Hunger") + 40));
                mob.setTarget(null);
            }
        }
    }

    /**
     * Steps through a hunt: validate the target, wait for a pending hit, hold a species warning
     * display while defending, let a Mosasaurus breach on its own, path toward the target with a
     * repath every 10 ticks, and once in reach schedule a strike when the cooldown allows.
     */
    private static boolean pursueAndAttack(
            Mob mob, CompoundTag brainData, LivingEntity target, double speed
    ) {
        if (target == null || !target.isAlive() || !mob.hasLineOfSight(target)
                || !startMovement(mob, brainData)) {
            if (target != null && mob.getTarget() == target
                    && !mob.hasLineOfSight(target)) {
                mob.setTarget(null);
            }
            return false;
        }
        mob.setTarget(target);
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        // While a strike is pending, the mob stands still, so it stays in reach for the impact
        // check.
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
            // The mob repaths when its path is done or every 10 ticks.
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
        if (now < brainData.getLong("nextAttackTick")
                || !mob.hasLineOfSight(target)) {
            DinosaurAnimationSystem.holdAction(
                    mob, DinosaurAnimationSystem.ACTION_AGGRO_IDLE, 10);
            return false;
        }
        int attackAction =
                DinosaurSpeciesBehaviorSystem.attackAnimation(mob);
        int attackActionLength = Math.max(1,
                DinosaurAnimationSystem.getLengthTicks(
                        mob.getType(), attackAction));
        // The cooldown is the species cooldown or the attack animation plus 2 ticks, whichever is
        // longer.
        brainData.putLong("nextAttackTick", now + Math.max(
                DinosaurSpeciesBehaviorSystem.attackCooldown(
                        mob, ATTACK_INTERVAL_TICKS),
                attackActionLength + 2L));
        DinosaurBaseClass.DinosaurAction currentAction =
                DinosaurBaseClass.actionByName(brainData.getString("current"));
        // Kills made while eating give 60 hunger and kills in starvation rage give 40; defence and
        // other actions give none.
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
        // Impact lands halfway through the attack animation: a 20-tick animation hits 10 ticks
        // after scheduling, and a 1-tick animation after 1 tick.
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
        // The pending strike is cleared before any check, so a target that has left reach or sight
        // is simply missed rather than retried.
        if (!hasPendingAttack(brainData) || mob.level().getGameTime()
                < brainData.getLong("attackImpactTick")) return;
        UUID targetId = brainData.getUUID("attackImpactTarget");
        int hungerReward = brainData.getInt("attackHungerReward");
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

        // Hunger is rewarded only for kills. A Pteranodon fish kill also ends the swoop and delays
        // the next fish search.
        if (!target.isAlive() && hungerReward > 0) {
            brainData.putInt("Hunger", Math.min(100,
                    brainData.getInt("Hunger") + hungerReward));
            if (mob instanceof PteranodonEntity pteranodon
                    && target instanceof AbstractFish) {
                brainData.putLong("nextPteranodonFishSearchTick",
                        mob.level().getGameTime()
                                + PTERANODON_FISH_SEARCH_INTERVAL_TICKS
                                + Math.floorMod(mob.getId(), 7));
                pteranodon.finishFishingSwoop();
            }
            mob.setTarget(null);
            clearTarget(brainData);
        }
    }

    private static boolean hasPendingAttack(CompoundTag brainData) {
        // Both the impact tick and the target UUID must be present.
        return brainData.getLong("attackImpactTick") > 0L
                && brainData.hasUUID("attackImpactTarget");
    }

    private static void clearPendingAttack(CompoundTag brainData) {
        brainData.remove("attackImpactTick");
        brainData.remove("attackImpactTarget");
        brainData.remove("attackHungerReward");
    }

    private static double attackReach(Mob mob, LivingEntity target) {
        // Reach is half the combined widths plus 0.75 plus the species bonus, and at least 2:
        // widths 2 and 1 with no bonus give 2.25.
        return Math.max(2.0D, (mob.getBbWidth() + target.getBbWidth()) * 0.5D
                + 0.75D + DinosaurSpeciesBehaviorSystem.attackReachBonus(mob));
    }

    private static void performIdle(Mob mob, CompoundTag brainData) {
        // Only a finished path clears the movement target, so idling does not cut off a walk in
        // progress.
        if (mob.getNavigation().isDone()) clearTarget(brainData);
        DinosaurAnimationSystem.holdAction(
                mob, DinosaurAnimationSystem.ACTION_IDLE, 20);
    }

    private static void ensureWanderTarget(
            Mob mob, CompoundTag brainData, double speed
    ) {
        if (!(mob instanceof PathfinderMob pathfinder)) return;
        // A wander path that is already running is kept.
        if (brainData.getBoolean("hasTarget")
                && !pathfinder.getNavigation().isDone()) return;
        // Wander targets come first from the territory, then from the species preference, then
        // from a swim point or a random land point within 12 blocks.
        BlockPos wanderTarget = null;
        DinosaurTerritoryBuilder territory = territoryBuilder(mob);
        if (territory.getSelectedCellCount() > 0) {
            wanderTarget =
                    territory.selectTerritoryPosition(pathfinder);
        }
        if (wanderTarget == null) {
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
                wanderTarget = BlockPos.containing(preferred);
            }
        }
        if (wanderTarget == null) {
            clearTarget(brainData);
            return;
        }
        Vec3 destination = DinosaurCollisionResolver.adjustPathDestination(
                pathfinder,
                wanderTarget.getX() + 0.5D,
                wanderTarget.getY(),
                wanderTarget.getZ() + 0.5D);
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

    /**
     * Breeding needs intent or a live reservation, no cooldown, no target, breeding age and a
     * PathfinderMob.
     */
    private static boolean canBreedNow(Mob mob) {
        CompoundTag brainData =
                mob.getPersistentData().getCompound("fossilsBrain");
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
                        mob.getBoundingBox().inflate(BREED_SEARCH_RADIUS),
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

    /**
     * The other mob must be of the same type and opposite gender, able to breed, off cooldown,
     * neither riding nor ridden, and running AI. A mob reserved for a different partner is refused
     * while that reservation lasts.
     */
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
        if (otherBrain.getLong("mateReservationUntil")
                > mob.level().getGameTime()
                && otherBrain.hasUUID("matePartner")
                && !otherBrain.getUUID("matePartner")
                .equals(mob.getUUID())) return false;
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

    /**
     * Hunger is fullness, so a higher threshold makes a mob eat sooner. A juvenile with a species
     * offset of -10 eats at 60 or less, and results are clamped to 35 to 90.
     */
    private static int feedingThreshold(Mob mob) {
        int base = switch (DinosaurGrowthSystem.getAgeStage(mob)) {
            case BABY -> 80;
            case CHILD -> 75;
            case JUVENILE -> 70;
            case SUB_ADULT, ELDER -> 65;
            case ADULT -> 60;
        };
        return Mth.clamp(base
                        + DinosaurSpeciesBehaviorSystem.feedingThresholdOffset(mob),
                35, 90);
    }

    /**
     * The same idea for stamina, clamped to 35 to 85; elders rest as early as children.
     */
    private static int restThreshold(Mob mob) {
        int base = switch (DinosaurGrowthSystem.getAgeStage(mob)) {
            case BABY -> 75;
            case CHILD -> 70;
            case JUVENILE -> 65;
            case SUB_ADULT, ADULT -> 60;
            case ELDER -> 70;
        };
        return Mth.clamp(base
                        + DinosaurSpeciesBehaviorSystem.restThresholdOffset(mob),
                35, 85);
    }

    /**
     * A cohesion result: the group center, where to stand, how many mobs were counted, the current
     * distance to the center and the allowed maximum distance.
     */
    private record GroupCohesionTarget(Vec3 center, Vec3 targetPosition, int nearbyCount, double distance, double maxDistance) {
        private boolean tooFar() {
            return distance > maxDistance;
        }
    }

    /**
     * The maximum distance a young mob may drift from its parent before it regroups, growing with
     * age.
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
        // A pre-subadult pathfinder of a species that allows juvenile play.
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
        // Play needs fullness above 60 and stamina above 45, so hungry or tired young stop
        // playing.
        return brain.getInt("Hunger") > 60 && brain.getInt("Stamina") > 45;
    }

    private static boolean shouldJuvenilePlay(Mob mob, CompoundTag brain) {
        if (!isReadyForJuvenilePlay(mob, brain)) {
            return false;
        }
        Mob reservedPartner = loadedJuvenilePlayPartner(mob, brain);
        // An existing mutual play pairing keeps play going. A new pairing needs the cooldown to
        // have passed and a playmate nearby.
        if (reservedPartner != null && areJuvenilePlayPartners(mob, reservedPartner)) {
            return true;
        }
        return mob.level().getGameTime() >= brain.getLong("juvenilePlayCooldownUntil")
                && nearestJuvenilePlaymate(mob) != null;
    }

    private static Mob nearestJuvenilePlaymate(Mob mob) {
        List<Mob> nearby = mob.level().getEntitiesOfClass(
                Mob.class,
                mob.getBoundingBox().inflate(JUVENILE_PLAY_SEARCH_RADIUS),
                other -> {
                    // Playmates share the mob's type and social unit, are ready themselves, and
                    // are either free or already paired with this mob.
                    if (other == mob || other.getType() != mob.getType() || !sameSocialUnit(mob, other)
                            || !isJuvenileHerdMember(other) || other.isPassenger() || other.isVehicle()) {
                        return false;
                    }
                    CompoundTag otherBrain = other.getPersistentData().getCompound("fossilsBrain");
                    if (!isReadyForJuvenilePlay(other, otherBrain)) {
                        return false;
                    }
                    return !otherBrain.hasUUID("juvenilePlayPartner")
                            || otherBrain.getUUID("juvenilePlayPartner").equals(mob.getUUID());
                }
        );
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
     * The partner's brain is put straight into SOCIALIZE with a 5-tick decision delay and its rest
     * and targets cleared, so both start play together.
     */
    private static void reserveJuvenilePlayPair(Mob mob, CompoundTag brain, Mob partner, long now) {
        long until = now + JUVENILE_PLAY_SESSION_TICKS;
        writeJuvenilePlayData(brain, partner.getUUID(), now, until);
        brain.putString("current", DinosaurBaseClass.DinosaurAction.SOCIALIZE.name());

        CompoundTag partnerData = partner.getPersistentData();
        CompoundTag partnerBrain = partnerData.getCompound("fossilsBrain");
        writeJuvenilePlayData(partnerBrain, mob.getUUID(), now, until);
        partnerBrain.putString("current", DinosaurBaseClass.DinosaurAction.SOCIALIZE.name());
        partnerBrain.putLong("nextDecisionTick", now + 5L);
        partnerBrain.remove("restUntil");
        clearTarget(partnerBrain);
        clearFoodTarget(partnerBrain);
        partnerData.put("fossilsBrain", partnerBrain);

        mob.setTarget(null);
        partner.setTarget(null);
        mob.getNavigation().stop();
        partner.getNavigation().stop();
        clearTarget(brain);
        clearFoodTarget(brain);
        DinosaurAnimationSystem.clearBehaviorActions(mob);
        DinosaurAnimationSystem.clearBehaviorActions(partner);
        DinosaurAnimationSystem.playAction(mob, DinosaurAnimationSystem.ACTION_CALL);
        DinosaurAnimationSystem.playAction(partner, DinosaurAnimationSystem.ACTION_CALL);
    }

    private static void writeJuvenilePlayData(CompoundTag brain, UUID partnerId, long started, long until) {
        brain.putUUID("juvenilePlayPartner", partnerId);
        brain.putLong("juvenilePlayStartedTick", started);
        brain.putLong("juvenilePlayUntil", until);
        brain.remove("juvenilePlayRolePhase");
        brain.remove("nextJuvenilePlayBumpTick");
    }

    /**
     * Both sides get the 240-tick cooldown, but the partner is changed only if its brain still
     * names this mob, so a partner already playing with someone else is left alone.
     */
    private static void finishJuvenilePlay(Mob mob, CompoundTag brain) {
        long now = mob.level().getGameTime();
        Mob partner = loadedJuvenilePlayPartner(mob, brain);
        clearJuvenilePlayData(brain);
        brain.putLong("juvenilePlayCooldownUntil", now + JUVENILE_PLAY_COOLDOWN_TICKS);
        mob.getNavigation().stop();
        DinosaurAnimationSystem.clearAction(mob, DinosaurAnimationSystem.ACTION_HEADBUTT);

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
        partnerBrain.putLong("juvenilePlayCooldownUntil", now + JUVENILE_PLAY_COOLDOWN_TICKS);
        if (DinosaurBaseClass.actionByName(partnerBrain.getString("current"))
                == DinosaurBaseClass.DinosaurAction.SOCIALIZE) {
            partnerBrain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
            partnerBrain.putLong("nextDecisionTick", now);
        }
        partnerData.put("fossilsBrain", partnerBrain);
        partner.getNavigation().stop();
        DinosaurAnimationSystem.clearAction(partner, DinosaurAnimationSystem.ACTION_HEADBUTT);
    }

    private static void clearJuvenilePlayData(CompoundTag brain) {
        brain.remove("juvenilePlayPartner");
        brain.remove("juvenilePlayStartedTick");
        brain.remove("juvenilePlayUntil");
        brain.remove("juvenilePlayRolePhase");
        brain.remove("nextJuvenilePlayBumpTick");
    }

    /**
     * True only when both brains name each other and neither play window has run out.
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
     * Validates the stored partner on every call. It clears this brain's mate data when the
     * reservation has expired, or the partner is not loaded, no longer compatible or no longer
     * names this mob.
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

    /**
     * Checks for mutual, unexpired reservations without clearing anything.
     */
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
     * Both mobs record an attempt and get the same 1200-tick reservation; the partner is switched
     * into BREED with a 20-tick decision delay and stops moving.
     */
    private static void reserveBreedingPair(Mob mob, CompoundTag brain, Mob partner) {
        long now = mob.level().getGameTime();
        long until = now + MATE_RESERVATION_TICKS;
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
     * The reservation is kept at least 100 ticks past mating completion, so it cannot lapse while
     * mating is still running.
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

    /**
     * Also clears the rest pose animations on both mobs.
     */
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
     * Releases this brain, and releases the partner's brain only if it still names this mob;
     * Pteranodon flights are cancelled on both.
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
     * Looks the partner up by UUID instead of through reservedBreedingPartner, so the partner is
     * released even after the reservation has expired.
     */
    private static void cancelBreedingPair(Mob mob, CompoundTag brain) {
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
     * Only healthy, unattached adults migrate: no recorded parents, no nest, no target, no
     * breeding intent, fullness above 30 and stamina above 40, after 12000 ticks of poor
     * territory.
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
        return poorSince > 0L && mob.level().getGameTime() - poorSince >= POOR_TERRITORY_MIGRATION_DELAY;
    }

    /**
     * The first same-unit mob within 64 blocks that has a destination supplies it, so the group
     * converges on one point.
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
        // A destination exists exactly when migrationUntil is stored.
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
     * Regrouping, juvenile play and pending invitations always allow socialising. Otherwise a
     * cooldown, immaturity (except for FAMILY_ONLY) or the lack of suitable company blocks it.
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

    /**
     * Forms a circle of up to maxGroupSize members within 18 blocks and writes matching session
     * fields into every member's brain.
     */
    private static boolean inviteSocialCircle(Mob caller, CompoundTag brain,
            SocialStyle style) {
        long now = caller.level().getGameTime();
        if (hasSocialInvitation(caller, brain)
                || now < brain.getLong("socialCooldownUntil")
                || !DinosaurGrowthSystem.isPhysicallyMature(caller)) {
            return false;
        }
        if (now < NEXT_SOCIAL_INVITE_SCANS.getOrDefault(caller, 0L)) {
            return false;
        }
        // Stagger scans per entity so nearby callers don't all search on the same tick.
        NEXT_SOCIAL_INVITE_SCANS.put(caller,
                now + SOCIAL_INVITE_SCAN_INTERVAL_TICKS + Math.floorMod(caller.getId(), 21));

        int maximumMembers = DinosaurSpeciesSystem.profile(caller).maxGroupSize();
        List<Mob> members = new ArrayList<>(maximumMembers);
        members.add(caller);
        for (Mob other : caller.level().getEntitiesOfClass(Mob.class,
                caller.getBoundingBox().inflate(18.0),
                candidate -> canJoinSocialSession(caller, candidate, style))) {
            addNearestSocialMember(caller, members, other, maximumMembers);
        }
        if (members.size() < 2) {
            return false;
        }
        // Sorting by UUID gives every member the same slot order, whoever started the circle.
        members.sort(Comparator.comparing(Entity::getUUID));
        Vec3 center = Vec3.ZERO;
        double widest = 0.0;
        for (Mob member : members) {
            center = center.add(member.position());
            widest = Math.max(widest, member.getBbWidth());
        }
        center = center.scale(1.0 / members.size());
        double spacing = Math.max(1.5, widest + 0.75);
        // The circumference holds one spacing per member. Six members with a widest body of 1.5
        // give a spacing of 2.25 and a radius of 13.5 / 2π ≈ 2.15, raised to the 2.5 minimum.
        double radius = Mth.clamp(
                members.size() * spacing / (2.0 * Math.PI), 2.5, 14.0);
        double startAngle = Math.toRadians(
                Math.floorMod(members.get(0).getUUID().hashCode(), 360));
        long until = now + SOCIAL_GROUP_SESSION_TICKS;
        for (int index = 0; index < members.size(); index++) {
            Mob member = members.get(index);
            CompoundTag data = member.getPersistentData();
            // The caller's local brain is used rather than a fresh read, so its pending edits stay
            // in the same compound.
            CompoundTag memberBrain = member == caller
                    ? brain : data.getCompound("fossilsBrain");
            beginSocialState(member, memberBrain, style, now, until);
            memberBrain.putDouble("socialCenterX", center.x);
            memberBrain.putDouble("socialCenterY", center.y);
            memberBrain.putDouble("socialCenterZ", center.z);
            memberBrain.putInt("socialSlot", index);
            memberBrain.putInt("socialMemberCount", members.size());
            memberBrain.putDouble("socialCircleRadius", radius);
            memberBrain.putDouble("socialCircleStartAngle", startAngle);
            data.put("fossilsBrain", memberBrain);
            member.setTarget(null);
            member.getNavigation().stop();
        }
        return true;
    }

    /**
     * Adds members until the limit is reached, then swaps a closer candidate in for the farthest
     * non-caller member. With a limit of 1 nothing is ever added, so the circle fails with fewer
     * than 2 members.
     */
    private static void addNearestSocialMember(Mob caller, List<Mob> members,
            Mob candidate, int limit) {
        if (members.size() < limit) {
            members.add(candidate);
            return;
        }
        // Group is full: the candidate replaces the farthest member (never the caller at index 0) if it is closer.
        int farthestIndex = -1;
        double farthest = caller.distanceToSqr(candidate);
        for (int index = 1; index < members.size(); index++) {
            double distance = caller.distanceToSqr(members.get(index));
            if (distance > farthest) {
                farthest = distance;
                farthestIndex = index;
            }
        }
        if (farthestIndex >= 0) {
            members.set(farthestIndex, candidate);
        }
    }

    /**
     * Pairs the caller with its nearest eligible partner for 200 ticks and writes both brains.
     */
    private static boolean inviteSocialPair(Mob caller, CompoundTag brain,
            SocialStyle style) {
        long now = caller.level().getGameTime();
        if (hasSocialInvitation(caller, brain)
                || now < brain.getLong("socialCooldownUntil")
                || (style != SocialStyle.FAMILY_ONLY
                && !DinosaurGrowthSystem.isPhysicallyMature(caller))) {
            return false;
        }
        if (now < NEXT_SOCIAL_INVITE_SCANS.getOrDefault(caller, 0L)) {
            return false;
        }
        NEXT_SOCIAL_INVITE_SCANS.put(caller,
                now + SOCIAL_INVITE_SCAN_INTERVAL_TICKS + Math.floorMod(caller.getId(), 21));
        Mob partner = nearestSocialPartner(caller, style);
        if (partner == null) {
            return false;
        }
        long until = now + SOCIAL_PAIR_SESSION_TICKS;
        beginSocialState(caller, brain, style, now, until);
        brain.putUUID("socialPartner", partner.getUUID());

        CompoundTag partnerData = partner.getPersistentData();
        CompoundTag partnerBrain = partnerData.getCompound("fossilsBrain");
        beginSocialState(partner, partnerBrain, style, now, until);
        partnerBrain.putUUID("socialPartner", caller.getUUID());
        partnerData.put("fossilsBrain", partnerBrain);

        caller.setTarget(null);
        partner.setTarget(null);
        caller.getNavigation().stop();
        partner.getNavigation().stop();
        return true;
    }

    /**
     * Starts a session: invitation and session both end at until, the first gesture comes 12 to 30
     * ticks in, the reward flag resets, and rest, targets and behaviour animations are cleared.
     */
    private static void beginSocialState(Mob mob, CompoundTag brain,
            SocialStyle style, long now, long until) {
        brain.putLong("socialInviteUntil", until);
        brain.putLong("socialSessionUntil", until);
        brain.putLong("socialStartedTick", now);
        brain.putLong("socialNextGestureTick", now + 12L
                + Math.floorMod(mob.getId(), 19));
        brain.putString("socialStyle", style.name());
        brain.remove("socialRewarded");
        brain.putString("current",
                DinosaurAction.SOCIALIZE.name());
        brain.putLong("nextDecisionTick", now + 20L);
        brain.remove("restUntil");
        clearTarget(brain);
        clearFoodTarget(brain);
        DinosaurAnimationSystem.clearRestPoseActions(mob);
        DinosaurAnimationSystem.clearBehaviorActions(mob);
    }

    private static Mob nearestSocialPartner(Mob caller, SocialStyle style) {
        Mob nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Mob other : caller.level().getEntitiesOfClass(Mob.class,
                caller.getBoundingBox().inflate(18.0),
                candidate -> canJoinSocialSession(caller, candidate, style))) {
            double distance = caller.distanceToSqr(other);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = other;
            }
        }
        return nearest;
    }

    /**
     * Candidates must share the social unit and be free of targets, breeding intent, nests,
     * riding, disease and torpor. They must be fed above 30 and rested above 20, not already in a
     * session or cooldown, and idle, exploring or socialising. FAMILY_ONLY also needs close
     * family; other styles need maturity.
     */
    private static boolean canJoinSocialSession(Mob caller, Mob other,
            SocialStyle style) {
        if (!sameSocialUnit(caller, other)
                || other.getTarget() != null
                || DinosaurBreedingInteractionSystem.hasActiveIntent(other)
                || DinosaurFamilySystem.activeNest(other) != null
                || other.isPassenger()
                || other.isVehicle()
                || DinosaurDiseaseSystem.hasAnyDisease(other)
                || DinosaurInteractionSystem.isTorporLocked(other)
                || style == SocialStyle.FAMILY_ONLY && !areCloseFamily(caller, other)
                || style != SocialStyle.FAMILY_ONLY
                && !DinosaurGrowthSystem.isPhysicallyMature(other)) {
            return false;
        }
        CompoundTag brain = other.getPersistentData().getCompound("fossilsBrain");
        long now = other.level().getGameTime();
        if (isRestLocked(brain, now)
                || brain.getInt("Hunger") <= 30
                || brain.getInt("Stamina") <= 20
                || brain.getLong("socialSessionUntil") > now
                || brain.getLong("socialCooldownUntil") > now) {
            return false;
        }
        DinosaurAction current = DinosaurBaseClass.actionByName(
                brain.getString("current"));
        return current == DinosaurAction.NONE
                || current == DinosaurAction.EXPLORE
                || current == DinosaurAction.SOCIALIZE;
    }

    private static void finishSocialSession(Mob mob, CompoundTag brain, long now) {
        interruptSocialSession(mob, brain, now, true);
    }

    /**
     * The partner is cleared with resetAction true only when its brain still names this mob; this
     * mob follows the resetAction argument.
     */
    private static void interruptSocialSession(Mob mob, CompoundTag brain,
            long now, boolean resetAction) {
        Mob partner = loadedSocialPartner(mob, brain);
        SocialStyle style = storedSocialStyle(mob, brain);
        clearSocialState(mob, brain, now, style, resetAction);
        if (partner == null) {
            return;
        }
        CompoundTag data = partner.getPersistentData();
        CompoundTag partnerBrain = data.getCompound("fossilsBrain");
        if (!partnerBrain.hasUUID("socialPartner")
                || !partnerBrain.getUUID("socialPartner").equals(mob.getUUID())) {
            return;
        }
        clearSocialState(partner, partnerBrain, now, style, true);
        data.put("fossilsBrain", partnerBrain);
    }

    private static void clearSocialState(Mob mob, CompoundTag brain, long now,
            SocialStyle style, boolean resetAction) {
        brain.remove("socialInviteUntil");
        brain.remove("socialSessionUntil");
        brain.remove("socialPartner");
        brain.remove("socialStartedTick");
        brain.remove("socialNextGestureTick");
        brain.remove("socialRewarded");
        brain.remove("socialStyle");
        brain.remove("socialCenterX");
        brain.remove("socialCenterY");
        brain.remove("socialCenterZ");
        brain.remove("socialSlot");
        brain.remove("socialMemberCount");
        brain.remove("socialCircleRadius");
        brain.remove("socialCircleStartAngle");
        // The cooldown depends on the style, plus id mod 101: a HERD_RACE mob with id 205 waits
        // 603 ticks.
        brain.putLong("socialCooldownUntil",
                now + socialCooldownTicks(style) + Math.floorMod(mob.getId(), 101));
        if (resetAction) {
            brain.putString("current",
                    DinosaurAction.NONE.name());
            brain.putLong("nextDecisionTick", now);
        }
        clearTarget(brain);
        DinosaurAnimationSystem.clearAction(mob, DinosaurAnimationSystem.ACTION_CALL);
        DinosaurAnimationSystem.clearAction(mob, DinosaurAnimationSystem.ACTION_DISPLAY);
        DinosaurAnimationSystem.clearAction(mob, DinosaurAnimationSystem.ACTION_HEADBUTT);
        DinosaurAnimationSystem.clearBehaviorActions(mob);
    }

    private static int socialCooldownTicks(SocialStyle style) {
        return switch (style) {
            case HERD_SPAR, HERD_RACE, PACK_PLAY -> 600;
            case PAIR_DISPLAY, PAIR_BOND, AQUATIC_SYNC -> 700;
            case FAMILY_ONLY -> 1200;
            default -> SOCIAL_COOLDOWN_TICKS;
        };
    }

    private static Mob loadedSocialPartner(Mob mob, CompoundTag brain) {
        if (!brain.hasUUID("socialPartner") || !(mob.level() instanceof ServerLevel level)) {
            return null;
        }
        Entity entity = level.getEntity(brain.getUUID("socialPartner"));
        return entity instanceof Mob partner && partner.isAlive() ? partner : null;
    }

    /**
     * Checks only the partner's side: the partner must name this mob and have an unexpired
     * session.
     */
    private static boolean areSocialPartners(Mob mob, Mob partner) {
        CompoundTag brain = partner.getPersistentData().getCompound("fossilsBrain");
        return brain.hasUUID("socialPartner")
                && brain.getUUID("socialPartner").equals(mob.getUUID())
                && brain.getLong("socialSessionUntil") > mob.level().getGameTime();
    }

    private static boolean isActiveSocialParticipant(Mob mob, CompoundTag brain) {
        long now = mob.level().getGameTime();
        return mob.isAlive()
                && !mob.isNoAi()
                && !mob.isPassenger()
                && !mob.isVehicle()
                && mob.getTarget() == null
                && brain.getLong("socialSessionUntil") > now
                && brain.getInt("Hunger") > 25
                && brain.getInt("Stamina") > 15
                && !isRestLocked(brain, now)
                && !DinosaurDiseaseSystem.hasAnyDisease(mob)
                && !DinosaurInteractionSystem.isTorporLocked(mob)
                && !DinosaurBreedingInteractionSystem.hasActiveIntent(mob);
    }

    /**
     * Close family means parent and child, or siblings that share a parent UUID in the same or the
     * crossed parent slot.
     */
    private static boolean areCloseFamily(Mob first, Mob second) {
        if (DinosaurFamilySystem.isParentOf(first, second)
                || DinosaurFamilySystem.isParentOf(second, first)) {
            return true;
        }
        CompoundTag firstData = first.getPersistentData();
        CompoundTag secondData = second.getPersistentData();
        return sharesParent(firstData, secondData, "fossilsParentA")
                || sharesParent(firstData, secondData, "fossilsParentB")
                || crossSharesParent(firstData, secondData);
    }

    private static boolean sharesParent(CompoundTag first, CompoundTag second,
            String key) {
        return first.hasUUID(key)
                && second.hasUUID(key)
                && first.getUUID(key).equals(second.getUUID(key));
    }

    private static boolean crossSharesParent(CompoundTag first, CompoundTag second) {
        return first.hasUUID("fossilsParentA")
                && second.hasUUID("fossilsParentB")
                && first.getUUID("fossilsParentA")
                .equals(second.getUUID("fossilsParentB"))
                || first.hasUUID("fossilsParentB")
                && second.hasUUID("fossilsParentA")
                && first.getUUID("fossilsParentB")
                .equals(second.getUUID("fossilsParentA"));
    }

    /**
     * An unknown stored style name falls back to the species style.
     */
    private static SocialStyle storedSocialStyle(Mob mob, CompoundTag brain) {
        if (brain.contains("socialStyle")) {
            try {
                return SocialStyle.valueOf(brain.getString("socialStyle"));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return DinosaurSpeciesBehaviorSystem.socialStyle(mob);
    }

    /**
     * Returns null unless there are at least 2 members, the slot is in range and a center is
     * stored.
     */
    private static SocialCircle storedSocialCircle(CompoundTag brain) {
        int memberCount = brain.getInt("socialMemberCount");
        int slot = brain.getInt("socialSlot");
        if (memberCount < 2 || slot < 0 || slot >= memberCount
                || !brain.contains("socialCenterX")) {
            return null;
        }
        return new SocialCircle(new Vec3(
                brain.getDouble("socialCenterX"),
                brain.getDouble("socialCenterY"),
                brain.getDouble("socialCenterZ")),
                brain.getDouble("socialCircleRadius"),
                brain.getDouble("socialCircleStartAngle"),
                slot, memberCount);
    }

    private static void applyPairedSocialReward(Mob mob, CompoundTag brain,
            Mob partner, SocialStyle style) {
        applySocialReward(mob, brain, style);
        CompoundTag partnerData = partner.getPersistentData();
        CompoundTag partnerBrain = partnerData.getCompound("fossilsBrain");
        applySocialReward(partner, partnerBrain, style);
        partnerData.put("fossilsBrain", partnerBrain);
    }

    /**
     * Applied at most once per session. Social pressure drops by 4 to 6 depending on style,
     * stamina gains 2 up to the ceiling, and happy particles appear above the mob.
     */
    private static void applySocialReward(Mob mob, CompoundTag brain,
            SocialStyle style) {
        if (brain.getBoolean("socialRewarded")) {
            return;
        }
        int relief = switch (style) {
            case FAMILY_ONLY -> 6;
            case PAIR_DISPLAY, PAIR_BOND, AQUATIC_SYNC -> 5;
            default -> 4;
        };
        brain.putInt("Social", Math.max(0, brain.getInt("Social") - relief));
        brain.putInt("Stamina", (int) Math.min(maximumStamina(mob),
                brain.getInt("Stamina") + 2L));
        brain.putBoolean("socialRewarded", true);
        if (mob.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    mob.getX(), mob.getY() + mob.getBbHeight() * 0.75, mob.getZ(),
                    3, mob.getBbWidth() * 0.18, mob.getBbHeight() * 0.12,
                    mob.getBbWidth() * 0.18, 0.02);
        }
    }

    private static void playSocialGesture(Mob mob, SocialStyle style) {
        int action = switch (style) {
            case HERD_SPAR -> DinosaurAnimationSystem.ACTION_HEADBUTT;
            case PAIR_DISPLAY, PAIR_BOND, COLONY_DISPLAY -> DinosaurAnimationSystem.ACTION_DISPLAY;
            default -> DinosaurAnimationSystem.ACTION_CALL;
        };
        DinosaurAnimationSystem.interruptWithAction(mob, action);
    }

    private static boolean isSocialGestureActive(Mob mob) {
        return DinosaurAnimationSystem.isActionActive(mob, DinosaurAnimationSystem.ACTION_CALL)
                || DinosaurAnimationSystem.isActionActive(mob, DinosaurAnimationSystem.ACTION_DISPLAY)
                || DinosaurAnimationSystem.isActionActive(mob, DinosaurAnimationSystem.ACTION_HEADBUTT);
    }

    /**
     * Close bonds stand nearer than the normal spacing: half widths plus 12% of the wider body,
     * and at least 0.15.
     */
    private static double socialContactSpacing(Mob mob, Mob partner,
            SocialStyle style) {
        double halfWidths = (mob.getBbWidth() + partner.getBbWidth()) * 0.5;
        if (style == SocialStyle.FAMILY_ONLY || style == SocialStyle.PAIR_BOND) {
            return halfWidths + Math.max(0.15,
                    Math.max(mob.getBbWidth(), partner.getBbWidth()) * 0.12);
        }
        return interactionSpacing(mob, partner);
    }

    /**
     * A stored opponent keeps the action going. Otherwise the mob must be a bold, territorial,
     * healthy adult with no other commitments.
     */
    private static boolean shouldIntimidate(Mob mob, CompoundTag brain) {
        if (brain.hasUUID("intimidationPartner")) {
            return true;
        }
        long now = mob.level().getGameTime();
        if (!(mob instanceof PathfinderMob)
                || !DinosaurSpeciesBehaviorSystem.allowsRivalDisplays(mob)
                || DinosaurGrowthSystem.getAgeStage(mob)
                != DinosaurGrowthSystem.AgeStage.ADULT
                || mob.getTarget() != null
                || brain.getLong("intimidationCooldownUntil") > now
                || DinosaurBreedingInteractionSystem.hasActiveIntent(mob)
                || DinosaurFamilySystem.activeNest(mob) != null
                || brain.getInt("Hunger") <= 30
                || brain.getInt("Stamina") <= 50
                || brain.getInt("Personality_Bold")
                + brain.getInt("Personality_Territorial") < 10) {
            return false;
        }
        // Only one 100-tick window in six per mob allows a new display: id 4 at tick 200 gives 2 +
        // 4 = 6, which is 0 mod 6.
        if (Math.floorMod(now / 100L + mob.getId(), 6L) != 0L) {
            return false;
        }
        return nearestIntimidationOpponent(mob) != null;
    }

    /**
     * Opponents are unallied, unrelated adults of the same type within 16 blocks that are free,
     * off cooldown, fed above 30 and rested above 50.
     */
    private static Mob nearestIntimidationOpponent(Mob mob) {
        long now = mob.level().getGameTime();
        return mob.level().getEntitiesOfClass(Mob.class,
                mob.getBoundingBox().inflate(16.0), other -> other != mob
                        && other.isAlive()
                        && other.getType() == mob.getType()
                        && DinosaurGrowthSystem.getAgeStage(other)
                        == DinosaurGrowthSystem.AgeStage.ADULT
                        && other.getTarget() == null
                        && !mob.isAlliedTo(other)
                        && !other.isAlliedTo(mob)
                        && !DinosaurBreedingInteractionSystem.hasActiveIntent(other)
                        && DinosaurFamilySystem.activeNest(other) == null
                        && !DinosaurFamilySystem.isParentOf(mob, other)
                        && !DinosaurFamilySystem.isParentOf(other, mob)
                        && !other.getPersistentData().getCompound("fossilsBrain")
                        .hasUUID("intimidationPartner")
                        && other.getPersistentData().getCompound("fossilsBrain")
                        .getLong("intimidationCooldownUntil") <= now
                        && other.getPersistentData().getCompound("fossilsBrain")
                        .getInt("Hunger") > 30
                        && other.getPersistentData().getCompound("fossilsBrain")
                        .getInt("Stamina") > 50)
                .stream()
                .min(Comparator.comparingDouble(other -> other.distanceToSqr(mob)))
                .orElse(null);
    }

    private static Mob intimidationPartner(Mob mob, CompoundTag brain) {
        if (!brain.hasUUID("intimidationPartner")
                || !(mob.level() instanceof ServerLevel level)) {
            return null;
        }
        Entity entity = level.getEntity(brain.getUUID("intimidationPartner"));
        return entity instanceof Mob other ? other : null;
    }

	private static void beginIntimidation(Mob mob, CompoundTag brain, Mob opponent) {
		long now = mob.level().getGameTime();
		brain.putUUID("intimidationPartner", opponent.getUUID());
		brain.putString("current", DinosaurBaseClass.DinosaurAction.INTIMIDATE.name());
		brain.putLong("nextDecisionTick", now + 20L);

		CompoundTag opponentTag = opponent.getPersistentData();
		CompoundTag opponentBrain = opponentTag.getCompound("fossilsBrain");
		opponentBrain.putUUID("intimidationPartner", mob.getUUID());
		opponentBrain.putString("current", DinosaurBaseClass.DinosaurAction.INTIMIDATE.name());
		opponentBrain.putLong("nextDecisionTick", now + 20L);
		opponentTag.put("fossilsBrain", opponentBrain);
	}
	private static void setIntimidationUntil(Mob mob, CompoundTag brain, Mob opponent, long until) {
		brain.putLong("intimidationUntil", until);

		CompoundTag opponentTag = opponent.getPersistentData();
		CompoundTag opponentBrain = opponentTag.getCompound("fossilsBrain");
		opponentBrain.putLong("intimidationUntil", until);
		opponentTag.put("fossilsBrain", opponentBrain);
	}
	/**
	 * Clears both sides and sets a 6000-tick cooldown on each; with fight true, the weaker side
	 * retreats.
	 */
	private static void finishIntimidation(Mob mob, CompoundTag brain, Mob opponent, boolean fight) {
		long now = mob.level().getGameTime();
		DinosaurAnimationSystem.clearAction(mob, DinosaurAnimationSystem.ACTION_INTIMIDATION);
		DinosaurAnimationSystem.clearAction(opponent, DinosaurAnimationSystem.ACTION_INTIMIDATION);
		clearIntimidation(brain);
		brain.putLong("intimidationCooldownUntil", now + INTIMIDATION_COOLDOWN_TICKS);
		brain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
		brain.putLong("nextDecisionTick", now);

		CompoundTag opponentTag = opponent.getPersistentData();
		CompoundTag opponentBrain = opponentTag.getCompound("fossilsBrain");
		clearIntimidation(opponentBrain);
		opponentBrain.putLong("intimidationCooldownUntil", now + INTIMIDATION_COOLDOWN_TICKS);
		opponentBrain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
		opponentBrain.putLong("nextDecisionTick", now);
		opponentTag.put("fossilsBrain", opponentBrain);

		if (!fight) {
			return;
		}

		// Score = health fraction + width × 0.1 + Bold × 0.02, so full health, width 2 and Bold 6
		// give 1.32. Ties go against the mob with the higher UUID.
		double ourScore = mob.getHealth() / Math.max(1.0F, mob.getMaxHealth()) + mob.getBbWidth() * 0.1
				+ brain.getInt("Personality_Bold") * 0.02;
		double theirScore = opponent.getHealth() / Math.max(1.0F, opponent.getMaxHealth()) + opponent.getBbWidth() * 0.1
				+ opponentBrain.getInt("Personality_Bold") * 0.02;
		Mob loser = ourScore > theirScore || (ourScore == theirScore && mob.getUUID().compareTo(opponent.getUUID()) < 0)
				? opponent
				: mob;
		Mob winner = loser == mob ? opponent : mob;
		DinosaurAnimationSystem.playAction(winner, DinosaurAnimationSystem.ACTION_CALL);
		Vec3 away = flatDirection(loser.position().subtract(winner.position()));
		double spacing = interactionSpacing(winner, loser);
		// The winner calls while the loser walks at least 6 blocks, or twice the spacing, straight
		// away from it.
		Vec3 retreatPosition = loser.position().add(away.scale(Math.max(6.0, spacing * 2.0)));
		loser.getNavigation().moveTo(retreatPosition.x, retreatPosition.y, retreatPosition.z, 1.0);
		DinosaurAnimationSystem.markMovement(loser, 40);
	}

	private static void clearIntimidation(CompoundTag brain) {
		brain.remove("intimidationPartner");
		brain.remove("intimidationUntil");
	}

	private static void clearBreedingAnimations(Mob mob) {
		DinosaurAnimationSystem.clearAction(mob, DinosaurAnimationSystem.ACTION_CALL);
		DinosaurAnimationSystem.clearAction(mob, DinosaurAnimationSystem.ACTION_DISPLAY);
		DinosaurAnimationSystem.clearAction(mob, DinosaurAnimationSystem.ACTION_MATE);
	}

	/**
	 * An immature mob follows a loaded parent without caching. Others with a group size above 1
	 * use a cached scan of same-unit mobs within 64 blocks.
	 */
	private static GroupCohesionTarget findGroupCohesionTarget(Mob mob) {
		if (!DinosaurSpeciesSystem.supports(mob) || mob.getTarget() != null
				|| DinosaurBreedingInteractionSystem.hasActiveIntent(mob)) {
			return null;
		}
		if (!DinosaurGrowthSystem.isPhysicallyMature(mob)) {
			Mob parent = DinosaurFamilySystem.nearestLoadedParent(mob);
			if (parent != null) {
				double spacing = interactionSpacing(mob, parent);
				double distance = Math.sqrt(horizontalDistanceSqr(mob.position(), parent.position()));
				Vec3 targetPosition = spacedPositionNear(mob, parent, spacing);
				return new GroupCohesionTarget(parent.position(), targetPosition, 1, distance,
						Math.max(parentFollowDistance(mob), spacing * 2.0));
			}
		}
		if (DinosaurSpeciesSystem.profile(mob).maxGroupSize() <= 1) {
			return null;
		}
		long now = mob.level().getGameTime();
		GroupCohesionSnapshot cached = GROUP_COHESION_CACHE.get(mob);
		if (cached != null && now < cached.nextScanTick()) {
			return cached.target();
		}
		double x = 0.0;
		double y = 0.0;
		double z = 0.0;
		int count = 0;
		for (Mob other : mob.level()
				.getEntitiesOfClass(Mob.class, mob.getBoundingBox().inflate(GROUP_COHESION_RADIUS), other -> sameSocialUnit(mob, other))) {
			x += other.getX();
			y += other.getY();
			z += other.getZ();
			count++;
		}
		if (count <= 0) {
			GROUP_COHESION_CACHE.put(mob, new GroupCohesionSnapshot(null, now + GROUP_COHESION_SCAN_INTERVAL_TICKS + Math.floorMod(mob.getId(), 3)));
			return null;
		}
		// The center averages the other members only, since sameSocialUnit excludes the mob
		// itself.
		Vec3 center = new Vec3(x / count, y / count, z / count);
		double preferredSpacing = herdPreferredSpacing(mob);
		// Worked example for width 2 and a group size of 9: spacing 3.6, limit max(8.1, 3.6 × 3.6)
		// = 12.96 blocks, with the regroup point 7.13 blocks from the center on the mob's side.
		double maxDistance = Math.max(preferredSpacing * 2.25,
				preferredSpacing * Math.max(2.0, Math.sqrt(DinosaurSpeciesSystem.profile(mob).maxGroupSize()) * 1.2));
		double distance = Math.sqrt(horizontalDistanceSqr(mob.position(), center));
		Vec3 direction = flatDirection(mob.position().subtract(center));
		Vec3 targetPosition = center.add(direction.scale(Math.max(preferredSpacing, maxDistance * 0.55)));
		GroupCohesionTarget target = new GroupCohesionTarget(center, targetPosition, count, distance, maxDistance);
		GROUP_COHESION_CACHE.put(mob, new GroupCohesionSnapshot(target, now + GROUP_COHESION_SCAN_INTERVAL_TICKS + Math.floorMod(mob.getId(), 3)));
		return target;
	}

	/**
	 * Mobs without a group id match any group of the same type; when both ids are set they must be
	 * equal.
	 */
	private static boolean sameSocialUnit(Mob mob, Mob other) {
		if (other == mob || !other.isAlive() || other.isRemoved() || other.getType() != mob.getType()) {
			return false;
		}
		UUID ourGroup = socialGroupId(mob);
		UUID theirGroup = socialGroupId(other);
		return ourGroup == null || theirGroup == null || ourGroup.equals(theirGroup);
	}

	private static UUID socialGroupId(Mob mob) {
		CompoundTag tag = mob.getPersistentData();
		return tag.hasUUID("fossilsSocialGroupId") ? tag.getUUID("fossilsSocialGroupId") : null;
	}

	/**
	 * Reuses a running path when the new point lies within half the mob's width (at least 1 block)
	 * horizontally and 1.5 blocks vertically of the stored target, so small shifts do not repath
	 * every tick. A stuck path is dropped first.
	 */
	private static boolean moveTowardSpacedPoint(Mob mob, CompoundTag brain, Vec3 target, double speed) {
		if (!(mob instanceof PathfinderMob pathfinder) || target == null || !startMovement(mob, brain)) {
			return false;
		}
		Vec3 adjusted = target;
		if (mob instanceof WaterAnimal) {
			adjusted = DinosaurAquaticSystem.adjustToWaterDestination(pathfinder, adjusted);
		}
		adjusted = DinosaurCollisionResolver.adjustPathDestination(pathfinder, adjusted.x, adjusted.y, adjusted.z);
		if (pathfinder.getNavigation().isStuck()) {
			pathfinder.getNavigation().stop();
			clearTarget(brain);
		} else if (brain.getBoolean("hasTarget") && pathfinder.getNavigation().isInProgress()) {
			Vec3 current = new Vec3(brain.getInt("targetX") + 0.5, brain.getInt("targetY"),
					brain.getInt("targetZ") + 0.5);
			double reuse = Math.max(1.0, pathfinder.getBbWidth() * 0.5);
			if (horizontalDistanceSqr(current, adjusted) <= reuse * reuse
					&& Math.abs(current.y - adjusted.y) <= 1.5) {
				return true;
			}
		}
		if (pathfinder.getNavigation().moveTo(adjusted.x, adjusted.y, adjusted.z, speed)) {
			brain.putBoolean("hasTarget", true);
			brain.putInt("targetX", Mth.floor(adjusted.x));
			brain.putInt("targetY", Mth.floor(adjusted.y));
			brain.putInt("targetZ", Mth.floor(adjusted.z));
			return true;
		}
		clearTarget(brain);
		return false;
	}
	/**
	 * The point lies spacing blocks from the target on the mob's side; when the two overlap, a
	 * UUID-based direction is used instead.
	 */
	private static Vec3 spacedPositionNear(Mob mob, LivingEntity target, double spacing) {
		Vec3 away = mob.position().subtract(target.position());
		Vec3 direction = away.horizontalDistanceSqr() < 0.0001 ? stableHorizontalDirection(mob, target)
				: flatDirection(away);
		return target.position().add(direction.scale(spacing));
	}

	/**
	 * Example with widths 1 and 3: half widths 2, gap max(0.75, 1.35), so the spacing is 3.35.
	 */
	private static double interactionSpacing(Mob mob, LivingEntity target) {
		double bodyRadius = (mob.getBbWidth() + target.getBbWidth()) * 0.5;
		double comfortGap = Math.max(0.75, Math.max(mob.getBbWidth(), target.getBbWidth()) * 0.45);
		return bodyRadius + comfortGap;
	}

	private static double herdPreferredSpacing(Mob mob) {
		return Math.max(2.0, mob.getBbWidth() * 1.8);
	}

	/**
	 * Deterministic per ordered pair: the angle uses the first UUID's high bits and the second's
	 * low bits, so swapping the arguments gives a different direction.
	 */
	private static Vec3 stableHorizontalDirection(Mob first, LivingEntity second) {
		long seed = first.getUUID().getMostSignificantBits() ^ second.getUUID().getLeastSignificantBits();
		double angle = Math.toRadians(Math.floorMod(seed, 360L));
		return new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
	}

	/**
	 * The vertical part is removed, and a near-zero vector falls back to +X instead of normalising
	 * to NaN.
	 */
	private static Vec3 flatDirection(Vec3 direction) {
		Vec3 flat = new Vec3(direction.x, 0.0, direction.z);
		return flat.lengthSqr() < 0.0001 ? new Vec3(1.0, 0.0, 0.0) : flat.normalize();
	}

	private static double horizontalDistanceSqr(Vec3 first, Vec3 second) {
		double x = first.x - second.x;
		double z = first.z - second.z;
		return x * x + z * z;
	}

	private static boolean isRestLocked(CompoundTag brain, long now) {
		return brain.getLong("restUntil") > now;
	}

	/**
	 * Rest-locked mobs stop and refuse to move. Otherwise any rest pose and behaviour animation is
	 * cleared as movement starts.
	 */
	private static boolean startMovement(Mob mob, CompoundTag brain) {
		if (isRestLocked(brain, mob.level().getGameTime())) {
			mob.getNavigation().stop();
			DinosaurAnimationSystem.clearMovementHints(mob);
			return false;
		}
		DinosaurAnimationSystem.clearRestPoseActions(mob);
		DinosaurAnimationSystem.clearBehaviorActions(mob);
		return true;
	}

	/**
	 * Replaces the whole scores tag, so actions missing from the map leave no old values behind.
	 */
	private static void storeScores(CompoundTag brain, Map<DinosaurBaseClass.DinosaurAction, Double> scores) {
		CompoundTag scoreTag = new CompoundTag();
		for (Map.Entry<DinosaurBaseClass.DinosaurAction, Double> entry : scores.entrySet()) {
			scoreTag.putFloat(entry.getKey().name(), entry.getValue().floatValue());
		}
		brain.put("scores", scoreTag);
	}

	/**
	 * Writes debug-only fields: an activity label, cohesion from 0 to 1 and danger. Play and
	 * sessions take priority over group state.
	 */
	private static void updateGroupDebug(Mob mob, CompoundTag brain) {
		Mob playPartner = loadedJuvenilePlayPartner(mob, brain);
		if (playPartner != null && areJuvenilePlayPartners(mob, playPartner)) {
			long elapsed = Math.max(0L, mob.level().getGameTime()
					- brain.getLong("juvenilePlayStartedTick"));
			// Chase and run roles swap every 70 ticks
			boolean leads = ((elapsed / JUVENILE_PLAY_ROLE_TICKS) & 1L) == 0;
			boolean lowerIdPursues = mob.getUUID().compareTo(playPartner.getUUID()) < 0;
			boolean chase = lowerIdPursues == leads;
			double distance = Math.sqrt(horizontalDistanceSqr(mob.position(), playPartner.position()));

			brain.putString("groupActivity", chase ? "JUVENILE_PLAY_CHASE" : "JUVENILE_PLAY_RUN");
			// Cohesion falls linearly with distance to the playmate and reaches 0 at 18 blocks.
			brain.putFloat("groupCohesion", (float) Mth.clamp(1.0 - distance / 18.0, 0.0, 1.0));
			brain.putFloat("groupDanger", 0.0F);
			return;
		}
		if (brain.getLong("socialSessionUntil") > mob.level().getGameTime()) {
			DinosaurSpeciesBehaviorSystem.SocialStyle socialStyle = storedSocialStyle(mob, brain);
			brain.putString("groupActivity", brain.hasUUID("socialPartner")
					? "SOCIAL_" + socialStyle.name() : "GROUP_" + socialStyle.name());
			brain.putFloat("groupCohesion", brain.getBoolean("socialRewarded") ? 1.0F : 0.65F);
			brain.putFloat("groupDanger", 0.0F);
			return;
		}
		GroupCohesionTarget groupTarget = findGroupCohesionTarget(mob);
		if (groupTarget != null) {
			brain.putString("groupActivity", groupTarget.tooFar() ? "REGROUP" : "GROUP_NEARBY");
			brain.putFloat("groupCohesion", (float) Mth.clamp(
					1.0 - groupTarget.distance() / Math.max(1.0, groupTarget.maxDistance()), 0.0, 1.0));
		} else {
			int nearbySame = nearbySameSpecies(mob, 18.0);
			brain.putString("groupActivity", nearbySame > 0 ? "SOCIAL_NEARBY" : "NONE");
			brain.putFloat("groupCohesion", Mth.clamp(nearbySame / 5.0F, 0.0F, 1.0F));
		}
		brain.putFloat("groupDanger", mob.getTarget() == null ? 0.0F : 1.0F);
	}

	/**
	 * Pressure runs from 0 to 10 and is higher for worse territory. No cells gives 8, and a
	 * quality of 0.75 gives round(2.5) = 3.
	 */
	private static int territoryQualityPressure(Mob mob) {
		if (!(mob.level() instanceof ServerLevel)) {
			return 0;
		}
		DinosaurTerritoryBuilder territory = territoryBuilder(mob);
		DinosaurTerritoryBuilder.TerritorySnapshot snapshot = territory.snapshot();
		if (snapshot.selectedCellCount() == 0) {
			return 8;
		}
		return Mth.clamp((int) Math.round((1.0 - snapshot.quality()) * 10.0), 0, 10);
	}

	/**
	 * Pressure is 10 with no cells and 0 once the species requirement is met; half the required
	 * cells gives 5.
	 */
	private static int territorySizePressure(Mob mob) {
		DinosaurTerritoryBuilder territory = territoryBuilder(mob);
		int required = Math.max(1, DinosaurSpeciesSystem.profile(mob).territoryChunks()) * DinosaurTerritoryBuilder.CELL_COUNT_PER_CHUNK;
		return Mth.clamp((int) Math.round(
				(1.0 - Math.min(1.0, (double) territory.getSelectedCellCount() / required)) * 10.0), 0, 10);
	}

	/**
	 * The required chunk count is cached in the brain, refreshed every 100 to 119 ticks, and never
	 * below 1.
	 */
	private static int requiredTerritoryChunks(Mob mob, CompoundTag brain) {
		int fallback = DinosaurSpeciesSystem.profile(mob).territoryChunks();
		if (!(mob.level() instanceof ServerLevel level)) {
			return fallback;
		}

		long time = level.getGameTime();
		if (!brain.contains("requiredTerritoryChunks") || time >= brain.getLong("nextRequiredTerritoryCheck")) {
			int required = DinosaurTerritoryManager.requiredTerritoryChunks(level, mob);
			brain.putInt("requiredTerritoryChunks", Math.max(1, required));
			brain.putLong("nextRequiredTerritoryCheck", time + REQUIRED_TERRITORY_CHECK_INTERVAL_TICKS + Math.floorMod(mob.getId(), 20));
		}
		return Math.max(1, brain.getInt("requiredTerritoryChunks"));
	}

	private static void applyStarvationDamage(Mob mob, CompoundTag brain) {
		// With starvation damage enabled, a mob at zero fullness takes 1 damage every 200 ticks;
		// the timer is removed as soon as it has food.
		if (brain.getInt("Hunger") <= 0 && FossilsOriginsConfig.STARVATION_DAMAGE.get()) {
			long now = mob.level().getGameTime();
			if (now < brain.getLong("nextStarvationDamageTick")) {
				return;
			}
			brain.putLong("nextStarvationDamageTick", now + STARVATION_DAMAGE_INTERVAL_TICKS);
			mob.hurt(mob.damageSources().starve(), 1.0F);
		} else {
			brain.remove("nextStarvationDamageTick");
		}
	}

	/**
	 * Rage needs zero fullness, a species that uses starvation aggression, and no special food or
	 * grass to eat.
	 */
	private static boolean isStarvationRaging(Mob mob, CompoundTag brain) {
		return brain.getInt("Hunger") <= 0
				&& DinosaurSpeciesSystem.usesStarvationAggression(mob)
				&& !DinosaurSpeciesBehaviorSystem.hasAvailableSpecialFood(mob, brain)
				&& !hasAvailableGrazeTarget(mob, brain);
	}

	/**
	 * Has side effects: it drops a food target that is no longer edible, throttles searches to
	 * every 40 to 59 ticks, and stores any grass it finds.
	 */
	private static boolean hasAvailableGrazeTarget(Mob mob, CompoundTag brain) {
		if (!(mob.level() instanceof ServerLevel level)
				|| (!DinosaurSpeciesSystem.isHerbivore(mob) && !DinosaurSpeciesSystem.isOmnivore(mob))) {
			return false;
		}

		BlockPos target = foodTarget(brain);
		if (target != null && NaturalGrassGrowthSystem.isEdibleGrass(level.getBlockState(target))) {
			return true;
		}
		if (target != null) {
			clearFoodTarget(brain);
			brain.putLong("nextFoodSearchTick", level.getGameTime());
		}

		long time = level.getGameTime();
		if (time < brain.getLong("nextFoodSearchTick")) {
			return false;
		}

		target = findNearestGrass(level, mob);
		brain.putLong("nextFoodSearchTick", time + FOOD_SEARCH_INTERVAL_TICKS + Math.floorMod(mob.getId(), 20));
		if (target == null) {
			return false;
		}
		setFoodTarget(brain, target);
		return true;
	}

	/**
	 * Samples at most 8 territory cells from a random start, checks each column at the cell level
	 * and one block above and below, and returns the nearest edible grass inside the territory.
	 */
	private static BlockPos findNearestGrass(ServerLevel level, Mob mob) {
		if (!(mob instanceof PathfinderMob)) {
			return null;
		}
		DinosaurTerritoryBuilder territory = territoryBuilder(mob);
		DinosaurTerritoryBuilder.TerritorySnapshot snapshot = territory.snapshot();
		if (snapshot.selectedCellCount() == 0) {
			return null;
		}

		List<Long> cells = new ArrayList<>(snapshot.packedCells());
		int start = mob.getRandom().nextInt(cells.size());
		int searchedCells = Math.min(8, cells.size());
		BlockPos nearest = null;
		double nearestDistance = Double.MAX_VALUE;
		BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
		for (int index = 0; index < searchedCells; index++) {
			long cell = cells.get((start + index) % cells.size());
			int baseX = TerritoryCellPacker.cellX(cell) * DinosaurTerritoryBuilder.CELL_SIZE;
			int baseZ = TerritoryCellPacker.cellZ(cell) * DinosaurTerritoryBuilder.CELL_SIZE;
			int baseY = TerritoryCellPacker.hasVerticalLevel(cell)
					? TerritoryCellPacker.cellY(cell) : mob.getBlockY();
			for (int x = 0; x < DinosaurTerritoryBuilder.CELL_SIZE; x++) {
				for (int z = 0; z < DinosaurTerritoryBuilder.CELL_SIZE; z++) {
					for (int y = -1; y <= 1; y++) {
						cursor.set(baseX + x, baseY + y, baseZ + z);
						if (level.hasChunkAt(cursor) && territory.isInsideTerritory(cursor)
								&& NaturalGrassGrowthSystem.isEdibleGrass(level.getBlockState(cursor))) {
							double distance = cursor.distSqr(mob.blockPosition());
							if (distance < nearestDistance) {
								nearestDistance = distance;
								nearest = cursor.immutable();
							}
						}
					}
				}
			}
		}
		return nearest;
	}

	private static BlockPos foodTarget(CompoundTag brain) {
		if (!brain.getBoolean("hasFoodTarget")) {
			return null;
		}
		return new BlockPos(brain.getInt("foodTargetX"), brain.getInt("foodTargetY"),
				brain.getInt("foodTargetZ"));
	}

    /**
     * Limits for parenting comfort and family threat ranges, and for throttling and bounding nest
     * searches.
     */
    private static final int FAMILY_COMFORT_MIN_HUNGER = 30;
    private static final int FAMILY_COMFORT_MIN_STAMINA = 20;
    private static final double FAMILY_THREAT_ENGAGE_RANGE = 6.0;
    private static final double FAMILY_THREAT_SCAN_RANGE = 24.0;
    private static final double FAMILY_THREAT_PROTECTION_RANGE = 12.0;
    private static final int NEST_POSITION_SEARCH_INTERVAL_TICKS = 40;
    private static final int NEST_POSITION_SEARCH_STAGGER_TICKS = 20;
    private static final int NEST_TERRITORY_CELL_SCAN_LIMIT = 6;
    private static final int NEST_PATH_CHECK_LIMIT_PER_ATTEMPT = 4;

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

    /**
     * Drops all breeding progress at once, including Carnotaurus courtship and the nest target.
     */
    private static void clearMateProgress(CompoundTag brain) {
        brain.remove("matePartner");
        brain.remove("mateCompleteTick");
        brain.remove("mateReservationUntil");
        brain.remove("nextBreedingCallTick");
        brain.remove("nestLayMidTick");
        brain.remove("nestLayCompleteTick");
        brain.remove("postMatingNestFlight");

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

    /**
     * The search radius is the follow range clamped to 16 to 32 blocks. Pack species first adopt
     * the best target a packmate already holds.
     */
    private static LivingEntity nearestPrey(Mob mob) {
        double radius = Mth.clamp(mob.getAttributeValue(Attributes.FOLLOW_RANGE), 16, 32);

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

                // Lower priority values win.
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

    /**
     * Players are never prey and Mosasaurus apply their waterborne rule. Supported dinosaurs are
     * valid prey; any other prey must be an animal that is not tamed.
     */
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
        return target instanceof Animal animal && (!(animal instanceof TamableAnimal tamable) || !tamable.isTame());
    }

    private static LivingEntity nearestStarvationTarget(Mob mob) {
        return mob.level().getEntitiesOfClass(LivingEntity.class, mob.getBoundingBox().inflate(STARVATION_TARGET_RADIUS),
                candidate -> isValidStarvationTarget(mob, candidate)).stream()
                .min(Comparator.comparingDouble(candidate ->
                        DinosaurSpeciesBehaviorSystem.preyPriority(mob, candidate)))
                .orElse(null);
    }

    /**
     * Two tamed dinosaurs are valid targets only for a carnivore. Otherwise protected, allied and
     * same-group targets are excluded, and Creative or Spectator players are skipped.
     */
    private static boolean isValidStarvationTarget(Mob mob, LivingEntity target) {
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
        return !(target instanceof Player player) || !player.isCreative() && !player.isSpectator();
    }

    /**
     * Excludes same-species targets, allies and members of the same social group, and excludes
     * tamed dinosaur pairs unless isTamedCombatAllowed permits them.
     */
    private static boolean isValidUnprotectedTarget(Mob mob, LivingEntity target) {
        if (!isBasicLivingTarget(mob, target)) {
            return false;
        }
        boolean tamedDinosaurPair = target instanceof Mob other
                && DinosaurSpeciesSystem.supports(other)
                && DinosaurTamingSystem.isTamed(mob)
                && DinosaurTamingSystem.isTamed(other);
        boolean starvationPairException = tamedDinosaurPair && isTamedCombatAllowed(mob, (Mob) target);
        if (tamedDinosaurPair && !starvationPairException) {
            return false;
        }
        if (DinosaurSpeciesSystem.isSameSpecies(mob, target)
                || !starvationPairException && (mob.isAlliedTo(target) || target.isAlliedTo(mob))) {
            return false;
        }
        if (target instanceof Mob other) {
            UUID ownGroup = DinosaurDecisionSystem.socialGroupId(mob);
            UUID otherGroup = DinosaurDecisionSystem.socialGroupId(other);
            if (ownGroup != null && ownGroup.equals(otherGroup)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requires a living entity other than the mob, not an armour stand, not riding the mob, in the
     * same level and in sight.
     */
    private static boolean isBasicLivingTarget(Mob mob, LivingEntity target) {
        return target != null && target != mob && target.isAlive()
                && !(target instanceof ArmorStand) && target.getVehicle() != mob
                && target.level() == mob.level() && mob.hasLineOfSight(target);
    }

    /**
     * Threats are checked in this order: the mob's own attacker within 32 blocks, then the
     * attacker of any same-unit mob within 16 blocks, then any mob within 16 blocks targeting this
     * one.
     */
    private static LivingEntity immediateThreat(Mob mob) {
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

    /**
     * Beyond 8 blocks from the nest a parent always returns. Within 8 blocks it guards in two of
     * every three 100-tick windows and is free for other layers in the third.
     */
    private static boolean shouldParent(Mob mob, CompoundTag brain) {
        BlockPos nest = DinosaurFamilySystem.activeNest(mob);
        if (nest == null || !DinosaurGrowthSystem.isPhysicallyMature(mob)
                || brain.getInt("Hunger") <= FAMILY_COMFORT_MIN_HUNGER
                || brain.getInt("Stamina") <= FAMILY_COMFORT_MIN_STAMINA) {
            return false;
        }
        return mob.distanceToSqr(Vec3.atCenterOf(nest)) > 64.0
                || Math.floorMod(mob.level().getGameTime() / 100L + mob.getId(), 3L) != 0L;
    }

    /**
     * Protects the nest first, against intruders within 6 blocks sideways and 4 up or down. Then,
     * for each child within 24 blocks, it checks the child's attacker and anything within 12
     * blocks targeting the child.
     */
    private static LivingEntity familyThreat(Mob parent) {
        BlockPos nest = DinosaurFamilySystem.activeNest(parent);
        if (nest == null) {
            return null;
        }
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

    /**
     * Throttled to every 40 to 59 ticks per female. A Pteranodon takes its elevated nest when it
     * has one. Others try the territory's central cell, then a rotating window of up to 6 cells,
     * with at most 4 path checks per attempt.
     */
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
        femaleBrain.putLong("nextNestPositionSearch", now
                + NEST_POSITION_SEARCH_INTERVAL_TICKS
                + Math.floorMod(female.getId(), NEST_POSITION_SEARCH_STAGGER_TICKS));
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
        int start = Math.floorMod(femaleBrain.getInt("nestTerritoryCellCursor"), cells.size());
        int cellsToInspect = Math.min(NEST_TERRITORY_CELL_SCAN_LIMIT, cells.size());
        int[] pathChecks = {0};
        if (snapshot.centralCell() != DinosaurTerritoryBuilder.NO_CENTRAL_CELL) {
            BlockPos centralNest = findNestInTerritoryCell(
                    level, pathfinder, territory, snapshot.centralCell(), pathChecks);
            if (centralNest != null) {
                return centralNest;
            }
        }
        for (int inspected = 0; inspected < cellsToInspect; inspected++) {
            long cell = cells.get((start + inspected) % cells.size());
            if (cell == snapshot.centralCell()) {
                continue;
            }
            BlockPos nest = findNestInTerritoryCell(level, pathfinder, territory, cell, pathChecks);
            if (nest != null) {
                return nest;
            }
        }
        // The cursor advances only after a failed attempt, so the next attempt starts with cells
        // not yet inspected.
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
        int minX = TerritoryCellPacker.cellX(packedCell)
                * DinosaurTerritoryBuilder.CELL_SIZE;
        int minZ = TerritoryCellPacker.cellZ(packedCell)
                * DinosaurTerritoryBuilder.CELL_SIZE;
        int claimY = TerritoryCellPacker.hasVerticalLevel(packedCell)
                ? TerritoryCellPacker.cellY(packedCell)
                : female.getBlockY();
        // Inner offsets within the cell are tried before the edges, and heights near the cell
        // level first, spreading out to 8 blocks.
        int[] horizontalOrder = {1, 2, 0, 3};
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

    /**
     * A valid stand position is replaceable, dry, above a sturdy top face, inside the territory
     * (any height for a Pteranodon) and free of collisions for the female's box. It must also be
     * within 2 blocks or reachable by a path.
     */
    private static boolean isReachableNestStandPosition(
            ServerLevel level,
            PathfinderMob female,
            DinosaurTerritoryBuilder territory,
            BlockPos candidate,
            int[] pathChecks) {
        boolean insideTerritory = female instanceof PteranodonEntity
                ? territory.isInsideTerritoryColumn(candidate)
                : territory.isInsideTerritory(candidate);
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
        AABB targetBounds = female.getBoundingBox().move(target.subtract(female.position()));
        if (!level.noCollision(female, targetBounds)) {
            return false;
        }
        if (female.distanceToSqr(target) <= 4.0) {
            return true;
        }
        if (pathChecks[0] >= NEST_PATH_CHECK_LIMIT_PER_ATTEMPT) {
            return false;
        }
        pathChecks[0]++;

        Path path = female.getNavigation().createPath(candidate, 1);
        return path != null && path.canReach();
    }

    /**
     * Counts mobs of the same type within the radius, not counting the mob itself.
     */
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

    /**
     * Returns the first matching entity in query order, not the nearest one.
     */
    private static LivingEntity nearbyThreat(Mob mob, double radius) {
        AABB bounds = mob.getBoundingBox().inflate(radius);
        return mob.level().getEntitiesOfClass(LivingEntity.class, bounds,
                entity -> isValidUnprotectedTarget(mob, entity)
                        && entity instanceof Mob other
                        && other.getTarget() == mob).stream()
                .findFirst()
                .orElse(null);
    }

    /**
     * True once every interval ticks, at a phase set by the id: interval 5 and id 12 give the
     * ticks where tickCount mod 5 is 2.
     */
    private static boolean isStaggeredTick(Mob mob, int interval) {
        return Math.floorMod(mob.tickCount, interval) == Math.floorMod(mob.getId(), interval);
    }

    /**
     * Only these two species abandon territory to flee.
     */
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

    /**
     * The first update is delayed by id mod the minimum interval, which spreads builders apart.
     * Later updates come every minimum interval plus id mod the number of variants.
     */
    private static boolean isTerritoryExpansionUpdateDue(Mob mob, CompoundTag brain) {
        long now = mob.level().getGameTime();
        if (!brain.contains("nextTerritoryExpansionTick")) {
            long firstUpdate = now
                    + Math.floorMod(mob.getId(), TerritoryWorkScheduler.EXPANSION_INTERVAL_MIN_TICKS);
            brain.putLong("nextTerritoryExpansionTick", firstUpdate);
            if (firstUpdate > now) {
                return false;
            }
        }
        if (brain.getLong("nextTerritoryExpansionTick") > now) {
            return false;
        }
        int interval = TerritoryWorkScheduler.EXPANSION_INTERVAL_MIN_TICKS
                + Math.floorMod(mob.getId(), TerritoryWorkScheduler.EXPANSION_INTERVAL_VARIANTS);
        brain.putLong("nextTerritoryExpansionTick", now + interval);
        return true;
    }

    private static void clearTarget(CompoundTag brain) {
        brain.remove("hasTarget");
        brain.remove("targetX");
        brain.remove("targetY");
        brain.remove("targetZ");
    }

    /**
     * Tears down whatever the current action owns (breeding pair, social session or play,
     * intimidation, migration). It then drops the targets, resets the action to NONE and delays
     * the next decision by 20 ticks.
     */
    private static void abandonBlockedMovement(Mob mob, CompoundTag brain) {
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
        brain.putLong("nextDecisionTick", mob.level().getGameTime() + 20L);
        DinosaurAnimationSystem.clearMovementHints(mob);
        DinosaurAnimationSystem.clearBehaviorActions(mob);
    }
}
