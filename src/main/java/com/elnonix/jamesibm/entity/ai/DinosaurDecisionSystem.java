package com.elnonix.jamesibm.entity.ai;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Static holder for the keys and tuning numbers of the dinosaur decision logic; the private
 * constructor means it is never instantiated.
 */
public class DinosaurDecisionSystem {
    /**
     * Root key under which the other DATA_ keys are stored. Renaming any of these strings changes
     * the saved key, so values written under the old name are no longer found on load.
     */
    public static final String DATA_ROOT = "fossilsBrain";
    /**
     * The public keys name the current movement target, so code outside this class can read the
     * same entries.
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
    /**
     * This key uses a different casing from its neighbours; the stored name must stay exactly as
     * written or existing saved values stop matching.
     */
    private static final String DATA_BREEDING_INTENT = "Breeding_Intent";
    private static final String DATA_REST_UNTIL = "restUntil";
    private static final String DATA_NEXT_NEEDS_TICK = "nextNeedsTick";
    private static final String DATA_NEXT_HUNGER_TICK = "nextHungerTick";
    private static final String DATA_NEXT_SOCIAL_TICK = "nextSocialTick";
    /**
     * Version markers for the stamina and hunger scales, so values saved under an earlier scale
     * can be told apart from current ones.
     */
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
    /**
     * Stored arena version, compared against CARNO_ARENA_VERSION below.
     */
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
     * A decision interval built from these two is at least 20 ticks; with a random offset below
     * the range it falls between 20 and 59 ticks, so mobs do not all decide on the same tick.
     */
    private static final int DECISION_INTERVAL_MIN = 20;
    private static final int DECISION_INTERVAL_RANGE = 40;
    private static final int THREAT_SCAN_INTERVAL_TICKS = 10;
    private static final int TERRITORY_UPDATE_INTERVAL_TICKS = 20;
    private static final int GROUP_DEBUG_INTERVAL_TICKS = 20;
    private static final int GROUP_COHESION_SCAN_INTERVAL_TICKS = 10;
    private static final int SOCIAL_INVITE_SCAN_INTERVAL_TICKS = 60;
    private static final int BREEDING_BEHAVIOR_INTERVAL_TICKS = 5;
    private static final int REQUIRED_TERRITORY_CHECK_INTERVAL_TICKS = 100;
    /**
     * Ticks are counted at 20 per second, so 20 * 60 is one minute.
     */
    private static final int TERRITORY_BUILD_TICKS = 20 * 60;
    private static final int REST_MIN_TICKS = 100;
    private static final int BASE_MAX_STAMINA = 100;
    private static final int NEEDS_UPDATE_INTERVAL_TICKS = 100;
    private static final int PTERANODON_FLIGHT_STAMINA_LOSS = 4;
    /**
     * Hunger drops by HUNGER_LOSS_PER_STEP, 8 points, every 1200 ticks, which is one minute at 20
     * ticks per second.
     */
    private static final int HUNGER_STEP_TICKS = 20 * 60;
    private static final int HUNGER_LOSS_PER_STEP = 8;
    private static final int SOCIAL_STEP_TICKS = 200;
    private static final int REST_RECOVERY_TICKS = 40;
    private static final int STARVATION_DAMAGE_INTERVAL_TICKS = 200;
    private static final int FOOD_SEARCH_INTERVAL_TICKS = 40;
    private static final int PTERANODON_FISH_SEARCH_INTERVAL_TICKS = 20;
    private static final int PTERANODON_FISH_NUTRITION = 40;
    private static final int ATTACK_INTERVAL_TICKS = 24;
    /**
     * A direct attacker is remembered for 160 ticks, 8 seconds, and only within 64 blocks.
     */
    private static final int DIRECT_ATTACKER_MEMORY_TICKS = 160;
    private static final double DIRECT_ATTACKER_MEMORY_RADIUS = 64.0D;
    private static final int SURVIVAL_FLEE_GRACE_TICKS = 100;
    private static final int SURVIVAL_FLEE_TARGET_REFRESH_TICKS = 20;
    /**
     * 20 * 60 * 10 = 12000 ticks, ten minutes of poor territory before migration is considered.
     */
    private static final int POOR_TERRITORY_MIGRATION_DELAY = 20 * 60 * 10;
    /**
     * 20 * 120 = 2400 ticks, two minutes.
     */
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
    /**
     * 20 * 300 = 6000 ticks, five minutes between intimidations.
     */
    private static final int INTIMIDATION_COOLDOWN_TICKS = 20 * 300;
    /**
     * 20 * 60 = 1200 ticks, one minute of mate reservation.
     */
    private static final int MATE_RESERVATION_TICKS = 20 * 60;
    private static final int BREEDING_CALL_INTERVAL_TICKS = 120;
    private static final int NEST_LAY_MID_TICKS = 40;
    /**
     * Courtship phases 1 to 6, stored as an int under DATA_CARNO_COURTSHIP_PHASE; changing these
     * numbers changes the meaning of phases that are already saved.
     */
    private static final int CARNO_PHASE_CLEARING = 1;
    private static final int CARNO_PHASE_CALLING = 2;
    private static final int CARNO_PHASE_APPROACH = 3;
    private static final int CARNO_PHASE_DANCE = 4;
    private static final int CARNO_PHASE_NESTING = 5;
    private static final int CARNO_PHASE_LAYING = 6;
    /**
     * Raising this number makes arenas saved with an older DATA_CARNO_ARENA_VERSION differ from
     * the current value.
     */
    private static final int CARNO_ARENA_VERSION = 3;
    private static final int CARNO_ARENA_SIZE = 6;
    private static final int CARNO_ARENA_CLEAR_HEIGHT = 12;
    /**
     * Arena clearing is spread across updates: at most 32 blocks are inspected and 4 removed per
     * update, which limits the work done in any one tick.
     */
    private static final int CARNO_CLEAR_INSPECTIONS_PER_UPDATE = 32;
    private static final int CARNO_CLEAR_REMOVALS_PER_UPDATE = 4;
    /**
     * Three roars at 60-tick intervals take 120 ticks in total; a retry waits 240 ticks.
     */
    private static final int CARNO_REQUIRED_ROARS = 3;
    private static final int CARNO_ROAR_INTERVAL_TICKS = 60;
    private static final int CARNO_ROAR_RETRY_TICKS = 240;
    private static final int CARNO_MALE_SIGNAL_INTERVAL_TICKS = 200;
    private static final double BREED_SEARCH_RADIUS = 48.0D;
    private static final double CARNO_FEMALE_SEARCH_RADIUS = 60.0D;
    /**
     * Distance at which a female waits from the arena, smaller than the 60-block search radius
     * used to find her.
     */
    private static final double CARNO_FEMALE_WAIT_DISTANCE = 10.5D;
    private static final double GROUP_COHESION_RADIUS = 64.0D;
    private static final double JUVENILE_PLAY_SEARCH_RADIUS = 18.0D;
    private static final double STARVATION_TARGET_RADIUS = 32.0D;
    private static final double PTERANODON_FISH_SEARCH_RADIUS = 28.0D;
    private static final double PTERANODON_FISH_VERTICAL_RANGE = 16.0D;

