/*
 * Drives the server-side movement of a large aquatic predator. While it swims, speed is capped and
 * turning is rate-limited. It can launch a "breach" leap at prey at or above the water surface,
 * and it makes dolphin-style surface jumps, either ambient ones or ones aimed at a nearby player
 * in water. Each tick the jump logic gets first claim, and the general decision system runs only
 * when that logic declines the tick. All timers and hunt state are stored in the entity's
 * persistent data, mostly as absolute game-time deadlines, so they survive saving and reloading.
 */
package com.elnonix.jamesibm.entity;

import com.elnonix.jamesibm.entity.ai.DinosaurDecisionSystem;
import com.elnonix.jamesibm.entity.base.AbstractAquaticDinosaurEntity;
import com.elnonix.jamesibm.entity.base.CrowdAwareSwimmingMoveControl;
import com.elnonix.jamesibm.entity.system.DinosaurAnimationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurAquaticSystem;
import com.elnonix.jamesibm.entity.system.DinosaurCollisionResolver;
import com.elnonix.jamesibm.entity.system.DinosaurDiseaseSystem;
import com.elnonix.jamesibm.entity.system.DinosaurInteractionSystem;
import com.elnonix.jamesibm.entity.system.DinosaurNavigationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurRideSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSoundSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesBehaviorSystem;
import com.elnonix.jamesibm.entity.system.DinosaurTamingSystem;
import com.elnonix.jamesibm.entity.system.DinosaurTorporSystem;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public class MosasaurusEntity extends AbstractAquaticDinosaurEntity {

    /**
     * Lower bound for the movement-speed attribute's base value, enforced each time saved data is
     * read.
     */
    private static final double BASE_SWIM_SPEED = 1.30D;
    /**
     * Propulsion value handed to the crowd-aware swimming move control built in the constructor.
     */
    private static final float WATER_PROPULSION = 0.65F;
    /**
     * Cap on the unmounted in-water velocity magnitude that travel enforces whenever no special
     * movement is marked.
     */
    private static final double MAX_GLIDE_SPEED = 0.72D;
    /**
     * Acceleration fed to moveRelative each travel tick while a rider steers in water.
     */
    private static final float MOUNTED_WATER_PROPULSION = 0.07F;
    private static final double MOUNTED_MAX_SWIM_SPEED = 0.95D;
    /**
     * Horizontal velocity multiplier used when an obstacle is ahead; the vertical component is
     * scaled by 0.45 instead.
     */
    private static final double WALL_GLIDE_DAMPING = 0.18D;
    /**
     * Turn rates are maximum degrees of yaw change per call to Mth.approachDegrees; the head
     * always turns 1.5 times the body rate.
     */
    private static final float NORMAL_TURN_RATE = 3.0F;
    private static final float BREACH_TURN_RATE = 3.5F;
    /**
     * Breach geometry: a launch needs the prey within 10 blocks horizontally, and staging toward
     * it happens only within 32 blocks.
     */
    private static final double BREACH_TRIGGER_RANGE = 10.0D;
    private static final double BREACH_STAGING_RANGE = 32.0D;
    /**
     * Largest distance below its own water surface from which the mob may launch a breach.
     */
    private static final double BREACH_MAX_LAUNCH_DEPTH = 5.5D;
    /**
     * Prey centre must lie between 4 below and 11 above its water surface, e.g. surface 63 allows
     * centre Y 59 to 74.
     */
    private static final double BREACH_PREY_DEPTH = 4.0D;
    private static final double BREACH_PREY_HEIGHT = 11.0D;
    /**
     * Both windows start at the launch tick, so the 90-tick cooldown outlasts the 34-tick active
     * window by 56 ticks.
     */
    private static final int BREACH_ACTIVE_TICKS = 34;
    private static final int BREACH_COOLDOWN_TICKS = 90;
    /**
     * Distances along a heading that hasDolphinRunway tests; distances 2 and 3 are not tested.
     */
    private static final int[] DOLPHIN_STEPS_TO_CHECK = new int[] { 0, 1, 4, 5, 6, 7 };
    /**
     * Fallback order used by findClearDolphinDirection when the preferred heading has no runway.
     */
    private static final Direction[] HORIZONTAL_DIRECTIONS = new Direction[] {
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST
    };
    /**
     * Added to existing velocity at launch; the safety tick count is the latest a jump may last
     * before it is force-finished.
     */
    private static final double DOLPHIN_FORWARD_IMPULSE = 0.6D;
    private static final double DOLPHIN_UPWARD_IMPULSE = 0.7D;
    private static final int DOLPHIN_JUMP_SAFETY_TICKS = 60;
    /**
     * Ambient jumps are spaced a random 160 to 320 ticks apart, inclusive, and each gets a
     * 120-tick staging window to reach a launch spot.
     */
    private static final int AMBIENT_JUMP_MIN_TICKS = 160;
    private static final int AMBIENT_JUMP_MAX_TICKS = 320;
    private static final int AMBIENT_STAGING_TICKS = 120;
    /**
     * A player is picked up within 24 blocks but only dropped beyond 32, so a target near the
     * 24-block edge is not lost and regained every scan.
     */
    private static final double HOSTILE_PLAYER_RANGE = 24.0D;
    private static final double HOSTILE_PLAYER_FORGET_RANGE = 32.0D;
    private static final double HOSTILE_PLAYER_LAUNCH_RANGE = 12.0D;
    /**
     * Players are scanned every 8 ticks, and the first scan is staggered by entity id.
     */
    private static final int HOSTILE_PLAYER_SCAN_TICKS = 8;
    /**
     * Length of the post-landing chase after a hostile jump.
     */
    private static final int HOSTILE_PLAYER_CHASE_TICKS = 60;
    /**
     * Minimum ticks between navigation path requests while staging or chasing.
     */
    private static final int DOLPHIN_REPATH_TICKS = 10;

    /**
     * Persistent-data keys. Most hold absolute game times; the hostile-jump and jumped flags are
     * booleans and the hostile-player key holds a UUID.
     */
    private static final String DATA_BREACH_UNTIL = "fossilsMosasaurusBreachUntil";
    private static final String DATA_BREACH_COOLDOWN_UNTIL = "fossilsMosasaurusBreachCooldownUntil";
    private static final String DATA_NEXT_BREACH_PATH_TICK = "fossilsMosasaurusNextBreachPathTick";
    private static final String DATA_DOLPHIN_JUMP_UNTIL = "fossilsMosasaurusDolphinJumpUntil";
    private static final String DATA_DOLPHIN_HOSTILE_JUMP = "fossilsMosasaurusDolphinHostileJump";
    private static final String DATA_NEXT_AMBIENT_JUMP = "fossilsMosasaurusNextAmbientJump";
    private static final String DATA_AMBIENT_STAGING_UNTIL = "fossilsMosasaurusAmbientStagingUntil";
    private static final String DATA_NEXT_DOLPHIN_PATH = "fossilsMosasaurusNextDolphinPath";
    private static final String DATA_NEXT_PLAYER_SCAN = "fossilsMosasaurusNextPlayerScan";
    private static final String DATA_HOSTILE_PLAYER = "fossilsMosasaurusHostilePlayer";
    private static final String DATA_HOSTILE_JUMPED = "fossilsMosasaurusHostileJumped";
    private static final String DATA_HOSTILE_CHASE_UNTIL = "fossilsMosasaurusHostileChaseUntil";

    /**
     * Replaces the inherited move control so swimming uses WATER_PROPULSION.
     */
    public MosasaurusEntity(EntityType<MosasaurusEntity> type, Level level) {
        super(type, level);
        this.moveControl = new CrowdAwareSwimmingMoveControl(this, 10, 4, WATER_PROPULSION, 0.05F, true);
    }

    /**
     * Registers the shared water spawn placement for this entity type.
     */
    public static void init(RegisterSpawnPlacementsEvent event) {
        registerDefaultWaterSpawn(event, FossilsOriginsModEntities.MOSASAURUS.get());
    }

    /**
     * Attributes come from the shared species table under the "mosasaurus" key.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return DinosaurSpeciesBehaviorSystem.createAttributes("mosasaurus");
    }

    /**
     * Collision resolution runs last, after every step that can change movement this tick; the
     * decision system is skipped on ticks where tickDolphinBehavior returns true.
     */
    @Override
    protected void tickDinosaurSystems() {
        DinosaurTorporSystem.tick(this, 1.0D);
        DinosaurAquaticSystem.tickServer(this);
        DinosaurDiseaseSystem.tickServer(this);
        if (!tickDolphinBehavior()) {
            DinosaurDecisionSystem.tick(this);
        }
        DinosaurAnimationSystem.tickServer(this);
        DinosaurSoundSystem.tickAquaticState(this);
        DinosaurCollisionResolver.resolveOverlaps(this);
    }

    /**
     * Rejects targets whose hitbox volume is at least 98% of this mob's. For example, an own box
     * of 4x2x4 = 32 rejects any target with volume 31.36 or more. A target out of water qualifies
     * only if it is a Pteranodon in airborne flight with water found within 15 blocks below its
     * feet.
     */
    public boolean canHuntWaterborneTarget(LivingEntity target) {
        if (target == null || hitboxVolume(target) >= hitboxVolume(this) * 0.98D) {
            return false;
        }
        if (target.isInWaterOrBubble()) {
            return true;
        }
        return target instanceof PteranodonEntity pteranodon && pteranodon.isAirborneFlight()
                && waterSurfaceBelow(target, 15) != Integer.MIN_VALUE;
    }

    /**
     * Returns true when it has taken over movement this tick, whether by steering an active
     * breach, staging under the prey, or launching. It returns false when the target is
     * unsuitable, so the caller can fall back to other behaviour.
     */
    public boolean tryBreachPursuit(LivingEntity target, double speed) {
        if (level().isClientSide() || target == null || !target.isAlive()) {
            return false;
        }

        long now = level().getGameTime();
        // An active breach is checked before the in-water test, so steering continues from launch
        // to landing; stopping navigation keeps pathing from overriding the launch velocity.
        if (getPersistentData().getLong(DATA_BREACH_UNTIL) > now) {
            getNavigation().stop();
            steerActiveBreach(target);
            return true;
        }

        // A new breach, or staging for one, can start only from water.
        if (!isInWaterOrBubble()) {
            return false;
        }

        int preySurface = waterSurfaceNear(target);
        if (preySurface == Integer.MIN_VALUE) {
            return false;
        }

        double preyCenterY = target.getBoundingBox().getCenter().y;
        // Prey centre outside the surface window; see BREACH_PREY_DEPTH and BREACH_PREY_HEIGHT.
        if (preyCenterY < preySurface - BREACH_PREY_DEPTH || preyCenterY > preySurface + BREACH_PREY_HEIGHT) {
            return false;
        }

        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
        if (horizontalDistance > BREACH_STAGING_RANGE) {
            return false;
        }

        // Own surface is searched up to 14 blocks up and 3 down. When none is found the launch
        // depth becomes infinite, which forces staging instead of a launch.
        int ownSurface = waterSurfaceFrom(blockPosition(), 14, 3);
        double launchDepth = ownSurface == Integer.MIN_VALUE ? Double.POSITIVE_INFINITY : ownSurface - getY();
        // Staging depth is 0.55 of body height clamped to 1.75..3.25 below the prey's surface,
        // e.g. height 4 gives 2.2, so surface 63 stages at Y 60.8.
        double stagingY = preySurface - Mth.clamp(getBbHeight() * 0.55D, 1.75D, 3.25D);
        // Any of three conditions prevents a launch: too far, too deep, or still on cooldown. In
        // that case the mob paths to the staging point, re-issuing the path when navigation
        // finishes or every 10 ticks. Returning true still claims the tick.
        if (horizontalDistance > BREACH_TRIGGER_RANGE
                || launchDepth > BREACH_MAX_LAUNCH_DEPTH
                || now < getPersistentData().getLong(DATA_BREACH_COOLDOWN_UNTIL)) {
            if (getNavigation().isDone() || now >= getPersistentData().getLong(DATA_NEXT_BREACH_PATH_TICK)) {
                getNavigation().moveTo(target.getX(), stagingY, target.getZ(), speed);
                getPersistentData().putLong(DATA_NEXT_BREACH_PATH_TICK, now + 10L);
            }
            return true;
        }

        // Unit horizontal vector toward the prey; if the prey is almost straight overhead, the
        // current facing yaw flattened to horizontal is used.
        Vec3 direction = horizontalDistance > 0.0001D
                ? new Vec3(dx / horizontalDistance, 0.0D, dz / horizontalDistance)
                : Vec3.directionFromRotation(0.0F, getYRot()).multiply(1.0D, 0.0D, 1.0D).normalize();
        // Horizontal launch speed grows with distance: 0.66 + 0.025 * d clamped to 0.68..0.91,
        // e.g. d = 8 gives 0.86 and d = 10 gives 0.91.
        double horizontalSpeed = Mth.clamp(0.66D + horizontalDistance * 0.025D, 0.68D, 0.91D);
        double verticalGap = preyCenterY - getBoundingBox().getCenter().y;
        // Lift rises only when the prey is above: 0.72 + 0.045 * gap, clamped at 1.08, which is
        // reached from a gap of 8. A gap of 6 gives 0.99, and prey below gets 0.72.
        double lift = Mth.clamp(0.72D + Math.max(0.0D, verticalGap) * 0.045D, 0.72D, 1.08D);

        getNavigation().stop();
        // Clearing the path throttle lets the next staging phase path immediately.
        getPersistentData().remove(DATA_NEXT_BREACH_PATH_TICK);
        // Velocity is replaced, not added; zeroing fallDistance avoids fall damage being counted
        // from the leap.
        setDeltaMovement(direction.x * horizontalSpeed, lift, direction.z * horizontalSpeed);
        hasImpulse = true;
        fallDistance = 0.0F;
        getPersistentData().putLong(DATA_BREACH_UNTIL, now + BREACH_ACTIVE_TICKS);
        getPersistentData().putLong(DATA_BREACH_COOLDOWN_UNTIL, now + BREACH_COOLDOWN_TICKS);
        // Marking special movement makes travel skip its glide cap and yaw smoothing for the whole
        // breach.
        DinosaurAquaticSystem.markSpecialMovement(this, BREACH_ACTIVE_TICKS);
        DinosaurAnimationSystem.markFastMovement(this, BREACH_ACTIVE_TICKS);
        return true;
    }

    /**
     * Runs vanilla travel first, then post-processes the result. A controlling rider gets its own
     * propulsion path. Otherwise in-water motion is capped and steered, except while a breach or
     * jump is marked as special movement.
     */
    @Override
    public void travel(Vec3 travelVector) {
        super.travel(travelVector);
        Player rider = DinosaurRideSystem.getControllingPlayer(this);
        if (rider != null) {
            applyMountedSwimPropulsion(rider);
            return;
        }
        if (!isInWaterOrBubble() || DinosaurAquaticSystem.isSpecialMovementActive(this)) {
            return;
        }

        Vec3 motion = getDeltaMovement();
        double speed = motion.length();
        // Scales the velocity down uniformly, e.g. speed 0.9 is multiplied by 0.8 to give 0.72.
        if (speed > MAX_GLIDE_SPEED) {
            motion = motion.scale(MAX_GLIDE_SPEED / speed);
            setDeltaMovement(motion);
        }
        // When an obstacle is ahead, velocity is damped. An actual horizontal collision also drops
        // direct navigation and the current path, so the mob stops pushing into the wall.
        if (DinosaurNavigationSystem.isObstacleAhead(this)) {
            if (horizontalCollision) {
                DinosaurNavigationSystem.clearDirectNavigation(getPersistentData());
                getNavigation().stop();
            }
            motion = getDeltaMovement().multiply(WALL_GLIDE_DAMPING, 0.45D, WALL_GLIDE_DAMPING);
            setDeltaMovement(motion);
            hasImpulse = true;
        }
        if (motion.horizontalDistanceSqr() > 0.0001D) {
            // The atan2 angle minus 90 converts motion into Minecraft yaw. Each turn starts from
            // the previous tick's yaw and changes by at most 3 degrees, and the head by at most
            // 4.5.
            float motionYaw = (float) (Mth.atan2(motion.z, motion.x) * (180.0F / (float) Math.PI)) - 90.0F;
            float smoothedYaw = Mth.approachDegrees(yRotO, motionYaw, NORMAL_TURN_RATE);
            setYRot(smoothedYaw);
            yBodyRot = Mth.approachDegrees(yBodyRotO, smoothedYaw, NORMAL_TURN_RATE);
            yHeadRot = Mth.approachDegrees(yHeadRot, smoothedYaw, NORMAL_TURN_RATE * 1.5F);
        }
    }

    /**
     * Adds rider-driven acceleration on top of vanilla travel and caps the result at 0.95.
     * Negligible input below 1e-5 squared length is ignored.
     */
    private void applyMountedSwimPropulsion(Player rider) {
        if (!isInWaterOrBubble()) {
            return;
        }
        Vec3 input = DinosaurRideSystem.createWaterTravelVector(rider);
        if (input.lengthSqr() <= 1.0E-5D) {
            return;
        }
        moveRelative(MOUNTED_WATER_PROPULSION, input);
        Vec3 motion = getDeltaMovement();
        double speed = motion.length();
        if (speed > MOUNTED_MAX_SWIM_SPEED) {
            motion = motion.scale(MOUNTED_MAX_SWIM_SPEED / speed);
            setDeltaMovement(motion);
        }
        hasImpulse = true;
    }

    /**
     * Only raises the base movement speed after loading, never lowers it; a base of 1.0 becomes
     * 1.30, while 1.5 stays as is.
     */
    @Override
    public void readAdditionalSaveData(net.minecraft.nbt.CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        AttributeInstance movementSpeed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (movementSpeed != null && movementSpeed.getBaseValue() < BASE_SWIM_SPEED) {
            movementSpeed.setBaseValue(BASE_SWIM_SPEED);
        }
    }

    /**
     * Returns true when jump or hunt logic owns this tick, which suppresses the decision system.
     * When the mob cannot act (dead, no AI, riding or ridden, torpor or rest locked), it drops
     * staging and the hunt, ends any jump in progress, and returns false.
     */
    private boolean tickDolphinBehavior() {
        CompoundTag data = getPersistentData();
        long now = level().getGameTime();
        if (!isAlive() || isNoAi() || isPassenger() || isVehicle()
                || DinosaurInteractionSystem.isTorporLocked(this)
                || DinosaurDecisionSystem.isRestLocked(this)) {
            data.remove(DATA_AMBIENT_STAGING_UNTIL);
            clearHostilePlayerHunt(null);
            if (data.getLong(DATA_DOLPHIN_JUMP_UNTIL) > 0L) {
                finishDolphinJump(now);
            }
            return false;
        }

        // The target is refreshed before the arc is handled, so a hostile jump can bite mid-air.
        Player hostilePlayer = refreshHostilePlayerTarget(now);
        if (data.getLong(DATA_DOLPHIN_JUMP_UNTIL) > 0L) {
            if (hostilePlayer != null && data.getBoolean(DATA_HOSTILE_JUMPED) && tryEatPlayerWhole(hostilePlayer)) {
                return true;
            }
            // tickDolphinJumpArc returns false once the jump has ended, and control then falls
            // through to the hunt or ambient logic in the same tick.
            if (tickDolphinJumpArc(now)) {
                return true;
            }
        }

        if (hostilePlayer != null) {
            return tickHostilePlayerHunt(hostilePlayer, now);
        }
        return tickAmbientDolphinJump(now);
    }

    /**
     * Returns the player to hunt, or null. A stored target is dropped when it is no longer valid
     * or is beyond 32 blocks, and dropping it forces an immediate rescan. Between scans, the
     * current target is returned unchanged.
     */
    private Player refreshHostilePlayerTarget(long now) {
        CompoundTag data = getPersistentData();
        Player current = null;
        if (data.hasUUID(DATA_HOSTILE_PLAYER)) {
            current = level().getPlayerByUUID(data.getUUID(DATA_HOSTILE_PLAYER));
            if (!isHostileWaterPlayer(current) || distanceToSqr(current) > HOSTILE_PLAYER_FORGET_RANGE * HOSTILE_PLAYER_FORGET_RANGE) {
                clearHostilePlayerHunt(current);
                current = null;
                data.putLong(DATA_NEXT_PLAYER_SCAN, now);
            }
        }

        // The first call only schedules the first scan, offset by id mod 8, e.g. id 13 scans at
        // now + 5; floorMod keeps the offset non-negative.
        if (!data.contains(DATA_NEXT_PLAYER_SCAN)) {
            data.putLong(DATA_NEXT_PLAYER_SCAN, now + Math.floorMod(getId(), HOSTILE_PLAYER_SCAN_TICKS));
            return current;
        }
        if (now < data.getLong(DATA_NEXT_PLAYER_SCAN)) {
            return current;
        }

        data.putLong(DATA_NEXT_PLAYER_SCAN, now + HOSTILE_PLAYER_SCAN_TICKS);
        Player nearest = current;
        // The current target keeps its place unless another valid player is both within 24 blocks
        // and strictly closer. A current target between 24 and 32 blocks therefore stays until
        // someone nearer turns up.
        double nearestDistance = current == null ? HOSTILE_PLAYER_RANGE * HOSTILE_PLAYER_RANGE : distanceToSqr(current);
        for (Player candidate : level().players()) {
            if (!isHostileWaterPlayer(candidate)) {
                continue;
            }
            double distance = distanceToSqr(candidate);
            if (distance <= HOSTILE_PLAYER_RANGE * HOSTILE_PLAYER_RANGE && distance < nearestDistance) {
                nearest = candidate;
                nearestDistance = distance;
            }
        }
        if (nearest == null) {
            return current;
        }
        // Switching to a new player resets the jumped flag, chase and ambient staging, and asks
        // for an immediate repath.
        if (current == null || !current.getUUID().equals(nearest.getUUID())) {
            data.putUUID(DATA_HOSTILE_PLAYER, nearest.getUUID());
            data.putBoolean(DATA_HOSTILE_JUMPED, false);
            data.remove(DATA_HOSTILE_CHASE_UNTIL);
            data.remove(DATA_AMBIENT_STAGING_UNTIL);
            data.putLong(DATA_NEXT_DOLPHIN_PATH, now);
        }
        return nearest;
    }

    /**
     * Only players in water, visible, alive, not spectating or in creative, and not owners
     * according to the taming system can be hunted.
     */
    private boolean isHostileWaterPlayer(Player player) {
        return player != null
                && player.isAlive()
                && !player.isSpectator()
                && !player.isCreative()
                && player.isInWaterOrBubble()
                && hasLineOfSight(player)
                && !DinosaurTamingSystem.isOwnedBy(this, player);
    }

    /**
     * Always returns true, so the hunt owns the tick. After a hostile jump the mob first tries to
     * bite, then chases until the chase window ends, then clears the flag so another jump can be
     * staged.
     */
    private boolean tickHostilePlayerHunt(Player player, long now) {
        CompoundTag data = getPersistentData();
        setTarget(player);
        getLookControl().setLookAt(player, 30.0F, 30.0F);

        if (data.getBoolean(DATA_HOSTILE_JUMPED) && tryEatPlayerWhole(player)) {
            return true;
        }
        if (data.getBoolean(DATA_HOSTILE_JUMPED) && data.getLong(DATA_HOSTILE_CHASE_UNTIL) > now) {
            pursuePlayerAfterJump(player, now);
            return true;
        }
        if (data.getBoolean(DATA_HOSTILE_JUMPED)) {
            data.putBoolean(DATA_HOSTILE_JUMPED, false);
        }

        // Out of water it only keeps the fast animation and leaves movement alone.
        if (!isInWaterOrBubble()) {
            DinosaurAnimationSystem.markFastMovement(this, 20);
            return true;
        }

        double dx = player.getX() - getX();
        double dz = player.getZ() - getZ();
        double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
        // Preferred launch heading is the dominant axis toward the player, falling back to the
        // mob's own horizontal heading.
        Direction preferred = horizontalDirection(dx, dz, horizontalMotionDirection());
        Direction launchDirection = findClearDolphinDirection(preferred);
        if (horizontalDistance <= HOSTILE_PLAYER_LAUNCH_RANGE && launchDirection != null) {
            data.putBoolean(DATA_HOSTILE_JUMPED, true);
            data.remove(DATA_HOSTILE_CHASE_UNTIL);
            startDolphinJump(launchDirection, true, now);
            return true;
        }

        // Uses the surface near the player, falling back to the mob's own column (48 up, 4 down).
        // With neither found, it stages at the player's Y.
        int surface = waterSurfaceNear(player);
        if (surface == Integer.MIN_VALUE) {
            surface = waterSurfaceFrom(blockPosition(), 48, 4);
        }
        double stageY = surface == Integer.MIN_VALUE ? player.getY() : surface - 0.55D;
        // When far (over 6 blocks), the mob stages 4 blocks short of the player along the
        // preferred axis: with a player 10 blocks east, it stages 6 blocks east of itself. When
        // near, it stages 3 blocks ahead of itself, e.g. a player 4 east gives selfX + 3.
        double stageX = horizontalDistance > 6.0D ? player.getX() - preferred.getStepX() * 4.0D : getX() + preferred.getStepX() * 3.0D;
        double stageZ = horizontalDistance > 6.0D ? player.getZ() - preferred.getStepZ() * 4.0D : getZ() + preferred.getStepZ() * 3.0D;
        if (getNavigation().isDone() || now >= data.getLong(DATA_NEXT_DOLPHIN_PATH)) {
            getNavigation().moveTo(stageX, stageY, stageZ, 1.45D);
            data.putLong(DATA_NEXT_DOLPHIN_PATH, now + DOLPHIN_REPATH_TICKS);
        }
        // The path is throttled, but the move control's wanted position is refreshed every tick.
        getMoveControl().setWantedPosition(stageX, stageY, stageZ, 1.45D);
        DinosaurAnimationSystem.markFastMovement(this, 20);
        return true;
    }

    /**
     * Chases the player entity directly at 1.55, repathing when navigation finishes or every 10
     * ticks.
     */
    private void pursuePlayerAfterJump(Player player, long now) {
        CompoundTag data = getPersistentData();
        if (getNavigation().isDone() || now >= data.getLong(DATA_NEXT_DOLPHIN_PATH)) {
            getNavigation().moveTo(player, 1.55D);
            data.putLong(DATA_NEXT_DOLPHIN_PATH, now + DOLPHIN_REPATH_TICKS);
        }
        getMoveControl().setWantedPosition(player.getX(), player.getY(), player.getZ(), 1.55D);
        DinosaurAnimationSystem.markFastMovement(this, 20);
    }

    /**
     * Ambient jumps are driven by a deadline and then a staging window. Outside staging it returns
     * true only on the tick staging begins. During staging it swims toward the surface and
     * launches once a runway is clear. Every abandoned or finished staging schedules a fresh
     * interval.
     */
    private boolean tickAmbientDolphinJump(long now) {
        CompoundTag data = getPersistentData();
        long stagingUntil = data.getLong(DATA_AMBIENT_STAGING_UNTIL);
        // Staging ran out without a launch.
        if (stagingUntil > 0L && stagingUntil <= now) {
            data.remove(DATA_AMBIENT_STAGING_UNTIL);
            scheduleNextAmbientJump(now);
            return false;
        }

        if (stagingUntil > now) {
            // Conditions can change mid-staging, e.g. a target appears, and that abandons the
            // attempt.
            if (!canBeginAmbientJump()) {
                data.remove(DATA_AMBIENT_STAGING_UNTIL);
                scheduleNextAmbientJump(now);
                return false;
            }
            Direction preferred = horizontalMotionDirection();
            Direction launchDirection = findClearDolphinDirection(preferred);
            if (launchDirection != null) {
                data.remove(DATA_AMBIENT_STAGING_UNTIL);
                startDolphinJump(launchDirection, false, now);
                scheduleNextAmbientJump(now);
                return true;
            }
            // With no surface found within 48 blocks above, there is nothing to stage toward.
            int surface = waterSurfaceFrom(blockPosition(), 48, 4);
            if (surface == Integer.MIN_VALUE) {
                data.remove(DATA_AMBIENT_STAGING_UNTIL);
                scheduleNextAmbientJump(now);
                return false;
            }
            // Stages 4 blocks ahead along the current horizontal heading and 0.55 below the
            // surface.
            double stageX = getX() + preferred.getStepX() * 4.0D;
            double stageZ = getZ() + preferred.getStepZ() * 4.0D;
            double stageY = surface - 0.55D;
            if (getNavigation().isDone() || now >= data.getLong(DATA_NEXT_DOLPHIN_PATH)) {
                getNavigation().moveTo(stageX, stageY, stageZ, 1.30D);
                data.putLong(DATA_NEXT_DOLPHIN_PATH, now + DOLPHIN_REPATH_TICKS);
            }
            getMoveControl().setWantedPosition(stageX, stageY, stageZ, 1.30D);
            DinosaurAnimationSystem.markFastMovement(this, 20);
            return true;
        }

        // With no deadline yet (first tick or after a jump), a deadline is set without jumping.
        if (!data.contains(DATA_NEXT_AMBIENT_JUMP)) {
            scheduleNextAmbientJump(now);
            return false;
        }
        if (now < data.getLong(DATA_NEXT_AMBIENT_JUMP)) {
            return false;
        }
        // Busy at the deadline means waiting a whole new interval, not retrying next tick.
        if (!canBeginAmbientJump()) {
            scheduleNextAmbientJump(now);
            return false;
        }
        // Enters staging and forces an immediate path request.
        data.remove(DATA_NEXT_AMBIENT_JUMP);
        data.putLong(DATA_AMBIENT_STAGING_UNTIL, now + AMBIENT_STAGING_TICKS);
        data.putLong(DATA_NEXT_DOLPHIN_PATH, now);
        return true;
    }

    /**
     * The sit command blocks ambient jumps only when the mob is tamed.
     */
    private boolean canBeginAmbientJump() {
        return isInWaterOrBubble()
                && getTarget() == null
                && !DinosaurAquaticSystem.isEmergencyMovementActive(this)
                && !DinosaurAnimationSystem.isBusy(this)
                && !DinosaurDecisionSystem.hasReservedBreedingPartner(this)
                && !DinosaurDecisionSystem.isBuildingTerritory(this)
                && !DinosaurDecisionSystem.isEstablishingNewTerritory(this)
                && (!DinosaurTamingSystem.isTamed(this) || DinosaurTamingSystem.getCommandMode(this) != DinosaurTamingSystem.CommandMode.SIT);
    }

    private void scheduleNextAmbientJump(long now) {
        // nextInt(161) gives 0..160, so the interval is 160..320 inclusive.
        int interval = AMBIENT_JUMP_MIN_TICKS + getRandom().nextInt(AMBIENT_JUMP_MAX_TICKS - AMBIENT_JUMP_MIN_TICKS + 1);
        getPersistentData().putLong(DATA_NEXT_AMBIENT_JUMP, now + interval);
    }

    /**
     * The impulse is added to the current velocity, e.g. heading east adds (0.6, 0.7, 0). Yaw
     * snaps to the launch direction. Special movement marks keep travel from capping or
     * re-steering the arc for up to 60 ticks.
     */
    private void startDolphinJump(Direction direction, boolean hostileJump, long now) {
        Vec3 impulse = new Vec3(
                direction.getStepX() * DOLPHIN_FORWARD_IMPULSE,
                DOLPHIN_UPWARD_IMPULSE,
                direction.getStepZ() * DOLPHIN_FORWARD_IMPULSE);
        setDeltaMovement(getDeltaMovement().add(impulse));
        getNavigation().stop();
        getPersistentData().remove(DATA_NEXT_DOLPHIN_PATH);
        getPersistentData().putLong(DATA_DOLPHIN_JUMP_UNTIL, now + DOLPHIN_JUMP_SAFETY_TICKS);
        getPersistentData().putBoolean(DATA_DOLPHIN_HOSTILE_JUMP, hostileJump);
        setYRot(direction.toYRot());
        hasImpulse = true;
        fallDistance = 0.0F;
        playSound(SoundEvents.DOLPHIN_JUMP, 1.0F, 1.0F);
        DinosaurAquaticSystem.markSpecialMovement(this, DOLPHIN_JUMP_SAFETY_TICKS);
        DinosaurAnimationSystem.markFastMovement(this, DOLPHIN_JUMP_SAFETY_TICKS);
    }

    /**
     * The jump ends at the safety deadline, on ground contact, or when settled in water. Settled
     * means vertical speed under about 0.17 (the square is compared with 0.03) and a non-zero
     * pitch below 10 degrees. Returns false when it ends, true while airborne.
     */
    private boolean tickDolphinJumpArc(long now) {
        Vec3 motion = getDeltaMovement();
        boolean settledInWater = motion.y * motion.y < 0.03F && getXRot() != 0.0F
                && Math.abs(getXRot()) < 10.0F && isInWater();
        if (now >= getPersistentData().getLong(DATA_DOLPHIN_JUMP_UNTIL) || onGround() || settledInWater) {
            finishDolphinJump(now);
            return false;
        }

        // Near the apex, pitch eases 20% toward level. Otherwise it follows the velocity:
        // atan2(-vy, h), so vy 0.7 with h 0.6 gives about -49, nose up.
        if (motion.y * motion.y < 0.03F && getXRot() != 0.0F) {
            setXRot(Mth.rotLerp(0.2F, getXRot(), 0.0F));
        } else if (motion.lengthSqr() > 1.0E-5D) {
            double pitch = Math.atan2(-motion.y, motion.horizontalDistance()) * (180.0F / (float) Math.PI);
            setXRot((float) pitch);
        }
        fallDistance = 0.0F;
        DinosaurAnimationSystem.markFastMovement(this, 20);
        return true;
    }

    /**
     * Clears the jump keys and levels pitch. After a hostile jump with a stored target, it opens
     * the 60-tick chase and asks for an immediate repath.
     */
    private void finishDolphinJump(long now) {
        CompoundTag data = getPersistentData();
        boolean hostileJump = data.getBoolean(DATA_DOLPHIN_HOSTILE_JUMP);
        data.remove(DATA_DOLPHIN_JUMP_UNTIL);
        data.remove(DATA_DOLPHIN_HOSTILE_JUMP);
        setXRot(0.0F);
        if (hostileJump && data.hasUUID(DATA_HOSTILE_PLAYER)) {
            data.putLong(DATA_HOSTILE_CHASE_UNTIL, now + HOSTILE_PLAYER_CHASE_TICKS);
            data.putLong(DATA_NEXT_DOLPHIN_PATH, now);
        }
    }

    /**
     * Contact is an overlap with the box inflated by 0.6, or distance within reach. Reach is at
     * least 2.5, e.g. widths 3 and 0.6 give 1.8 + 0.75 = 2.55. Returns true once in contact
     * whether or not the hit kills; only a kill fills hunger, ends the hunt and schedules the next
     * ambient jump.
     */
    private boolean tryEatPlayerWhole(Player player) {
        double reach = Math.max(2.5D, (getBbWidth() + player.getBbWidth()) * 0.5D + 0.75D);
        if (!getBoundingBox().inflate(0.6D).intersects(player.getBoundingBox())
                && distanceToSqr(player) > reach * reach) {
            return false;
        }

        getNavigation().stop();
        getLookControl().setLookAt(player, 30.0F, 30.0F);
        DinosaurAnimationSystem.interruptWithAction(this, DinosaurAnimationSystem.ACTION_ATTACK);
        player.hurt(damageSources().mobAttack(this), Float.MAX_VALUE);
        if (!player.isAlive()) {
            // getCompound yields a fresh empty tag when the key is missing, so the brain tag is
            // written back after being changed.
            CompoundTag brain = getPersistentData().getCompound("fossilsBrain");
            brain.putInt("Hunger", 100);
            getPersistentData().put("fossilsBrain", brain);
            clearHostilePlayerHunt(player);
            scheduleNextAmbientJump(level().getGameTime());
        }
        return true;
    }

    /**
     * Removes the hunt keys but not the jump keys. The mob's target is cleared only if it is a
     * player, and either no player was passed or it matches the given one.
     */
    private void clearHostilePlayerHunt(Player player) {
        CompoundTag data = getPersistentData();
        data.remove(DATA_HOSTILE_PLAYER);
        data.remove(DATA_HOSTILE_JUMPED);
        data.remove(DATA_HOSTILE_CHASE_UNTIL);
        data.remove(DATA_NEXT_DOLPHIN_PATH);
        if (getTarget() instanceof Player current && (player == null || current.getUUID().equals(player.getUUID()))) {
            setTarget(null);
        }
    }

    private Direction horizontalMotionDirection() {
        Direction direction = getMotionDirection();
        // getMotionDirection can be vertical, so facing is used in that case to keep a horizontal
        // heading.
        return direction == Direction.UP || direction == Direction.DOWN ? getDirection() : direction;
    }

    /**
     * Picks the dominant axis, and ties go to the z axis, e.g. dx 3, dz -3 gives NORTH. A
     * near-zero offset returns the fallback.
     */
    private static Direction horizontalDirection(double dx, double dz, Direction fallback) {
        if (Math.abs(dx) < 1.0E-5D && Math.abs(dz) < 1.0E-5D) {
            return fallback;
        }
        if (Math.abs(dx) > Math.abs(dz)) {
            return dx >= 0.0D ? Direction.EAST : Direction.WEST;
        }
        return dz >= 0.0D ? Direction.SOUTH : Direction.NORTH;
    }

    /**
     * Tries the preferred heading, then the others in north, east, south, west order; returns null
     * when none has a runway.
     */
    private Direction findClearDolphinDirection(Direction preferred) {
        if (hasDolphinRunway(preferred)) {
            return preferred;
        }
        for (Direction direction : HORIZONTAL_DIRECTIONS) {
            if (direction != preferred && hasDolphinRunway(direction)) {
                return direction;
            }
        }
        return null;
    }

    /**
     * Every tested block must hold water with no collision shape and have air in the two blocks
     * above it. Distance 0 is the mob's own block, so a runway exists only when the mob sits in
     * the top water layer.
     */
    private boolean hasDolphinRunway(Direction direction) {
        if (direction == Direction.UP || direction == Direction.DOWN) {
            return false;
        }

        BlockPos origin = blockPosition();
        for (int step : DOLPHIN_STEPS_TO_CHECK) {
            BlockPos waterPos = origin.offset(direction.getStepX() * step, 0, direction.getStepZ() * step);
            if (!level().getFluidState(waterPos).is(FluidTags.WATER)
                    || !level().getBlockState(waterPos).getCollisionShape(level(), waterPos).isEmpty()
                    || !level().getBlockState(waterPos.above()).isAir()
                    || !level().getBlockState(waterPos.above(2)).isAir()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Aims at where the target will be after three ticks at its current velocity. Horizontal
     * velocity moves 10% per tick toward that heading at a speed of at least 0.55, while the
     * vertical component is left to the launch arc.
     */
    private void steerActiveBreach(LivingEntity target) {
        if (!isInWaterOrBubble()) {
            return;
        }
        Vec3 leadTarget = target.position().add(target.getDeltaMovement().scale(3.0D));
        Vec3 offset = leadTarget.subtract(position()).multiply(1.0D, 0.0D, 1.0D);
        if (offset.horizontalDistanceSqr() < 1.0E-5D) {
            return;
        }

        Vec3 direction = offset.normalize();
        Vec3 motion = getDeltaMovement();
        double speed = Math.max(0.55D, motion.horizontalDistance());
        double steer = 0.10D;
        setDeltaMovement(
                Mth.lerp(steer, motion.x, direction.x * speed),
                motion.y,
                Mth.lerp(steer, motion.z, direction.z * speed));
        float yaw = (float) (Mth.atan2(direction.z, direction.x) * (180.0F / (float) Math.PI)) - 90.0F;
        setYRot(Mth.approachDegrees(getYRot(), yaw, BREACH_TURN_RATE));
        yBodyRot = Mth.approachDegrees(yBodyRot, getYRot(), NORMAL_TURN_RATE);
        yHeadRot = Mth.approachDegrees(yHeadRot, getYRot(), NORMAL_TURN_RATE * 1.5F);
        hasImpulse = true;
    }

    /**
     * A target in water is searched from its own block (16 up, 4 down); otherwise the search
     * starts below its feet, down to 15 blocks.
     */
    private int waterSurfaceNear(LivingEntity target) {
        if (!target.isInWaterOrBubble()) {
            return waterSurfaceBelow(target, 15);
        }
        return waterSurfaceFrom(target.blockPosition(), 16, 4);
    }

    private int waterSurfaceBelow(LivingEntity target, int searchDepth) {
        // Starting 0.05 below the box bottom samples the block under the feet. searchDepth + 1
        // blocks are checked before giving up.
        BlockPos.MutableBlockPos cursor = BlockPos.containing(
                target.getX(), target.getBoundingBox().minY - 0.05D, target.getZ()).mutable();
        for (int i = 0; i <= searchDepth; i++) {
            if (level().getFluidState(cursor).is(FluidTags.WATER)) {
                return waterSurfaceFrom(cursor.immutable(), 16, 0);
            }
            cursor.move(0, -1, 0);
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Steps down at most downwardLimit blocks to find water, then climbs at most upwardLimit
     * blocks through it. It returns the Y of the first non-water block, e.g. water at Y 60..62
     * gives 63. It returns Integer.MIN_VALUE if no water is reached or the column is still water
     * after the climb.
     */
    private int waterSurfaceFrom(BlockPos start, int upwardLimit, int downwardLimit) {
        BlockPos.MutableBlockPos cursor = start.mutable();
        int downward = 0;
        while (!level().getFluidState(cursor).is(FluidTags.WATER) && downward < downwardLimit) {
            cursor.move(0, -1, 0);
            downward++;
        }
        if (!level().getFluidState(cursor).is(FluidTags.WATER)) {
            return Integer.MIN_VALUE;
        }
        for (int i = 0; i < upwardLimit && level().getFluidState(cursor).is(FluidTags.WATER); i++) {
            cursor.move(0, 1, 0);
        }
        return level().getFluidState(cursor).is(FluidTags.WATER) ? Integer.MIN_VALUE : cursor.getY();
    }

    /**
     * Floored at 0.001 so a degenerate box never yields zero volume.
     */
    private static double hitboxVolume(LivingEntity entity) {
        AABB box = entity.getBoundingBox();
        return Math.max(1.0E-3D, box.getXsize() * box.getYsize() * box.getZsize());
    }
}
