/*
 * A tyrannosaurus that adds two roars on top of the shared dinosaur tick. A threat roar starts
 * when the decision system reports a live threat and the cooldown has passed. A kill roar is
 * queued with a 20% chance after a kill and plays at the next free moment. While either roar's
 * CALL animation runs, the decision system is skipped and the animal stands still. The active
 * flag, the next roar time and the pending kill roar are kept in persistent data. The threat being
 * faced is held only in a field.
 */
package com.elnonix.jamesibm.entity;

import com.elnonix.jamesibm.entity.ai.DinosaurDecisionSystem;
import com.elnonix.jamesibm.entity.base.AbstractDinosaurEntity;
import com.elnonix.jamesibm.entity.system.DinosaurAnimationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurCollisionResolver;
import com.elnonix.jamesibm.entity.system.DinosaurDiseaseSystem;
import com.elnonix.jamesibm.entity.system.DinosaurInteractionSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSoundSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesBehaviorSystem;
import com.elnonix.jamesibm.entity.system.DinosaurTorporSystem;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public class TyrannosaurusEntity extends AbstractDinosaurEntity {
	private static final String DATA_THREAT_ROAR_ACTIVE = "fossilsTyrannosaurusThreatRoarActive";
	private static final String DATA_NEXT_THREAT_ROAR = "fossilsNextTyrannosaurusThreatRoar";
	private static final String DATA_KILL_ROAR_PENDING = "fossilsTyrannosaurusKillRoarPending";
	/**
	 * 600 ticks, the minimum wait between roars.
	 */
	private static final int THREAT_ROAR_COOLDOWN_MIN_TICKS = 20 * 30;
	/**
	 * nextInt excludes its bound, so it adds 0 to 400 ticks. The cooldown therefore falls between
	 * 600 and 1000 ticks.
	 */
	private static final int THREAT_ROAR_COOLDOWN_RANDOM_TICKS = 20 * 20 + 1;
	private static final float KILL_ROAR_CHANCE = 0.20f;

	/**
	 * Kept only in memory, so after a reload an ongoing roar continues with no look target.
	 */
	private LivingEntity activeRoarThreat;

	public TyrannosaurusEntity(EntityType<TyrannosaurusEntity> type, Level world) {
		super(type, world);
	}

	@Override
	protected void tickDinosaurSystems() {
		DinosaurTorporSystem.tick(this, 1.0D);
		DinosaurDiseaseSystem.tickServer(this);
		// While roaring, the regular decision system is skipped
		if (tickKillRoar() || tickThreatRoar()) {
			DinosaurAnimationSystem.tickServer(this);
			DinosaurCollisionResolver.resolveOverlaps(this);
			return;
		}
		DinosaurDecisionSystem.tick(this);
		DinosaurAnimationSystem.tickServer(this);
		DinosaurCollisionResolver.resolveOverlaps(this);
	}

	private boolean tickThreatRoar() {
		// An active roar lasts while the CALL action plays and keeps the animal frozen every tick.
		// Once the animation ends, the flag and threat are cleared and the code falls through to
		// the normal checks.
		if (getPersistentData().getBoolean(DATA_THREAT_ROAR_ACTIVE)) {
			if (DinosaurAnimationSystem.isActionActive(this, DinosaurAnimationSystem.ACTION_CALL)) {
				if (activeRoarThreat != null && !activeRoarThreat.isAlive()) {
					activeRoarThreat = null;
				}
				stopForRoar(activeRoarThreat);
				return true;
			}
			getPersistentData().remove(DATA_THREAT_ROAR_ACTIVE);
			activeRoarThreat = null;
		}

		long now = level().getGameTime();
		// An absent key reads as 0, so a new tyrannosaurus can roar at once. After any roar, the
		// stored cooldown blocks this check.
		if (now < getPersistentData().getLong(DATA_NEXT_THREAT_ROAR)
				|| isVehicle()
				|| isPassenger()
				|| isNoAi()
				|| DinosaurInteractionSystem.isTorporLocked(this)
				|| DinosaurDecisionSystem.isRestLocked(this)
				|| DinosaurAnimationSystem.isBusy(this)) {
			return false;
		}

		LivingEntity threat = DinosaurDecisionSystem.currentThreat(this);
		if (threat == null || !threat.isAlive()) {
			return false;
		}

		startRoar(threat, now);
		return true;
	}

	private boolean tickKillRoar() {
		// Any blocking condition leaves the pending flag set, so the kill roar waits rather than
		// being lost.
		if (!getPersistentData().getBoolean(DATA_KILL_ROAR_PENDING)
				|| getPersistentData().getBoolean(DATA_THREAT_ROAR_ACTIVE)
				|| isNoAi()
				|| DinosaurInteractionSystem.isTorporLocked(this)
				|| DinosaurDecisionSystem.isRestLocked(this)
				|| DinosaurAnimationSystem.isBusy(this)
				|| DinosaurAnimationSystem.isActionActive(this, DinosaurAnimationSystem.ACTION_CALL)) {
			return false;
		}

		getPersistentData().remove(DATA_KILL_ROAR_PENDING);
		// No threat is passed, so nothing is looked at during this roar.
		startRoar(null, level().getGameTime());
		return true;
	}

	private void startRoar(LivingEntity threat, long now) {
		stopForRoar(threat);
		activeRoarThreat = threat;
		DinosaurAnimationSystem.clearMovementHints(this);
		DinosaurAnimationSystem.clearBehaviorActions(this);
		DinosaurSoundSystem.forceNextTyrannosaurusRoar(this);
		// If CALL is already playing, only its sound is triggered and the animation is not
		// restarted.
		if (DinosaurAnimationSystem.isActionActive(this, DinosaurAnimationSystem.ACTION_CALL)) {
			DinosaurSoundSystem.onActionStarted(this, DinosaurAnimationSystem.ACTION_CALL);
		} else {
			DinosaurAnimationSystem.interruptWithAction(this, DinosaurAnimationSystem.ACTION_CALL);
		}
		getPersistentData().putBoolean(DATA_THREAT_ROAR_ACTIVE, true);
		// Set by both roar types, so a kill roar also delays the next threat roar.
		getPersistentData().putLong(DATA_NEXT_THREAT_ROAR,
				now + THREAT_ROAR_COOLDOWN_MIN_TICKS + getRandom().nextInt(THREAT_ROAR_COOLDOWN_RANDOM_TICKS));
	}

	@Override
	public boolean killedEntity(ServerLevel world, LivingEntity target) {
		boolean handled = super.killedEntity(world, target);
		// Queued only if the base class handled the kill and this animal is still alive.
		if (handled && isAlive() && getRandom().nextFloat() < KILL_ROAR_CHANCE) {
			getPersistentData().putBoolean(DATA_KILL_ROAR_PENDING, true);
		}
		return handled;
	}

	private void stopForRoar(LivingEntity threat) {
		getNavigation().stop();
		setSpeed(0.0F);
		Vec3 movement = getDeltaMovement();
		// Horizontal motion is zeroed but vertical motion is kept, so a falling roarer keeps
		// falling.
		setDeltaMovement(0.0D, movement.y, 0.0D);
		if (threat != null) {
			// Turns at up to 30 degrees per tick in yaw and pitch toward the threat.
			getLookControl().setLookAt(threat, 30.0F, 30.0F);
		}
	}

	public static void init(RegisterSpawnPlacementsEvent event) {
		registerDefaultGroundSpawn(event, FossilsOriginsModEntities.TYRANNOSAURUS.get());
	}

	public static AttributeSupplier.Builder createAttributes() {
		return DinosaurSpeciesBehaviorSystem.createAttributes("tyrannosaurus");
	}
}
