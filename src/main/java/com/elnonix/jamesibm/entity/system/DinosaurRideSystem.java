/*
 * Decides whether a player may mount one of the registered dinosaur species and then drives the
 * ride: rider input becomes yaw, pitch, speed and a travel vector for ground, water or air
 * movement, the passenger is placed on a seat point that can follow an animated bone, and a
 * mounted attack is scheduled and later resolved. A static table keyed by entity type, filled once
 * in the static initializer, holds each species' ride profile; unregistered types are refused or
 * get the vanilla seat placement. Attack timing and the memory of a non-owner who tried to mount
 * live in the mob's persistent NBT, while seat smoothing lives in a weak per-mob map.
 * tickMountedState is the per-tick entry point that fires pending attacks and resets rotation and
 * animation state on the tick after a dismount.
 */
package com.elnonix.jamesibm.entity.system;

import com.elnonix.jamesibm.entity.AnkylosaurusEntity;
import com.elnonix.jamesibm.entity.DilophosaurusEntity;
import com.elnonix.jamesibm.entity.PlesiosaurusEntity;
import com.elnonix.jamesibm.entity.PteranodonEntity;
import com.elnonix.jamesibm.entity.SpinosaurusEntity;
import com.elnonix.jamesibm.entity.ai.DinosaurDecisionSystem;
import com.elnonix.jamesibm.entity.base.AbstractAquaticDinosaurEntity;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class DinosaurRideSystem {
	/**
	 * Game time when the pending mounted attack lands; getLong yields 0 when the key is absent,
	 * which tickMountedAttack treats as nothing pending.
	 */
	private static final String DATA_MOUNTED_ATTACK_IMPACT_TICK = "fossilsMountedAttackImpactTick";
	/**
	 * Game time before which a new mounted attack is refused.
	 */
	private static final String DATA_MOUNTED_ATTACK_COOLDOWN_UNTIL = "fossilsMountedAttackCooldownUntil";
	/**
	 * UUID of the last non-owner who tried to mount; its expiry key below is set 200 ticks after
	 * that attempt.
	 */
	private static final String DATA_UNAUTHORIZED_RIDER = "fossilsUnauthorizedRider";
	private static final String DATA_UNAUTHORIZED_RIDER_UNTIL = "fossilsUnauthorizedRiderUntil";
	/**
	 * Input magnitude at or below this on both axes counts as no input, so tiny residual strafe or
	 * forward values neither start movement nor the walk animation.
	 */
	private static final float RIDER_INPUT_EPSILON = 0.02F;
	/**
	 * Per-tick yaw clamps by ride mode; a ground mount turning a full 180 degrees needs about 28
	 * ticks.
	 */
	private static final float GROUND_MAX_TURN_PER_TICK = 6.5F;
	private static final float WATER_MAX_TURN_PER_TICK = 8.0F;
	private static final float AIR_MAX_TURN_PER_TICK = 10.0F;
	/**
	 * Fraction of the remaining gap to the target pitch closed each tick.
	 */
	private static final float PITCH_SMOOTHING = 0.35F;
	/**
	 * Lifetime passed with each mounted movement hint; the ground prepare and refresh methods
	 * renew it while riding.
	 */
	private static final int MOUNTED_MOVEMENT_TTL_TICKS = 6;
	/**
	 * Identity-keyed, since each registered entity type is a single shared instance.
	 */
	private static final Map<EntityType<?>, RideProfile> PROFILES = new IdentityHashMap<>();
	/**
	 * Weak keys let a discarded mob's smoothing state be collected; each map call goes through the
	 * synchronized wrapper, one call at a time.
	 */
	private static final Map<Mob, MountedSeatState> MOUNTED_SEAT_STATES = Collections.synchronizedMap(new WeakHashMap<>());

	/**
	 * Seat values are x, y, z offset in the mob's local frame before growth scaling and rotation,
	 * an extra render pitch, the smoothing weight, and the longest allowed bone-driven
	 * displacement.
	 */
	public static final SeatSyncPosition ANKYLOSAURUS_SEAT = seat(0.0D, 2.45D, 0.06D, 0.0F, 1.0D, 1.5D);
	public static final SeatSyncPosition BRACHIOSAURUS_SEAT = seat(0.0D, 4.45D, -1.00D, 0.0F, 1.0D, 1.5D);
	public static final SeatSyncPosition CARNOTAURUS_SEAT = seat(0.0D, 3.25D, 0.0D, 0.0F, 1.0D, 1.25D);
	public static final SeatSyncPosition GALLIMIMUS_SEAT = seat(0.0D, 2.13D, -0.16D, 0.0F, 1.0D, 0.65D);
	public static final SeatSyncPosition MOSASAURUS_SEAT = seat(0.0D, 1.85D, 0.02D, 0.0F, 1.0D, 0.65D);
	public static final SeatSyncPosition PACHYCEPHALOSAURUS_SEAT = seat(0.0D, 2.01D, -0.31D, 0.0F, 1.0D, 0.65D);
	public static final SeatSyncPosition PTERANODON_SEAT = seat(0.0D, 0.75D, -0.14D, -12.5F, 1.0D, 0.65D);
	public static final SeatSyncPosition SPINOSAURUS_SEAT = seat(0.0D, 3.57D, 2.34D, -4.0F, 1.0D, 1.5D);
	public static final SeatSyncPosition THERIZINOSAURUS_SEAT = seat(0.0D, 2.63D, -0.78D, -20.0F, 1.0D, 0.65D);
	public static final SeatSyncPosition TRICERATOPS_SEAT = seat(0.0D, 1.88D, 0.41D, 0.0F, 1.0D, 0.65D);
	public static final SeatSyncPosition TYRANNOSAURUS_SEAT = seat(0.0D, 5.17D, -0.38D, -22.5F, 1.0D, 1.75D);

	static {
		// Each registration validates the seat animation file and bone once; a failed check only
		// turns off bone-following for that species, the ride itself still works. The trailing
		// numbers are speed multiplier, pitch scale and attack range.
		register(FossilsOriginsModEntities.ANKYLOSAURUS.get(), RideMode.GROUND, "ankylosaurus.seat.json",
				"mainbody", ANKYLOSAURUS_SEAT, 0.90D, 0.35F, 3.0D);
		register(FossilsOriginsModEntities.BRACHIOSAURUS.get(), RideMode.GROUND, "brachiosaurus.seat.json",
				"body_connect_to_neck", BRACHIOSAURUS_SEAT, 1.20D, 0.25F, 5.5D);
		register(FossilsOriginsModEntities.CARNOTAURUS.get(), RideMode.GROUND, "carnotaurus.seat.json",
				"body2", CARNOTAURUS_SEAT, 0.95D, 0.25F, 4.25D);
		register(FossilsOriginsModEntities.GALLIMIMUS.get(), RideMode.GROUND, "gallimimus.seat.json",
				"body_connected_to_neck", GALLIMIMUS_SEAT, 1.10D, 0.45F, 3.0D);
		register(FossilsOriginsModEntities.MOSASAURUS.get(), RideMode.WATER, "mosasaurus.seat.json",
				"body_connected_to_body", MOSASAURUS_SEAT, 1.00D, 0.45F, 5.0D);
		register(FossilsOriginsModEntities.PACHYCEPHALOSAURUS.get(), RideMode.GROUND, "pachycephalosaurus.seat.json",
				"body_connected_to_head", PACHYCEPHALOSAURUS_SEAT, 0.95D, 0.40F, 2.5D);
		register(FossilsOriginsModEntities.PTERANODON.get(), RideMode.AIR, "pteranodon.seat.json", "body",
				PTERANODON_SEAT, 0.90D, 0.45F, 3.0D);
		register(FossilsOriginsModEntities.SPINOSAURUS.get(), RideMode.GROUND, "spinosaurus.seat.json",
				"neck_connected_to_head", SPINOSAURUS_SEAT, 0.90D, 0.30F, 5.0D);
		register(FossilsOriginsModEntities.THERIZINOSAURUS.get(), RideMode.GROUND, "therizinosaurus.seat.json",
				"body_connected_to_neck", THERIZINOSAURUS_SEAT, 0.90D, 0.35F, 3.5D);
		register(FossilsOriginsModEntities.TRICERATOPS.get(), RideMode.GROUND, "triceratops.seat.json",
				"body_connect_to_head", TRICERATOPS_SEAT, 0.92D, 0.30F, 3.75D);
		register(FossilsOriginsModEntities.TYRANNOSAURUS.get(), RideMode.GROUND, "tyrannosaurus.seat.json",
				"chest", TYRANNOSAURUS_SEAT, 0.92D, 0.28F, 5.25D);
	}

	private DinosaurRideSystem() {
	}

	/**
	 * Checks run cheapest and client-safe first: unsupported species or a non-empty hand pass so
	 * item interactions still run, and the client answers SUCCESS without knowing ownership. On
	 * the server, untamed mobs pass, a non-owner is remembered as a target and the click consumed,
	 * and an owner who fails the alive or torpor checks passes. A sitting mob is switched to
	 * follow and its AI interrupted before startRiding is forced.
	 */
	public static InteractionResult tryRide(Mob entity, Player player, InteractionHand hand) {
		if (!supports(entity)) {
			return InteractionResult.PASS;
		}
		if (!player.getItemInHand(hand).isEmpty()) {
			return InteractionResult.PASS;
		}
		if (entity.level().isClientSide()) {
			return InteractionResult.SUCCESS;
		}
		if (!DinosaurTamingSystem.isTamed(entity)) {
			return InteractionResult.PASS;
		}
		if (!DinosaurTamingSystem.isOwnedBy(entity, player)) {
			rememberUnauthorizedRider(entity, player);
			return InteractionResult.CONSUME;
		}
		if (!canBeMountedBy(entity, player)) {
			return InteractionResult.PASS;
		}
		// Already carrying someone: the click is consumed so it does not fall through to other
		// interactions.
		if (entity.isVehicle()) {
			return InteractionResult.CONSUME;
		}

		if (DinosaurTamingSystem.getCommandMode(entity) == DinosaurTamingSystem.CommandMode.SIT) {
			DinosaurTamingSystem.setCommandMode(entity, DinosaurTamingSystem.CommandMode.FOLLOW);
		}
		DinosaurDecisionSystem.interruptForRider(entity);

		return player.startRiding(entity, true) ? InteractionResult.CONSUME : InteractionResult.PASS;
	}

	public static InteractionResult tryRide(Mob entity, Player player) {
		return tryRide(entity, player, InteractionHand.MAIN_HAND);
	}

	/**
	 * Allows a single passenger, players only; the client accepts any player and leaves the
	 * ownership and torpor checks to the server.
	 */
	public static boolean canAddPassenger(Mob entity, Entity passenger) {
		if (!supports(entity) || !entity.getPassengers().isEmpty() || !(passenger instanceof Player player)) {
			return false;
		}
		return entity.level().isClientSide() || canBeMountedBy(entity, player);
	}

	/**
	 * On the server, control is granted only while the mob is tamed and owned by its first
	 * passenger, so a passenger who loses ownership mid-ride stops steering.
	 */
	@Nullable
	public static LivingEntity getControllingPassenger(Mob entity) {
		if (!supports(entity)) {
			return null;
		}
		if (entity.getFirstPassenger() instanceof Player player) {
			if (entity.level().isClientSide()) {
				return player;
			}
			if (DinosaurTamingSystem.isTamed(entity) && DinosaurTamingSystem.isOwnedBy(entity, player)) {
				return player;
			}
		}
		return null;
	}

	@Nullable
	public static Player getControllingPlayer(Mob entity) {
		LivingEntity controller = getControllingPassenger(entity);
		return controller instanceof Player player ? player : null;
	}

	/**
	 * True only for an owner-controlled ride, not merely for carrying a passenger.
	 */
	public static boolean isBeingRidden(Mob entity) {
		return getControllingPlayer(entity) != null;
	}

	/**
	 * Scales with the larger bounding dimension; a span of 4 gives 2.5 + 3.4 = 5.9, while
	 * Spinosaurus with span 6 gives 3.5 + 8.1 = 11.6. Results are clamped to at most 20.
	 */
	public static double recommendedThirdPersonCameraDistance(Mob entity) {
		if (!supports(entity)) {
			return 4.0D;
		}

		double bodySpan = Math.max(entity.getBbWidth(), entity.getBbHeight());
		if (entity instanceof SpinosaurusEntity) {
			return Mth.clamp(3.5D + (bodySpan * 1.35D), 5.0D, 20.0D);
		}

		return Mth.clamp(2.5D + (bodySpan * 0.85D), 4.0D, 20.0D);
	}

	/**
	 * Returns the shared seat constant for the type, or null for unregistered types.
	 */
	@Nullable
	public static SeatSyncPosition seatSyncPosition(Mob entity) {
		RideProfile profile = PROFILES.get(entity.getType());
		return profile == null ? null : profile.seat();
	}

	/**
	 * Adds the seat's fixed pitch to the interpolated body pitch for ground mounts only; water and
	 * air mounts keep just the fixed value, so Pteranodon always renders -12.5 degrees.
	 */
	public static float renderSeatPitchDegrees(Mob entity, float partialTick) {
		RideProfile profile = PROFILES.get(entity.getType());
		if (profile == null) {
			return 0.0F;
		}
		float partial = Mth.clamp(partialTick, 0.0F, 1.0F);
		float entityPitch = profile.mode() == RideMode.GROUND ? Mth.rotLerp(partial, entity.xRotO, entity.getXRot()) : 0.0F;
		return profile.seat().pitchDegrees() + entityPitch;
	}

	/**
	 * On the client only Pteranodon reacts, locally, because its flight action replaces the
	 * attack. On the server an authorized rider starts an attack unless the cooldown or a pending
	 * impact is still in the future. With a 20-tick animation the hit lands after (20 + 1) / 2 =
	 * 10 ticks and the cooldown ends after max(24, 26) = 26 ticks; a 1-tick animation gives a
	 * 1-tick delay and the 24-tick floor.
	 */
	public static boolean startMountedAttack(Player player) {
		if (player == null || !(player.getVehicle() instanceof Mob entity) || !entity.hasPassenger(player)) {
			return false;
		}
		if (player.level().isClientSide()) {
			return entity instanceof PteranodonEntity pteranodon
					&& pteranodon.handleMountedFlightAction(player);
		}
		if (!canBeMountedBy(entity, player)) {
			return false;
		}
		if (entity instanceof PteranodonEntity pteranodon) {
			return pteranodon.handleMountedFlightAction(player);
		}

		RideProfile profile = PROFILES.get(entity.getType());
		if (profile == null) {
			return false;
		}

		CompoundTag data = entity.getPersistentData();
		long gameTime = entity.level().getGameTime();
		if (data.getLong(DATA_MOUNTED_ATTACK_COOLDOWN_UNTIL) > gameTime
				|| data.getLong(DATA_MOUNTED_ATTACK_IMPACT_TICK) > gameTime) {
			return false;
		}

		int action = DinosaurSpeciesBehaviorSystem.attackAnimation(entity);
		int actionLength = DinosaurAnimationSystem.getLengthTicks(entity.getType(), action);
		// An unknown or empty animation length falls back to 20 ticks so the impact and cooldown
		// still get sensible delays.
		if (actionLength <= 0) {
			actionLength = 20;
		}
		int impactDelay = Math.max(1, (actionLength + 1) / 2);
		data.putLong(DATA_MOUNTED_ATTACK_IMPACT_TICK, gameTime + impactDelay);
		data.putLong(DATA_MOUNTED_ATTACK_COOLDOWN_UNTIL, gameTime + Math.max(24, actionLength + 6));
		DinosaurAnimationSystem.playAction(entity, action);
		entity.swing(InteractionHand.MAIN_HAND, true);
		return true;
	}

	/**
	 * Removes the impact key before checking the rider, so an impact that finds no valid rider is
	 * dropped rather than retried every tick. Ankylosaurus resolves its own hit and ore breaking;
	 * every other species uses the shared hitbox damage plus a heavy-attack shake.
	 */
	public static void tickMountedAttack(Mob entity) {
		if (entity.level().isClientSide()) {
			return;
		}

		CompoundTag data = entity.getPersistentData();
		long impactTick = data.getLong(DATA_MOUNTED_ATTACK_IMPACT_TICK);
		if (impactTick <= 0L || entity.level().getGameTime() < impactTick) {
			return;
		}
		data.remove(DATA_MOUNTED_ATTACK_IMPACT_TICK);

		Player rider = getControllingPlayer(entity);
		if (rider == null || !canBeMountedBy(entity, rider)) {
			return;
		}

		if (entity instanceof AnkylosaurusEntity ankylosaurus) {
			ankylosaurus.hurtMountedAttackTargets(rider);
			ankylosaurus.tryBreakMountedOre(rider);
			entity.swing(InteractionHand.MAIN_HAND, true);
		} else {
			performMountedDamage(entity, rider);
			DinosaurSoundSystem.sendHeavyAttackShake(entity);
		}
	}

	/**
	 * Returns the remembered non-owner only while the 200-tick window is open and that player is
	 * online, alive and still not the owner; otherwise it clears both keys so later calls return
	 * null at once. The lookup uses the server-wide player list, so the player may be in another
	 * level.
	 */
	@Nullable
	public static Player getUnauthorizedRideTarget(ServerLevel level, Mob entity) {
		CompoundTag data = entity.getPersistentData();
		if (!data.hasUUID(DATA_UNAUTHORIZED_RIDER)) {
			return null;
		}
		if (data.getLong(DATA_UNAUTHORIZED_RIDER_UNTIL) <= level.getGameTime()) {
			clearUnauthorizedRideTarget(entity);
			return null;
		}

		UUID playerId = data.getUUID(DATA_UNAUTHORIZED_RIDER);
		Player player = level.getServer().getPlayerList().getPlayer(playerId);
		if (player == null || !player.isAlive() || DinosaurTamingSystem.isOwnedBy(entity, player)) {
			clearUnauthorizedRideTarget(entity);
			return null;
		}
		return player;
	}

	public static void clearUnauthorizedRideTarget(Mob entity) {
		CompoundTag data = entity.getPersistentData();
		data.remove(DATA_UNAUTHORIZED_RIDER);
		data.remove(DATA_UNAUTHORIZED_RIDER_UNTIL);
	}

	/**
	 * Unregistered types use the vanilla anchor minus the passenger's attachment point. Registered
	 * types add the smoothed bone offset to the base seat, scale by growth, pitch around the local
	 * x axis for ground mounts, then yaw. For example, the Ankylosaurus seat (0, 2.45, 0.06) at
	 * scale 1 and yaw 90 becomes (-0.06, 2.45, 0), keeping the small forward offset along -X, the
	 * facing for that yaw.
	 */
	public static void positionRider(Mob entity, Entity passenger, Entity.MoveFunction moveFunction) {
		if (!entity.hasPassenger(passenger)) {
			return;
		}

		RideProfile profile = PROFILES.get(entity.getType());
		if (profile == null) {
			Vec3 anchor = entity.getPassengerRidingPosition(passenger);
			Vec3 passengerAttachment = passenger.getVehicleAttachmentPoint(entity);
			moveFunction.accept(
					passenger,
					anchor.x - passengerAttachment.x,
					anchor.y - passengerAttachment.y,
					anchor.z - passengerAttachment.z);
			syncPassengerRotation(entity, passenger);
			return;
		}

		double visualScale = DinosaurGrowthSystem.getVisualScale(entity);
		Vec3 baseSeatOffset = profile.seat().offset();
		Vec3 animatedOffset = getSmoothedSeatAnimationOffset(entity, profile, baseSeatOffset);
		float pitch = profile.mode() == RideMode.GROUND ? entity.getXRot() : 0.0F;
		Vec3 seatOffset = baseSeatOffset
				.add(animatedOffset)
				.scale(visualScale)
				.xRot(pitch * Mth.DEG_TO_RAD)
				.yRot(-entity.getYRot() * Mth.DEG_TO_RAD);

		moveFunction.accept(
				passenger,
				entity.getX() + seatOffset.x,
				entity.getY() + seatOffset.y,
				entity.getZ() + seatOffset.z);
		syncPassengerRotation(entity, passenger);
		if (passenger instanceof Player player) {
			// Resetting fall distance every placement keeps a riding player from building fall
			// damage while the mount drops or flies.
			player.fallDistance = 0.0F;
		}
	}

	/**
	 * Returns how far the render should shift the player so the seat matches the mob at this
	 * partial tick: the desired seat position, from interpolated mob pose and a bone offset
	 * blended from tick value toward a partial-tick sample by syncStrength, minus the player's
	 * interpolated position. With every seat at syncStrength 1 the partial-tick sample is used
	 * whole.
	 */
	@Nullable
	public static Vec3 renderSeatCorrection(Mob entity, Player passenger, float partialTick) {
		RideProfile profile = PROFILES.get(entity.getType());
		if (profile == null || !entity.hasPassenger(passenger)) {
			return null;
		}

		float partial = Mth.clamp(partialTick, 0.0F, 1.0F);
		double visualScale = DinosaurGrowthSystem.getVisualScale(entity, partial);
		Vec3 baseSeatOffset = profile.seat().offset();
		// This still goes through the per-tick gate, so frames rendered within one tick do not
		// advance the smoothing.
		Vec3 tickAnimatedOffset = getSmoothedSeatAnimationOffset(entity, profile, baseSeatOffset);
		Vec3 partialAnimatedOffset = sampleSeatAnimationOffset(entity, profile, baseSeatOffset, partial);
		double syncStrength = Mth.clamp(profile.seat().syncStrength(), 0.0D, 1.0D);
		Vec3 animatedOffset = tickAnimatedOffset.lerp(partialAnimatedOffset, syncStrength);
		Vec3 seatOffset = baseSeatOffset.add(animatedOffset).scale(visualScale);
		float pitch = profile.mode() == RideMode.GROUND
				? Mth.rotLerp(partial, entity.xRotO, entity.getXRot())
				: 0.0F;
		float yaw = Mth.rotLerp(partial, entity.yRotO, entity.getYRot());

		Vec3 rotatedOffset = seatOffset
				.xRot(pitch * Mth.DEG_TO_RAD)
				.yRot(-yaw * Mth.DEG_TO_RAD);
		Vec3 desiredPassengerPos = new Vec3(
				Mth.lerp(partial, entity.xOld, entity.getX()) + rotatedOffset.x,
				Mth.lerp(partial, entity.yOld, entity.getY()) + rotatedOffset.y,
				Mth.lerp(partial, entity.zOld, entity.getZ()) + rotatedOffset.z);
		Vec3 renderedPassengerPos = new Vec3(
				Mth.lerp(partial, passenger.xOld, passenger.getX()),
				Mth.lerp(partial, passenger.yOld, passenger.getY()),
				Mth.lerp(partial, passenger.zOld, passenger.getZ()));

		return desiredPassengerPos.subtract(renderedPassengerPos);
	}

	/**
	 * Rotation, navigation stop, target clearing and speed come from the shared setup; sprinting
	 * needs both rider input and a sprinting rider.
	 */
	public static void prepareGroundRide(Mob entity, Player rider) {
		RideProfile profile = PROFILES.get(entity.getType());
		if (profile == null) {
			return;
		}

		prepareMountedControl(entity, rider, profile, Attributes.MOVEMENT_SPEED);
		boolean riderInput = hasRiderInput(rider);
		boolean sprinting = riderInput && rider.isSprinting();
		entity.setSprinting(sprinting);
		DinosaurAnimationSystem.setMountedMovement(entity, riderInput, sprinting, MOUNTED_MOVEMENT_TTL_TICKS);
	}

	/**
	 * Renews only the sprint flag and movement hint, without touching rotation or speed.
	 */
	public static void refreshGroundRideMovement(Mob entity) {
		Player rider = getControllingPlayer(entity);
		if (rider == null || !entity.isVehicle()) {
			return;
		}

		boolean riderInput = hasRiderInput(rider);
		boolean sprinting = riderInput && rider.isSprinting();
		entity.setSprinting(sprinting);
		DinosaurAnimationSystem.setMountedMovement(entity, riderInput, sprinting, MOUNTED_MOVEMENT_TTL_TICKS);
	}

	/**
	 * Strafe is halved and reverse cut to a quarter, each dropped below the input epsilon; the
	 * vertical part keeps the mob's current motion so gravity and jumps are untouched. Input zza
	 * -1 gives forward -0.25, xxa 0.01 gives 0.
	 */
	public static Vec3 createGroundTravelVector(Player rider, Vec3 movement) {
		float sideways = Math.abs(rider.xxa) > RIDER_INPUT_EPSILON ? rider.xxa * 0.50F : 0.0F;
		float forward = Math.abs(rider.zza) > RIDER_INPUT_EPSILON ? rider.zza : 0.0F;
		if (forward < 0.0F) {
			forward *= 0.25F;
		}
		return new Vec3(sideways, movement.y, forward);
	}

	/**
	 * Any input counts as sprinting in water, and the rider is also granted water breathing each
	 * prepare.
	 */
	public static void prepareWaterRide(Mob entity, Player rider) {
		RideProfile profile = PROFILES.get(entity.getType());
		if (profile == null) {
			return;
		}

		prepareMountedControl(entity, rider, profile, Attributes.MOVEMENT_SPEED);
		DinosaurAquaticSystem.grantRiderWaterBreathing(entity, rider);
		boolean riderInput = hasRiderInput(rider);
		entity.setSprinting(riderInput);
		if (riderInput) {
			DinosaurAnimationSystem.markMovement(entity, 4);
			DinosaurAnimationSystem.markFastMovement(entity, 4);
		}
	}

	/**
	 * Vertical speed follows the rider's view pitch scaled by the strongest horizontal input;
	 * looking 45 degrees down with full forward input gives -0.5, and the clamp of 0.8 is reached
	 * at 72 degrees. Unlike the ground vector, no input epsilon is applied.
	 */
	public static Vec3 createWaterTravelVector(Player rider) {
		float sideways = rider.xxa * 0.35F;
		float forward = rider.zza;
		if (forward < 0.0F) {
			forward *= 0.35F;
		}
		double movementMagnitude = Math.max(Math.abs(forward), Math.abs(sideways));
		double vertical = movementMagnitude <= 0.0D
				? 0.0D
				: Mth.clamp(-rider.getXRot() / 90.0D, -0.80D, 0.80D) * movementMagnitude;
		return new Vec3(sideways, vertical, forward);
	}

	/**
	 * Unridden aquatic mobs count as moving on any noticeable velocity; ridden ones on controller
	 * input, then, on the client, a walk or run action, and finally the sprint flag set by
	 * prepareWaterRide.
	 */
	public static boolean isAquaticLocomotionActive(LivingEntity entity) {
		if (!(entity instanceof AbstractAquaticDinosaurEntity)) {
			return false;
		}
		if (!entity.isVehicle()) {
			return entity.getDeltaMovement().lengthSqr() > 0.00001D;
		}
		if (entity instanceof Mob mob) {
			Player rider = getControllingPlayer(mob);
			if (rider != null && hasRiderInput(rider)) {
				return true;
			}

			// On the client, a current walk or run action also counts as movement.
			if (entity.level().isClientSide()) {
				int action = DinosaurAnimationSystem.getCurrentAction(entity);
				if (action == DinosaurAnimationSystem.ACTION_MOVE || action == DinosaurAnimationSystem.ACTION_FAST_MOVE) {
					return true;
				}
			}
		}
		return entity.isSprinting();
	}

	/**
	 * Flying speed is requested here; getRideSpeed falls back to movement speed when the mob lacks
	 * that attribute.
	 */
	public static void prepareAirRide(Mob entity, Player rider) {
		RideProfile profile = PROFILES.get(entity.getType());
		if (profile == null) {
			return;
		}

		prepareMountedControl(entity, rider, profile, Attributes.FLYING_SPEED);
		boolean riderInput = hasRiderInput(rider);
		entity.setSprinting(riderInput);
		if (riderInput) {
			DinosaurAnimationSystem.markMovement(entity, 4);
			DinosaurAnimationSystem.markFastMovement(entity, 4);
		}
	}

	/**
	 * Like the water vector but steeper: pitch / 60 clamped to 1, so looking 30 degrees up with
	 * full forward input climbs at 0.5.
	 */
	public static Vec3 createAirTravelVector(Player rider) {
		float sideways = rider.xxa * 0.45F;
		float forward = rider.zza;
		if (forward < 0.0F) {
			forward *= 0.25F;
		}
		double amplitude = Math.max(Math.abs(forward), Math.abs(sideways));
		double vertical = amplitude <= 0.0D
				? 0.0D
				: Mth.clamp(-rider.getXRot() / 60.0D, -1.0D, 1.0D) * amplitude;
		return new Vec3(sideways, vertical, forward);
	}

	private static boolean supports(Mob entity) {
		return PROFILES.containsKey(entity.getType());
	}

	/**
	 * All conditions must hold each time, so a mob put into torpor or losing its owner becomes
	 * unrideable at once.
	 */
	private static boolean canBeMountedBy(Mob entity, Player player) {
		return supports(entity)
				&& entity.isAlive()
				&& !DinosaurInteractionSystem.isTorporLocked(entity)
				&& DinosaurTamingSystem.isTamed(entity)
				&& DinosaurTamingSystem.isOwnedBy(entity, player);
	}

	private static void rememberUnauthorizedRider(Mob entity, Player player) {
		CompoundTag data = entity.getPersistentData();
		data.putUUID(DATA_UNAUTHORIZED_RIDER, player.getUUID());
		// The memory lasts 200 ticks, and the mob immediately targets the player who tried to
		// mount it.
		data.putLong(DATA_UNAUTHORIZED_RIDER_UNTIL, entity.level().getGameTime() + 200L);
		entity.setTarget(player);
	}

	private static SeatSyncPosition seat(double x, double y, double z, float pitchDegrees,
			double syncStrength, double maxAnimationDelta) {
		return new SeatSyncPosition(x, y, z, pitchDegrees, syncStrength, maxAnimationDelta);
	}

	/**
	 * Null or non-finite bone deltas become zero; longer ones are shortened to the cap along the
	 * same direction, so (0, 3, 4) with a cap of 1.5 becomes (0, 0.9, 1.2). A negative cap acts as
	 * zero.
	 */
	private static Vec3 sanitizeBoneSeatDelta(Vec3 delta, RideProfile profile) {
		if (delta == null || !Double.isFinite(delta.x) || !Double.isFinite(delta.y) || !Double.isFinite(delta.z)) {
			return Vec3.ZERO;
		}
		double maxDelta = Math.max(0.0D, profile.seat().maxAnimationDelta());
		double maxDeltaSqr = maxDelta * maxDelta;
		if (delta.lengthSqr() > maxDeltaSqr) {
			return delta.normalize().scale(maxDelta);
		}
		return delta;
	}

	/**
	 * Advances the exponential smoothing at most once per mob tick and resets it whenever the mob
	 * carries nobody. Each step moves the stored offset toward the new sample by syncStrength, so
	 * a strength of 1 snaps straight to the sample.
	 */
	private static Vec3 getSmoothedSeatAnimationOffset(Mob entity, RideProfile profile, Vec3 baseSeatOffset) {
		if (!entity.isVehicle()) {
			resetBoneSeatAnimationOffset(entity);
			return Vec3.ZERO;
		}

		MountedSeatState seatState = MOUNTED_SEAT_STATES.computeIfAbsent(entity, ignored -> new MountedSeatState());
		if (seatState.lastSeatAnimationOffsetTick == entity.tickCount) {
			return seatState.smoothedSeatAnimationOffset;
		}
		seatState.lastSeatAnimationOffsetTick = entity.tickCount;

		Vec3 target = sampleSeatAnimationOffset(entity, profile, baseSeatOffset);
		double smoothing = Mth.clamp(profile.seat().syncStrength(), 0.0D, 1.0D);
		seatState.smoothedSeatAnimationOffset = seatState.smoothedSeatAnimationOffset.lerp(target, smoothing);
		return seatState.smoothedSeatAnimationOffset;
	}

	private static Vec3 sampleSeatAnimationOffset(Mob entity, RideProfile profile, Vec3 baseSeatOffset) {
		return sampleSeatAnimationOffset(entity, profile, baseSeatOffset, 0.0F);
	}

	/**
	 * Any runtime failure while sampling the bone yields zero, keeping the seat at its base
	 * position instead of breaking passenger placement.
	 */
	private static Vec3 sampleSeatAnimationOffset(Mob entity, RideProfile profile,
			Vec3 baseSeatOffset, float partialTick) {
		if (!profile.seatAnimationValid()) {
			return Vec3.ZERO;
		}

		try {
			int action = getSeatAnimationAction(entity, partialTick);
			Vec3 animationDelta = DinosaurSeatAnimationSystem.sampleSeatPointAnimationDelta(
					entity,
					profile.animationFile(),
					profile.seatBone(),
					baseSeatOffset,
					action,
					partialTick);
			return sanitizeBoneSeatDelta(animationDelta, profile);
		} catch (RuntimeException ignored) {
			return Vec3.ZERO;
		}
	}

	private static void resetBoneSeatAnimationOffset(Mob entity) {
		MountedSeatState seatState = MOUNTED_SEAT_STATES.get(entity);
		if (seatState != null) {
			seatState.smoothedSeatAnimationOffset = Vec3.ZERO;
			seatState.lastSeatAnimationOffsetTick = -1;
		}
	}

	/**
	 * Airborne Pteranodon always samples the run cycle, and a mounted Ankylosaurus with input or a
	 * move action samples the walk cycle. For the other idle or locomotion actions, movement picks
	 * walk or run.
	 */
	private static int getSeatAnimationAction(Mob entity, float partialTick) {
		if (entity instanceof PteranodonEntity pteranodon && pteranodon.isAirborneFlight()) {
			return DinosaurAnimationSystem.ACTION_FAST_MOVE;
		}

		// While moving, sample the walk (1) or run (2) cycle instead of the current idle-like action.
		int action = DinosaurAnimationSystem.getCurrentAction(entity);
		if (entity instanceof AnkylosaurusEntity && shouldRenderMountedWalk(entity)) {
			return DinosaurAnimationSystem.ACTION_MOVE;
		}
		if (isSeatLocomotionAction(action)) {
			boolean mountedAquatic = entity instanceof AbstractAquaticDinosaurEntity && entity.isVehicle();
			boolean aquaticMoving = isAquaticLocomotionActive(entity);
			// Mounted aquatic mobs ignore the limb-swing speed and rely on
			// isAquaticLocomotionActive alone.
			boolean locallyMoving = !mountedAquatic
					&& entity.walkAnimation.speed(Mth.clamp(partialTick, 0.0F, 1.0F)) > 0.015F;
			if (aquaticMoving || locallyMoving) {
				// A sprinting mob, or one already in ACTION_FAST_MOVE, samples ACTION_FAST_MOVE;
				// otherwise it samples ACTION_MOVE.
				return !entity.isSprinting() && action != DinosaurAnimationSystem.ACTION_FAST_MOVE ? DinosaurAnimationSystem.ACTION_MOVE : DinosaurAnimationSystem.ACTION_FAST_MOVE;
			}
		}
		return action;
	}

	private static boolean isSeatLocomotionAction(int action) {
		return action == DinosaurAnimationSystem.ACTION_IDLE || action == DinosaurAnimationSystem.ACTION_MOVE || action == DinosaurAnimationSystem.ACTION_FAST_MOVE || action == DinosaurAnimationSystem.ACTION_AGGRO_IDLE;
	}

	/**
	 * True while carrying someone and either the controller gives input or the current action is
	 * already walk or run.
	 */
	public static boolean shouldRenderMountedWalk(Mob entity) {
		if (!entity.isVehicle()) {
			return false;
		}
		int action = DinosaurAnimationSystem.getCurrentAction(entity);
		Player rider = getControllingPlayer(entity);
		return (rider != null && hasRiderInput(rider)) || action == DinosaurAnimationSystem.ACTION_MOVE || action == DinosaurAnimationSystem.ACTION_FAST_MOVE;
	}

	/**
	 * Builds a box centred ahead of the mob, at attack range plus 0.45 of its width and 0.45 of
	 * its height, and hurts every valid target inside. With range 4.25 the box is 9.35 wide and
	 * deep, at least 2.4 for short ranges; damage is at least 1.
	 */
	private static void performMountedDamage(Mob entity, Player rider) {
		RideProfile profile = PROFILES.get(entity.getType());
		if (profile == null || !entity.isAlive() || DinosaurInteractionSystem.isTorporLocked(entity)
				|| DinosaurAnimationSystem.isRestPoseMovementLocked(entity)) {
			return;
		}

		if (entity instanceof AnkylosaurusEntity ankylosaurus) {
			ankylosaurus.hurtMountedAttackTargets(rider);
			entity.swing(InteractionHand.MAIN_HAND, true);
			return;
		}
		double range = profile.attackRange();
		Vec3 look = entity.getLookAngle();
		Vec3 direction = new Vec3(look.x, 0.0D, look.z);
		// A near-vertical look vector has almost no horizontal part, so facing falls back to the
		// body yaw.
		if (direction.lengthSqr() < 1.0E-4D) {
			direction = Vec3.directionFromRotation(0.0F, entity.getYRot());
		}
		Vec3 attackDirection = direction.normalize();

		Vec3 center = entity.position()
				.add(0.0D, entity.getBbHeight() * 0.45D, 0.0D)
				.add(attackDirection.scale(range + entity.getBbWidth() * 0.45D));
		AABB hitBox = AABB.ofSize(
				center,
				Math.max(2.4D, range * 2.2D),
				Math.max(2.0D, entity.getBbHeight() * 1.10D),
				Math.max(2.4D, range * 2.2D));
		float damage = (float)Math.max(1.0D, entity.getAttributeValue(Attributes.ATTACK_DAMAGE));
		for (LivingEntity candidate : entity.level().getEntitiesOfClass(LivingEntity.class, hitBox,
				target -> isValidMountedAttackTarget(entity, rider, target, attackDirection))) {
			candidate.hurt(entity.damageSources().mobAttack(entity), damage);
		}
		entity.swing(InteractionHand.MAIN_HAND, true);
	}

	/**
	 * Excludes the mob, its rider, dead entities, anything sharing their vehicle, targets out of
	 * sight, creative players and mobs the rider owns. A dot above -0.35 admits targets up to
	 * about 110 degrees either side of facing, so only those well behind are skipped; a target at
	 * the same spot is always accepted.
	 */
	private static boolean isValidMountedAttackTarget(Mob entity, Player rider,
			LivingEntity candidate, Vec3 direction) {
		if (candidate == entity || candidate == rider || !candidate.isAlive()
				|| candidate.isPassengerOfSameVehicle(rider) || candidate.isPassengerOfSameVehicle(entity)
				|| !entity.hasLineOfSight(candidate)) {
			return false;
		}
		if (candidate instanceof Player targetPlayer && targetPlayer.isCreative()) {
			return false;
		}
		if (candidate instanceof Mob targetMob && DinosaurTamingSystem.isOwnedBy(targetMob, rider)) {
			return false;
		}
		Vec3 toTarget = candidate.position().subtract(entity.position());
		Vec3 horizontal = new Vec3(toTarget.x, 0.0D, toTarget.z);
		if (horizontal.lengthSqr() < 1.0E-4D) {
			return true;
		}
		return horizontal.normalize().dot(direction) > -0.35D;
	}

	/**
	 * Clears held idle or resting actions, turns toward the rider's view, and drops pathing and
	 * target so the AI does not fight the rider before the ride speed is set.
	 */
	private static void prepareMountedControl(Mob entity, Player rider, RideProfile profile,
			Holder<Attribute> movementAttribute) {
		clearMountedHeldActions(entity);
		applyRiderRotation(entity, rider, profile);
		entity.getNavigation().stop();
		entity.setTarget(null);
		entity.setSpeed((float)getRideSpeed(entity, profile, movementAttribute));
	}

	/**
	 * Yaw moves toward the rider's view by at most the mode's turn limit. Pitch targets zero for
	 * ground mounts and Pteranodon, else rider pitch times pitchScale, eased by 0.35 each tick;
	 * Mosasaurus with rider pitch 40 aims at 18 and reaches 6.3 on the first tick. Old values are
	 * set to the previous pose so rendering interpolates one tick's step, and body and head are
	 * locked to the new yaw.
	 */
	private static void applyRiderRotation(Mob entity, Player rider, RideProfile profile) {
		float previousYaw = entity.getYRot();
		float previousPitch = entity.getXRot();
		float previousBodyYaw = entity.yBodyRot;
		float previousHeadYaw = entity.yHeadRot;

		float yawDelta = Mth.wrapDegrees(rider.getYRot() - previousYaw);
		float maxTurn = maxTurnPerTick(profile);
		float nextYaw = previousYaw + Mth.clamp(yawDelta, -maxTurn, maxTurn);

		float targetPitch = profile.mode() == RideMode.GROUND || entity instanceof PteranodonEntity
				? 0.0F
				: rider.getXRot() * profile.pitchScale();
		float nextPitch = Mth.lerp(PITCH_SMOOTHING, previousPitch, targetPitch);

		entity.setYRot(nextYaw);
		entity.yRotO = previousYaw;
		entity.setXRot(nextPitch);
		entity.xRotO = previousPitch;
		entity.yBodyRot = nextYaw;
		entity.yBodyRotO = previousBodyYaw;
		entity.yHeadRot = nextYaw;
		entity.yHeadRotO = previousHeadYaw;
	}

	private static float maxTurnPerTick(RideProfile profile) {
		return switch (profile.mode()) {
			case GROUND -> GROUND_MAX_TURN_PER_TICK;
			case WATER -> WATER_MAX_TURN_PER_TICK;
			case AIR -> AIR_MAX_TURN_PER_TICK;
		};
	}

	/**
	 * Players keep their own view rotation; any other passenger copies the mob's yaw, and living
	 * passengers also its body and head yaw.
	 */
	private static void syncPassengerRotation(Mob entity, Entity passenger) {
		if (passenger instanceof Player) {
			return;
		}

		passenger.setYRot(entity.getYRot());
		passenger.yRotO = entity.yRotO;
		if (passenger instanceof LivingEntity living) {
			living.yBodyRot = entity.yBodyRot;
			living.yBodyRotO = entity.yBodyRotO;
			living.yHeadRot = entity.yHeadRot;
			living.yHeadRotO = entity.yHeadRotO;
		}
	}

	private static boolean hasRiderInput(Player rider) {
		return Math.abs(rider.zza) > RIDER_INPUT_EPSILON || Math.abs(rider.xxa) > RIDER_INPUT_EPSILON;
	}

	/**
	 * Uses the requested attribute when present, else movement speed, times the species
	 * multiplier, with a floor of 0.08; base 0.25 at 0.90 gives 0.225.
	 */
	private static double getRideSpeed(Mob entity, RideProfile profile, Holder<Attribute> movementAttribute) {
		double baseSpeed = entity.getAttribute(movementAttribute) != null
				? entity.getAttributeValue(movementAttribute)
				: entity.getAttributeValue(Attributes.MOVEMENT_SPEED);
		return Math.max(0.08D, baseSpeed * profile.speedMultiplier());
	}

	private static void clearMountedHeldActions(Mob entity) {
		DinosaurAnimationSystem.clearHeldAction(entity, DinosaurAnimationSystem.ACTION_MOVE);
		DinosaurAnimationSystem.clearHeldAction(entity, DinosaurAnimationSystem.ACTION_FAST_MOVE);
		DinosaurAnimationSystem.clearHeldAction(entity, DinosaurAnimationSystem.ACTION_GRAZE);
		DinosaurAnimationSystem.clearHeldAction(entity, DinosaurAnimationSystem.ACTION_LAY_START);
		DinosaurAnimationSystem.clearHeldAction(entity, DinosaurAnimationSystem.ACTION_LAY_MID);
		DinosaurAnimationSystem.clearHeldAction(entity, DinosaurAnimationSystem.ACTION_LAY_END);
		DinosaurAnimationSystem.clearHeldAction(entity, DinosaurAnimationSystem.ACTION_REST);
		DinosaurAnimationSystem.clearHeldAction(entity, DinosaurAnimationSystem.ACTION_AGGRO_IDLE);
	}

	/**
	 * On the server, Dilophosaurus and Plesiosaurus drop any passenger every tick. For registered
	 * types, a torpor-locked mob ejects its rider and clears the pending hit and animation state;
	 * otherwise a water mount keeps its rider breathing and the pending attack is advanced. The
	 * first tick after a dismount resets the seat smoothing, sprint and old rotations so no stale
	 * interpolation plays.
	 */
	public static void tickMountedState(Mob entity) {
		if (!entity.level().isClientSide()) {
			if (entity.isVehicle()
					&& (entity instanceof DilophosaurusEntity || entity instanceof PlesiosaurusEntity)) {
				entity.ejectPassengers();
			}
		}
		if (!supports(entity)) {
			return;
		}

		MountedSeatState seatState = MOUNTED_SEAT_STATES.computeIfAbsent(entity, ignored -> new MountedSeatState());
		if (entity.isVehicle()) {
			if (!entity.level().isClientSide() && DinosaurInteractionSystem.isTorporLocked(entity)) {
				entity.getPersistentData().remove(DATA_MOUNTED_ATTACK_IMPACT_TICK);
				entity.ejectPassengers();
				seatState.wasMounted = false;
				resetBoneSeatAnimationOffset(entity);
				clearMountedHeldActions(entity);
				DinosaurAnimationSystem.clearMovementHints(entity);
				return;
			}
			Player rider = getControllingPlayer(entity);
			RideProfile profile = PROFILES.get(entity.getType());
			if (!entity.level().isClientSide()
					&& rider != null
					&& profile != null
					&& profile.mode() == RideMode.WATER) {
				DinosaurAquaticSystem.grantRiderWaterBreathing(entity, rider);
				rider.setAirSupply(rider.getMaxAirSupply());
			}
			tickMountedAttack(entity);
			seatState.wasMounted = true;
			return;
		}

		if (!entity.level().isClientSide()) {
			// A hit still pending when the rider leaves is discarded so it cannot fire on a later
			// ride.
			entity.getPersistentData().remove(DATA_MOUNTED_ATTACK_IMPACT_TICK);
		}

		if (!seatState.wasMounted) {
			return;
		}
		seatState.wasMounted = false;
		resetBoneSeatAnimationOffset(entity);
		entity.setSprinting(false);
		entity.yRotO = entity.getYRot();
		entity.xRotO = entity.getXRot();
		entity.yBodyRot = entity.getYRot();
		entity.yBodyRotO = entity.yBodyRot;
		entity.yHeadRot = entity.getYRot();
		entity.yHeadRotO = entity.yHeadRot;
		if (!entity.level().isClientSide()) {
			clearMountedHeldActions(entity);
			DinosaurAnimationSystem.clearMovementHints(entity);
		}
	}

	/**
	 * Runs only from the static initializer; a later call for the same type would replace its
	 * profile.
	 */
	private static void register(EntityType<?> type, RideMode mode, String animationFile, String seatBone,
			SeatSyncPosition seat,
			double speedMultiplier, float pitchScale, double attackRange) {
		boolean seatAnimationValid = DinosaurSeatAnimationSystem.validateSeatDefinition(animationFile, seatBone);
		PROFILES.put(type, new RideProfile(mode, animationFile, seatBone, seat,
				speedMultiplier, pitchScale, attackRange, seatAnimationValid));
	}

	private enum RideMode {
		GROUND,
		WATER,
		AIR
	}

	/**
	 * Public so renderers can read seat geometry; offset() builds a fresh vector from the stored
	 * coordinates on each call.
	 */
	public record SeatSyncPosition(double x, double y, double z, float pitchDegrees,
			double syncStrength, double maxAnimationDelta) {
		public Vec3 offset() {
			return new Vec3(this.x, this.y, this.z);
		}
	}

	/**
	 * Per-species settings fixed at registration; seatAnimationValid is computed once and never
	 * rechecked.
	 */
	private record RideProfile(RideMode mode, String animationFile, String seatBone,
			SeatSyncPosition seat, double speedMultiplier, float pitchScale, double attackRange,
			boolean seatAnimationValid) {
	}

	/**
	 * Tick -1 marks never sampled, so the first smoothing call always runs; wasMounted lets
	 * tickMountedState reset state only once per dismount.
	 */
	private static final class MountedSeatState {
		private boolean wasMounted;
		private Vec3 smoothedSeatAnimationOffset = Vec3.ZERO;
		private int lastSeatAnimationOffsetTick = -1;
	}
}
