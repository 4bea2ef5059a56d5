package com.elnonix.jamesibm.entity.ai;

import com.elnonix.jamesibm.config.FossilsOriginsConfig;
import com.elnonix.jamesibm.entity.system.DinosaurAnimationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurAquaticSystem;
import com.elnonix.jamesibm.entity.system.DinosaurBreedingInteractionSystem;
import com.elnonix.jamesibm.entity.system.DinosaurCollisionResolver;
import com.elnonix.jamesibm.entity.system.DinosaurFamilySystem;
import com.elnonix.jamesibm.entity.system.DinosaurGrowthSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesBehaviorSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesSystem;
import com.elnonix.jamesibm.entity.territory.DinosaurTerritoryManager;
import com.elnonix.jamesibm.entity.territory.TerritoryCellPacker;
import com.elnonix.jamesibm.world.NaturalGrassGrowthSystem;

import java.util.ArrayList;
import java.util.List;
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
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.phys.Vec3;

public class DinosaurDecisionSystem {

	/**
	 * Weak keys let unloaded or removed mobs drop out of the cache without explicit cleanup.
	 */
	private static final Map<Mob, GroupCohesionSnapshot> GROUP_COHESION_CACHE = new WeakHashMap<>();

	/**
	 * Writes the same partner, action and next-decision time into both brains so the pair stays in
	 * step; the opponent tag is put back because getCompound may hand back a detached empty tag
	 * when the key is absent.
	 */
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
	/**
	 * Both sides get the same end tick so neither leaves the standoff before the other.
	 */
	private static void setIntimidationUntil(Mob mob, CompoundTag brain, Mob opponent, long until) {
		brain.putLong("intimidationUntil", until);

		CompoundTag opponentTag = opponent.getPersistentData();
		CompoundTag opponentBrain = opponentTag.getCompound("fossilsBrain");
		opponentBrain.putLong("intimidationUntil", until);
		opponentTag.put("fossilsBrain", opponentBrain);
	}
	/**
	 * Both mobs get a 6000-tick cooldown and an immediate re-decision; when fight is false no
	 * winner is picked and nobody retreats.
	 */
	private static void finishIntimidation(Mob mob, CompoundTag brain, Mob opponent, boolean fight) {
		long now = mob.level().getGameTime();
		DinosaurAnimationSystem.clearAction(mob, 14);
		DinosaurAnimationSystem.clearAction(opponent, 14);
		clearIntimidation(brain);
		brain.putLong("intimidationCooldownUntil", now + 6000L);
		brain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
		brain.putLong("nextDecisionTick", now);

		CompoundTag opponentTag = opponent.getPersistentData();
		CompoundTag opponentBrain = opponentTag.getCompound("fossilsBrain");
		clearIntimidation(opponentBrain);
		opponentBrain.putLong("intimidationCooldownUntil", now + 6000L);
		opponentBrain.putString("current", DinosaurBaseClass.DinosaurAction.NONE.name());
		opponentBrain.putLong("nextDecisionTick", now);
		opponentTag.put("fossilsBrain", opponentBrain);

		if (!fight) {
			return;
		}

		// Score is health fraction plus a tenth of body width plus 0.02 per bold point; max health
		// is floored at 1 so a zero max cannot divide by zero.
		double ourScore = mob.getHealth() / Math.max(1.0F, mob.getMaxHealth()) + mob.getBbWidth() * 0.1
				+ brain.getInt("Personality_Bold") * 0.02;
		double theirScore = opponent.getHealth() / Math.max(1.0F, opponent.getMaxHealth()) + opponent.getBbWidth() * 0.1
				+ opponentBrain.getInt("Personality_Bold") * 0.02;
		// Higher score wins; on an exact tie the mob whose UUID sorts lower wins, so both sides of
		// a pair resolve to the same loser no matter which one runs this.
		Mob loser = ourScore > theirScore || (ourScore == theirScore && mob.getUUID().compareTo(opponent.getUUID()) < 0)
				? opponent
				: mob;
		Mob winner = loser == mob ? opponent : mob;
		DinosaurAnimationSystem.playAction(winner, 4);
		Vec3 away = flatDirection(loser.position().subtract(winner.position()));
		double spacing = interactionSpacing(winner, loser);
		// The loser retreats at least 6 blocks, or twice the pair spacing if that is larger (two
		// width-4 bodies give spacing 5.8, so 11.6 blocks).
		Vec3 retreatPosition = loser.position().add(away.scale(Math.max(6.0, spacing * 2.0)));
		loser.getNavigation().moveTo(retreatPosition.x, retreatPosition.y, retreatPosition.z, 1.0);
		DinosaurAnimationSystem.markMovement(loser, 40);
	}

