/*
 * A tamable melee mob that always holds a rusted sword and can be knocked out with cups of
 * tranquilizer or woken with cups of stimulant. When untamed it hunts players; once tamed it sits
 * when ordered, follows its owner and fights whatever attacks the owner or whatever the owner
 * attacks. Each server tick it re-equips the sword if its hand is empty, then advances torpor and
 * animation through the shared dinosaur systems. Its rotation is captured before the vanilla tick
 * and clamped after it. Torpor state lives in persistent data, and the sleeping or waking flags
 * there lock its movement.
 */
package com.elnonix.jamesibm.entity;

import com.elnonix.jamesibm.entity.base.TorporVulnerable;
import com.elnonix.jamesibm.entity.system.DinosaurAnimationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurInteractionSystem;
import com.elnonix.jamesibm.entity.system.DinosaurRotationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurTorporSystem;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import com.elnonix.jamesibm.init.FossilsOriginsModItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public class TuskenEntity extends TamableAnimal implements TorporVulnerable {
	private static final String DATA_TORPOR = "torpor";
	private static final String DATA_TORPOR_SLEEPING = "torpor_sleeping";
	private static final String DATA_TORPOR_WAKING = "torpor_waking";
	private static final String DATA_TORPOR_WAS_NO_AI = "torpor_was_no_ai";
	private static final String DATA_TORPOR_KO_TIMER = "torpor_ko_timer";
	private static final String DATA_TORPOR_WAKE_TIMER = "torpor_wake_timer";
	private static final int TORPOR_ENTER_TICKS = 20;
	private static final int TORPOR_WAKE_TICKS = 20;
	/**
	 * Passed as the decay amount each time tickTorpor runs, which is once per server tick.
	 */
	private static final double TORPOR_DECAY_PER_TICK = 1.0D;
	/**
	 * Both cups use the same signed addTorpor path, so a stimulant cup lowers torpor by 40 and a
	 * tranquilizer cup raises it by 40.
	 */
	private static final double CUP_TRANQUILIZER_AMOUNT = 40.0D;
	private static final double CUP_STIMULANT_AMOUNT = -40.0D;

	public TuskenEntity(EntityType<TuskenEntity> type, Level world) {
		super(type, world);
		// Set to zero so a killed Tusken drops no experience.
		xpReward = 0;
	}

	/**
	 * Lower priority numbers win among goals that share control flags. Sitting at 1 therefore
	 * overrides attacking at 2 and following at 3. Among targets, protecting the owner comes
	 * before retaliation, and hunting players comes last.
	 */
	protected void registerGoals() {
 		goalSelector.addGoal(0, new FloatGoal(this));
 		goalSelector.addGoal(1, new SitWhenOrderedToGoal(this));
 		// Runs at 1.2 times speed, and true keeps chasing the target even when it is out of sight.
 		goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2D, true));
 		// Starts following when the owner is more than 10 blocks away and stops within 2 blocks.
 		goalSelector.addGoal(3, new FollowOwnerGoal(this, 1.0D, 10.0F, 2.0F));
 		goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.9D));
 		goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
 		goalSelector.addGoal(7, new RandomLookAroundGoal(this));
 		targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this));
 		targetSelector.addGoal(2, new OwnerHurtTargetGoal(this));
 		// When hit, nearby Tuskens are also set onto the attacker.
 		targetSelector.addGoal(3, new HurtByTargetGoal(this).setAlertOthers(TuskenEntity.class));
 		targetSelector.addGoal(4, new NearestAttackableTargetGoal<Player>(this, Player.class, true) {
 			@Override
 			public boolean canUse() {
 				// A tamed Tusken never picks players as targets on its own. An untamed one uses
 				// the vanilla nearest-player check, which requires line of sight.
 				return !TuskenEntity.this.isTame() && super.canUse();
 			}
 		});
 	}

	@Override
	public boolean doHurtTarget(Entity entity) {
		// Runs only on the server; true broadcasts the arm swing so clients see the attack.
		if (!level().isClientSide())
			swing(InteractionHand.MAIN_HAND, true);
		return super.doHurtTarget(entity);
	}

	@Override
	public SpawnGroupData finalizeSpawn(ServerLevelAccessor world, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData spawnData) {
 		SpawnGroupData entityData = super.finalizeSpawn(world, difficulty, reason, spawnData);
 		// Overrides any main-hand item chosen by the vanilla spawn logic, so every spawn gets the
 		// sword.
 		setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(FossilsOriginsModItems.RUSTED_TUSKEN_SWORD.get()));
 		return entityData;
 	}

	@Override
	public void tick() {
		// Taken before super.tick so limitPerTick can compare and cap how far the entity turned
		// during this tick.
		DinosaurRotationSystem.RotationSnapshot previousRotation = DinosaurRotationSystem.capture(this);
		super.tick();
		if (!level().isClientSide()) {
			// A lost or emptied weapon is replaced on the next server tick, so the main hand is
			// empty for at most one tick.
			if (getMainHandItem().isEmpty())
 				setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(FossilsOriginsModItems.RUSTED_TUSKEN_SWORD.get()));
			tickTorpor();
			DinosaurAnimationSystem.tickServer(this);
		}
		DinosaurRotationSystem.limitPerTick(this, previousRotation);
	}

	@Override
	public boolean isImmobile() {
		// Adds the torpor lock and the rest-pose lock to vanilla immobility, so AI movement stops
		// during either.
		return super.isImmobile() || isTorporLocked() || DinosaurAnimationSystem.isRestPoseMovementLocked(this);
	}

	@Override
	public InteractionResult mobInteract(Player player, InteractionHand hand) {
		// Cups are checked first, so holding a cup never falls through to the common dinosaur
		// interactions or to vanilla taming.
		InteractionResult torporResult = handleTorporItemInteraction(player, hand);
		if (torporResult.consumesAction()) {
			return torporResult;
		}
		InteractionResult result = DinosaurInteractionSystem.handleCommonInteraction(this, player, hand);
		return result.consumesAction() ? result : super.mobInteract(player, hand);
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return SoundEvents.GENERIC_HURT;
	}

	@Override
	protected SoundEvent getDeathSound() {
		return SoundEvents.GENERIC_DEATH;
	}

	@Override
	public boolean isFood(ItemStack stack) {
		return false;
	}

	@Override
	public AgeableMob getBreedOffspring(ServerLevel world, AgeableMob entity) {
		// Builds a fresh Tusken from the registered type, whichever mob it was bred with.
		return FossilsOriginsModEntities.TUSKEN.get().create(world);
	}

	@Override
	public void addTorpor(double amount) {
		DinosaurTorporSystem.addTorpor(this, amount);
	}

	@Override
	public boolean isTorporLocked() {
		CompoundTag data = getPersistentData();
		// Absent keys read as false, so an entity with no torpor data is never locked. It stays
		// locked through both the sleep and the wake-up phases.
		return data.getBoolean(DATA_TORPOR_SLEEPING) || data.getBoolean(DATA_TORPOR_WAKING);
	}

	public static void init(RegisterSpawnPlacementsEvent event) {
		// REPLACE overrides any earlier placement rule. Spawning is refused on Peaceful; otherwise
		// the standard mob spawn rules decide.
		event.register(FossilsOriginsModEntities.TUSKEN.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				(entityType, world, reason, pos, random) -> (world.getDifficulty() != Difficulty.PEACEFUL && Mob.checkMobSpawnRules(entityType, world, reason, pos, random)),
				RegisterSpawnPlacementsEvent.Operation.REPLACE);
	}

	public static AttributeSupplier.Builder createAttributes() {
		AttributeSupplier.Builder builder = Mob.createMobAttributes();
 		builder = builder.add(Attributes.MOVEMENT_SPEED, 0.3D);
 		// 10 health is five hearts.
 		builder = builder.add(Attributes.MAX_HEALTH, 10);
 		builder = builder.add(Attributes.ARMOR, 0.0D);
 		builder = builder.add(Attributes.ATTACK_DAMAGE, 3.0D);
 		builder = builder.add(Attributes.FOLLOW_RANGE, 16.0D);
		// A step height of 1.1 lets it walk up full blocks without jumping.
		builder = builder.add(Attributes.STEP_HEIGHT, 1.1D);
 		return builder;
 	}

	private InteractionResult handleTorporItemInteraction(Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		// Only the server changes torpor and inventory. The client still returns success, so the
		// hand swings and no other interaction runs.
		if (stack.is(FossilsOriginsModItems.CUP_OF_TRANQUILIZER.get())) {
			if (!level().isClientSide()) {
 				addTorpor(CUP_TRANQUILIZER_AMOUNT);
				consumeCup(player, hand, stack);
			}
			// sidedSuccess yields SUCCESS on the client and CONSUME on the server, and both of
			// these count as consuming the action in mobInteract.
			return InteractionResult.sidedSuccess(level().isClientSide());
		}
		if (stack.is(FossilsOriginsModItems.CUP_OF_STIMULANT.get())) {
			if (!level().isClientSide()) {
				addTorpor(CUP_STIMULANT_AMOUNT);
				consumeCup(player, hand, stack);
			}
			return InteractionResult.sidedSuccess(level().isClientSide());
		}
		// PASS lets mobInteract continue to the common interaction handler.
		return InteractionResult.PASS;
	}

	// Uses up one cup and hands back an empty cup (or drops it if the inventory is full)
	private void consumeCup(Player player, InteractionHand hand, ItemStack stack) {
		// Creative players keep their cup and get no empty cup.
		if (player.getAbilities().instabuild)
			return;
		stack.shrink(1);
		ItemStack emptyCup = new ItemStack(FossilsOriginsModItems.EMPTY_CUP.get());
		// If the last cup was used, the empty cup takes its place in the same hand. Otherwise it
		// goes into the inventory, or is dropped at the player if that fails.
		if (stack.isEmpty()) {
			player.setItemInHand(hand, emptyCup);
		} else if (!player.getInventory().add(emptyCup)) {
			player.drop(emptyCup, false);
		}
	}

	private void consumeHeldItem(Player player, InteractionHand hand, ItemStack stack) {
		if (player.getAbilities().instabuild)
			return;
		stack.shrink(1);
		if (stack.isEmpty()) {
			player.setItemInHand(hand, ItemStack.EMPTY);
		}
	}

	private void tickTorpor() {
		// Called from tick on the server side only.
		DinosaurTorporSystem.tick(this, TORPOR_DECAY_PER_TICK);
	}

	private boolean hasTorporState(CompoundTag data) {
		return DinosaurTorporSystem.hasState(data);
	}

	private double getTorporThreshold() {
		return DinosaurTorporSystem.getThreshold(this);
	}

	private void startTorporSleep(CompoundTag data) {
		DinosaurTorporSystem.startSleep(this, data);
	}

	private void startTorporWake(CompoundTag data) {
		DinosaurTorporSystem.startWake(this, data);
	}

	private void applyTorporLock() {
		DinosaurTorporSystem.applyLock(this);
	}

	private void clearTorporState(CompoundTag data) {
		DinosaurTorporSystem.clearState(this, data);
	}
}
