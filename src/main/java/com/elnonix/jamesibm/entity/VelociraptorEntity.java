/*
 * A velociraptor whose goal registration here adds one leap-at-target goal that also plays the
 * attack animation. The goal sets a flag while the leap runs, and shouldHoldForTargetLeap reads
 * it. That method reports a hold while airborne mid-leap, or while standing 2 to 4 blocks from a
 * live target when not torpid, busy or carrying a rider.
 */
package com.elnonix.jamesibm.entity;

import com.elnonix.jamesibm.entity.base.AbstractDinosaurEntity;
import com.elnonix.jamesibm.entity.system.DinosaurAnimationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurInteractionSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesBehaviorSystem;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public class VelociraptorEntity extends AbstractDinosaurEntity {
	/**
	 * Set by the leap goal's start and cleared by its stop.
	 */
	private boolean targetLeapInProgress;

	public VelociraptorEntity(EntityType<VelociraptorEntity> type, Level world) {
		super(type, world);
	}

	public static void init(RegisterSpawnPlacementsEvent event) {
		registerDefaultGroundSpawn(event, FossilsOriginsModEntities.VELOCIRAPTOR.get());
	}

	@Override
	protected void registerGoals() {
		// 0.45 is the upward velocity given at the leap.
		goalSelector.addGoal(0, new AnimatedLeapAtTargetGoal(this, 0.45F));
	}

	boolean shouldHoldForTargetLeap(LivingEntity target) {
		if (targetLeapInProgress) {
			// Once a leap has begun, the hold lasts until the raptor lands.
			return !onGround();
		}
		if (target == null || !target.isAlive() || !onGround() || isVehicle()
				|| DinosaurInteractionSystem.isTorporLocked(this)
				|| DinosaurAnimationSystem.isBusy(this)) {
			return false;
		}
		double distanceSqr = distanceToSqr(target);
		// Squared distances of 4 to 16 mean 2 to 4 blocks. For example, a target 3 blocks away
		// gives 9, which is a hold.
		return distanceSqr >= 4.0D && distanceSqr <= 16.0D;
	}

	private static final class AnimatedLeapAtTargetGoal extends LeapAtTargetGoal {
		private final VelociraptorEntity raptor;

		private AnimatedLeapAtTargetGoal(VelociraptorEntity raptor, float verticalVelocity) {
			super(raptor, verticalVelocity);
			this.raptor = raptor;
		}

		@Override
		public boolean canUse() {
			// The torpor and busy checks come before the vanilla check, which itself includes
			// distance, ground contact and a random chance.
			return !DinosaurInteractionSystem.isTorporLocked(raptor)
					&& !DinosaurAnimationSystem.isBusy(raptor)
					&& super.canUse();
		}

		@Override
		public void start() {
			// Navigation is stopped before the vanilla leap sets its velocity.
			raptor.getNavigation().stop();
			super.start();
			raptor.targetLeapInProgress = true;
			DinosaurAnimationSystem.interruptWithAction(raptor, DinosaurAnimationSystem.ACTION_ATTACK);
		}

		@Override
		public void stop() {
			raptor.targetLeapInProgress = false;
		}
	}

	public static AttributeSupplier.Builder createAttributes() {
		return DinosaurSpeciesBehaviorSystem.createAttributes("velociraptor");
	}

}
