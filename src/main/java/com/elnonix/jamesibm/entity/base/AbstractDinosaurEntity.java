/*
 * Base for land dinosaur mobs that passes almost all behaviour to static system classes, handing
 * each one this entity. The constructor installs a crowd-aware move control and enables swimming
 * for land mobs. Each tick saves the rotation before the vanilla tick and updates ride state. On
 * the server it then runs torpor, disease, decision, animation and collision systems in that
 * order, followed by the leash pull, and finally caps the rotation change. Travel applies land
 * swimming after every move, ridden or not.
 */
package com.elnonix.jamesibm.entity.base;

import com.elnonix.jamesibm.entity.PteranodonEntity;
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
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public abstract class AbstractDinosaurEntity extends PathfinderMob implements TorporVulnerable {

    protected AbstractDinosaurEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Killing one drops no experience.
        this.xpReward = 0;
        // Set after super so it replaces the move control the superclass installed.
        this.moveControl = new CrowdAwareMoveControl(this);
        // Done in the constructor so swimming support is in place before the first tick.
        DinosaurSwimmingSystem.enableLandSwimming(this);
    }

    /**
     * Left empty, so no vanilla goals run; behaviour comes from DinosaurDecisionSystem in
     * tickDinosaurSystems.
     */
    @Override
    protected void registerGoals() {
    }

    protected static <T extends Mob> void registerDefaultGroundSpawn(
            RegisterSpawnPlacementsEvent event,
            EntityType<T> type
    ) {
        // Spawning needs a non-peaceful difficulty and a pass from the vanilla mob spawn rules.
        // REPLACE overrides any placement already registered for this type.
        event.register(
                type,
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (entityType, world, reason, pos, random) -> world.getDifficulty() != Difficulty.PEACEFUL
                        && Mob.checkMobSpawnRules(entityType, world, reason, pos, random),
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
    }

    /**
     * Like the aquatic defaults, plus a step height of 1.1 so a full block can be climbed without
     * jumping.
     */
    public static AttributeSupplier.Builder createDefaultAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.MAX_HEALTH, 10.0D)
                .add(Attributes.ARMOR, 0.0D)
                .add(Attributes.ATTACK_DAMAGE, 3.0D)
                .add(Attributes.FOLLOW_RANGE, 16.0D)
                .add(Attributes.STEP_HEIGHT, 1.1D);
    }

    /**
     * Runs on both sides. The snapshot is taken before super.tick so limitPerTick measures the
     * whole turn made during this tick.
     */
    @Override
    public void tick() {
        DinosaurRotationSystem.RotationSnapshot previousRotation = DinosaurRotationSystem.capture(this);
        super.tick();
        DinosaurRideSystem.tickMountedState(this);

        // The systems and leash pull change server state, so clients skip them.
        if (!level().isClientSide()) {
            tickDinosaurSystems();
            DinosaurLeashSystem.applyLockedLeashPull(this);
        }

        DinosaurRotationSystem.limitPerTick(this, previousRotation);
    }

    /**
     * Protected so subclasses can extend it. Torpor is updated before decision and animation read
     * it, and overlaps are resolved last.
     */
    protected void tickDinosaurSystems() {
        DinosaurTorporSystem.tick(this, 1.0D);
        DinosaurDiseaseSystem.tickServer(this);
        DinosaurDecisionSystem.tick(this);
        DinosaurAnimationSystem.tickServer(this);
        DinosaurCollisionResolver.resolveOverlaps(this);
    }

    @Override
    public boolean isImmobile() {
        // A flying pteranodon is never held in place by rest poses
        boolean groundPoseCanLockMovement = !(this instanceof PteranodonEntity pteranodon) || !pteranodon.isFlying();
        // Because && binds tighter than ||, torpor and vanilla immobility still lock a flying
        // pteranodon; only the two rest checks depend on groundPoseCanLockMovement.
        return super.isImmobile() || DinosaurInteractionSystem.isTorporLocked(this)
                || groundPoseCanLockMovement
                && (DinosaurDecisionSystem.isRestLocked(this)
                || DinosaurAnimationSystem.isRestPoseMovementLocked(this));
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Shared interactions run first; vanilla handling runs only if they did not consume the
        // action.
        InteractionResult result = DinosaurInteractionSystem.handleCommonInteraction(this, player, hand);
        return result.consumesAction() ? result : super.mobInteract(player, hand);
    }

    @Override
    public boolean canBeLeashed() {
        return DinosaurLeashSystem.canBeLeashed(this);
    }

    @Override
    public boolean canAddPassenger(Entity passenger) {
        return DinosaurRideSystem.canAddPassenger(this, passenger);
    }

    @Override
    public LivingEntity getControllingPassenger() {
        return DinosaurRideSystem.getControllingPassenger(this);
    }

    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction moveFunction) {
        DinosaurRideSystem.positionRider(this, passenger, moveFunction);
    }

    @Override
    public void travel(Vec3 travelVector) {
        // With a controlling player, the ground vector is built from the rider and the incoming
        // vector.
        Player rider = DinosaurRideSystem.getControllingPlayer(this);
        if (rider != null) {
            DinosaurRideSystem.prepareGroundRide(this, rider);
            super.travel(DinosaurRideSystem.createGroundTravelVector(rider, travelVector));
            // Land swimming is applied after travel on both paths, so it adjusts the movement this
            // tick already produced.
            DinosaurSwimmingSystem.applyLandSwimming(this);
            // Keeps the walk animation updated while ridden.
            calculateEntityAnimation(false);
            return;
        }
        super.travel(travelVector);
        DinosaurSwimmingSystem.applyLandSwimming(this);
    }

    /**
     * Final, so torpor changes always go through DinosaurTorporSystem.
     */
    public final void addTorpor(double amount) {
        DinosaurTorporSystem.addTorpor(this, amount);
    }

    public final boolean isTorporLocked() {
        return DinosaurInteractionSystem.isTorporLocked(this);
    }

    public final boolean hasArmorUpgrade() {
        return DinosaurArmorSystem.hasArmorUpgrade(this);
    }

    /**
     * All sound hooks delegate to DinosaurSoundSystem, so sound changes belong there.
     */
    @Override
    protected SoundEvent getAmbientSound() {
        return DinosaurSoundSystem.ambientSound(this);
    }

    @Override
    public int getAmbientSoundInterval() {
        return DinosaurSoundSystem.ambientInterval(this);
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return DinosaurSoundSystem.hurtSound(this);
    }

    @Override
    protected SoundEvent getDeathSound() {
        return DinosaurSoundSystem.deathSound(this);
    }

    @Override
    protected float getSoundVolume() {
        return DinosaurSoundSystem.volume(this);
    }

    @Override
    public float getVoicePitch() {
        return DinosaurSoundSystem.pitch(this);
    }
}
