// Stand-in for Minecraft's net.minecraft.world.entity.Mob: the host game is not available here.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;

/** AI mob: goals, target, navigation and the move/look/jump controls run each server tick, plus equipment, leash and ambient sounds. */
public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    protected MoveControl moveControl;
    protected LookControl lookControl;
    protected JumpControl jumpControl;
    protected PathNavigation navigation;
    protected int xpReward;
    private int ambientSoundTime;

    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    @Nullable
    private LivingEntity target;
    private boolean noAi;
    private boolean persistenceRequired;
    @Nullable
    private Entity leashHolder;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.moveControl = new MoveControl(this);
        this.lookControl = new LookControl(this);
        this.jumpControl = new JumpControl(this);
        this.navigation = createNavigation(level);
        if (level != null && !level.isClientSide()) {
            registerGoals();
        }
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0D).add(Attributes.ATTACK_KNOCKBACK);
    }

    /** Plain spawn rule on the flat world: something other than air below. */
    public static boolean checkMobSpawnRules(EntityType<? extends Mob> type, LevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // Unlike the game, which asks the block below whether this entity type may spawn on it,
        // this stub accepts any block that is not air.
        return spawnType == MobSpawnType.SPAWNER || !level.getBlockState(pos.below()).isAir();
    }

    protected void registerGoals() {
    }

    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level);
    }

    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnData) {
        // Returns the group data untouched and skips the game's random follow-range bonus and
        // left-handed roll at spawn.
        return spawnData;
    }

    public void setBaby(boolean baby) {
    }

    public boolean checkSpawnObstruction(LevelReader level) {
        return level.noCollision(this, getBoundingBox());
    }

    // ---- AI ----

    public PathNavigation getNavigation() {
        return navigation;
    }

    public MoveControl getMoveControl() {
        return moveControl;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public JumpControl getJumpControl() {
        return jumpControl;
    }

    @Nullable
    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(@Nullable LivingEntity target) {
        this.target = target;
    }

    /** Only poses arms in the game's renderers; nothing reads it here. */
    public void setAggressive(boolean aggressive) {
    }

    public int getMaxHeadXRot() {
        return 40;
    }

    public int getMaxHeadYRot() {
        return 75;
    }

    public boolean isNoAi() {
        return noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    @Override
    public boolean isEffectiveAi() {
        return super.isEffectiveAi() && !noAi;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    /** Mobs walk with their speed as forward input, as the game's Mob.setSpeed does. */
    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        setZza(speed);
    }

    @Override
    protected final void serverAiStep() {
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (isAlive() && random.nextInt(1000) < ambientSoundTime++) {
            ambientSoundTime = -getAmbientSoundInterval();
            SoundEvent sound = getAmbientSound();
            if (sound != null) {
                playSound(sound, getSoundVolume(), getVoicePitch());
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (leashHolder != null) {
            float distance = distanceTo(leashHolder);
            if (!leashHolder.isAlive() || leashHolder.level() != level() || distance > 10.0F) {
                dropLeash(true, true);
            } else if (distance > 6.0F) {
                // The game's elastic leash: a pull growing with the square of each axis' share of the distance.
                double dx = (leashHolder.getX() - getX()) / distance;
                double dy = (leashHolder.getY() - getY()) / distance;
                double dz = (leashHolder.getZ() - getZ()) / distance;
                setDeltaMovement(getDeltaMovement().add(Math.copySign(dx * dx * 0.4D, dx), Math.copySign(dy * dy * 0.4D, dy),
                        Math.copySign(dz * dz * 0.4D, dz)));
            }
        }
    }

    public boolean doHurtTarget(Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        boolean hurt = target.hurt(damageSources().mobAttack(this), damage);
        if (hurt) {
            setLastHurtMob(target);
        }
        if (hurt && target instanceof LivingEntity living && getAttributes().hasAttribute(Attributes.ATTACK_KNOCKBACK)) {
            double knockback = getAttributeValue(Attributes.ATTACK_KNOCKBACK);
            if (knockback > 0.0D) {
                float yaw = getYRot() * ((float) Math.PI / 180.0F);
                living.knockback(knockback * 0.5D, Mth.sin(yaw), -Mth.cos(yaw));
                setDeltaMovement(getDeltaMovement().multiply(0.6D, 1.0D, 0.6D));
            }
        }
        return hurt;
    }

    @Nullable
    protected SoundEvent getAmbientSound() {
        return null;
    }

    public int getAmbientSoundInterval() {
        return 80;
    }

    // ---- interaction and leash ----

    @Override
    public final InteractionResult interact(Player player, InteractionHand hand) {
        if (!isAlive()) {
            return InteractionResult.PASS;
        }
        if (isLeashed() && leashHolder == player) {
            dropLeash(true, !player.getAbilities().instabuild);
            return InteractionResult.sidedSuccess(level().isClientSide());
        }
        // A lead in hand ties the mob to the player when the mob allows it.
        ItemStack held = player.getItemInHand(hand);
        if (held.is(net.minecraft.world.item.Items.LEAD) && !isLeashed() && canBeLeashed()) {
            setLeashedTo(player, true);
            held.shrink(1);
            return InteractionResult.sidedSuccess(level().isClientSide());
        }
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean canBeLeashed() {
        // Any unleashed mob may be leashed here, while the game also refuses mobs that are
        // enemies.
        return !isLeashed();
    }

    public boolean isLeashed() {
        return leashHolder != null;
    }

    @Nullable
    public Entity getLeashHolder() {
        return leashHolder;
    }

    public void setLeashedTo(Entity holder, boolean broadcast) {
        // The broadcast flag is ignored, whereas in the game true sends the new link to clients.
        leashHolder = holder;
    }

    public void dropLeash(boolean broadcast, boolean dropItem) {
        // Only clears the holder: unlike the game, no lead item drops when dropItem is true and
        // nothing is broadcast.
        leashHolder = null;
    }

    // ---- equipment ----

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    // ---- saving ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Only persistence and the no-AI flag are saved here, so equipment and leash are lost on
        // reload, unlike the game, which saves both.
        super.addAdditionalSaveData(tag);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        if (noAi) {
            tag.putBoolean("NoAI", true);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        noAi = tag.getBoolean("NoAI");
    }
}