	private static void clearIntimidation(CompoundTag brain) {
		brain.remove("intimidationPartner");
		brain.remove("intimidationUntil");
	}

	private static void clearBreedingAnimations(Mob mob) {
		DinosaurAnimationSystem.clearAction(mob, 4);
		DinosaurAnimationSystem.clearAction(mob, 5);
		DinosaurAnimationSystem.clearAction(mob, 7);
	}

	/**
	 * Returns null while targeting or breeding. Immature mobs follow the nearest loaded parent
	 * before any herd logic, even for solitary species; the herd scan result is cached for 10 to
	 * 12 ticks, spread by entity id so mobs do not all rescan on the same tick.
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
				// Tolerance is the species follow distance or twice the spacing, whichever is
				// larger.
				return new GroupCohesionTarget(parent.position(), targetPosition, 1, distance,
						Math.max(parentFollowDistance(mob), spacing * 2.0));
			}
		}
		if (DinosaurSpeciesSystem.profile(mob).maxGroupSize() <= 1) {
			return null;
		}
		long now = mob.level().getGameTime();
		GroupCohesionSnapshot cached = GROUP_COHESION_CACHE.get(mob);
		// A cached null is returned too, so a lone mob also waits out the delay before scanning
		// again.
		if (cached != null && now < cached.nextScanTick()) {
			return cached.target();
		}
		double x = 0.0;
		double y = 0.0;
		double z = 0.0;
		int count = 0;
		for (Mob other : mob.level()
				.getEntitiesOfClass(Mob.class, mob.getBoundingBox().inflate(64.0), other -> sameSocialUnit(mob, other))) {
			x += other.getX();
			y += other.getY();
			z += other.getZ();
			count++;
		}
		if (count <= 0) {
			GROUP_COHESION_CACHE.put(mob, new GroupCohesionSnapshot(null, now + 10 + Math.floorMod(mob.getId(), 3)));
			return null;
		}
		Vec3 center = new Vec3(x / count, y / count, z / count);
		double preferredSpacing = herdPreferredSpacing(mob);
		// Allowed spread grows with the square root of group size: spacing 2 and group size 9 give
		// max(4.5, 2 * 3.6) = 7.2.
		double maxDistance = Math.max(preferredSpacing * 2.25,
				preferredSpacing * Math.max(2.0, Math.sqrt(DinosaurSpeciesSystem.profile(mob).maxGroupSize()) * 1.2));
		double distance = Math.sqrt(horizontalDistanceSqr(mob.position(), center));
		Vec3 direction = flatDirection(mob.position().subtract(center));
		// The target sits on the mob's own side of the centre, at least 55 percent of the allowed
		// spread out, so members ring the centre rather than pile onto it.
		Vec3 targetPosition = center.add(direction.scale(Math.max(preferredSpacing, maxDistance * 0.55)));
		GroupCohesionTarget target = new GroupCohesionTarget(center, targetPosition, count, distance, maxDistance);
		GROUP_COHESION_CACHE.put(mob, new GroupCohesionSnapshot(target, now + 10 + Math.floorMod(mob.getId(), 3)));
		return target;
	}

	/**
	 * Same type is required; a missing group id on either side counts as a match, so ungrouped
	 * mobs join any herd of their type.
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
	 * Returns true without a new path when the running path already ends within half the body
	 * width (at least 1 block) horizontally and 1.5 vertically of the new point, which avoids
	 * repathing every tick.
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
		// A stuck navigation is stopped and the remembered target dropped so a fresh path is
		// always requested.
		if (pathfinder.getNavigation().isStuck()) {
			pathfinder.getNavigation().stop();
			clearTarget(brain);
		} else if (brain.getBoolean("hasTarget") && pathfinder.getNavigation().isInProgress()) {
			// The stored target is floored block coordinates, so x and z are re-centred by 0.5
			// before comparing.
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
	private static Vec3 spacedPositionNear(Mob mob, LivingEntity target, double spacing) {
		Vec3 away = mob.position().subtract(target.position());
		// When the two positions coincide, a direction derived from both UUIDs is used, so the
		// pair picks the same side on every call instead of the fixed fallback axis.
		Vec3 direction = away.horizontalDistanceSqr() < 0.0001 ? stableHorizontalDirection(mob, target)
				: flatDirection(away);
		return target.position().add(direction.scale(spacing));
	}

	private static double interactionSpacing(Mob mob, LivingEntity target) {
		double bodyRadius = (mob.getBbWidth() + target.getBbWidth()) * 0.5;
		// The extra gap is 45 percent of the wider body, never below 0.75 blocks.
		double comfortGap = Math.max(0.75, Math.max(mob.getBbWidth(), target.getBbWidth()) * 0.45);
		return bodyRadius + comfortGap;
	}

	private static double herdPreferredSpacing(Mob mob) {
		return Math.max(2.0, mob.getBbWidth() * 1.8);
	}

	private static Vec3 stableHorizontalDirection(Mob first, LivingEntity second) {
		// Mixes the high bits of one UUID with the low bits of the other; floorMod keeps the angle
		// in 0 to 359 for negative seeds.
		long seed = first.getUUID().getMostSignificantBits() ^ second.getUUID().getLeastSignificantBits();
		double angle = Math.toRadians(Math.floorMod(seed, 360L));
		return new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
	}

	private static Vec3 flatDirection(Vec3 direction) {
		Vec3 flat = new Vec3(direction.x, 0.0, direction.z);
		// Near-zero horizontal vectors fall back to +X so normalize never divides by zero.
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
	 * While rest-locked, movement is refused and navigation stopped; otherwise rest and behaviour
	 * animations are cleared before walking.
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

	private static void storeScores(CompoundTag brain, Map<DinosaurBaseClass.DinosaurAction, Double> scores) {
		CompoundTag scoreTag = new CompoundTag();
		for (Map.Entry<DinosaurBaseClass.DinosaurAction, Double> entry : scores.entrySet()) {
			// Scores are stored as floats, losing double precision.
			scoreTag.putFloat(entry.getKey().name(), entry.getValue().floatValue());
		}
		brain.put("scores", scoreTag);
	}

	private static void updateGroupDebug(Mob mob, CompoundTag brain) {
		Mob playPartner = loadedJuvenilePlayPartner(mob, brain);
		if (playPartner != null && areJuvenilePlayPartners(mob, playPartner)) {
			long elapsed = Math.max(0L, mob.level().getGameTime()
					- brain.getLong("juvenilePlayStartedTick"));
			// Chase and run roles swap every 70 ticks
			boolean leads = ((elapsed / 70L) & 1L) == 0;
			boolean lowerIdPursues = mob.getUUID().compareTo(playPartner.getUUID()) < 0;
			boolean chase = lowerIdPursues == leads;
			double distance = Math.sqrt(horizontalDistanceSqr(mob.position(), playPartner.position()));

			brain.putString("groupActivity", chase ? "JUVENILE_PLAY_CHASE" : "JUVENILE_PLAY_RUN");
			// Cohesion falls linearly to zero at 18 blocks apart.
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

	private static int territoryQualityPressure(Mob mob) {
		if (!(mob.level() instanceof ServerLevel)) {
			return 0;
		}
		DinosaurTerritoryBuilder territory = territoryBuilder(mob);
		DinosaurTerritoryBuilder.TerritorySnapshot snapshot = territory.snapshot();
		// An empty territory counts as pressure 8 of 10; otherwise pressure is low quality scaled
		// to 0 to 10.
		if (snapshot.selectedCellCount() == 0) {
			return 8;
		}
		return Mth.clamp((int) Math.round((1.0 - snapshot.quality()) * 10.0), 0, 10);
	}

	private static int territorySizePressure(Mob mob) {
		DinosaurTerritoryBuilder territory = territoryBuilder(mob);
		// Each required chunk counts as 16 cells; with 2 chunks and 8 selected cells pressure is
		// round((1 - 8/32) * 10) = 8.
		int required = Math.max(1, DinosaurSpeciesSystem.profile(mob).territoryChunks()) * 16;
		return Mth.clamp((int) Math.round(
				(1.0 - Math.min(1.0, (double) territory.getSelectedCellCount() / required)) * 10.0), 0, 10);
	}

	private static int requiredTerritoryChunks(Mob mob, CompoundTag brain) {
		int fallback = DinosaurSpeciesSystem.profile(mob).territoryChunks();
		if (!(mob.level() instanceof ServerLevel level)) {
			return fallback;
		}

		long time = level.getGameTime();
		// Recomputed every 100 to 119 ticks, staggered by entity id; stored and returned values
		// are never below 1.
		if (!brain.contains("requiredTerritoryChunks") || time >= brain.getLong("nextRequiredTerritoryCheck")) {
			int required = DinosaurTerritoryManager.requiredTerritoryChunks(level, mob);
			brain.putInt("requiredTerritoryChunks", Math.max(1, required));
			brain.putLong("nextRequiredTerritoryCheck", time + 100 + Math.floorMod(mob.getId(), 20));
		}
		return Math.max(1, brain.getInt("requiredTerritoryChunks"));
	}

	private static void applyStarvationDamage(Mob mob, CompoundTag brain) {
		// Starving mobs take 1 damage every 200 ticks; the timer is removed once fed so damage
		// starts immediately on the next starvation.
		if (brain.getInt("Hunger") <= 0 && FossilsOriginsConfig.STARVATION_DAMAGE.get()) {
			long now = mob.level().getGameTime();
			if (now < brain.getLong("nextStarvationDamageTick")) {
				return;
			}
			brain.putLong("nextStarvationDamageTick", now + 200);
			mob.hurt(mob.damageSources().starve(), 1.0F);
		} else {
			brain.remove("nextStarvationDamageTick");
		}
	}

	private static boolean isStarvationRaging(Mob mob, CompoundTag brain) {
		return brain.getInt("Hunger") <= 0
				&& DinosaurSpeciesSystem.usesStarvationAggression(mob)
				&& !DinosaurSpeciesBehaviorSystem.hasAvailableSpecialFood(mob, brain)
				&& !hasAvailableGrazeTarget(mob, brain);
	}

	private static boolean hasAvailableGrazeTarget(Mob mob, CompoundTag brain) {
		if (!(mob.level() instanceof ServerLevel level)
				|| (!DinosaurSpeciesSystem.isHerbivore(mob) && !DinosaurSpeciesSystem.isOmnivore(mob))) {
			return false;
		}

		BlockPos target = foodTarget(brain);
		if (target != null && NaturalGrassGrowthSystem.isEdibleGrass(level.getBlockState(target))) {
			return true;
		}
		// A stored target that is no longer edible grass is dropped and the search is allowed to
		// run this tick.
		if (target != null) {
			clearFoodTarget(brain);
			brain.putLong("nextFoodSearchTick", level.getGameTime());
		}

		long time = level.getGameTime();
		if (time < brain.getLong("nextFoodSearchTick")) {
			return false;
		}

		target = findNearestGrass(level, mob);
		// Searches are spaced 40 to 59 ticks apart regardless of success.
		brain.putLong("nextFoodSearchTick", time + 40 + Math.floorMod(mob.getId(), 20));
		if (target == null) {
			return false;
		}
		setFoodTarget(brain, target);
		return true;
	}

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
		// Starts at a random cell and checks at most 8 consecutive cells, wrapping around, to
		// bound the work per search.
		int start = mob.getRandom().nextInt(cells.size());
		int searchedCells = Math.min(8, cells.size());
		BlockPos nearest = null;
		double nearestDistance = Double.MAX_VALUE;
		BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
		for (int index = 0; index < searchedCells; index++) {
			long cell = cells.get((start + index) % cells.size());
			// Cells are 4 blocks wide; each checks a 4x4 column three blocks high around the cell
			// level, or the mob's own height when the cell has none.
			int baseX = TerritoryCellPacker.cellX(cell) * 4;
			int baseZ = TerritoryCellPacker.cellZ(cell) * 4;
			int baseY = TerritoryCellPacker.hasVerticalLevel(cell)
					? TerritoryCellPacker.cellY(cell) : mob.getBlockY();
			for (int x = 0; x < 4; x++) {
				for (int z = 0; z < 4; z++) {
					for (int y = -1; y <= 1; y++) {
						cursor.set(baseX + x, baseY + y, baseZ + z);
						// Unloaded chunks are skipped so the search never forces a chunk load.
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

	private record SocialCircle(Vec3 center, double radius, double startAngle, int slot, int memberCount) {

		private Vec3 positionFor(Mob mob) {
			// Slots are spread evenly around the circle starting at startAngle; memberCount must
			// be non-zero.
			double angle = startAngle + Math.PI * 2.0 * slot / memberCount;
			return center.add(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius);
		}
	}

	private record GroupCohesionTarget(Vec3 center, Vec3 targetPosition, int nearbyCount, double distance, double maxDistance) {
		private boolean tooFar() {
			return distance > maxDistance;
		}
	}

	private record GroupCohesionSnapshot(GroupCohesionTarget target, long nextScanTick) { }
}