    /**
     * Speed multipliers for walking and running.
     */
    private static final double WALK_SPEED = 1.0D;
    private static final double RUN_SPEED = 1.25D;

    // Per-mob caches; weak keys let unloaded mobs be collected.
    private static final Map<Mob, ThreatSnapshot> THREAT_CACHE = new WeakHashMap<>();
    /**
     * These caches hold transient per-mob state that is not saved and is kept only while the mob
     * stays referenced. They are plain WeakHashMaps with no synchronization, so they should be
     * used from one thread only.
     */
    private static final Map<Mob, GroupCohesionSnapshot> GROUP_COHESION_CACHE = new WeakHashMap<>();
    private static final Map<Mob, Long> NEXT_SOCIAL_INVITE_SCANS = new WeakHashMap<>();
    private static final Map<Mob, DinosaurTerritoryBuilder> TERRITORY_BUILDERS = new WeakHashMap<>();

    /**
     * Holds the last threat found and the tick of the next rescan; threat is a nullable reference
     * type, and the snapshot can be reused until nextScanTick.
     */
    private record ThreatSnapshot(LivingEntity threat, long nextScanTick) {}

    /**
     * Holds the last cohesion target and the tick of the next rescan.
     */
    private record GroupCohesionSnapshot(GroupCohesionTarget target, long nextScanTick) {}

    private DinosaurDecisionSystem() {}
}
