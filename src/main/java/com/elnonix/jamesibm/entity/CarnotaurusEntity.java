/*
 * Runs a Carnotaurus's per-tick server logic on top of the shared dinosaur systems, and adds a
 * social layer for adults: small groups capped at three, dominance contests, banishment, and a
 * rule that only one of several Carnotaurus chases a given prey. All social state is kept in the
 * entity's persistent NBT: a group UUID mirrored under two keys, a capped list of remembered
 * member UUIDs, the contest opponent, group and deadline, a banishment record, and a hunt-yield
 * deadline. Every 40 ticks, staggered by entity id, each eligible adult merges with visible nearby
 * groups, refreshes its member memory and starts a contest when its group is too large. A contest
 * ends on timeout or low health, and the lower scorer is banished. Damage between rivals or
 * groupmates is capped at 35% of max health.
 */
package com.elnonix.jamesibm.entity;

import com.elnonix.jamesibm.entity.ai.DinosaurDecisionSystem;
import com.elnonix.jamesibm.entity.base.AbstractDinosaurEntity;
import com.elnonix.jamesibm.entity.system.DinosaurAnimationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurCollisionResolver;
import com.elnonix.jamesibm.entity.system.DinosaurDiseaseSystem;
import com.elnonix.jamesibm.entity.system.DinosaurGrowthSystem;
import com.elnonix.jamesibm.entity.system.DinosaurRideSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesBehaviorSystem;
import com.elnonix.jamesibm.entity.system.DinosaurTamingSystem;
import com.elnonix.jamesibm.entity.system.DinosaurTorporSystem;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import com.elnonix.jamesibm.init.FossilsOriginsModSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public class CarnotaurusEntity extends AbstractDinosaurEntity {
	/**
	 * Torpor drain handed to DinosaurTorporSystem on every tick. The tick counts below are game
	 * ticks, and the radii are in blocks.
	 */
	private static final double TORPOR_DECAY_PER_TICK = 1;
	/**
	 * A group that would exceed this many loaded adults is not merged. Instead a dominance contest
	 * decides who stays.
	 */
	private static final int MAX_ADULT_GROUP_SIZE = 3;
	/**
	 * Period of the merge, memory-refresh and size-limit pass. Each entity's phase is offset by
	 * its id.
	 */
	private static final int GROUP_TICK_INTERVAL = 40;
	private static final int GROUP_MEMORY_TICKS = 18;
	/**
	 * Cap on the stored member list. The entity's own UUID always takes one of these slots.
	 */
	private static final int GROUP_MAX_REMEMBERED_MEMBERS = 8;
	private static final int DOMINANCE_CONTEST_TICKS = 600;
	private static final int BANISH_TICKS = 12000;
	private static final int HUNT_YIELD_TICKS = 80;
	private static final double GROUP_JOIN_RADIUS = 22.0;
	private static final double GROUP_MEMORY_RADIUS = 36.0;
	private static final double BANISH_IGNORE_RADIUS = 48.0;
	private static final double BANISH_RETREAT_DISTANCE = 28.0;
	private static final double DOMINANCE_LOW_HEALTH_RATIO = 0.45;
	private static final double DOMINANCE_MIN_HEALTH_RATIO = 0.35;

	/**
	 * Persistent-data keys. The group id is written under both DATA_GROUP_ID and
	 * DATA_SOCIAL_GROUP_ID, so either key can restore it.
	 */
	private static final String DATA_GROUP_ID = "fossilsCarnoGroupId";
	private static final String DATA_SOCIAL_GROUP_ID = "fossilsSocialGroupId";
	private static final String DATA_GROUP_MEMBERS = "fossilsCarnoGroupMembers";
	private static final String DATA_GROUP_MEMBER_UUID = "Uuid";
	private static final String DATA_BANISHED_FROM_GROUP = "fossilsCarnoBanishedFromGroup";
	private static final String DATA_BANISHED_UNTIL = "fossilsCarnoBanishedUntil";
	private static final String DATA_GROUP_CONTEST_OPPONENT = "fossilsCarnoContestOpponent";
	private static final String DATA_GROUP_CONTEST_GROUP = "fossilsCarnoContestGroup";
	private static final String DATA_GROUP_CONTEST_UNTIL = "fossilsCarnoContestUntil";
	private static final String DATA_HUNT_YIELD_UNTIL = "fossilsCarnoHuntYieldUntil";
	/**
	 * Home and nest keys that this class writes or clears, shared with other dinosaur systems
	 * through the same persistent data.
	 */
	private static final String DATA_MIND_HOME_X = "fossilsMindHomeX";
	private static final String DATA_MIND_HOME_Y = "fossilsMindHomeY";
	private static final String DATA_MIND_HOME_Z = "fossilsMindHomeZ";
	private static final String DATA_MIND_NEST_X = "fossilsMindNestX";
	private static final String DATA_MIND_NEST_Y = "fossilsMindNestY";
	private static final String DATA_MIND_NEST_Z = "fossilsMindNestZ";
	private static final String DATA_GUARD_NEST_UNTIL = "fossilsGuardNestUntil";
	private static final String DATA_GUARD_NEST_X = "fossilsGuardNestX";
	private static final String DATA_GUARD_NEST_Y = "fossilsGuardNestY";
	private static final String DATA_GUARD_NEST_Z = "fossilsGuardNestZ";
	private static final String DATA_NEST_ALERT_LEVEL = "fossilsNestAlertLevel";
	private static final String DATA_NEST_ALERT_UNTIL = "fossilsNestAlertUntil";

	public CarnotaurusEntity(EntityType<CarnotaurusEntity> type, Level level) {
		super(type, level);
		// Killing a Carnotaurus drops no experience.
		this.xpReward = 0;
	}

	@Override
	protected void registerGoals() {
	}

	@Override
	protected void tickDinosaurSystems() {
		DinosaurTorporSystem.tick(this, TORPOR_DECAY_PER_TICK);
		DinosaurDiseaseSystem.tickServer(this);
		// The social rules read game time and query nearby entities, so they run only on the
		// server level.
		ServerLevel serverLevel = this.level() instanceof ServerLevel level ? level : null;
		if (serverLevel != null) {
			// Carnotaurus keeps no nest memory: drop stored nest records and re-home at the current position.
			clearAbandonedNestMemory(serverLevel);
			// Social and shared-hunt rules are skipped while starvation rage is active.
			if (!DinosaurDecisionSystem.isStarvationRaging(this)) {
				// These run before DinosaurDecisionSystem.tick. A target dropped by the hunt-alone
				// rule is therefore already null when the decision system runs in the same tick.
				tickCarnotaurusSocialState(serverLevel);
				tickHuntAloneRule(serverLevel);
			}
		}
		DinosaurRideSystem.refreshGroundRideMovement(this);
		DinosaurDecisionSystem.tick(this);
		DinosaurAnimationSystem.tickServer(this);
		DinosaurCollisionResolver.resolveOverlaps(this);
	}

	@Override
	public boolean doHurtTarget(Entity target) {
		return super.doHurtTarget(target);
	}

	/**
	 * Caps damage from another Carnotaurus that is a contest rival, a mutual known groupmate, or
	 * part of the group this one was recently banished from. Example: max health 40 gives a floor
	 * of 14; at health 20, a 10-point hit is cut to 6. At health 14 or lower the amount becomes 0
	 * and the hit is refused.
	 */
	@Override
	public boolean hurt(DamageSource source, float amount) {
		if (!this.level().isClientSide() && source.getEntity() instanceof CarnotaurusEntity attacker
				&& attacker != this && this.isDominanceDamageFrom(attacker)) {
			// The floor is at least 1 health, so even a very low max health keeps the entity
			// alive.
			float minimumHealth = Math.max(1.0F, this.getMaxHealth() * 0.35F);
			if (this.getHealth() - amount < minimumHealth) {
				amount = Math.max(0.0F, this.getHealth() - minimumHealth);
			}
			if (amount <= 0.0F) {
				return false;
			}
		}
		return super.hurt(source, amount);
	}

	@Override
	protected SoundEvent getAmbientSound() {
		return FossilsOriginsModSounds.CARNOTAURUS_AMBIENT.get();
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource damageSource) {
		return FossilsOriginsModSounds.CARNOTAURUS_HURT.get();
	}

	@Override
	protected SoundEvent getDeathSound() {
		return FossilsOriginsModSounds.CARNOTAURUS_DEATH.get();
	}

	/**
	 * Lets Carnotaurus spawn on solid ground at the heightmap surface only when the difficulty is
	 * not peaceful and the standard mob spawn checks pass. It replaces any placement registered
	 * earlier.
	 */
	public static void init(RegisterSpawnPlacementsEvent event) {
		event.register(FossilsOriginsModEntities.CARNOTAURUS.get(), SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				(entityType, world, reason, pos, random) -> (world.getDifficulty() != Difficulty.PEACEFUL
						&& Mob.checkMobSpawnRules(entityType, world, reason, pos, random)),
				RegisterSpawnPlacementsEvent.Operation.REPLACE);
	}

	public static AttributeSupplier.Builder createAttributes() {
		// Attributes come from the shared species table under the "carnotaurus" key.
		return DinosaurSpeciesBehaviorSystem.createAttributes("carnotaurus");
	}

	/**
	 * Non-eligible entities still expire their banishment, so an old record cannot outlive the
	 * entity becoming eligible again.
	 */
	private void tickCarnotaurusSocialState(ServerLevel level) {
		if (!this.canUseCarnotaurusSocialSystem()) {
			this.clearExpiredBanish(level);
			return;
		}

		// ensureGroupId and the contest check run every tick. Only the more costly scans below are
		// throttled.
		this.ensureGroupId();
		this.tickDominanceContest(level);
		// floorMod keeps the result non-negative for any tickCount plus id. For example, id 7 runs
		// this pass at tickCount 33, 73, 113 and so on, which spreads entities across different
		// ticks.
		if (Math.floorMod(this.tickCount + this.getId(), GROUP_TICK_INTERVAL) != 0) {
			return;
		}

		this.mergeNearbyAcceptedAdults(level);
		this.refreshLoadedGroupMemory(level);
		this.enforceAdultGroupLimit(level);
	}

	/**
	 * Only living, AI-driven, non-torpid, physically mature adults that are not establishing a new
	 * territory take part. A candidate must pass this both to merge and to count as a competing
	 * hunter.
	 */
	private boolean canUseCarnotaurusSocialSystem() {
		return this.isAlive()
				&& !this.isRemoved()
				&& !this.isNoAi()
				&& !this.isTorporLocked()
				&& DinosaurTamingSystem.usesNaturalAi(this)
				&& !DinosaurDecisionSystem.isEstablishingNewTerritory(this)
				&& this.isAdultForCarnotaurusGroup();
	}

	/**
	 * Scans up to 22 blocks horizontally and 4 vertically for eligible adults in line of sight.
	 * Each visible member of another group either causes a merge, when the combined loaded size is
	 * 3 or less, or starts a contest between the strongest adult and the weakest adult of the
	 * other group.
	 */
	private void mergeNearbyAcceptedAdults(ServerLevel level) {
		UUID ownGroupId = this.ensureGroupId();
		AABB scanBox = this.getBoundingBox().inflate(GROUP_JOIN_RADIUS, 4.0, GROUP_JOIN_RADIUS);
		for (CarnotaurusEntity other : level.getEntitiesOfClass(CarnotaurusEntity.class, scanBox,
				candidate -> candidate != this
						&& candidate.canUseCarnotaurusSocialSystem()
						&& this.hasLineOfSight(candidate))) {
			UUID otherGroupId = other.ensureGroupId();
			// Already in the same group: each side only records the other in its member list.
			if (ownGroupId.equals(otherGroupId)) {
				this.rememberGroupMember(other.getUUID());
				other.rememberGroupMember(this.getUUID());
				continue;
			}

			// A banishment blocks a merge in either direction until it expires, so a banished
			// adult cannot rejoin at once through a neighbour.
			if (this.isBanishedFrom(level, otherGroupId) || other.isBanishedFrom(level, ownGroupId)) {
				continue;
			}

			List<CarnotaurusEntity> ownMembers = loadedGroupAdults(level, ownGroupId, this.position(), GROUP_MEMORY_RADIUS);
			List<CarnotaurusEntity> otherMembers = loadedGroupAdults(level, otherGroupId, other.position(), GROUP_MEMORY_RADIUS);
			// LinkedHashSet removes adults counted in both scans, for example when the two
			// 36-block scan areas overlap.
			Set<CarnotaurusEntity> combined = new LinkedHashSet<>();
			combined.addAll(ownMembers);
			combined.addAll(otherMembers);

			if (combined.size() <= MAX_ADULT_GROUP_SIZE) {
				// The larger loaded group keeps its id. Example: with own size 2 and other size 1,
				// every member takes the own id.
				UUID primaryGroupId = choosePrimaryGroupId(ownGroupId, ownMembers.size(), otherGroupId, otherMembers.size());
				for (CarnotaurusEntity member : combined) {
					member.setGroupId(primaryGroupId);
				}
				syncKnownMembers(combined);
				// Later candidates in the same scan are compared against the merged id, not the id
				// this entity had before.
				ownGroupId = primaryGroupId;
				continue;
			}

			CarnotaurusEntity alpha = strongestCarnotaurus(combined);
			CarnotaurusEntity challenger = weakestNewcomerAgainst(ownGroupId, ownMembers, otherMembers);
			// Only one contest may run inside the combined set at a time, so an ongoing fight is
			// never replaced.
			if (alpha != null && challenger != null && alpha != challenger && !hasAnyActiveContest(level, combined)) {
				startDominanceContest(level, alpha, challenger, alpha.getGroupIdOrNull() != null ? alpha.getGroupIdOrNull() : ownGroupId);
			}
		}
	}

	/**
	 * Rewrites every loaded member's list with the same set of UUIDs. This entity is added even if
	 * the scan filter missed it.
	 */
	private void refreshLoadedGroupMemory(ServerLevel level) {
		UUID groupId = this.ensureGroupId();
		List<CarnotaurusEntity> members = loadedGroupAdults(level, groupId, this.position(), GROUP_MEMORY_RADIUS);
		if (!members.contains(this)) {
			members.add(this);
		}
		syncKnownMembers(members);
	}

	private void enforceAdultGroupLimit(ServerLevel level) {
		UUID groupId = this.ensureGroupId();
		List<CarnotaurusEntity> members = loadedGroupAdults(level, groupId, this.position(), GROUP_MEMORY_RADIUS);
		if (!members.contains(this)) {
			members.add(this);
		}
		// A pending contest defers the limit. Example: 4 loaded adults with no contest make the
		// strongest challenge the weakest.
		if (members.size() <= MAX_ADULT_GROUP_SIZE || hasAnyActiveContest(level, members)) {
			return;
		}
		CarnotaurusEntity alpha = strongestCarnotaurus(members);
		CarnotaurusEntity loser = weakestCarnotaurus(members);
		if (alpha != null && loser != null && alpha != loser) {
			startDominanceContest(level, alpha, loser, groupId);
		}
	}

	/**
	 * Both contestants hold this state, but only the one with the lower UUID resolves it. Each
	 * contest is therefore settled once, not twice in the same tick.
	 */
	private void tickDominanceContest(ServerLevel level) {
		CompoundTag data = this.getPersistentData();
		if (!data.hasUUID(DATA_GROUP_CONTEST_OPPONENT) || !data.hasUUID(DATA_GROUP_CONTEST_GROUP)) {
			return;
		}

		UUID opponentId = data.getUUID(DATA_GROUP_CONTEST_OPPONENT);
		Entity entity = level.getEntity(opponentId);
		// If the opponent has unloaded or died, the contest is abandoned without a banishment.
		if (!(entity instanceof CarnotaurusEntity opponent) || !opponent.isAlive()) {
			this.clearDominanceContestState();
			return;
		}

		if (this.getUUID().compareTo(opponent.getUUID()) > 0) {
			return;
		}

		long now = level.getGameTime();
		boolean timedOut = now >= data.getLong(DATA_GROUP_CONTEST_UNTIL);
		// The contest ends early once either side is at or below 45% of max health. Example: at
		// max 40, that is 18 health or less.
		boolean eitherYielded = this.getHealth() <= this.getMaxHealth() * DOMINANCE_LOW_HEALTH_RATIO
				|| opponent.getHealth() <= opponent.getMaxHealth() * DOMINANCE_LOW_HEALTH_RATIO;
		if (!timedOut && !eitherYielded) {
			return;
		}

		UUID contestedGroup = data.getUUID(DATA_GROUP_CONTEST_GROUP);
		// Ties go against this entity, the lower-UUID resolver.
		CarnotaurusEntity loser = dominanceScore() <= opponent.dominanceScore() ? this : opponent;
		CarnotaurusEntity winner = loser == this ? opponent : this;
		loser.banishFromGroup(level, contestedGroup, winner);
		winner.clearDominanceContestState();
	}

	private static void startDominanceContest(ServerLevel level, CarnotaurusEntity alpha, CarnotaurusEntity challenger, UUID groupId) {
		// Both sides get the same deadline, 600 ticks from now, and each names the other as
		// opponent.
		long until = level.getGameTime() + DOMINANCE_CONTEST_TICKS;
		alpha.setDominanceContest(challenger, groupId, until);
		challenger.setDominanceContest(alpha, groupId, until);
	}

	/**
	 * Gives the loser a fresh random group whose memory holds only itself, and records the old
	 * group for 12000 ticks so merges with it are refused. It then drops its target and flees from
	 * the winner.
	 */
	private void banishFromGroup(ServerLevel level, UUID oldGroupId, @Nullable CarnotaurusEntity winner) {
		this.setGroupId(UUID.randomUUID());
		this.writeKnownGroupMemberIds(List.of(this.getUUID()));
		this.getPersistentData().putUUID(DATA_BANISHED_FROM_GROUP, oldGroupId);
		this.getPersistentData().putLong(DATA_BANISHED_UNTIL, level.getGameTime() + BANISH_TICKS);
		this.setTarget(null);
		this.getNavigation().stop();
		this.clearDominanceContestState();

		if (winner != null) {
			Vec3 away = this.position().subtract(winner.position());
			// If the two stand at almost the same spot, the direction away from the winner is
			// undefined, so the entity's facing yaw is used instead.
			Vec3 direction = away.horizontalDistanceSqr() < 0.0001
					? Vec3.directionFromRotation(0.0F, this.getYRot())
					: new Vec3(away.x, 0.0, away.z).normalize();
			Vec3 retreat = this.position().add(direction.scale(BANISH_RETREAT_DISTANCE));
			this.getNavigation().moveTo(retreat.x, retreat.y, retreat.z, 1.15);
			DinosaurAnimationSystem.markFastMovement(this, 80);
		}

		// Loaded members of the old group within 54 blocks forget this entity. The scan is centred
		// on the loser's position before the retreat starts.
		removeKnownMemberFromLoadedGroup(level, oldGroupId, this.getUUID(), this.position());
	}

	/**
	 * Drops the current prey for a short while when a visible Carnotaurus with an equal or
	 * higher dominance score is already hunting the same target.
	 */
	private void tickHuntAloneRule(ServerLevel level) {
		long now = level.getGameTime();
		// While yielding, the entity drops any non-Carnotaurus target every tick. A Carnotaurus
		// target, such as a contest opponent, is kept.
		if (this.getPersistentData().getLong(DATA_HUNT_YIELD_UNTIL) > now) {
			if (this.getTarget() != null && !(this.getTarget() instanceof CarnotaurusEntity)) {
				this.setTarget(null);
				this.getNavigation().stop();
			}
			return;
		}

		LivingEntity target = this.getTarget();
		if (target == null || !target.isAlive() || target instanceof CarnotaurusEntity || !this.canUseCarnotaurusSocialSystem()) {
			return;
		}

		// Competing hunters are searched within 18 blocks of the prey, not of this entity.
		AABB scanBox = target.getBoundingBox().inflate(18.0);
		CarnotaurusEntity strongerHunter = level.getEntitiesOfClass(CarnotaurusEntity.class, scanBox,
						other -> other != this
								&& other.isAlive()
								&& other.getTarget() == target
								&& other.canUseCarnotaurusSocialSystem()
								&& this.hasLineOfSight(other))
				.stream()
				.max(Comparator.comparingDouble(CarnotaurusEntity::dominanceScore))
				.orElse(null);
		// A hunter with an equal score also wins. Example: scores 8.1 against 8.1 make this entity
		// yield for 80 ticks.
		if (strongerHunter != null && strongerHunter.dominanceScore() >= this.dominanceScore()) {
			this.getPersistentData().putLong(DATA_HUNT_YIELD_UNTIL, now + HUNT_YIELD_TICKS);
			this.setTarget(null);
			this.getNavigation().stop();
		}
	}

	/**
	 * If any nest marker is present, all nest, guard and alert keys are removed and the home is
	 * set to the current block position.
	 */
	private void clearAbandonedNestMemory(ServerLevel level) {
		CompoundTag data = this.getPersistentData();
		boolean hasNestMemory = data.contains(DATA_MIND_NEST_X)
				|| data.contains(DATA_GUARD_NEST_UNTIL)
				|| data.contains(DATA_GUARD_NEST_X)
				|| data.contains(DATA_NEST_ALERT_LEVEL);
		if (!hasNestMemory) {
			return;
		}

		data.remove(DATA_MIND_NEST_X);
		data.remove(DATA_MIND_NEST_Y);
		data.remove(DATA_MIND_NEST_Z);
		data.remove(DATA_GUARD_NEST_UNTIL);
		data.remove(DATA_GUARD_NEST_X);
		data.remove(DATA_GUARD_NEST_Y);
		data.remove(DATA_GUARD_NEST_Z);
		data.remove(DATA_NEST_ALERT_LEVEL);
		data.remove(DATA_NEST_ALERT_UNTIL);
		data.putInt(DATA_MIND_HOME_X, this.blockPosition().getX());
		data.putInt(DATA_MIND_HOME_Y, this.blockPosition().getY());
		data.putInt(DATA_MIND_HOME_Z, this.blockPosition().getZ());
	}

	/**
	 * Any one of the four relations is enough to cap damage in hurt.
	 */
	private boolean isDominanceDamageFrom(CarnotaurusEntity attacker) {
		return this.hasDominanceContestWith(attacker)
				|| attacker.hasDominanceContestWith(this)
				|| this.isSameKnownGroup(attacker)
				|| this.isBanishedFromSameRecentGroup(attacker);
	}

	/**
	 * The contest counts only while its deadline lies in the future.
	 */
	private boolean hasDominanceContestWith(CarnotaurusEntity other) {
		CompoundTag data = this.getPersistentData();
		return data.hasUUID(DATA_GROUP_CONTEST_OPPONENT)
				&& data.getUUID(DATA_GROUP_CONTEST_OPPONENT).equals(other.getUUID())
				&& data.getLong(DATA_GROUP_CONTEST_UNTIL) > this.level().getGameTime();
	}

	/**
	 * Requires the same group id and mutual membership in both stored lists. A stale one-sided
	 * list does not count.
	 */
	private boolean isSameKnownGroup(CarnotaurusEntity other) {
		UUID groupId = this.getGroupIdOrNull();
		return groupId != null
				&& groupId.equals(other.getGroupIdOrNull())
				&& this.isKnownGroupMember(other)
				&& other.isKnownGroupMember(this);
	}

	/**
	 * Applies only while this entity's banishment is active and the attacker, still in the old
	 * group, is within 48 blocks. The distance is compared squared to avoid a square root.
	 */
	private boolean isBanishedFromSameRecentGroup(CarnotaurusEntity other) {
		CompoundTag data = this.getPersistentData();
		if (!data.hasUUID(DATA_BANISHED_FROM_GROUP) || data.getLong(DATA_BANISHED_UNTIL) <= this.level().getGameTime()) {
			return false;
		}
		UUID oldGroup = data.getUUID(DATA_BANISHED_FROM_GROUP);
		return oldGroup.equals(other.getGroupIdOrNull()) && this.distanceToSqr(other) <= BANISH_IGNORE_RADIUS * BANISH_IGNORE_RADIUS;
	}

	private boolean isAdultForCarnotaurusGroup() {
		return DinosaurGrowthSystem.isPhysicallyMature(this);
	}

	private void clearExpiredBanish(ServerLevel level) {
		CompoundTag data = this.getPersistentData();
		// getLong returns 0 for a missing key, so an entity that was never banished takes this
		// branch and the removals are harmless.
		if (data.getLong(DATA_BANISHED_UNTIL) <= level.getGameTime()) {
			data.remove(DATA_BANISHED_FROM_GROUP);
			data.remove(DATA_BANISHED_UNTIL);
		}
	}

	private boolean isBanishedFrom(ServerLevel level, UUID groupId) {
		this.clearExpiredBanish(level);
		CompoundTag data = this.getPersistentData();
		return data.hasUUID(DATA_BANISHED_FROM_GROUP)
				&& groupId.equals(data.getUUID(DATA_BANISHED_FROM_GROUP))
				&& data.getLong(DATA_BANISHED_UNTIL) > level.getGameTime();
	}

	/**
	 * Restores a missing group id from the social key, or creates a new one with a member list of
	 * only itself. An existing id is copied into the social key so the two keys stay in step.
	 */
	private UUID ensureGroupId() {
		UUID groupId = this.getGroupIdOrNull();
		if (groupId == null) {
			groupId = this.getPersistentData().hasUUID(DATA_SOCIAL_GROUP_ID)
					? this.getPersistentData().getUUID(DATA_SOCIAL_GROUP_ID)
					: UUID.randomUUID();
			this.setGroupId(groupId);
			this.writeKnownGroupMemberIds(List.of(this.getUUID()));
		} else {
			this.getPersistentData().putUUID(DATA_SOCIAL_GROUP_ID, groupId);
		}
		return groupId;
	}

	@Nullable
	private UUID getGroupIdOrNull() {
		CompoundTag data = this.getPersistentData();
		return data.hasUUID(DATA_GROUP_ID) ? data.getUUID(DATA_GROUP_ID) : null;
	}

	private void setGroupId(UUID groupId) {
		this.getPersistentData().putUUID(DATA_GROUP_ID, groupId);
		this.getPersistentData().putUUID(DATA_SOCIAL_GROUP_ID, groupId);
	}

	public void setTerritoryGroupId(UUID groupId) {
		this.setGroupId(groupId);
	}

	private boolean isKnownGroupMember(CarnotaurusEntity other) {
		UUID groupId = this.getGroupIdOrNull();
		return groupId != null
				&& groupId.equals(other.getGroupIdOrNull())
				&& this.readKnownGroupMemberIds().contains(other.getUUID());
	}

	/**
	 * Keeps this entity's own UUID at the front of the list. Duplicates are ignored.
	 */
	private void rememberGroupMember(UUID memberId) {
		List<UUID> members = this.readKnownGroupMemberIds();
		if (!members.contains(this.getUUID())) {
			members.add(0, this.getUUID());
		}
		if (!members.contains(memberId)) {
			members.add(memberId);
		}
		this.writeKnownGroupMemberIds(members);
	}

	private void removeKnownGroupMember(UUID memberId) {
		List<UUID> members = this.readKnownGroupMemberIds();
		if (members.remove(memberId)) {
			this.writeKnownGroupMemberIds(members);
		}
	}

	/**
	 * Entries without a UUID are skipped, and repeated UUIDs are read only once.
	 */
	private List<UUID> readKnownGroupMemberIds() {
		List<UUID> members = new ArrayList<>();
		ListTag list = this.getPersistentData().getList(DATA_GROUP_MEMBERS, Tag.TAG_COMPOUND);
		for (int i = 0; i < list.size(); i++) {
			CompoundTag memberTag = list.getCompound(i);
			if (memberTag.hasUUID(DATA_GROUP_MEMBER_UUID)) {
				UUID memberId = memberTag.getUUID(DATA_GROUP_MEMBER_UUID);
				if (!members.contains(memberId)) {
					members.add(memberId);
				}
			}
		}
		return members;
	}

	/**
	 * This entity is written first, then the given ids in order, with duplicates removed. Writing
	 * stops at 8 entries, so with 10 ids only this entity and the first 7 others are kept.
	 */
	private void writeKnownGroupMemberIds(List<UUID> memberIds) {
		ListTag list = new ListTag();
		Set<UUID> uniqueMembers = new LinkedHashSet<>();
		uniqueMembers.add(this.getUUID());
		uniqueMembers.addAll(memberIds);
		int written = 0;
		for (UUID memberId : uniqueMembers) {
			if (written >= GROUP_MAX_REMEMBERED_MEMBERS) {
				break;
			}
			CompoundTag memberTag = new CompoundTag();
			memberTag.putUUID(DATA_GROUP_MEMBER_UUID, memberId);
			list.add(memberTag);
			written++;
		}
		this.getPersistentData().put(DATA_GROUP_MEMBERS, list);
	}

	private void setDominanceContest(CarnotaurusEntity opponent, UUID groupId, long until) {
		CompoundTag data = this.getPersistentData();
		data.putUUID(DATA_GROUP_CONTEST_OPPONENT, opponent.getUUID());
		data.putUUID(DATA_GROUP_CONTEST_GROUP, groupId);
		data.putLong(DATA_GROUP_CONTEST_UNTIL, until);
	}

	private void clearDominanceContestState() {
		CompoundTag data = this.getPersistentData();
		data.remove(DATA_GROUP_CONTEST_OPPONENT);
		data.remove(DATA_GROUP_CONTEST_GROUP);
		data.remove(DATA_GROUP_CONTEST_UNTIL);
	}

	private boolean hasDominanceContest(ServerLevel level) {
		return this.getPersistentData().hasUUID(DATA_GROUP_CONTEST_OPPONENT)
				&& this.getPersistentData().getLong(DATA_GROUP_CONTEST_UNTIL) > level.getGameTime();
	}

	/**
	 * Weighted mix of health ratio, growth scale, attack and armor. Example: health 30/40 gives
	 * 2.25, growth 1.0 gives 2.0, attack 10 gives 3.0 and armor 4 gives 0.8, for a total of 8.05
	 * before the tie-breaker.
	 */
	private double dominanceScore() {
		double health = this.getHealth() / Math.max(1.0F, this.getMaxHealth());
		double age = DinosaurGrowthSystem.getGrowthScale(this);
		double attack = this.getAttributeValue(Attributes.ATTACK_DAMAGE);
		double armor = this.getAttributeValue(Attributes.ARMOR);
		// floorMod gives a value from 0 to 996, so the UUID-based tie-breaker adds less than 0.1
		// and is the same for this entity on every call.
		double stableTieBreaker = Math.floorMod(this.getUUID().getLeastSignificantBits(), 997L) / 9970.0;
		return health * 3.0 + age * 2.0 + attack * 0.3 + armor * 0.2 + stableTieBreaker;
	}

	static void resolveCoordinatedDominance(ServerLevel level, CarnotaurusEntity first, CarnotaurusEntity second) {
		// Picks the contest group if one is stored. Otherwise it uses the first entity's group,
		// then the second's.
		UUID groupId = first.getPersistentData().hasUUID(DATA_GROUP_CONTEST_GROUP)
				? first.getPersistentData().getUUID(DATA_GROUP_CONTEST_GROUP)
				: first.getGroupIdOrNull() != null ? first.getGroupIdOrNull() : second.getGroupIdOrNull();
		CarnotaurusEntity loser = first.dominanceScore() <= second.dominanceScore() ? first : second;
		CarnotaurusEntity winner = loser == first ? second : first;
		if (groupId != null) {
			loser.banishFromGroup(level, groupId, winner);
		} else {
			loser.clearDominanceContestState();
		}
		winner.clearDominanceContestState();
		DinosaurAnimationSystem.interruptWithAction(winner, DinosaurAnimationSystem.ACTION_CALL);
	}

	static void cancelCoordinatedDominance(CarnotaurusEntity first, CarnotaurusEntity second) {
		first.clearDominanceContestState();
		second.clearDominanceContestState();
	}

	static void cancelCoordinatedDominance(CarnotaurusEntity carnotaurus) {
		carnotaurus.clearDominanceContestState();
	}

	/**
	 * The scan box is square: radius horizontally and 8 blocks up and down. It keeps only living
	 * mature adults whose stored group id equals groupId.
	 */
	private static List<CarnotaurusEntity> loadedGroupAdults(ServerLevel level, UUID groupId, Vec3 center, double radius) {
		AABB scanBox = new AABB(center.x - radius, center.y - 8.0, center.z - radius,
				center.x + radius, center.y + 8.0, center.z + radius);
		return level.getEntitiesOfClass(CarnotaurusEntity.class, scanBox,
				carnotaurus -> carnotaurus.isAlive()
						&& !carnotaurus.isRemoved()
						&& carnotaurus.isAdultForCarnotaurusGroup()
						&& groupId.equals(carnotaurus.getGroupIdOrNull()));
	}

	/**
	 * Each member receives the same id list in iteration order. writeKnownGroupMemberIds then puts
	 * that member's own UUID first.
	 */
	private static void syncKnownMembers(Iterable<CarnotaurusEntity> members) {
		List<UUID> memberIds = new ArrayList<>();
		for (CarnotaurusEntity member : members) {
			if (!memberIds.contains(member.getUUID())) {
				memberIds.add(member.getUUID());
			}
		}
		for (CarnotaurusEntity member : members) {
			member.writeKnownGroupMemberIds(memberIds);
		}
	}

	private static void removeKnownMemberFromLoadedGroup(ServerLevel level, UUID groupId, UUID removedMemberId, Vec3 center) {
		for (CarnotaurusEntity member : loadedGroupAdults(level, groupId, center, 54.0)) {
			member.removeKnownGroupMember(removedMemberId);
		}
	}

	private static boolean hasAnyActiveContest(ServerLevel level, Iterable<CarnotaurusEntity> members) {
		for (CarnotaurusEntity member : members) {
			if (member.hasDominanceContest(level)) {
				return true;
			}
		}
		return false;
	}

	@Nullable
	private static CarnotaurusEntity strongestCarnotaurus(Iterable<CarnotaurusEntity> members) {
		CarnotaurusEntity strongest = null;
		for (CarnotaurusEntity member : members) {
			if (strongest == null || member.dominanceScore() > strongest.dominanceScore()) {
				strongest = member;
			}
		}
		return strongest;
	}

	@Nullable
	private static CarnotaurusEntity weakestCarnotaurus(Iterable<CarnotaurusEntity> members) {
		CarnotaurusEntity weakest = null;
		for (CarnotaurusEntity member : members) {
			if (weakest == null || member.dominanceScore() < weakest.dominanceScore()) {
				weakest = member;
			}
		}
		return weakest;
	}

	@Nullable
	private static CarnotaurusEntity weakestNewcomerAgainst(UUID residentGroupId, List<CarnotaurusEntity> residentMembers, List<CarnotaurusEntity> otherMembers) {
		// The newcomers, otherMembers, are the candidates. An empty newcomer list gives null, and
		// then no contest starts.
		List<CarnotaurusEntity> candidates = residentMembers.isEmpty() ? otherMembers : otherMembers;
		if (candidates.isEmpty()) {
			return null;
		}
		return weakestCarnotaurus(candidates);
	}

	private static UUID choosePrimaryGroupId(UUID firstGroupId, int firstSize, UUID secondGroupId, int secondSize) {
		if (firstSize != secondSize) {
			return firstSize > secondSize ? firstGroupId : secondGroupId;
		}
		// With equal sizes, the smaller UUID wins, so both sides of a merge pick the same id.
		return firstGroupId.compareTo(secondGroupId) <= 0 ? firstGroupId : secondGroupId;
	}
}
