/*
 * Runs a pteranodon mob through a four-state flight machine (ground, takeoff, air, landing) whose
 * current state lives in synced entity data, so both sides read the same value. Each tick,
 * tickDinosaurSystems calls tickFlightStateMachine, which picks one branch in priority order:
 * torpor fall, mounted rider, post-mating nest flight, tamed sit, forced landing, then the handler
 * for the current state. applyFlightState is the only writer of that state; it also swaps the
 * ground and flying navigators and toggles gravity. Time aloft and time grounded are balanced
 * 40:60 through tick counters. Landing spots are searched around a preferred perch and must pass
 * clearance, reachability and a claim check against nearby pteranodons. Rider-powered flight
 * spends the decision system's stamina and replaces normal movement in travel.
 */
package com.elnonix.jamesibm.entity;

import com.elnonix.jamesibm.entity.ai.DinosaurBaseClass;
import com.elnonix.jamesibm.entity.ai.DinosaurDecisionSystem;
import com.elnonix.jamesibm.entity.base.AbstractDinosaurEntity;
import com.elnonix.jamesibm.entity.base.CrowdAwareMoveControl;
import com.elnonix.jamesibm.entity.system.DinosaurAnimationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurBreedingInteractionSystem;
import com.elnonix.jamesibm.entity.system.DinosaurCollisionResolver;
import com.elnonix.jamesibm.entity.system.DinosaurDiseaseSystem;
import com.elnonix.jamesibm.entity.system.DinosaurRideSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesBehaviorSystem;
import com.elnonix.jamesibm.entity.system.DinosaurTamingSystem;
import com.elnonix.jamesibm.entity.system.DinosaurTorporSystem;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.AbstractFish;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

/**
 * Flying creature with a flight/ground state machine.
 */
public class PteranodonEntity extends AbstractDinosaurEntity {
    /**
     * Holds one of the four STATE_ codes. applyFlightState clamps every write into 0..3, and
     * readAdditionalSaveData clamps saved values the same way.
     */
    private static final EntityDataAccessor<Integer> DATA_FLIGHT_STATE = SynchedEntityData.defineId(PteranodonEntity.class, EntityDataSerializers.INT);
    /**
     * True while a rider is powering flight. tickMountedState, handleMountedFlightAction and every
     * landing or cancel path set or clear it, and it is saved under NBT_MOUNTED_FLIGHT.
     */
    private static final EntityDataAccessor<Boolean> DATA_MOUNTED_FLIGHT = SynchedEntityData.defineId(PteranodonEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Copy of the decision system's stamina for the client side. It reads 80 until the server
     * first writes the real value, and getMountedFlightStamina on the client clamps it to
     * 0..maximum.
     */
    private static final EntityDataAccessor<Integer> DATA_FLIGHT_STAMINA = SynchedEntityData.defineId(PteranodonEntity.class, EntityDataSerializers.INT);
    /**
     * The codes must stay ordered GROUND..LANDING because applyFlightState and the load path clamp
     * into that range using the first and last code as bounds.
     */
    private static final int STATE_GROUND = 0;
    private static final int STATE_TAKEOFF = 1;
    private static final int STATE_AIR = 2;
    private static final int STATE_LANDING = 3;

    /**
     * finishLanding grants 60 ground ticks for every 40 tracked air ticks, so a longer flight buys
     * a longer rest.
     */
    private static final int AIR_TIME_PERCENT = 40;
    private static final int GROUND_TIME_PERCENT = 60;
    /**
     * A normal takeoff cruises for 160 + nextInt(81) ticks, which is 160..240 ticks.
     */
    private static final int MIN_AIR_CRUISE_TICKS = 160;
    private static final int RANDOM_AIR_CRUISE_TICKS = 81;
    /**
     * Integer arithmetic gives 160 * 60 / 40 = 240 ticks. This is the floor for every rest period
     * and the starting ground timer of a new entity.
     */
    private static final int MIN_GROUND_TICKS = MIN_AIR_CRUISE_TICKS * GROUND_TIME_PERCENT / AIR_TIME_PERCENT;
    /**
     * Length of the takeoff state. It is also the fast-movement animation window, extended by 4
     * ticks.
     */
    private static final int TAKEOFF_TICKS = 20;
    /**
     * Number of chooseAirTarget calls that reuse a wander target before a new one is picked.
     */
    private static final int AIR_TARGET_REFRESH_TICKS = 70;
    /**
     * Lifetime of the cached perch, measured in level game time rather than entity ticks.
     */
    private static final int PERCH_CACHE_TICKS = 200;
    /**
     * Lifetime of a cached ground-route probe. shouldFlyToGroundTarget adds id mod 5 (20 / 4) on
     * top.
     */
    private static final int GROUND_ROUTE_CHECK_INTERVAL_TICKS = 20;
    /**
     * The breeding target cache lives 10 + id mod 3 ticks, which is 10..12 ticks.
     */
    private static final int BREEDING_TARGET_REFRESH_TICKS = 10;
    /**
     * Each entity revalidates its landing target on ticks where tickCount mod 5 equals its id mod
     * 5, so neighbours spread their checks across ticks.
     */
    private static final int LANDING_TARGET_VALIDATION_INTERVAL_TICKS = 5;
    /**
     * Upper bound on reachability checks in one findBestSurfaceAround call. Each check samples
     * many collision boxes.
     */
    private static final int LANDING_SEARCH_REACHABILITY_BUDGET = 12;
    /**
     * A post-mating ascent lasts 40 + id mod 10 ticks, which is 40..49 ticks.
     */
    private static final int POST_MATING_ASCENT_MIN_TICKS = 40;
    private static final int POST_MATING_ASCENT_STAGGER_TICKS = 10;
    /**
     * Minimum ground wait after any refused or failed launch.
     */
    private static final int TAKEOFF_RETRY_TICKS = 40;
    /**
     * Natural launches must pass the stamina check at 30 and then spend 8. Mounted launches need 3
     * and spend 1, and mounted flight spends the same 1 at each drain interval.
     */
    private static final int MIN_LAUNCH_STAMINA = 30;
    private static final int LAUNCH_STAMINA_COST = 8;
    private static final int MOUNTED_MIN_LAUNCH_STAMINA = 3;
    private static final int MOUNTED_LAUNCH_STAMINA_COST = 1;
    /**
     * While mounted and airborne, the server drains stamina on ticks divisible by 40.
     */
    private static final int MOUNTED_FLIGHT_DRAIN_INTERVAL_TICKS = 40;
    /**
     * While mounted and resting on the ground, the server restores 1 stamina on ticks divisible by
     * 10.
     */
    private static final int MOUNTED_GROUND_RECOVERY_INTERVAL_TICKS = 10;
    /**
     * With a player in control, falls up to 8 blocks cause no damage. Longer falls are damaged as
     * if 5 blocks shorter.
     */
    private static final float MOUNTED_SAFE_FALL_DISTANCE = 8.0F;
    /**
     * Caps the air-tick counter, so the longest rest earned by flying is ceil(480 * 60 / 40) = 720
     * ticks.
     */
    private static final int MAX_TRACKED_AIR_TICKS = 480;
    /**
     * fishingSwoopTarget checks the fish's block and up to 3 blocks above it for the surface, so
     * water deeper than that above the fish gives no swoop.
     */
    private static final int MAX_FISHING_DEPTH_BLOCKS = 3;

    /**
     * Speed constants are blocks per tick and are written directly into delta movement.
     */
    private static final double TAKEOFF_SPEED = 0.44;
    private static final double TAKEOFF_LIFT = 0.30;
    private static final double CRUISE_SPEED = 0.28;
    private static final double CHASE_SPEED = 0.34;
    private static final double LANDING_SPEED = 0.21;
    /**
     * Vertical lift handed to LeapAtTargetGoal.
     */
    private static final float NATURAL_TARGET_LEAP_LIFT = 0.40F;
    /**
     * The mounted lunge moves 1.05 forward, adds 20% of the current motion, and fixes lift at
     * 0.78.
     */
    private static final double MOUNTED_LUNGE_SPEED = 1.05;
    private static final double MOUNTED_LUNGE_LIFT = 0.78;
    private static final double MOUNTED_LUNGE_MOMENTUM_BLEND = 0.20;
    /**
     * Multiplier applied to velocity after each airborne move in travel. Flying states have no
     * gravity, so this drag is the only decay.
     */
    private static final double AIR_DRAG = 0.93;
    /**
     * Horizontal padding added around the bounding box in every air clearance probe.
     */
    private static final double SAFE_AIR_CLEARANCE = 0.25;
    /**
     * An upward component may be at most 0.55 times the horizontal speed. For example, 0.28
     * forward allows at most 0.154 climb per tick.
     */
    private static final double MAX_CLIMB_SLOPE = 0.55;
    /**
     * Below 0.10 horizontal speed, limitUpwardClimb removes all climb.
     */
    private static final double MIN_CLIMB_FORWARD_SPEED = 0.10;
    /**
     * Shared by the walk node evaluator, which rejects steeper steps, and by
     * shouldFlyToGroundTarget, which flies to any target higher or lower than this.
     */
    private static final double MAX_GROUND_RISE = 0.75;
    /**
     * Number of ticks ahead that avoidAirCollision probes. Also used as the fast-animation window
     * while steering.
     */
    private static final int AIR_OBSTACLE_PROBE_TICKS = 5;
    /**
     * avoidAirTraffic predicts closest approach at most 12 ticks ahead, among pteranodons within 9
     * blocks horizontally and 5 vertically of the bounding box.
     */
    private static final int AIR_TRAFFIC_LOOKAHEAD_TICKS = 12;
    private static final double AIR_TRAFFIC_HORIZONTAL_SCAN = 9.0;
    private static final double AIR_TRAFFIC_VERTICAL_SCAN = 5.0;
    /**
     * Extra gap added to the average bounding-box width when computing the preferred separation
     * between flyers.
     */
    private static final double AIR_TRAFFIC_GAP = 1.25;
    /**
     * The claim radius around a landing spot is the bounding-box width plus this gap.
     */
    private static final double LANDING_CLAIM_GAP = 1.0;
    /**
     * Inside 3 blocks horizontally, landing aims 1.25 above the spot and skips traffic avoidance.
     * Outside, it aims 4 above the spot.
     */
    private static final double LANDING_ALIGNMENT_RADIUS = 3.0;
    private static final double LANDING_ALIGNMENT_HEIGHT = 1.25;
    /**
     * Touchdown begins within 0.9 blocks horizontally and no more than 4 blocks above the spot.
     */
    private static final double TOUCHDOWN_HORIZONTAL_RADIUS = 0.90;
    private static final double TOUCHDOWN_START_HEIGHT = 4.0;
    /**
     * The post-mating climb target is 12 blocks up, placed max(12, 12 / 0.55 ≈ 21.8) blocks ahead
     * so the climb fits the slope limit.
     */
    private static final double POST_MATING_ASCENT_HEIGHT = 12.0;
    /**
     * The fishing swoop aims 0.15 above the water surface. A strike counts within 2.35 blocks
     * horizontally and 1.35 vertically of that point.
     */
    private static final double FISHING_SWOOP_SPEED = 0.40;
    private static final double FISHING_DIVE_SPEED = 0.28;
    private static final double FISHING_SURFACE_CLEARANCE = 0.15;
    private static final double FISHING_STRIKE_HORIZONTAL_RADIUS = 2.35;
    private static final double FISHING_STRIKE_VERTICAL_TOLERANCE = 1.35;

    /**
     * Save keys. Air, landing and post-mating targets are not saved and are recomputed after
     * loading.
     */
    private static final String NBT_STATE = "PteranodonState";
    private static final String NBT_STATE_TICKS = "PteranodonStateTicks";
    private static final String NBT_AIR_TICKS = "PteranodonAirTicks";
    private static final String NBT_GROUND_TICKS = "PteranodonGroundTicks";
    private static final String NBT_ACTUAL_AIR_TICKS = "PteranodonActualAirTicks";
    private static final String NBT_MOUNTED_FLIGHT = "PteranodonMountedFlight";
    private static final String NBT_FORCED_LANDING = "PteranodonForcedLanding";
    private static final String NBT_FORCED_X = "PteranodonForcedX";
    private static final String NBT_FORCED_Y = "PteranodonForcedY";
    private static final String NBT_FORCED_Z = "PteranodonForcedZ";
    private static final String NBT_POST_MATING_FLIGHT = "PteranodonPostMatingFlight";
    private static final String NBT_POST_MATING_ASCENT_TICKS = "PteranodonPostMatingAscentTicks";
    /**
     * Read only when NBT_STATE is absent. A true value maps to STATE_AIR.
     */
    private static final String LEGACY_NBT_FLIGHT_MODE = "PteranodonFlightMode";
    /**
     * Keys in the entity's persistent data. The direct target applies only while the stored game
     * time is still in the future.
     */
    private static final String BRAIN_DIRECT_UNTIL = "fossilsDirectNavUntil";
    private static final String BRAIN_DIRECT_X = "fossilsDirectNavX";
    private static final String BRAIN_DIRECT_Y = "fossilsDirectNavY";
    private static final String BRAIN_DIRECT_Z = "fossilsDirectNavZ";

    /**
     * groundNavigation is the navigator the superclass built through createNavigation.
     * applyFlightState swaps between it and flyingNavigation.
     */
    private final PathNavigation groundNavigation;
    private final PathNavigation flyingNavigation;

    /**
     * Takeoff countdown, set to TAKEOFF_TICKS at launch.
     */
    private int stateTicksRemaining;
    /**
     * Cruise ticks left before the air state starts landing. An active fishing target holds it at
     * 40 or more.
     */
    private int airCruiseTicksRemaining;
    /**
     * Ticks to stay grounded before a non-urgent takeoff. It starts at 240 so a new entity rests
     * first.
     */
    private int groundTicksRemaining = MIN_GROUND_TICKS;
    /**
     * Ticks actually spent off the ground during takeoff, air and landing, capped at 480.
     * finishLanding turns it into the next rest period.
     */
    private int actualAirTicks;
    /**
     * Remaining reuses of airTarget in chooseAirTarget.
     */
    private int airTargetTicks;
    /**
     * Minimum rest requested through forceGroundedAi. It is applied when landing finishes and
     * cleared by clearForcedLanding.
     */
    private int forcedGroundTicks;
    /**
     * airTarget is the wander or takeoff goal, landingTarget is the chosen spot while landing, and
     * forcedLandingTarget overrides the perch when one is set.
     */
    private Vec3 airTarget;
    private Vec3 landingTarget;
    private Vec3 forcedLandingTarget;
    /**
     * Perch cache. A null perch is cached too, so a failed search is not repeated until the cache
     * expires.
     */
    private BlockPos cachedPerch;
    private long cachedPerchUntil;
    /**
     * Remembers the last ground-route probe result per block position.
     */
    private BlockPos cachedGroundRouteTarget;
    private long cachedGroundRouteUntil;
    private boolean cachedGroundRouteRequiresFlight;
    /**
     * Breeding landing target and the game time at which it expires.
     */
    private Vec3 cachedBreedingGroundTarget;
    private long cachedBreedingGroundTargetUntil;
    /**
     * Post-mating flight flag, remaining ascent ticks, and climb target. While the flag is set,
     * tickFlightStateMachine hands control to tickPostMatingNestFlight.
     */
    private boolean postMatingNestFlight;
    private int postMatingAscentTicks;
    private Vec3 postMatingAscentTarget;

    public PteranodonEntity(EntityType<PteranodonEntity> entityType, Level level) {
        // The Mob constructor builds this.navigation through createNavigation, so it already holds
        // the custom ground navigator when it is captured below. It is captured before any swap.
        super(entityType, level);
        // The custom move control idles in any flight state, so only steerAirborne and travel move
        // the body while flying.
        this.moveControl = new PteranodonMoveControl(this);
        this.groundNavigation = this.navigation;
        this.flyingNavigation = new FlyingPathNavigation(this, level);
        this.groundNavigation.setCanFloat(true);
        this.flyingNavigation.setCanFloat(true);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Ground paths use the evaluator that refuses steps higher than MAX_GROUND_RISE.
        return new PteranodonGroundNavigation(this, level);
    }

    @Override
    protected void registerGoals() {
        // Only the leap goal is registered here, and the superclass registration is not called.
        this.goalSelector.addGoal(1, new LeapAtTargetGoal(this, NATURAL_TARGET_LEAP_LIFT));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_FLIGHT_STATE, STATE_GROUND);
        builder.define(DATA_MOUNTED_FLIGHT, false);
        // 80 is only the initial client-visible stamina until syncFlightStaminaFromStat writes the
        // real stat.
        builder.define(DATA_FLIGHT_STAMINA, 80);
    }

