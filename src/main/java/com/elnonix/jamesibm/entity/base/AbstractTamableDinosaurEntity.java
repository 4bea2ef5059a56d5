/*
 * Base class for tamable dinosaurs that hands almost all behaviour to static system classes,
 * passing itself in. The constructor installs the crowd-aware move control and land swimming. Each
 * tick snapshots rotation before the vanilla tick, then updates ride state. On the server it also
 * runs torpor, disease, decisions, animation, collision and leash pull, and finally limits
 * rotation against the snapshot. Riding, leashing, sounds and torpor queries are likewise
 * delegated.
 */
package com.elnonix.jamesibm.entity.base;

import com.elnonix.jamesibm.entity.ai.DinosaurDecisionSystem;
import com.elnonix.jamesibm.entity.system.DinosaurAnimationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurArmorSystem;
import com.elnonix.jamesibm.entity.system.DinosaurCollisionResolver;
import com.elnonix.jamesibm.entity.system.DinosaurDiseaseSystem;
import com.elnonix.jamesibm.entity.system.DinosaurInteractionSystem;
import com.elnonix.jamesibm.entity.system.DinosaurLeashSystem;
import com.elnonix.jamesibm.entity.system.DinosaurRideSystem;
import com.elnonix.jamesibm.entity.system.DinosaurRotationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSoundSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSwimmingSystem;
import com.elnonix.jamesibm.entity.system.DinosaurTorporSystem;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Satisfies TorporVulnerable through the final addTorpor and isTorporLocked below.
 */
public abstract class AbstractTamableDinosaurEntity extends TamableAnimal implements TorporVulnerable {
    protected AbstractTamableDinosaurEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
        // Killing this mob grants no experience.
        this.xpReward = 0;
        // With the one-argument constructor, yaw turns at most 10 degrees per tick and the wanted
        // position blends at 0.35 per tick.
        this.moveControl = new CrowdAwareMoveControl(this);
        DinosaurSwimmingSystem.enableLandSwimming(this);
    }

    @Override
    public void tick() {
        // The snapshot must precede super.tick and the ride update so that limitPerTick compares
        // against the rotation from before any of this tick's turning.
        DinosaurRotationSystem.RotationSnapshot previousRotation = DinosaurRotationSystem.capture(this);
        super.tick();
        DinosaurRideSystem.tickMountedState(this);
        // Decision, torpor and the other simulation systems run only on the logical server; the
        // client runs only the ride update and the rotation limit.
        if (!this.level().isClientSide()) {
            this.tickDinosaurSystems();
            DinosaurLeashSystem.applyLockedLeashPull(this);
        }
        DinosaurRotationSystem.limitPerTick(this, previousRotation);
    }

    protected void tickDinosaurSystems() {
        DinosaurTorporSystem.tick(this, 1.0D);
        DinosaurDiseaseSystem.tickServer(this);
        DinosaurDecisionSystem.tick(this);
        DinosaurAnimationSystem.tickServer(this);
        DinosaurCollisionResolver.resolveOverlaps(this);
    }

    @Override
    public boolean isImmobile() {
        // Movement is blocked when the vanilla check or any of the three locks holds: torpor, rest
        // decision, or rest pose.
        return super.isImmobile()
                || DinosaurInteractionSystem.isTorporLocked(this)
                || DinosaurDecisionSystem.isRestLocked(this)
                || DinosaurAnimationSystem.isRestPoseMovementLocked(this);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        InteractionResult result = DinosaurInteractionSystem.handleCommonInteraction(this, player, hand);
        // The shared dinosaur interaction wins only when it consumes the action; otherwise the
        // vanilla tamable handling runs.
        return result.consumesAction() ? result : super.mobInteract(player, hand);
    }

    public boolean canBeLeashed() {
        return DinosaurLeashSystem.canBeLeashed(this);
    }

    public boolean canAddPassenger(Entity passenger) {
        return DinosaurRideSystem.canAddPassenger(this, passenger);
    }

    @Override
    public LivingEntity getControllingPassenger() {
        return DinosaurRideSystem.getControllingPassenger(this);
    }

    protected void positionRider(Entity passenger, Entity.MoveFunction moveFunction) {
        DinosaurRideSystem.positionRider(this, passenger, moveFunction);
    }

    @Override
    public void travel(Vec3 travelVector) {
        Player rider = DinosaurRideSystem.getControllingPlayer(this);
        // With a controlling player, the rider's input is turned into the ground travel vector.
        // Walk animation is then recalculated explicitly before returning, so land swimming is
        // applied once on either path.
        if (rider != null) {
            DinosaurRideSystem.prepareGroundRide(this, rider);
            super.travel(DinosaurRideSystem.createGroundTravelVector(rider, travelVector));
            DinosaurSwimmingSystem.applyLandSwimming(this);
            this.calculateEntityAnimation(false);
            return;
        }

        super.travel(travelVector);
        DinosaurSwimmingSystem.applyLandSwimming(this);
    }

    /**
     * Final, so torpor changes from any caller always go through DinosaurTorporSystem.
     */
    public final void addTorpor(double amount) {
        DinosaurTorporSystem.addTorpor(this, amount);
    }

    /**
     * Reads the same lock that isImmobile checks.
     */
    public final boolean isTorporLocked() {
        return DinosaurInteractionSystem.isTorporLocked(this);
    }

    public final boolean hasArmorUpgrade() {
        return DinosaurArmorSystem.hasArmorUpgrade(this);
    }

    protected SoundEvent getAmbientSound() {
        return DinosaurSoundSystem.ambientSound(this);
    }

    public int getAmbientSoundInterval() {
        return DinosaurSoundSystem.ambientInterval(this);
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        return DinosaurSoundSystem.hurtSound(this);
    }

    protected SoundEvent getDeathSound() {
        return DinosaurSoundSystem.deathSound(this);
    }

    protected float getSoundVolume() {
        return DinosaurSoundSystem.volume(this);
    }

    public float getVoicePitch() {
        return DinosaurSoundSystem.pitch(this);
    }
}
