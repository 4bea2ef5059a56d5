/*
 * Base for water-bound dinosaur mobs that passes almost all behaviour to static system classes,
 * handing each one this entity. The constructor installs swimming move and look controls, and
 * navigation is fixed to water-bound paths. Each tick saves the rotation before the vanilla tick
 * and updates ride state. On the server it then runs the dinosaur systems in a fixed order,
 * followed by the leash pull, and finally caps the rotation change against the saved snapshot.
 * Interaction, leashing, riding, torpor, armor and sound queries all delegate to those systems.
 */
package com.elnonix.jamesibm.entity.base;

import com.elnonix.jamesibm.entity.ai.DinosaurDecisionSystem;
import com.elnonix.jamesibm.entity.system.DinosaurAnimationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurAquaticSystem;
import com.elnonix.jamesibm.entity.system.DinosaurArmorSystem;
import com.elnonix.jamesibm.entity.system.DinosaurCollisionResolver;
import com.elnonix.jamesibm.entity.system.DinosaurDiseaseSystem;
import com.elnonix.jamesibm.entity.system.DinosaurInteractionSystem;
import com.elnonix.jamesibm.entity.system.DinosaurLeashSystem;
import com.elnonix.jamesibm.entity.system.DinosaurRideSystem;
import com.elnonix.jamesibm.entity.system.DinosaurRotationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSoundSystem;
import com.elnonix.jamesibm.entity.system.DinosaurTorporSystem;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.SmoothSwimmingLookControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public abstract class AbstractAquaticDinosaurEntity extends WaterAnimal implements TorporVulnerable {

    protected AbstractAquaticDinosaurEntity(EntityType<? extends WaterAnimal> type, Level level) {
        super(type, level);
        // Killing one drops no experience.
        this.xpReward = 0;
        // Set after super so these controls replace the ones the superclass installed, before the
        // first tick uses them.
        this.moveControl = new CrowdAwareSwimmingMoveControl(this, 24, 12, 0.12F, 0.04F, true);
        this.lookControl = new SmoothSwimmingLookControl(this, 20);
    }

    /**
     * Left empty, so no vanilla goals run; behaviour comes from DinosaurDecisionSystem in
     * tickDinosaurSystems.
     */
    @Override
    protected void registerGoals() {
    }

    /**
     * Final, so subclasses cannot swap in a navigation that plans paths outside water.
     */
    @Override
    protected final PathNavigation createNavigation(Level level) {
        return new WaterBoundPathNavigation(this, level);
    }

    @Override
    protected float getWaterSlowDown() {
        // A factor of 1.0 means water friction does not reduce velocity during vanilla travel.
        return 1.0F;
    }

    /**
     * Spawning needs both a non-peaceful difficulty and water at the position. REPLACE overrides
     * any placement already registered for this type.
     */
    protected static <T extends Mob> void registerDefaultWaterSpawn(
            RegisterSpawnPlacementsEvent event,
            EntityType<T> type
    ) {
        event.register(
                type,
                SpawnPlacementTypes.IN_WATER,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (entityType, world, reason, pos, random) -> world.getDifficulty() != Difficulty.PEACEFUL
                        && world.getFluidState(pos).is(FluidTags.WATER),
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
    }

    /**
     * Shared defaults; subclasses can add to or override entries on the returned builder.
     */
    public static AttributeSupplier.Builder createDefaultAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.MAX_HEALTH, 10.0D)
                .add(Attributes.ARMOR, 0.0D)
                .add(Attributes.ATTACK_DAMAGE, 3.0D)
                .add(Attributes.FOLLOW_RANGE, 16.0D);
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
     * Protected so subclasses can extend it. Torpor is updated before the decision and animation
     * systems read it, and overlaps are resolved last, after this tick's movement decisions.
     */
    protected void tickDinosaurSystems() {
        DinosaurTorporSystem.tick(this, 1.0D);
        DinosaurAquaticSystem.tickServer(this);
        DinosaurDiseaseSystem.tickServer(this);
        DinosaurDecisionSystem.tick(this);
        DinosaurAnimationSystem.tickServer(this);
        DinosaurSoundSystem.tickAquaticState(this);
        DinosaurCollisionResolver.resolveOverlaps(this);
    }

    @Override
    public boolean isImmobile() {
        // Any one lock is enough: vanilla immobility, torpor, a rest decision or a rest pose.
        return super.isImmobile() || DinosaurInteractionSystem.isTorporLocked(this)
                || DinosaurDecisionSystem.isRestLocked(this)
                || DinosaurAnimationSystem.isRestPoseMovementLocked(this);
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
        // While a player controls the mount, the incoming travel vector is ignored.
        Player rider = DinosaurRideSystem.getControllingPlayer(this);
        if (rider != null) {
            DinosaurRideSystem.prepareWaterRide(this, rider);
            // In water or bubbles the vector comes from the rider. Out of water it is zero, so the
            // rider cannot steer it on land.
            Vec3 mountedTravel = this.isInWaterOrBubble()
                    ? DinosaurRideSystem.createWaterTravelVector(rider)
                    : Vec3.ZERO;
            super.travel(mountedTravel);
            // Keeps the walk animation updated while ridden.
            calculateEntityAnimation(false);
            return;
        }
        super.travel(travelVector);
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

    /**
     * Final delegation; armor state lives in DinosaurArmorSystem.
     */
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