    @Override
    protected void tickDinosaurSystems() {
        // The flight machine runs after torpor and disease but before DinosaurDecisionSystem.tick,
        // so it reads the action chosen on an earlier tick. Stamina is synced after the decision
        // tick so the mirror reflects any stamina spent this tick.
        DinosaurTorporSystem.tick(this, 1.0);
        DinosaurDiseaseSystem.tickServer(this);
        tickFlightStateMachine();
        DinosaurDecisionSystem.tick(this);
        syncFlightStaminaFromStat();
        DinosaurAnimationSystem.tickServer(this);
        DinosaurCollisionResolver.resolveOverlaps(this);
    }

    public static void init(RegisterSpawnPlacementsEvent event) {
        // Replaces the spawn rule: ground placement on the leaf-free motion-blocking heightmap,
        // refused on peaceful, otherwise the normal mob checks.
        event.register(
                FossilsOriginsModEntities.PTERANODON.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (entityType, world, reason, pos, random) -> world.getDifficulty() != Difficulty.PEACEFUL
                        && Mob.checkMobSpawnRules(entityType, world, reason, pos, random),
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Species attributes plus a flying speed attribute. travel reads that attribute to cap
        // rider speed.
        return DinosaurSpeciesBehaviorSystem.createAttributes("pteranodon")
                .add(Attributes.FLYING_SPEED, DinosaurSpeciesBehaviorSystem.flyingSpeed("pteranodon"));
    }

    /**
     * Takeoff and landing count as flying even while the body still touches the ground.
     */
    public boolean isFlying() {
        return this.flightState() != STATE_GROUND;
    }

    public boolean isAirborneFlight() {
        // True only when in a flight state and actually airborne, not standing on ground and not
        // in water, bubbles or lava.
        return this.isFlying() && !this.onGround() && !this.isInWaterOrBubble() && !this.isInLava();
    }

    public boolean isVisualFlightActive() {
        // Unlike isAirborneFlight, this ignores ground contact but turns false under torpor.
        return !this.isTorporLocked() && this.isFlying() && !this.isInWaterOrBubble() && !this.isInLava();
    }

    public boolean isGroundLeapActive() {
        // Ground state but off the ground and out of fluids, as during a leap or a fall.
        return !this.isFlying()
                && !this.onGround()
                && !this.isInWaterOrBubble()
                && !this.isInLava();
    }

    public boolean shouldDeferGroundAction(DinosaurBaseClass.DinosaurAction action) {
        // A ground-only action waits until the state is GROUND and the body touches the ground.
        return requiresGround(action) && (this.flightState() != STATE_GROUND || !this.onGround());
    }

    private static boolean requiresGround(DinosaurBaseClass.DinosaurAction action) {
        // Actions that force a landing in tickAir and block casual takeoffs in tickGround.
        return action == DinosaurBaseClass.DinosaurAction.REST
                || action == DinosaurBaseClass.DinosaurAction.SOCIALIZE
                || action == DinosaurBaseClass.DinosaurAction.BREED
                || action == DinosaurBaseClass.DinosaurAction.PARENTING
                || action == DinosaurBaseClass.DinosaurAction.INTIMIDATE;
    }

    private void tickFlightStateMachine() {
        // Torpor overrides everything, including a rider.
        if (this.isTorporLocked()) {
            this.tickTorporFall();
            return;
        }

        Player mountedRider = DinosaurRideSystem.getControllingPlayer(this);
        // A rider takes over from all the natural branches below. When no rider is present, a
        // leftover mounted flag is cleared.
        if (mountedRider != null) {
            this.tickMountedState(mountedRider);
            return;
        }
        if (this.isMountedFlightEnabled()) {
            this.setMountedFlightEnabled(false);
        }

        // Post-mating flight runs its own sub-machine until it completes or is cancelled.
        if (this.postMatingNestFlight) {
            this.tickPostMatingNestFlight();
            return;
        }

        // A sitting tame with no threat lands at its perch and stays put. The ground timer is
        // raised to at least 240 so it does not launch right after the sit ends.
        if (DinosaurTamingSystem.isTamed(this)
                && DinosaurTamingSystem.getCommandMode(this) == DinosaurTamingSystem.CommandMode.SIT
                && DinosaurDecisionSystem.currentThreat(this) == null) {
            if (this.flightState() == STATE_GROUND && this.onGround()) {
                this.groundTicksRemaining = Math.max(this.groundTicksRemaining, MIN_GROUND_TICKS);
                this.stopHorizontalMotion();
            } else if (this.flightState() != STATE_LANDING) {
                this.beginLanding(this.preferredPerchVector());
            } else {
                this.tickLanding();
            }
            return;
        }

        // No return here: a forced landing starts in this block, and the switch below then ticks
        // the landing in the same call. Once grounded, the forced rest time is adopted and the
        // request is cleared.
        if (this.forcedLandingTarget != null) {
            if (this.flightState() == STATE_GROUND && this.onGround()) {
                this.groundTicksRemaining = Math.max(this.groundTicksRemaining, this.forcedGroundTicks);
                this.clearForcedLanding();
            } else if (this.flightState() != STATE_LANDING) {
                this.beginLanding(this.forcedLandingTarget);
            }
        }

        // The ground action target is computed even in air states, which keeps the breeding cache
        // refreshed.
        DinosaurBaseClass.DinosaurAction action = DinosaurDecisionSystem.currentAction(this);
        Vec3 groundActionTarget = this.groundActionTarget(action);

        // Any value other than the three airborne codes falls to the ground handler.
        switch (this.flightState()) {
            case STATE_TAKEOFF -> this.tickTakeoff();
            case STATE_AIR -> this.tickAir(action);
            case STATE_LANDING -> this.tickLanding();
            default -> this.tickGround(action, groundActionTarget);
        }
    }

    private void tickGround(DinosaurBaseClass.DinosaurAction action, Vec3 groundActionTarget) {
        // Reapplying GROUND every tick keeps the ground navigator and gravity in place.
        this.applyFlightState(STATE_GROUND);
        if (!this.onGround()) {
            // Under natural AI, a grounded pteranodon that starts falling
            // recovers into flight instead of waiting to land.
            if (DinosaurTamingSystem.usesNaturalAi(this) && this.fallDistance > 1.5F) {
                this.beginAirborneRecovery();
            }
            return;
        }

        // The rest countdown runs only while standing on the ground.
        if (this.groundTicksRemaining > 0) {
            --this.groundTicksRemaining;
        }

        // Ground-only actions take off only after the rest ends, and only when their target cannot
        // be reached on foot. Otherwise the pteranodon stays put and the later branches are
        // skipped.
        if (requiresGround(action)) {
            if (this.groundTicksRemaining <= 0
                    && this.shouldFlyToGroundTarget(groundActionTarget)) {
                this.beginTakeoff(groundActionTarget, false);
            }
            return;
        }

        // Urgent targets, such as a live attack target or an escape from water or lava, ignore the
        // rest timer.
        Vec3 urgentTarget = this.urgentFlightTarget();
        if (urgentTarget != null && this.shouldFlyToGroundTarget(urgentTarget)) {
            this.beginTakeoff(urgentTarget, false);
            return;
        }

        // After the rest, natural AI always launches, picking a fresh wander target when no route
        // exists. Otherwise a launch needs a route that requires flight; a null route never
        // qualifies.
        if (this.groundTicksRemaining <= 0) {
            Vec3 routeTarget = this.routeFlightTarget();
            if (DinosaurTamingSystem.usesNaturalAi(this)
                    || shouldFlyToGroundTarget(routeTarget)) {
                this.beginTakeoff(routeTarget == null ? this.chooseAirTarget(true) : routeTarget, false);
            }
        }
    }

    private void tickTakeoff() {
        // Takeoff ticks count toward earned rest time only once the body has left the ground.
        this.countAirTick();
        if (this.stateTicksRemaining > 0) {
            --this.stateTicksRemaining;
        }

        this.steerAirborne(this.airTarget == null ? this.chooseAirTarget(true) : this.airTarget, true, false);
        // If the body is still grounded when the countdown ends, the launch failed. It is
        // cancelled and retried after at least 40 ticks.
        if (this.stateTicksRemaining <= 0) {
            if (this.onGround()) {
                this.cancelFailedTakeoff();
                return;
            }
            this.applyFlightState(STATE_AIR);
        }
    }

    private void tickAir(DinosaurBaseClass.DinosaurAction action) {
        this.countAirTick();

        // The action target may be null, in which case findLandingTarget searches around the
        // pteranodon itself.
        if (requiresGround(action)) {
            this.beginLanding(this.groundActionTarget(action));
            return;
        }

        if (this.airCruiseTicksRemaining > 0) {
            --this.airCruiseTicksRemaining;
        }

        // A fish in reach keeps at least 40 cruise ticks, so a swoop is not cut short by a
        // landing. Without one, an exhausted cruise timer sends it to its perch.
        if (this.hasActiveFishingTarget()) {
            this.airCruiseTicksRemaining = Math.max(this.airCruiseTicksRemaining, 40);
        } else if (this.airCruiseTicksRemaining <= 0) {
            this.beginLanding(this.preferredPerchVector());
            return;
        }

        Vec3 target = this.chooseAirTarget(false);
        this.steerAirborne(target, false, false);
    }

    private void tickLanding() {
        // Touching down in the landing state ends the flight and computes the rest period.
        if (this.onGround()) {
            this.finishLanding();
            return;
        }

        this.countAirTick();
        // Another pteranodon may claim the chosen spot during the approach,
        // so the target is periodically revalidated and replaced in flight.
        if (this.landingTarget == null
                || (Math.floorMod(this.tickCount, LANDING_TARGET_VALIDATION_INTERVAL_TICKS)
                        == Math.floorMod(this.getId(), LANDING_TARGET_VALIDATION_INTERVAL_TICKS)
                && !this.isActiveLandingTargetValid(this.landingTarget))) {
            // A forced landing target outranks the perch when a replacement spot is chosen.
            Vec3 preferred = this.forcedLandingTarget != null
                    ? this.forcedLandingTarget
                    : this.preferredPerchVector();
            this.landingTarget = this.findLandingTarget(preferred);
        }
        // With a null target, steerAirborne glides forward and downward.
        this.steerAirborne(this.landingTarget, false, true);
    }

    private void tickMountedState(Player rider) {
        // Server side only: the synced mirror is refreshed, and a grounded mount regains 1 stamina
        // every 10 ticks.
        if (!this.level().isClientSide()) {
            int stamina = DinosaurDecisionSystem.stamina(this);
            if (this.flightState() == STATE_GROUND && this.onGround()
                    && Math.floorMod(this.tickCount, MOUNTED_GROUND_RECOVERY_INTERVAL_TICKS) == 0) {
                stamina = DinosaurDecisionSystem.restoreStamina(this, 1);
            }
            this.entityData.set(DATA_FLIGHT_STAMINA, stamina);
        }
        // A landing, whether asked for by the rider or caused by exhaustion, drops the powered
        // flag and runs like a normal landing.
        if (this.flightState() == STATE_LANDING) {
            this.setMountedFlightEnabled(false);
            this.tickLanding();
            return;
        }

        // On the ground without powered flight, nothing happens here and travel handles the ground
        // ride.
        if (this.flightState() == STATE_GROUND && !this.isMountedFlightEnabled()) {
            return;
        }

        // A ground state with the flag still set only clears the flag on this tick.
        if (this.flightState() == STATE_GROUND && this.isMountedFlightEnabled()) {
            this.setMountedFlightEnabled(false);
            return;
        }

        this.setMountedFlightEnabled(true);
        // Every 40 ticks aloft spends 1 stamina. At zero, the state drops to GROUND, which
        // restores gravity, and any upward motion is cancelled.
        if (!this.level().isClientSide()
                && Math.floorMod(this.tickCount, MOUNTED_FLIGHT_DRAIN_INTERVAL_TICKS) == 0) {
            DinosaurDecisionSystem.consumeStamina(this, MOUNTED_LAUNCH_STAMINA_COST);
            int stamina = DinosaurDecisionSystem.stamina(this);
            this.entityData.set(DATA_FLIGHT_STAMINA, stamina);
            if (stamina <= 0) {
                this.setMountedFlightEnabled(false);
                this.applyFlightState(STATE_GROUND);
                Vec3 motion = this.getDeltaMovement();
                this.setDeltaMovement(motion.x * 0.98, Math.min(motion.y, 0.0), motion.z * 0.98);
                this.hasImpulse = true;
                return;
            }
        }
        this.countAirTick();

        // The takeoff countdown is ticked here, but the state moves to AIR only once the body is
        // off the ground.
        if (this.flightState() == STATE_TAKEOFF) {
            if (this.stateTicksRemaining > 0) {
                --this.stateTicksRemaining;
            }
            if (this.stateTicksRemaining <= 0 && !this.onGround()) {
                this.applyFlightState(STATE_AIR);
            }
        } else if (this.onGround()) {
            this.finishLanding();
            this.setMountedFlightEnabled(false);
        } else {
            this.applyFlightState(STATE_AIR);
        }

        // Resetting fall distance every powered tick means only the descent after powered flight
        // ends counts toward fall damage.
        this.fallDistance = 0.0F;
        DinosaurAnimationSystem.markFastMovement(this, 5);
    }

    private void tickTorporFall() {
        // Clears all flight plans and puts the rest timer at 240 or more, so it does not launch as
        // soon as torpor ends.
        this.setMountedFlightEnabled(false);
        this.applyFlightState(STATE_GROUND);
        this.airTarget = null;
        this.landingTarget = null;
        this.airCruiseTicksRemaining = 0;
        this.actualAirTicks = 0;
        this.groundTicksRemaining = Math.max(this.groundTicksRemaining, MIN_GROUND_TICKS);

        if (this.onGround()) {
            this.setDeltaMovement(Vec3.ZERO);
            return;
        }

        Vec3 motion = this.getDeltaMovement();
        // Falling at least 0.38 per tick in air, or 0.08 in water, with horizontal motion damped
        // to 45% each tick.
        double fall = this.isInWaterOrBubble() ? -0.08 : -0.38;
        this.setDeltaMovement(motion.x * 0.45, Math.min(motion.y, fall), motion.z * 0.45);
        this.hasImpulse = true;
    }

    private boolean beginTakeoff(Vec3 requestedTarget, boolean mounted) {
        // Checks run in order: stamina, then a clear corridor, then spending 8 stamina. A blocked
        // corridor therefore costs nothing. Each refusal delays the next attempt by at least 40
        // ticks.
        if (!DinosaurDecisionSystem.hasStamina(this, MIN_LAUNCH_STAMINA)) {
            this.groundTicksRemaining = Math.max(this.groundTicksRemaining, TAKEOFF_RETRY_TICKS);
            return false;
        }
        Vec3 target = this.prepareTakeoffTarget(requestedTarget);
        if (!this.hasSafeTakeoffCorridor(target)) {
            this.groundTicksRemaining = Math.max(this.groundTicksRemaining, TAKEOFF_RETRY_TICKS);
            return false;
        }
        if (!DinosaurDecisionSystem.consumeStamina(this, LAUNCH_STAMINA_COST)) {
            this.groundTicksRemaining = Math.max(this.groundTicksRemaining, TAKEOFF_RETRY_TICKS);
            return false;
        }

        Vec3 direction = this.horizontalDirectionTo(target);
        this.actualAirTicks = 0;
        // Cruise length is 160..240 ticks, and the rest timer is zeroed because the pteranodon is
        // leaving the ground.
        this.airCruiseTicksRemaining = MIN_AIR_CRUISE_TICKS + this.random.nextInt(RANDOM_AIR_CRUISE_TICKS);
        this.stateTicksRemaining = TAKEOFF_TICKS;
        this.airTarget = target;
        this.airTargetTicks = AIR_TARGET_REFRESH_TICKS;
        this.landingTarget = null;
        this.groundTicksRemaining = 0;

        this.applyFlightState(STATE_TAKEOFF);
        // The launch impulse points horizontally toward the prepared target with fixed lift. The
        // mounted flag selects lunge speed and lift instead.
        double speed = mounted ? MOUNTED_LUNGE_SPEED : TAKEOFF_SPEED;
        double lift = mounted ? MOUNTED_LUNGE_LIFT : TAKEOFF_LIFT;
        this.setDeltaMovement(direction.x * speed, lift, direction.z * speed);
        this.hasImpulse = true;
        this.fallDistance = 0.0F;
        DinosaurAnimationSystem.markFastMovement(this, TAKEOFF_TICKS + 4);
        return true;
    }

    private void beginAirborneRecovery() {
        // Used when a grounded pteranodon starts falling. It skips the stamina cost and the
        // takeoff state and goes straight to AIR with 160 cruise ticks.
        this.actualAirTicks = 0;
        this.airCruiseTicksRemaining = MIN_AIR_CRUISE_TICKS;
        this.airTarget = this.chooseAirTarget(true);
        this.airTargetTicks = AIR_TARGET_REFRESH_TICKS;
        this.applyFlightState(STATE_AIR);
        this.fallDistance = 0.0F;
    }

    private void beginLanding(Vec3 preferred) {
        this.stateTicksRemaining = 0;
        this.airTarget = null;
        this.airTargetTicks = 0;
        // The target may be null. tickLanding then searches again on every tick until it finds
        // one.
        this.landingTarget = this.findLandingTarget(preferred);
        this.applyFlightState(STATE_LANDING);
    }

    private void finishLanding() {
        // Rest earned is ceil(airTicks * 60 / 40), at least 240, and no less than any forced rest.
        // For example, 200 air ticks give 300 ground ticks, while 100 give 150, which is raised to
        // 240.
        int balancedGroundTicks = this.actualAirTicks <= 0
                ? MIN_GROUND_TICKS
                : Mth.ceil((double) this.actualAirTicks * GROUND_TIME_PERCENT / AIR_TIME_PERCENT);
        this.groundTicksRemaining = Math.max(Math.max(MIN_GROUND_TICKS, balancedGroundTicks), this.forcedGroundTicks);
        this.actualAirTicks = 0;
        this.airCruiseTicksRemaining = 0;
        this.stateTicksRemaining = 0;
        this.airTarget = null;
        this.landingTarget = null;
        this.applyFlightState(STATE_GROUND);
        this.setMountedFlightEnabled(false);
        this.clearForcedLanding();

        Vec3 motion = this.getDeltaMovement();
        // Vertical velocity is zeroed and horizontal velocity cut to 35%, so the pteranodon
        // settles instead of sliding.
        this.setDeltaMovement(motion.x * 0.35, 0.0, motion.z * 0.35);
    }

    private void cancelFailedTakeoff() {
        // Returns to GROUND and waits at least 40 ticks before the next attempt.
        this.actualAirTicks = 0;
        this.airCruiseTicksRemaining = 0;
        this.stateTicksRemaining = 0;
        this.airTarget = null;
        this.applyFlightState(STATE_GROUND);
        this.setMountedFlightEnabled(false);
        this.groundTicksRemaining = Math.max(this.groundTicksRemaining, TAKEOFF_RETRY_TICKS);
    }

    private void countAirTick() {
        // Counts only ticks actually off the ground, capped at 480.
        if (!this.onGround()) {
            this.actualAirTicks = Math.min(MAX_TRACKED_AIR_TICKS, this.actualAirTicks + 1);
        }
    }

    private void applyFlightState(int state) {
        // Out-of-range codes are clamped, so every value stored is a valid state.
        int safeState = Mth.clamp(state, STATE_GROUND, STATE_LANDING);
        PathNavigation desiredNavigation = safeState == STATE_GROUND
                ? this.groundNavigation
                : this.flyingNavigation;
        // Both the old and the new navigator are stopped on a swap, so no path carries across
        // modes.
        if (this.navigation != desiredNavigation) {
            this.navigation.stop();
            this.navigation = desiredNavigation;
            this.navigation.stop();
        }
        this.entityData.set(DATA_FLIGHT_STATE, safeState);
        // All three flight states disable gravity, and any flight state stops navigation on every
        // call. Flight motion therefore comes only from the delta movement set by the steering
        // code.
        this.setNoGravity(safeState != STATE_GROUND);
        if (safeState != STATE_GROUND) {
            this.getNavigation().stop();
        } else {
            this.setXRot(0.0F);
        }
    }

    private int flightState() {
        return this.entityData.get(DATA_FLIGHT_STATE);
    }

    private Vec3 chooseAirTarget(boolean forceRefresh) {
        // A live attack target wins: either its fishing swoop point, or a hover point max(3, its
        // height + 1.5) above it.
        LivingEntity target = this.getTarget();
        if (target != null && target.isAlive()) {
            Vec3 fishingTarget = this.fishingSwoopTarget(target);
            if (fishingTarget != null) {
                return fishingTarget;
            }
            return target.position().add(0.0, Math.max(3.0, target.getBbHeight() + 1.5), 0.0);
        }

        // Direct and brain targets are lifted to cruise altitude but are not stored in airTarget.
        Vec3 directTarget = this.directNavigationTarget();
        if (directTarget != null) {
            return this.withCruiseAltitude(directTarget);
        }

        Vec3 brainTarget = this.brainNavigationTarget();
        if (brainTarget != null) {
            return this.withCruiseAltitude(brainTarget);
        }

        // The stored wander target is reused, costing one refresh tick, while refresh ticks remain
        // and it is more than 4 blocks away (16 = 4²). forceRefresh skips reuse.
        if (!forceRefresh && this.airTarget != null && this.airTargetTicks > 0 && this.distanceToSqr(this.airTarget) > 16.0) {
            --this.airTargetTicks;
            return this.airTarget;
        }

        // The territory position is preferred. Otherwise a random point 14..28 blocks ahead within
        // ±0.9 radians of the current yaw is used, with x from -sin and z from cos to match the
        // game's yaw convention.
        BlockPos territoryTarget = DinosaurDecisionSystem.territoryBuilder(this).selectTerritoryPosition(this);
        if (territoryTarget != null) {
            this.airTarget = this.withCruiseAltitude(Vec3.atBottomCenterOf(territoryTarget));
        } else {
            double angle = Math.toRadians(this.getYRot()) + (this.random.nextDouble() - 0.5) * 1.8;
            double distance = 14.0 + this.random.nextDouble() * 14.0;
            this.airTarget = this.withCruiseAltitude(new Vec3(
                    this.getX() - Math.sin(angle) * distance,
                    this.getY() + 2.0,
                    this.getZ() + Math.cos(angle) * distance
            ));
        }
        this.airTargetTicks = AIR_TARGET_REFRESH_TICKS;
        return this.airTarget;
    }

    private Vec3 urgentFlightTarget() {
        // Attack targets count as urgent. Unlike chooseAirTarget, the target's own position is
        // used without added height.
        if (this.getTarget() != null && this.getTarget().isAlive()) {
            Vec3 fishingTarget = this.fishingSwoopTarget(this.getTarget());
            return fishingTarget == null ? this.getTarget().position() : fishingTarget;
        }
        // When in water or lava, the escape target is 12 blocks ahead and 6 up.
        if (this.isInWaterOrBubble() || this.isInLava()) {
            Vec3 forward = this.flatLookDirection();
            return this.position().add(forward.scale(12.0)).add(0.0, 6.0, 0.0);
        }
        return null;
    }

    private Vec3 routeFlightTarget() {
        // Used by tickGround, where the ground navigator is active, so the fallback is the ground
        // path's destination.
        Vec3 directTarget = directNavigationTarget();
        if (directTarget != null) {
            return directTarget;
        }
        Vec3 brainTarget = brainNavigationTarget();
        if (brainTarget != null) {
            return brainTarget;
        }
        BlockPos navigationTarget = this.getNavigation().getTargetPos();
        return navigationTarget == null ? null : Vec3.atBottomCenterOf(navigationTarget);
    }

    private Vec3 directNavigationTarget() {
        CompoundTag data = this.getPersistentData();
        // A missing expiry key reads as 0, so an absent entry counts as expired.
        if (data.getLong(BRAIN_DIRECT_UNTIL) <= this.level().getGameTime()) {
            return null;
        }
        return new Vec3(
                data.getDouble(BRAIN_DIRECT_X),
                data.getDouble(BRAIN_DIRECT_Y),
                data.getDouble(BRAIN_DIRECT_Z)
        );
    }

    private Vec3 brainNavigationTarget() {
        // Reads a nested brain record and converts its block target to the bottom-centre point of
        // that block.
        CompoundTag data = this.getPersistentData();
        if (!data.contains("fossilsBrain")) {
            return null;
        }
        CompoundTag brain = data.getCompound("fossilsBrain");
        if (!brain.getBoolean("hasTarget")) {
            return null;
        }
        return Vec3.atBottomCenterOf(new BlockPos(
                brain.getInt("targetX"),
                brain.getInt("targetY"),
                brain.getInt("targetZ")
        ));
    }

    private Vec3 groundActionTarget(DinosaurBaseClass.DinosaurAction action) {
        // Resting lands at the perch. Breeding uses a cached target. Other actions have no ground
        // target.
        if (action == DinosaurBaseClass.DinosaurAction.REST) {
            return this.preferredPerchVector();
        }
        if (action == DinosaurBaseClass.DinosaurAction.BREED) {
            long now = this.level().getGameTime();
            // The cache may hold null, which is also returned until it expires.
            if (now < this.cachedBreedingGroundTargetUntil) {
                return this.cachedBreedingGroundTarget;
            }
            // The decision system's reserved breeding position is preferred over the breeding
            // system's landing target.
            Vec3 breedingTarget = DinosaurDecisionSystem.reservedBreedingGroundPosition(this);
            this.cachedBreedingGroundTarget = breedingTarget != null
                    ? breedingTarget
                    : DinosaurBreedingInteractionSystem.pteranodonBreedingLandingTarget(this);
            this.cachedBreedingGroundTargetUntil = now
                    + BREEDING_TARGET_REFRESH_TICKS
                    + Math.floorMod(this.getId(), BREEDING_TARGET_REFRESH_TICKS / 3);
            return this.cachedBreedingGroundTarget;
        }
        return null;
    }

    private boolean shouldFlyToGroundTarget(Vec3 target) {
        // Returns false when the target is already reached or when walking is still possible. For
        // example, a width of 1.5 gives an acceptance radius of max(0.75, 1.125) = 1.125.
        if (target == null) {
            return false;
        }
        double dx = target.x - this.getX();
        double dz = target.z - this.getZ();
        double horizontalDistanceSqr = dx * dx + dz * dz;
        double acceptanceRadius = Math.max(0.75, this.getBbWidth() * 0.75);
        double verticalTolerance = Math.max(1.0, this.getBbHeight() * 0.25);
        if (horizontalDistanceSqr <= acceptanceRadius * acceptanceRadius
                && Math.abs(target.y - this.getY()) <= verticalTolerance) {
            return false;
        }
        // More than 8 blocks away horizontally (64 = 8²), or more than 0.75 blocks higher or
        // lower, always means flying.
        if (horizontalDistanceSqr > 64.0 || Math.abs(target.y - this.getY()) > MAX_GROUND_RISE) {
            return true;
        }

        // A ground route is only probed once the navigator has come to rest,
        // and the result is cached briefly per target.
        if (!this.groundNavigation.isDone()) {
            return false;
        }

        BlockPos routeTarget = BlockPos.containing(target);
        long now = this.level().getGameTime();
        // The result is cached per target block for 20 + id mod 5 ticks.
        if (routeTarget.equals(this.cachedGroundRouteTarget) && now < this.cachedGroundRouteUntil) {
            return this.cachedGroundRouteRequiresFlight;
        }

        // A missing path or one that cannot reach the target means the target needs flight.
        Path path = this.groundNavigation.createPath(routeTarget, 1);
        this.cachedGroundRouteTarget = routeTarget;
        this.cachedGroundRouteUntil = now + GROUND_ROUTE_CHECK_INTERVAL_TICKS + Math.floorMod(this.getId(), GROUND_ROUTE_CHECK_INTERVAL_TICKS / 4);
        this.cachedGroundRouteRequiresFlight = path == null || !path.canReach();
        return this.cachedGroundRouteRequiresFlight;
    }

    /**
     * Pushes the launch point at least 12 blocks out and at least 5 blocks up. For example, a
     * request 5 blocks east at the same height becomes a point 12 east and 5 higher, while farther
     * targets keep their distance.
     */
    private Vec3 prepareTakeoffTarget(Vec3 requestedTarget) {
        Vec3 origin = this.position();
        Vec3 requested = requestedTarget == null ? this.chooseAirTarget(true) : requestedTarget;
        Vec3 delta = requested.subtract(origin);
        Vec3 horizontal = new Vec3(delta.x, 0.0, delta.z);
        // When the target sits almost directly overhead, the look direction is used instead.
        Vec3 direction = horizontal.lengthSqr() > 1.0E-4 ? horizontal.normalize() : this.flatLookDirection();
        double distance = Math.max(12.0, horizontal.length());
        double y = Math.max(requested.y, origin.y + 5.0);
        return new Vec3(origin.x + direction.x * distance, y, origin.z + direction.z * distance);
    }

    private boolean hasSafeTakeoffCorridor(Vec3 target) {
        Vec3 origin = this.position();
        Vec3 direction = this.horizontalDirectionTo(target);
        // Ten samples along a line rising 4.5 blocks over 12 horizontal blocks toward the target,
        // whatever the target's real distance. The first sample is 1.2 forward and 0.45 up.
        for (int step = 1; step <= 10; ++step) {
            double progress = step / 10.0;
            Vec3 sample = origin.add(direction.scale(12.0 * progress)).add(0.0, 4.5 * progress, 0.0);
            if (!this.isClearAirPosition(sample)) {
                return false;
            }
        }
        return true;
    }

    private Vec3 withCruiseAltitude(Vec3 target) {
        int x = Mth.floor(target.x);
        int z = Mth.floor(target.z);
        double terrainY = target.y;
        BlockPos column = new BlockPos(x, Mth.floor(this.getY()), z);
        // The heightmap is used only when the target's chunk is loaded; otherwise the target's own
        // y stands in for the terrain.
        if (this.level().hasChunkAt(column)) {
            terrainY = this.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        }
        // Flies at least 4 above the target and 7 above the terrain, kept inside the build limits.
        // For example, a target at 64 over terrain at 70 gives y 77.
        double y = Math.max(target.y + 4.0, terrainY + 7.0);
        y = Mth.clamp(y, this.level().getMinBuildHeight() + 3.0, this.level().getMaxBuildHeight() - 4.0);
        return new Vec3(target.x, y, target.z);
    }

    private void steerAirborne(Vec3 requestedTarget, boolean takeoff, boolean landing) {
        Vec3 target = requestedTarget;
        // With no target, it glides 12 blocks ahead and 2 up, or when landing 4 ahead and 4 down.
        if (target == null) {
            Vec3 forward = this.flatLookDirection();
            target = this.position().add(forward.scale(landing ? 4.0 : 12.0)).add(0.0, landing ? -4.0 : 2.0, 0.0);
        }

        Vec3 delta = target.subtract(this.position());
        Vec3 horizontal = new Vec3(delta.x, 0.0, delta.z);
        double horizontalDistance = horizontal.length();
        boolean fishingSwoop = !takeoff && !landing && this.hasActiveFishingTarget();
        // Speed priority: takeoff, landing, fishing swoop, chase while any target is set,
        // otherwise cruise.
        double speed = takeoff ? TAKEOFF_SPEED : landing ? LANDING_SPEED : fishingSwoop ? FISHING_SWOOP_SPEED : this.getTarget() != null ? CHASE_SPEED : CRUISE_SPEED;
        // A landing slows in proportion to the remaining distance. At 0.5 blocks the horizontal
        // speed is 0.1.
        double horizontalSpeed = landing ? Math.min(speed, horizontalDistance * 0.20) : speed;

        Vec3 desiredHorizontal = horizontalDistance > 0.1
                ? horizontal.normalize().scale(horizontalSpeed)
                : Vec3.ZERO;
        // Touchdown needs to be within 0.9 blocks horizontally and no more than 4 above the spot.
        // The final approach begins within 3 blocks.
        boolean touchdown = landing
                && horizontalDistance <= TOUCHDOWN_HORIZONTAL_RADIUS
                && this.getY() <= target.y + TOUCHDOWN_START_HEIGHT;
        boolean finalLandingApproach = landing && horizontalDistance <= LANDING_ALIGNMENT_RADIUS;
        double desiredY;
        if (takeoff) {
            // Takeoff climb scales with the height gap and stays between 0.18 and 0.30.
            desiredY = Mth.clamp(delta.y * 0.08, 0.18, TAKEOFF_LIFT);
        } else if (landing) {
            // A landing aims 4 above the spot while farther than 3 blocks out, 1.25 above it
            // during the final approach, and at the spot itself on touchdown.
            double landingApproachY = finalLandingApproach && !touchdown
                    ? target.y + LANDING_ALIGNMENT_HEIGHT
                    : horizontalDistance > LANDING_ALIGNMENT_RADIUS
                    ? target.y + TOUCHDOWN_START_HEIGHT
                    : target.y;
            desiredY = Mth.clamp((landingApproachY - this.getY()) * 0.12, -0.32, 0.18);
            if (touchdown) {
                // Touchdown replaces this with a fixed descent of 0.14..0.28, faster from higher
                // up. From 2 blocks above, it descends at 0.14 + 0.07 = 0.21 per tick.
                desiredY = -Mth.clamp(0.14 + Math.max(0.0, this.getY() - target.y) * 0.035, 0.14, 0.28);
            }
        } else if (fishingSwoop) {
            desiredY = Mth.clamp(delta.y * 0.16, -0.28, 0.28);
        } else {
            desiredY = Mth.clamp(delta.y * 0.09, -0.16, 0.26);
        }
        Vec3 desired = this.limitUpwardClimb(new Vec3(desiredHorizontal.x, desiredY, desiredHorizontal.z));
        Vec3 current = this.getDeltaMovement();
        // Blends old and new velocity. For example, cruise keeps 58% of the current motion and
        // adds 42% of the desired one, which smooths turns.
        double retainedMotion = takeoff ? 0.45 : touchdown ? 0.25 : landing ? 0.42 : 0.58;
        Vec3 next = current.scale(retainedMotion).add(desired.scale(1.0 - retainedMotion));
        next = this.limitUpwardClimb(next);
        next = this.avoidAirCollision(next, touchdown);
        // Inside the final approach only collision and climb limits apply, so traffic avoidance
        // cannot move it off the chosen spot.
        if (!finalLandingApproach) {
            next = this.avoidAirTraffic(next);
        }
        // Collision and climb limits run again after traffic avoidance so
        // they have the last word on the final movement.
        next = this.avoidAirCollision(next, touchdown);
        next = this.limitUpwardClimb(next);
        this.setDeltaMovement(next);

        if (horizontalDistance > 0.1) {
            // atan2 in degrees minus 90 gives the game's yaw for that heading. It turns at most 8
            // degrees per tick during takeoff and 11 otherwise.
            float desiredYaw = (float)(Mth.atan2(delta.z, delta.x) * Mth.RAD_TO_DEG) - 90.0F;
            this.setYRot(Mth.approachDegrees(this.getYRot(), desiredYaw, takeoff ? 8.0F : 11.0F));
            this.yBodyRot = this.getYRot();
            this.yHeadRot = this.getYRot();
        }
        this.hasImpulse = true;
        // Steered flight never builds up fall distance.
        this.fallDistance = 0.0F;
        DinosaurAnimationSystem.markFastMovement(this, AIR_OBSTACLE_PROBE_TICKS);
    }

    public boolean canHuntFish(AbstractFish fish) {
        // A fish can be hunted only when fishingSwoopTarget finds a shallow enough surface and the
        // current action is EAT.
        return fish != null
                && fish.isAlive()
                && fish.isInWaterOrBubble()
                && this.fishingSwoopTarget(fish) != null;
    }

    public boolean isWithinFishingStrikeRange(AbstractFish fish) {
        Vec3 swoopTarget = this.fishingSwoopTarget(fish);
        // A strike is allowed only while flying, with the fish within 2.35 blocks horizontally and
        // the pteranodon within 1.35 blocks of the surface point.
        if (swoopTarget == null || !this.isFlying()) {
            return false;
        }
        double dx = fish.getX() - this.getX();
        double dz = fish.getZ() - this.getZ();
        return dx * dx + dz * dz <= FISHING_STRIKE_HORIZONTAL_RADIUS * FISHING_STRIKE_HORIZONTAL_RADIUS
                && Math.abs(this.getY() - swoopTarget.y) <= FISHING_STRIKE_VERTICAL_TOLERANCE;
    }

    public void finishFishingSwoop() {
        if (!this.isFlying()) {
            return;
        }
        // After a strike it pulls up toward a point 16 ahead and 8 up, keeps at least 80 cruise
        // ticks, and enters AIR even if it was taking off or landing.
        Vec3 direction = this.flatLookDirection();
        this.airTarget = this.position().add(direction.scale(16.0)).add(0.0, 8.0, 0.0);
        this.airTargetTicks = AIR_TARGET_REFRESH_TICKS;
        this.airCruiseTicksRemaining = Math.max(this.airCruiseTicksRemaining, 80);
        this.applyFlightState(STATE_AIR);
        this.setDeltaMovement(direction.x * CHASE_SPEED, 0.22, direction.z * CHASE_SPEED);
        this.hasImpulse = true;
        this.fallDistance = 0.0F;
    }

    private boolean hasActiveFishingTarget() {
        // Only a fish target during the EAT action counts as an active fishing target.
        return this.fishingSwoopTarget(this.getTarget()) != null;
    }

    private Vec3 fishingSwoopTarget(LivingEntity target) {
        // Needs a live fish in water while the decision system's current action is EAT.
        if (!(target instanceof AbstractFish fish)
                || !fish.isAlive()
                || !fish.isInWaterOrBubble()
                || DinosaurDecisionSystem.currentAction(this) != DinosaurBaseClass.DinosaurAction.EAT) {
            return null;
        }

        BlockPos.MutableBlockPos cursor = fish.blockPosition().mutable();
        if (!this.level().getFluidState(cursor).is(FluidTags.WATER)) {
            return null;
        }

        // Scans upward from the fish's block for the first non-water block and returns a point
        // 0.15 above its base. With water at 60..61 and air at 62, the target is y 62.15. With
        // water at 60..63, it returns null.
        for (int depth = 0; depth <= MAX_FISHING_DEPTH_BLOCKS; ++depth) {
            if (!this.level().getFluidState(cursor).is(FluidTags.WATER)) {
                return new Vec3(
                        fish.getX(),
                        cursor.getY() + FISHING_SURFACE_CLEARANCE,
                        fish.getZ()
                );
            }
            cursor.move(Direction.UP);
        }
        return null;
    }

    private Vec3 avoidAirCollision(Vec3 movement, boolean allowFloorContact) {
        // Near-zero motion passes through unchanged.
        if (movement.lengthSqr() < 1.0E-7) {
            return movement;
        }

        boolean immediateClear = this.isAirOffsetClear(movement);
        // In touchdown, a descending move only needs its horizontal shift clear, so the floor
        // contact below does not block it.
        if (allowFloorContact && movement.y < 0.0 && this.isTouchdownHorizontalMoveClear(movement)) {
            // During touchdown a descending move only needs a clear horizontal path.
            return movement;
        }

        // A move that is clear now and for 5 ticks ahead is kept unchanged.
        if (immediateClear && this.isAirCorridorClear(movement, AIR_OBSTACLE_PROBE_TICKS)) {
            return movement;
        }

        // Otherwise it tries these in order: sidestep either way at speed 0.18 or more, a climbing
        // push forward, a slow sink, then hovering. The side vector is the forward direction
        // turned 90 degrees.
        Vec3 horizontal = new Vec3(movement.x, 0.0, movement.z);
        Vec3 forward = horizontal.lengthSqr() > 1.0E-5 ? horizontal.normalize() : this.flatLookDirection();
        Vec3 side = new Vec3(-forward.z, 0.0, forward.x);
        double speed = Math.max(0.18, horizontal.length());
        // If the space above is blocked, the sidesteps may not climb and the forward option stays
        // level.
        boolean roofBlocked = !this.isAirOffsetClear(new Vec3(0.0, Math.max(0.35, movement.y + 0.35), 0.0));
        double lateralY = roofBlocked
                ? Math.min(0.0, movement.y)
                : Mth.clamp(movement.y, -0.12, 0.12);
        Vec3[] alternatives = new Vec3[]{
                side.scale(speed).add(0.0, lateralY, 0.0),
                side.scale(-speed).add(0.0, lateralY, 0.0),
                forward.scale(speed * 0.70).add(0.0, roofBlocked ? 0.0 : speed * 0.55, 0.0),
                new Vec3(0.0, -0.16, 0.0),
                Vec3.ZERO
        };
        // Each option is climb-limited before testing. Zero needs only immediate clearance, and if
        // nothing is clear it still stops.
        for (Vec3 alternative : alternatives) {
            Vec3 limited = this.limitUpwardClimb(alternative);
            if (this.isAirOffsetClear(limited)
                    && (limited.equals(Vec3.ZERO) || this.isAirCorridorClear(limited, AIR_OBSTACLE_PROBE_TICKS))) {
                return limited;
            }
        }
        return Vec3.ZERO;
    }

    private boolean isTouchdownHorizontalMoveClear(Vec3 movement) {
        // Shifts the unpadded box horizontally only.
        AABB horizontalBox = this.getBoundingBox().move(movement.x, 0.0, movement.z);
        return this.level().noCollision(this, horizontalBox);
    }

    private Vec3 avoidAirTraffic(Vec3 movement) {
        // Only active in flight states.
        if (!this.isFlying()) {
            return movement;
        }

        AABB trafficBounds = this.getBoundingBox().inflate(
                AIR_TRAFFIC_HORIZONTAL_SCAN,
                AIR_TRAFFIC_VERTICAL_SCAN,
                AIR_TRAFFIC_HORIZONTAL_SCAN
        );
        Vec3 avoidance = Vec3.ZERO;
        double strongestUrgency = 0.0;
        // Nearby pteranodons are found by current position, and grounded ones are treated as
        // standing still.
        for (PteranodonEntity other : this.level().getEntitiesOfClass(
                PteranodonEntity.class,
                trafficBounds,
                other -> other != this && other.isAlive() && !other.isRemoved()
        )) {
            Vec3 otherMovement = other.isFlying() ? other.getDeltaMovement() : Vec3.ZERO;
            Vec3 relativePosition = other.position().subtract(this.position());
            Vec3 relativeVelocity = otherMovement.subtract(movement);
            double closestTick = 0.0;
            // Closest approach time is t = -(p·v) / |v|², clamped to 0..12 ticks, where p is the
            // relative position and v is the other's velocity minus this one's.
            if (relativeVelocity.lengthSqr() > 1.0E-5) {
                closestTick = Mth.clamp(
                        -relativePosition.dot(relativeVelocity) / relativeVelocity.lengthSqr(),
                        0.0,
                        AIR_TRAFFIC_LOOKAHEAD_TICKS
                );
            }

            Vec3 predictedSelf = this.position().add(movement.scale(closestTick));
            Vec3 predictedOther = other.position().add(otherMovement.scale(closestTick));
            Vec3 predictedSeparation = predictedSelf.subtract(predictedOther);

            double currentDistance = this.position().distanceTo(other.position());
            double closestDistance = Math.min(currentDistance, predictedSeparation.length());
            // Preferred gap is the average width plus 1.25, and the warning distance is 2.5 beyond
            // that. Widths of 1.5 give 2.75 and 5.25.
            double preferredDistance = (this.getBbWidth() + other.getBbWidth()) * 0.5 + AIR_TRAFFIC_GAP;
            double warningDistance = preferredDistance + 2.5;
            if (closestDistance >= warningDistance) {
                continue;
            }

            // Urgency rises linearly from the warning distance to the preferred distance, with a
            // floor of 0.08. A closest distance of 4.0 with those widths gives 1.25 / 2.5 = 0.5.
            double urgency = Mth.clamp(
                    (warningDistance - closestDistance) / Math.max(0.01, warningDistance - preferredDistance),
                    0.08,
                    1.0
            );
            strongestUrgency = Math.max(strongestUrgency, urgency);
            Vec3 horizontalMotion = new Vec3(movement.x, 0.0, movement.z);
            Vec3 forward = horizontalMotion.lengthSqr() > 1.0E-5
                    ? horizontalMotion.normalize()
                    : this.flatLookDirection();
            Vec3 side = new Vec3(-forward.z, 0.0, forward.x);
            // The sidestep is flipped to point away from the other's current position.
            Vec3 presentAway = this.position().subtract(other.position());
            double sideSign = side.dot(new Vec3(presentAway.x, 0.0, presentAway.z));
            if (Math.abs(sideSign) > 1.0E-4 && sideSign < 0.0) {
                side = side.scale(-1.0);
            }

            Vec3 flatAway = new Vec3(predictedSeparation.x, 0.0, predictedSeparation.z);
            if (flatAway.lengthSqr() > 1.0E-5) {
                flatAway = flatAway.normalize();
            }
            double verticalAway = Mth.clamp(
                    predictedSeparation.y / Math.max(1.0, preferredDistance),
                    -0.35,
                    0.35
            );
            // Contributions from all neighbours are summed: 80% sideways, 45% along the predicted
            // separation, and a small vertical part.
            avoidance = avoidance
                    .add(side.scale(urgency * 0.80))
                    .add(flatAway.scale(urgency * 0.45))
                    .add(0.0, verticalAway * urgency * 0.30, 0.0);
        }

        if (avoidance.lengthSqr() < 1.0E-5) {
            return movement;
        }

        Vec3 horizontalAvoidance = new Vec3(avoidance.x, 0.0, avoidance.z);
        Vec3 adjusted = movement;
        if (horizontalAvoidance.lengthSqr() > 1.0E-5) {
            // The push has length 0.10 + 0.16 × the strongest urgency, so urgency 0.5 gives 0.18.
            double steering = 0.10 + strongestUrgency * 0.16;
            adjusted = adjusted.add(horizontalAvoidance.normalize().scale(steering));
            double horizontalSpeed = Math.sqrt(movement.x * movement.x + movement.z * movement.z);
            // Horizontal speed after the push is capped at max(0.22, original + 0.08), so
            // avoidance turns the flyer rather than speeding it up.
            double maximumHorizontalSpeed = Math.max(0.22, horizontalSpeed + 0.08);
            Vec3 adjustedHorizontal = new Vec3(adjusted.x, 0.0, adjusted.z);
            if (adjustedHorizontal.length() > maximumHorizontalSpeed) {
                adjustedHorizontal = adjustedHorizontal.normalize().scale(maximumHorizontalSpeed);
                adjusted = new Vec3(adjustedHorizontal.x, adjusted.y, adjustedHorizontal.z);
            }
        }
        // The vertical nudge is kept within ±0.08 and climb-limited again.
        adjusted = adjusted.add(0.0, Mth.clamp(avoidance.y, -0.08, 0.08), 0.0);
        return this.limitUpwardClimb(adjusted);
    }

    private Vec3 limitUpwardClimb(Vec3 movement) {
        // Descending or level motion is never altered.
        if (movement.y <= 0.0) {
            return movement;
        }
        // The allowed climb is derived from the horizontal speed of the movement.
        double horizontalSpeed = Math.sqrt(movement.x * movement.x + movement.z * movement.z);
        if (horizontalSpeed < MIN_CLIMB_FORWARD_SPEED) {
            // Without enough forward speed no climb is allowed.
            return new Vec3(movement.x, 0.0, movement.z);
        }
        return new Vec3(movement.x, Math.min(movement.y, horizontalSpeed * MAX_CLIMB_SLOPE), movement.z);
    }

    private boolean isAirOffsetClear(Vec3 offset) {
        // Padded by 0.25 horizontally and 0.05 vertically.
        AABB box = this.getBoundingBox()
                .move(offset)
                .inflate(SAFE_AIR_CLEARANCE, 0.05, SAFE_AIR_CLEARANCE);
        return this.level().noCollision(this, box);
    }

    private boolean isAirCorridorClear(Vec3 movementPerTick, int ticksAhead) {
        // Tests 1×, 2× … n× the per-tick motion, assuming it stays constant.
        for (int tick = 1; tick <= ticksAhead; ++tick) {
            if (!this.isAirOffsetClear(movementPerTick.scale(tick))) {
                return false;
            }
        }
        return true;
    }

    private boolean isClearAirPosition(Vec3 position) {
        // Points within 1 block of the minimum build height or 2 of the maximum never count as
        // clear.
        if (position.y < this.level().getMinBuildHeight() + 1.0
                || position.y > this.level().getMaxBuildHeight() - 2.0) {
            return false;
        }
        AABB box = this.getBoundingBox().move(
                        position.x - this.getX(),
                        position.y - this.getY(),
                        position.z - this.getZ()
                )
                .inflate(SAFE_AIR_CLEARANCE, 0.05, SAFE_AIR_CLEARANCE);
        return this.level().noCollision(this, box);
    }

    public BlockPos preferredElevatedRestPosition() {
        long now = this.level().getGameTime();
        // A cached perch is returned until expiry, provided it is still open. A cached null is
        // also returned until expiry.
        if (now < this.cachedPerchUntil
                && (this.cachedPerch == null || this.isLandingSurfaceOpen(this.cachedPerch))) {
            return this.cachedPerch;
        }
        // A high territory position is preferred. Otherwise a landing search around the pteranodon
        // itself is used, favouring height within 14 blocks. The result is cached for 200 ticks.
        BlockPos selected = DinosaurDecisionSystem.territoryBuilder(this).selectHighTerritoryPosition(this);
        if (selected == null) {
            Vec3 local = this.findLandingTarget(null);
            selected = local == null ? null : BlockPos.containing(local);
        }
        this.cachedPerch = selected;
        this.cachedPerchUntil = now + PERCH_CACHE_TICKS;
        return selected;
    }

    public BlockPos preferredElevatedNestPosition() {
        // Nests use the same choice as rest perches.
        return this.preferredElevatedRestPosition();
    }

    public boolean isLandingSurfaceOpen(BlockPos feet) {
        // Checks only the surface and clearance, with no claim or reachability test.
        return this.isLandingSpot(feet);
    }

    public void startPostMatingNestFlight(Vec3 requestedDirection) {
        // Repeated calls while active are ignored.
        if (this.postMatingNestFlight) {
            return;
        }
        // A launch from the ground pays the normal 8 stamina after the check at 30, but skips the
        // corridor test. A refusal only delays the next takeoff.
        boolean launchingFromGround = this.onGround() || this.flightState() == STATE_GROUND;
        if (launchingFromGround
                && (!DinosaurDecisionSystem.hasStamina(this, MIN_LAUNCH_STAMINA)
                || !DinosaurDecisionSystem.consumeStamina(this, LAUNCH_STAMINA_COST))) {
            this.groundTicksRemaining = Math.max(this.groundTicksRemaining, TAKEOFF_RETRY_TICKS);
            return;
        }

        Vec3 flatDirection = new Vec3(requestedDirection.x, 0.0, requestedDirection.z);
        Vec3 ascentDirection = flatDirection.lengthSqr() > 1.0E-5
                ? flatDirection.normalize()
                : this.flatLookDirection();

        this.postMatingNestFlight = true;
        // Ascent lasts 40..49 ticks, staggered by entity id.
        this.postMatingAscentTicks = POST_MATING_ASCENT_MIN_TICKS
                + Math.floorMod(this.getId(), POST_MATING_ASCENT_STAGGER_TICKS);
        this.postMatingAscentTarget = this.createPostMatingAscentTarget(
                POST_MATING_ASCENT_HEIGHT,
                ascentDirection
        );
        // The breeding target cache is cleared so the next breeding decision recomputes it.
        this.cachedBreedingGroundTarget = null;
        this.cachedBreedingGroundTargetUntil = 0L;

        if (launchingFromGround) {
            this.launchPostMatingAscent(ascentDirection);
        } else {
            // When already airborne, it switches straight to AIR without a new impulse.
            this.applyFlightState(STATE_AIR);
        }
    }

    public boolean isPostMatingNestFlightActive() {
        return this.postMatingNestFlight;
    }

    public void cancelPostMatingNestFlight() {
        // Unlike completion, this leaves the breeding cache and the flight state untouched.
        this.postMatingNestFlight = false;
        this.postMatingAscentTicks = 0;
        this.postMatingAscentTarget = null;
    }

    private void tickPostMatingNestFlight() {
        // During takeoff the ascent timer also runs. tickTakeoff steers toward airTarget, which
        // launchPostMatingAscent set to the ascent target.
        if (this.flightState() == STATE_TAKEOFF) {
            if (this.postMatingAscentTicks > 0) {
                --this.postMatingAscentTicks;
            }
            this.tickTakeoff();
            return;
        }

        if (this.flightState() == STATE_LANDING) {
            this.tickLanding();
            // The flight completes once the landing ends on solid ground.
            if (this.flightState() == STATE_GROUND && this.onGround()) {
                this.completePostMatingNestFlight();
            }
            return;
        }

        // Reaching the ground any other way also completes it.
        if (this.flightState() == STATE_GROUND || this.onGround()) {
            this.completePostMatingNestFlight();
            return;
        }

        this.countAirTick();
        if (this.postMatingAscentTicks > 0) {
            --this.postMatingAscentTicks;
        }
        // After a reload the target is not saved, so it is rebuilt from the current position and
        // look direction.
        if (this.postMatingAscentTarget == null) {
            this.postMatingAscentTarget = this.createPostMatingAscentTarget(
                    POST_MATING_ASCENT_HEIGHT,
                    this.flatLookDirection()
            );
        }
        // It climbs until the timer ends or it is within 3 blocks (9 = 3²), then lands at the best
        // high spot near where it is.
        if (this.postMatingAscentTicks <= 0
                || this.distanceToSqr(this.postMatingAscentTarget) <= 9.0) {
            this.beginLanding(null);
            return;
        }

        this.steerAirborne(this.postMatingAscentTarget, false, false);
    }

    private Vec3 createPostMatingAscentTarget(double height, Vec3 direction) {
        // For example, height 12 gives max(12, 21.8) ≈ 21.8 blocks forward.
        double horizontalDistance = Math.max(
                12.0,
                height / MAX_CLIMB_SLOPE
        );
        return this.position()
                .add(direction.scale(horizontalDistance))
                .add(0.0, height, 0.0);
    }

    private void launchPostMatingAscent(Vec3 direction) {
        // Like beginTakeoff, but with no stamina or corridor check, because the caller has already
        // paid, and with a fixed 160 cruise ticks.
        this.actualAirTicks = 0;
        this.airCruiseTicksRemaining = MIN_AIR_CRUISE_TICKS;
        this.stateTicksRemaining = TAKEOFF_TICKS;
        this.airTarget = this.postMatingAscentTarget;
        this.airTargetTicks = AIR_TARGET_REFRESH_TICKS;
        this.landingTarget = null;
        this.groundTicksRemaining = 0;

        this.applyFlightState(STATE_TAKEOFF);
        this.setDeltaMovement(direction.x * TAKEOFF_SPEED, TAKEOFF_LIFT, direction.z * TAKEOFF_SPEED);
        this.hasImpulse = true;
        this.fallDistance = 0.0F;
        DinosaurAnimationSystem.markFastMovement(this, TAKEOFF_TICKS + 4);
    }

    private void completePostMatingNestFlight() {
        // Clears the flight state and the breeding cache so breeding targets are chosen afresh.
        this.postMatingNestFlight = false;
        this.postMatingAscentTicks = 0;
        this.postMatingAscentTarget = null;
        this.cachedBreedingGroundTarget = null;
        this.cachedBreedingGroundTargetUntil = 0L;
    }

    private Vec3 preferredPerchVector() {
        BlockPos perch = this.preferredElevatedRestPosition();
        return perch == null ? null : Vec3.atBottomCenterOf(perch);
    }

    private Vec3 findLandingTarget(Vec3 preferred) {
        // Tries the exact block first, then radius 6 around it favouring closeness, then radius 14
        // around the pteranodon itself favouring height.
        if (preferred != null) {
            BlockPos exact = BlockPos.containing(preferred);
            if (this.isReachableLandingSpot(exact)) {
                return Vec3.atBottomCenterOf(exact);
            }
            Vec3 nearby = this.findBestSurfaceAround(
                    exact,
                    6,
                    preferred,
                    true
            );
            if (nearby != null) {
                return nearby;
            }
        }
        return this.findBestSurfaceAround(this.blockPosition(), 14, this.position(), false);
    }

    private Vec3 findBestSurfaceAround(
            BlockPos center,
            int radius,
            Vec3 preferred,
            boolean preferCloseness
    ) {
        BlockPos best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        int reachabilityChecks = 0;
        // Step 1 up to radius 6, otherwise step 2, so a radius-14 search checks every other ring
        // and column.
        int step = radius <= 6 ? 1 : 2;
        for (int ring = 0; ring <= radius; ring += step) {
            for (int dx = -ring; dx <= ring; dx += step) {
                for (int dz = -ring; dz <= ring; dz += step) {
                    // Beyond the centre, only cells on the ring's border are visited.
                    if (ring > 0 && Math.abs(dx) != ring && Math.abs(dz) != ring) {
                        continue;
                    }
                    int x = center.getX() + dx;
                    int z = center.getZ() + dz;
                    BlockPos column = new BlockPos(x, center.getY(), z);
                    if (!this.level().hasChunkAt(column)) {
                        continue;
                    }
                    int topY = this.level().getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                    // Columns are scanned from the heightmap top down to 48 below the lower of the
                    // centre and the pteranodon's own level.
                    int lowerY = Math.max(
                            this.level().getMinBuildHeight() + 1,
                            Math.min(center.getY(), this.blockPosition().getY()) - 48
                    );
                    for (int y = topY; y >= lowerY; --y) {
                        BlockPos candidate = new BlockPos(x, y, z);
                        if (this.isLandingSpot(candidate)) {
                            // Once 12 candidates have been tested for reachability, finding
                            // another candidate ends the search with the best found so far.
                            if (reachabilityChecks >= LANDING_SEARCH_REACHABILITY_BUDGET) {
                                return best == null ? null : Vec3.atBottomCenterOf(best);
                            }
                            ++reachabilityChecks;
                            if (this.canReachElevatedLandingPosition(candidate)
                                    && this.isLandingClaimAvailable(candidate)) {
                                // Score is 0.15·y − 1.2·d² in close mode and 1.5·y − 0.08·d² in
                                // wide mode. In wide mode, a spot 10 higher and 10 away scores 120
                                // − 8 = 112, beating 105 for a spot at y 70 with no distance.
                                double distance = Mth.square(x + 0.5 - preferred.x)
                                        + Mth.square(z + 0.5 - preferred.z);
                                double heightPreference = preferCloseness ? y * 0.15 : y * 1.5;
                                double score = heightPreference
                                        - distance * (preferCloseness ? 1.2 : 0.08);
                                if (score > bestScore) {
                                    bestScore = score;
                                    best = candidate;
                                }
                                // Only the highest usable spot in each column is scored. Lower
                                // unreachable spots are passed over.
                                break;
                            }
                        }
                    }
                }
            }
        }
        return best == null ? null : Vec3.atBottomCenterOf(best);
    }

    private boolean isReachableLandingSpot(BlockPos feet) {
        // Requires a clear air path and no claim by another pteranodon.
        return this.canReachElevatedLandingPosition(feet) && this.isLandingClaimAvailable(feet);
    }

    public boolean canReachElevatedLandingPosition(BlockPos feet) {
        // The spot must first be a valid landing surface.
        if (!this.isLandingSpot(feet)) {
            return false;
        }
        Vec3 landing = Vec3.atBottomCenterOf(feet);
        // Tries approach points 3.5, 2.5, 1.5 and 0.35 above the spot. One of them must have a
        // clear straight path from the current position and down to just above the spot.
        double[] approachHeights = {3.5, 2.5, 1.5, 0.35};
        for (double approachHeight : approachHeights) {
            Vec3 approach = landing.add(0.0, approachHeight, 0.0);
            if (this.isAirSegmentClear(this.position(), approach)
                    && this.isAirSegmentClear(approach, landing.add(0.0, 0.05, 0.0))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks that the active landing target is still a landing spot and is not
     * claimed by another pteranodon.
     */
    private boolean isActiveLandingTargetValid(Vec3 target) {
        BlockPos feet = BlockPos.containing(target);
        // Unlike the search, there is no reachability test here, so the target is kept even if the
        // straight path to it is blocked.
        return this.isLandingSpot(feet) && this.isLandingClaimAvailable(feet);
    }

    /**
     * Prevents two pteranodons from landing on the same spot. A grounded
     * pteranodon close to the spot blocks it; between two landing pteranodons
     * aiming at nearby spots, the one with the lower UUID keeps the claim.
     */
    private boolean isLandingClaimAvailable(BlockPos feet) {
        Vec3 spot = Vec3.atBottomCenterOf(feet);
        // The claim reaches width plus 1 horizontally (2.5 for width 1.5) and height plus 2
        // vertically.
        double claimDistance = this.getBbWidth() + LANDING_CLAIM_GAP;
        AABB claimBounds = new AABB(spot, spot).inflate(
                claimDistance,
                this.getBbHeight() + 2.0,
                claimDistance
        );
        // Only pteranodons currently inside the claim box are considered, so a landing flyer still
        // far from the spot cannot block it yet.
        for (PteranodonEntity other : this.level().getEntitiesOfClass(
                PteranodonEntity.class,
                claimBounds,
                candidate -> candidate != this && candidate.isAlive() && !candidate.isRemoved()
        )) {
            // Reserved breeding partners may settle closer to each other.
            double requiredDistance = DinosaurDecisionSystem.areReservedBreedingPartners(this, other)
                    ? (this.getBbWidth() + other.getBbWidth()) * 0.5 + 0.35
                    : claimDistance;
            double horizontalDistance = new Vec3(
                    other.getX() - spot.x,
                    0.0,
                    other.getZ() - spot.z
            ).length();

            // A grounded pteranodon blocks the spot when it is within the required distance and
            // less than this pteranodon's height plus 0.5 blocks above or below it.
            if (other.onGround()
                    && horizontalDistance < requiredDistance
                    && Math.abs(other.getY() - spot.y) < this.getBbHeight() + 0.5) {
                return false;
            }
            if (other.flightState() == STATE_LANDING && other.landingTarget != null) {
                Vec3 otherClaim = other.landingTarget;
                double claimSeparation = new Vec3(
                        otherClaim.x - spot.x,
                        0.0,
                        otherClaim.z - spot.z
                ).length();
                if (claimSeparation < requiredDistance
                        && Math.abs(otherClaim.y - spot.y) < this.getBbHeight()) {
                    if (other.getUUID().compareTo(this.getUUID()) < 0) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private boolean isAirSegmentClear(Vec3 start, Vec3 end) {
        Vec3 delta = end.subtract(start);
        // Samples every 0.6 blocks or less. A 3-block segment takes 5 samples, and the start point
        // itself is not tested.
        int samples = Math.max(1, Mth.ceil(delta.length() / 0.6));
        for (int sample = 1; sample <= samples; ++sample) {
            Vec3 position = start.add(delta.scale((double) sample / samples));
            if (!this.isClearAirPosition(position)) {
                return false;
            }
        }
        return true;
    }

    private boolean isLandingSpot(BlockPos feet) {
        // The spot must be inside the build limits and the world border.
        if (feet.getY() <= this.level().getMinBuildHeight()
                || feet.getY() >= this.level().getMaxBuildHeight() - 2
                || !this.level().getWorldBorder().isWithinBounds(feet)) {
            return false;
        }
        BlockPos floor = feet.below();
        // The floor below needs a sturdy top face, and the feet block must hold no fluid.
        if (!this.level().getBlockState(floor).isFaceSturdy(this.level(), floor, Direction.UP)
                || !this.level().getFluidState(feet).isEmpty()) {
            return false;
        }
        // The full bounding box, placed at the bottom centre of the spot, must collide with
        // nothing.
        AABB targetBox = this.getBoundingBox().move(
                feet.getX() + 0.5 - this.getX(),
                feet.getY() - this.getY(),
                feet.getZ() + 0.5 - this.getZ()
        );
        return this.level().noCollision(this, targetBox);
    }

    public void forceGroundedAi(int ticks) {
        this.forceGroundedAi(ticks, null);
    }

    public void forceGroundedAi(int ticks, Vec3 target) {
        // The forced rest only grows, never shrinks, and is always at least 1 tick. A null target
        // keeps any earlier forced target.
        this.forcedGroundTicks = Math.max(this.forcedGroundTicks, Math.max(1, ticks));
        this.groundTicksRemaining = Math.max(this.groundTicksRemaining, this.forcedGroundTicks);
        if (target != null) {
            this.forcedLandingTarget = target;
        }
        // When airborne, landing starts at the given target, or at the result of a search when it
        // is null.
        if (this.flightState() != STATE_GROUND || !this.onGround()) {
            this.beginLanding(target);
        }
    }

    /**
     * Mounted flight action: from the ground it starts a powered lunge into
     * the AIR state; while flying it begins landing.
     */
    public boolean handleMountedFlightAction(Player rider) {
        // A rider who is not a passenger, or torpor, rejects the action.
        if (rider == null || !this.hasPassenger(rider) || this.isTorporLocked()) {
            return false;
        }
        if (this.level().isClientSide()) {
            return this.predictMountedFlightAction(rider);
        }

        // While taking off or flying, the action toggles into a landing.
        if (this.flightState() == STATE_AIR || this.flightState() == STATE_TAKEOFF) {
            this.setMountedFlightEnabled(false);
            this.beginLanding(null);
            return true;
        }

        // A launch needs the stamina check at 3 and spends 1. The client mirror is refreshed
        // either way, so client prediction sees the new value.
        if (!DinosaurDecisionSystem.hasStamina(this, MOUNTED_MIN_LAUNCH_STAMINA)
                || !DinosaurDecisionSystem.consumeStamina(this, MOUNTED_LAUNCH_STAMINA_COST)) {
            this.entityData.set(DATA_FLIGHT_STAMINA, DinosaurDecisionSystem.stamina(this));
            return false;
        }

        this.startMountedPoweredFlight(rider);
        this.entityData.set(DATA_FLIGHT_STAMINA, DinosaurDecisionSystem.stamina(this));
        return true;
    }

    private boolean predictMountedFlightAction(Player rider) {
        // The landing toggle is only reported as accepted here. The state change arrives from the
        // server.
        if (this.flightState() == STATE_AIR || this.flightState() == STATE_TAKEOFF) {
            return true;
        }
        // Client-side prediction uses the synced stamina value.
        if (this.getMountedFlightStamina() < MOUNTED_MIN_LAUNCH_STAMINA) {
            return false;
        }
        this.startMountedPoweredFlight(rider);
        return true;
    }

    private void startMountedPoweredFlight(Player rider) {
        // Skips the takeoff state and goes straight to AIR. hurtMarked and hasImpulse make the new
        // velocity get sent to clients.
        this.actualAirTicks = 0;
        this.stateTicksRemaining = 0;
        this.airTarget = null;
        this.landingTarget = null;
        this.setMountedFlightEnabled(true);
        this.applyFlightState(STATE_AIR);
        this.getNavigation().stop();
        this.setDeltaMovement(this.mountedLungeVelocity(rider));
        this.setOnGround(false);
        this.hasImpulse = true;
        this.hurtMarked = true;
        this.fallDistance = 0.0F;
        DinosaurAnimationSystem.markFastMovement(this, 8);
    }

    public int getMountedFlightStamina() {
        int maximum = DinosaurDecisionSystem.maximumStamina(this);
        // The server reads the real stat. The client reads the synced copy, clamped to 0..maximum.
        if (!this.level().isClientSide()) {
            return DinosaurDecisionSystem.stamina(this);
        }
        return Mth.clamp(this.entityData.get(DATA_FLIGHT_STAMINA), 0, maximum);
    }

    public int getMountedFlightStaminaCapacity() {
        return DinosaurDecisionSystem.maximumStamina(this);
    }

    private void syncFlightStaminaFromStat() {
        // Writes only when the value changed.
        if (!this.level().isClientSide()) {
            int actualStamina = DinosaurDecisionSystem.stamina(this);
            if (this.entityData.get(DATA_FLIGHT_STAMINA) != actualStamina) {
                this.entityData.set(DATA_FLIGHT_STAMINA, actualStamina);
            }
        }
    }

    public boolean isMountedFlightEnabled() {
        return this.entityData.get(DATA_MOUNTED_FLIGHT);
    }

    private void setMountedFlightEnabled(boolean enabled) {
        this.entityData.set(DATA_MOUNTED_FLIGHT, enabled);
    }

    @Override
    public void travel(Vec3 travelVector) {
        Player rider = DinosaurRideSystem.getControllingPlayer(this);
        // While landing with a rider, input is ignored and the body coasts on its velocity with
        // drag.
        if (rider != null && this.flightState() == STATE_LANDING) {
            if (this.isControlledByLocalInstance()) {
                this.move(MoverType.SELF, this.getDeltaMovement());
                this.setDeltaMovement(this.getDeltaMovement().scale(AIR_DRAG));
            }
            this.calculateEntityAnimation(false);
            return;
        }
        // In flight, rider input is added, climb is limited, and speed is capped at max(0.38,
        // flying speed × 1.05). The result then passes through collision, traffic, and a final
        // collision and climb check.
        if (rider != null && this.isFlying()) {
            DinosaurRideSystem.prepareAirRide(this, rider);
            Vec3 airInput = DinosaurRideSystem.createAirTravelVector(rider);
            if (this.isControlledByLocalInstance()) {
                this.moveRelative(0.028F, airInput);
                Vec3 movement = this.limitUpwardClimb(this.getDeltaMovement());
                double maxSpeed = Math.max(0.38, this.getAttributeValue(Attributes.FLYING_SPEED) * 1.05);
                if (movement.lengthSqr() > maxSpeed * maxSpeed) {
                    movement = movement.normalize().scale(maxSpeed);
                }
                movement = this.avoidAirCollision(movement, false);
                movement = this.avoidAirTraffic(movement);
                movement = this.limitUpwardClimb(this.avoidAirCollision(movement, false));
                this.move(MoverType.SELF, movement);
                this.setDeltaMovement(this.getDeltaMovement().scale(AIR_DRAG));
            }
            this.calculateEntityAnimation(false);
            return;
        }
        // Grounded riders get the normal ground travel driven by rider input.
        if (rider != null) {
            DinosaurRideSystem.prepareGroundRide(this, rider);
            super.travel(DinosaurRideSystem.createGroundTravelVector(rider, travelVector));
            this.calculateEntityAnimation(false);
            return;
        }
        // Riderless flight just applies the velocity set by steerAirborne and then drag. Gravity
        // is already off.
        if (this.isFlying()) {
            if (this.isControlledByLocalInstance()) {
                this.move(MoverType.SELF, this.getDeltaMovement());
                this.setDeltaMovement(this.getDeltaMovement().scale(AIR_DRAG));
            }
            this.calculateEntityAnimation(false);
            return;
        }
        super.travel(travelVector);
    }

    private void stopHorizontalMotion() {
        Vec3 motion = this.getDeltaMovement();
        // Keeps downward motion but cancels upward motion, and stops any path.
        this.setDeltaMovement(0.0, Math.min(0.0, motion.y), 0.0);
        this.getNavigation().stop();
    }

    private void clearForcedLanding() {
        // Called when a forced landing is reached, on finishLanding, and from the sit branch.
        this.forcedLandingTarget = null;
        this.forcedGroundTicks = 0;
    }

    private Vec3 flatLookDirection() {
        Vec3 look = this.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0.0, look.z);
        // Looking straight up or down falls back to +X.
        return flat.lengthSqr() > 1.0E-5 ? flat.normalize() : new Vec3(1.0, 0.0, 0.0);
    }

    private Vec3 horizontalDirectionTo(Vec3 target) {
        Vec3 delta = target.subtract(this.position());
        Vec3 horizontal = new Vec3(delta.x, 0.0, delta.z);
        // A target directly above or below uses the look direction instead.
        return horizontal.lengthSqr() > 1.0E-5 ? horizontal.normalize() : this.flatLookDirection();
    }

    private static Vec3 mountedForward(Player rider) {
        // Uses only the rider's yaw, so the rider's pitch does not affect the lunge.
        Vec3 direction = Vec3.directionFromRotation(0.0F, rider.getYRot());
        Vec3 horizontal = new Vec3(direction.x, 0.0, direction.z);
        return horizontal.lengthSqr() > 1.0E-5 ? horizontal.normalize() : new Vec3(1.0, 0.0, 0.0);
    }

    private Vec3 mountedLungeVelocity(Player rider) {
        Vec3 motion = this.getDeltaMovement();
        Vec3 horizontal = mountedForward(rider);
        if (horizontal.lengthSqr() > 1.0E-7) {
            // Adds 20% of the current motion to a 1.05 forward push. The vertical part is then
            // replaced by a fixed 0.78 lift.
            horizontal = horizontal.normalize()
                    .scale(MOUNTED_LUNGE_SPEED)
                    .add(motion.scale(MOUNTED_LUNGE_MOMENTUM_BLEND));
        }
        return new Vec3(horizontal.x, MOUNTED_LUNGE_LIFT, horizontal.z);
    }

    @Override
    protected void checkFallDamage(double distance, boolean onGround, BlockState state, BlockPos pos) {
        // Without a player in control, fall distance is simply wiped.
        if (this.getControllingPassenger() instanceof Player) {
            super.checkFallDamage(distance, onGround, state, pos);
        } else {
            this.fallDistance = 0.0F;
        }
    }

    @Override
    public boolean causeFallDamage(float distance, float damageMultiplier, DamageSource source) {
        // Only a controlling player and a fall over 8 blocks cause damage, computed 5 blocks
        // shorter. A 12-block fall is treated as 7.
        if (this.getControllingPassenger() instanceof Player && distance > MOUNTED_SAFE_FALL_DISTANCE) {
            return super.causeFallDamage(distance - 5.0F, damageMultiplier, source);
        }
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Targets are not saved except the forced landing target. forcedGroundTicks is not saved
        // either.
        tag.putInt(NBT_STATE, this.flightState());
        tag.putInt(NBT_STATE_TICKS, this.stateTicksRemaining);
        tag.putInt(NBT_AIR_TICKS, this.airCruiseTicksRemaining);
        tag.putInt(NBT_GROUND_TICKS, this.groundTicksRemaining);
        tag.putInt(NBT_ACTUAL_AIR_TICKS, this.actualAirTicks);
        tag.putBoolean(NBT_MOUNTED_FLIGHT, this.isMountedFlightEnabled());
        tag.putBoolean(NBT_POST_MATING_FLIGHT, this.postMatingNestFlight);
        tag.putInt(NBT_POST_MATING_ASCENT_TICKS, this.postMatingAscentTicks);
        if (this.forcedLandingTarget != null) {
            tag.putBoolean(NBT_FORCED_LANDING, true);
            tag.putDouble(NBT_FORCED_X, this.forcedLandingTarget.x);
            tag.putDouble(NBT_FORCED_Y, this.forcedLandingTarget.y);
            tag.putDouble(NBT_FORCED_Z, this.forcedLandingTarget.z);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Older saves without the state key fall back to the legacy flag.
        int savedState = tag.contains(NBT_STATE)
                ? Mth.clamp(tag.getInt(NBT_STATE), STATE_GROUND, STATE_LANDING)
                : tag.getBoolean(LEGACY_NBT_FLIGHT_MODE) ? STATE_AIR : STATE_GROUND;
        this.stateTicksRemaining = Math.max(0, tag.getInt(NBT_STATE_TICKS));
        this.airCruiseTicksRemaining = Math.max(0, tag.getInt(NBT_AIR_TICKS));
        // A missing ground timer defaults to 240.
        this.groundTicksRemaining = tag.contains(NBT_GROUND_TICKS)
                ? Math.max(0, tag.getInt(NBT_GROUND_TICKS))
                : MIN_GROUND_TICKS;
        this.actualAirTicks = Mth.clamp(tag.getInt(NBT_ACTUAL_AIR_TICKS), 0, MAX_TRACKED_AIR_TICKS);
        this.setMountedFlightEnabled(tag.getBoolean(NBT_MOUNTED_FLIGHT));
        this.postMatingNestFlight = tag.getBoolean(NBT_POST_MATING_FLIGHT);
        this.postMatingAscentTicks = Math.max(0, tag.getInt(NBT_POST_MATING_ASCENT_TICKS));
        // The ascent target is dropped and rebuilt in tickPostMatingNestFlight.
        this.postMatingAscentTarget = null;
        if (tag.getBoolean(NBT_FORCED_LANDING)) {
            this.forcedLandingTarget = new Vec3(
                    tag.getDouble(NBT_FORCED_X),
                    tag.getDouble(NBT_FORCED_Y),
                    tag.getDouble(NBT_FORCED_Z)
            );
        }
        // Applied last so the navigator and gravity match the loaded state.
        this.applyFlightState(savedState);
    }

    private static final class PteranodonMoveControl extends CrowdAwareMoveControl {
        private final PteranodonEntity pteranodon;

        private PteranodonMoveControl(PteranodonEntity pteranodon) {
            // The two values go to CrowdAwareMoveControl unchanged.
            super(pteranodon, 30.0F, 0.35);
            this.pteranodon = pteranodon;
        }

        @Override
        public void tick() {
            // In any flight state it idles and zeroes speed and inputs, so walking movement cannot
            // fight the steering.
            if (this.pteranodon.isFlying()) {
                this.operation = MoveControl.Operation.WAIT;
                this.mob.setSpeed(0.0F);
                this.mob.setYya(0.0F);
                this.mob.setZza(0.0F);
                return;
            }
            super.tick();
        }
    }

    private static final class PteranodonGroundNavigation extends GroundPathNavigation {
        private PteranodonGroundNavigation(PteranodonEntity pteranodon, Level level) {
            super(pteranodon, level);
        }

        @Override
        protected PathFinder createPathFinder(int maxVisitedNodes) {
            // Replaces the evaluator with the rise-limited one. Doors stay passable.
            this.nodeEvaluator = new PteranodonWalkNodeEvaluator();
            this.nodeEvaluator.setCanPassDoors(true);
            return new PathFinder(this.nodeEvaluator, maxVisitedNodes);
        }
    }

    /**
     * Ground node evaluator that drops neighbours whose floor is more than
     * 0.75 blocks above the current node's floor.
     */
    private static final class PteranodonWalkNodeEvaluator extends WalkNodeEvaluator {
        @Override
        public int getNeighbors(Node[] neighbors, Node current) {
            // The accepted neighbours are compacted to the front of the array in their original
            // order, and the new count is returned. A neighbour at floor 65.0 from 64.0 is
            // dropped; a slab at 64.5 is kept.
            int count = super.getNeighbors(neighbors, current);
            double currentFloor = this.getFloorLevel(current.asBlockPos());
            int accepted = 0;
            for (int index = 0; index < count; ++index) {
                Node candidate = neighbors[index];
                double candidateFloor = this.getFloorLevel(candidate.asBlockPos());
                if (candidateFloor - currentFloor <= MAX_GROUND_RISE) {
                    neighbors[accepted++] = candidate;
                }
            }
            return accepted;
        }
    }
}
