// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: the host game is not available here.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** Health, attributes, effects, equipment, damage and death, and the walking physics of travel(). */
public abstract class LivingEntity extends Entity {
    private static final ResourceLocation SPEED_MODIFIER_SPRINTING_ID = ResourceLocation.withDefaultNamespace("sprinting");

    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public float xxa;
    public float yya;
    public float zza;
    public int hurtTime;
    public boolean swinging;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    protected boolean jumping;
    protected boolean dead;

    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    private float speed;
    private float lastHurt;
    private int deathTime;
    private int invulnerableTime;
    private int swingTime;
    private ItemStack useItem = ItemStack.EMPTY;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    @Nullable
    private Vec3 riddenMotion;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.hasSupplier(type)
                ? DefaultAttributes.getSupplier(type) : createLivingAttributes().build());
        this.health = getMaxHealth();
        this.yRotO = getYRot();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.STEP_HEIGHT);
    }

    /**
     * No synched data is defined: health is a plain field here, where the game keeps health in
     * synched entity data so that clients see it.
     */
    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
    }

    // ---- attributes and health ----

    public AttributeMap getAttributes() {
        return attributes;
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, getMaxHealth());
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    public int getArmorValue() {
        return attributes.hasAttribute(Attributes.ARMOR) ? Mth.floor(getAttributeValue(Attributes.ARMOR)) : 0;
    }

    @Override
    public float maxUpStep() {
        return attributes.hasAttribute(Attributes.STEP_HEIGHT) ? (float) getAttributeValue(Attributes.STEP_HEIGHT) : 0.6F;
    }

    public boolean isBaby() {
        return false;
    }

    public boolean canBreatheUnderwater() {
        return false;
    }

    // ---- effects ----

    public boolean addEffect(MobEffectInstance effect) {
        // The effect is only stored: unlike the game, no applicability check or event runs and no
        // attribute modifiers are added here or taken off by removeEffect, so adding or removing
        // an effect leaves attribute values unchanged.
        MobEffectInstance current = activeEffects.get(effect.getEffect());
        if (current == null) {
            activeEffects.put(effect.getEffect(), effect);
            return true;
        }
        return current.update(effect);
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect) != null;
    }

    // ---- equipment ----

    public abstract ItemStack getItemBySlot(EquipmentSlot slot);

    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(getSlotForHand(hand));
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(getSlotForHand(hand), stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public void swing(InteractionHand hand) {
        swing(hand, false);
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        swinging = true;
        swingTime = 0;
    }

    /** Eating applies the food's effects by their chances and uses up one item (not for a creative player). */
    public ItemStack eat(Level level, ItemStack stack, FoodProperties food) {
        // No eating sound plays and no game event is sent, unlike the game's eat.
        if (!level.isClientSide()) {
            for (FoodProperties.PossibleEffect possible : food.effects()) {
                if (random.nextFloat() < possible.probability()) {
                    addEffect(possible.effect());
                }
            }
        }
        if (!(this instanceof Player player && player.getAbilities().instabuild)) {
            stack.shrink(1);
        }
        return stack;
    }

    /** Starts using the held item; food finishes after its use duration, a duration of 0 lasts until stopUsingItem(). */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && !isUsingItem()) {
            useItem = stack;
            usedHand = hand;
            useItemRemaining = stack.getItem().getUseDuration(stack, this);
        }
    }

    private void tickUsingItem() {
        // Item.onUseTick is not called, unlike the game, which calls it on every tick of use;
        // finishing here also ignores whether the item acts on release and posts no use event.
        if (getItemInHand(usedHand) != useItem) {
            stopUsingItem();
        } else if (useItemRemaining > 0 && --useItemRemaining == 0) {
            ItemStack used = useItem;
            stopUsingItem();
            ItemStack result = used.getItem().finishUsingItem(used, level(), this);
            if (result != used) {
                setItemInHand(usedHand, result);
            }
        }
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
    }

    /** Lets go of the item in use: Item.releaseUsing with the use ticks left, then stops using it. */
    public void releaseUsingItem() {
        if (!useItem.isEmpty()) {
            useItem.getItem().releaseUsing(useItem, level(), this, useItemRemaining);
        }
        stopUsingItem();
    }

    public int getUseItemRemainingTicks() {
        return isUsingItem() ? useItemRemaining : 0;
    }

    public InteractionHand getUsedItemHand() {
        return usedHand;
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    // ---- damage and death ----

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = tickCount;
    }

    @Nullable
    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public int getLastHurtMobTimestamp() {
        return lastHurtMobTimestamp;
    }

    public void setLastHurtMob(Entity entity) {
        lastHurtMob = entity instanceof LivingEntity living ? living : null;
        lastHurtMobTimestamp = tickCount;
    }

    public boolean canAttack(LivingEntity target) {
        return target.isAlive() && !target.isSpectator() && !(target instanceof Player player && player.getAbilities().invulnerable);
    }

    public boolean isInvulnerableTo(DamageSource source) {
        // Only removal makes the entity invulnerable here, where the game also honours the
        // invulnerable flag (except against creative players and bypassing damage) and immunity to
        // fire or fall damage.
        return isRemoved();
    }

    /** Posts LivingIncomingDamageEvent (which may cancel or change the amount), applies armour, then dies at zero health. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide() || isInvulnerableTo(source) || isDeadOrDying()) {
            return false;
        }
        LivingIncomingDamageEvent event = new LivingIncomingDamageEvent(this, source, amount);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            return false;
        }
        amount = event.getAmount();
        // The cooldown applies to every source here, where the game skips it for damage types that
        // bypass the cooldown.
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtTime = 10;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) {
            setLastHurtByMob(living);
        }
        Entity direct = source.getDirectEntity();
        if (direct != null) {
            knockback(0.4D, direct.getX() - getX(), direct.getZ() - getZ());
        }
        if (isDeadOrDying()) {
            SoundEvent sound = getDeathSound();
            if (sound != null) {
                playSound(sound, getSoundVolume(), getVoicePitch());
            }
            die(source);
        } else {
            SoundEvent sound = getHurtSound(source);
            if (sound != null) {
                playSound(sound, getSoundVolume(), getVoicePitch());
            }
        }
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        float armor = getArmorValue();
        // Armour toughness counts as zero, and Resistance, enchantments, absorption and
        // armour-bypassing damage are ignored, where the game applies all of them.
        float reduced = amount * (1.0F - Mth.clamp(armor - amount / 2.0F, armor * 0.2F, 20.0F) / 25.0F);
        setHealth(getHealth() - reduced);
    }

    public void knockback(double strength, double x, double z) {
        if (attributes.hasAttribute(Attributes.KNOCKBACK_RESISTANCE)) {
            strength *= 1.0D - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        }
        if (strength <= 0.0D || x * x + z * z < 1.0E-5D) {
            return;
        }
        hasImpulse = true;
        Vec3 motion = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0D, z).normalize().scale(strength);
        setDeltaMovement(motion.x / 2.0D - push.x, onGround() ? Math.min(0.4D, motion.y / 2.0D + strength) : motion.y, motion.z / 2.0D - push.z);
    }

    /** Posts LivingDeathEvent; unless cancelled, the killer is told and the body is removed 20 ticks later. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) {
            return;
        }
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        // No loot, experience or kill score is given, unlike the game, which drops the death loot
        // and awards the killer's score at this point.
        dead = true;
        Entity killer = source.getEntity();
        if (killer != null && level() instanceof ServerLevel serverLevel) {
            killer.killedEntity(serverLevel, this);
        }
        level().broadcastEntityEvent(this, (byte) 3);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        // The safe distance is fixed at 3 blocks and no fall sound plays, where the game reads the
        // safe-fall-distance and fall-damage-multiplier attributes and plays a fall sound.
        int damage = Mth.ceil((distance - 3.0F) * multiplier);
        if (damage <= 0) {
            return false;
        }
        hurt(source, damage);
        return true;
    }

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.GENERIC_HURT;
    }

    @Nullable
    protected SoundEvent getDeathSound() {
        return SoundEvents.GENERIC_DEATH;
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    public float getVoicePitch() {
        return (random.nextFloat() - random.nextFloat()) * 0.2F + (isBaby() ? 1.5F : 1.0F);
    }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level() || distanceToSqr(other) > 128.0D * 128.0D) {
            return false;
        }
        Vec3 from = new Vec3(getX(), getEyeY(), getZ());
        Vec3 to = new Vec3(other.getX(), other.getEyeY(), other.getZ());
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public void setOldPosAndRot() {
        super.setOldPosAndRot();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
    }

    // ---- ticking and movement ----

    @Override
    public void baseTick() {
        super.baseTick();
        if (!level().isClientSide() && isAlive()) {
            tickAir();
            activeEffects.values().removeIf(effect -> !effect.tick());
        }
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (isDeadOrDying()) {
            tickDeath();
        }
    }

    private void tickAir() {
        if (isEyeInFluid(net.minecraft.tags.FluidTags.WATER) && !canBreatheUnderwater()) {
            setAirSupply(getAirSupply() - 1);
            if (getAirSupply() <= -20) {
                setAirSupply(0);
                hurt(damageSources().drown(), 2.0F);
            }
        } else if (getAirSupply() < getMaxAirSupply()) {
            setAirSupply(Math.min(getMaxAirSupply(), getAirSupply() + 4));
        }
    }

    private void tickDeath() {
        if (++deathTime >= 20 && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (!isRemoved()) {
            aiStep();
        }
        tickBodyRotation();
        if (isUsingItem() && !level().isClientSide()) {
            tickUsingItem();
        }
        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
    }

    /** The body turns toward the facing while moving and never lags the head by more than 75 degrees. */
    private void tickBodyRotation() {
        double dx = getX() - xOld;
        double dz = getZ() - zOld;
        if (dx * dx + dz * dz > 2.5E-3D) {
            yBodyRot += Mth.wrapDegrees(getYRot() - yBodyRot) * 0.3F;
        }
        float headOffset = Mth.wrapDegrees(yHeadRot - yBodyRot);
        if (Math.abs(headOffset) > 75.0F) {
            yBodyRot = yHeadRot - Math.signum(headOffset) * 75.0F;
        }
    }

    public void aiStep() {
        if (isImmobile()) {
            jumping = false;
            xxa = 0.0F;
            zza = 0.0F;
        } else if (isEffectiveAi()) {
            serverAiStep();
        }
        if (jumping && onGround()) {
            jumpFromGround();
        }
        // The rider's client moves a player-ridden mount with its own copy of the motion. On the
        // server the game keeps the mount's motion at zero, and a motion that server code sets in
        // between is sent on to the client's copy.
        boolean ridden = getControllingPassenger() instanceof Player;
        if (ridden) {
            if (riddenMotion == null || getDeltaMovement().lengthSqr() > 0.0D) {
                riddenMotion = getDeltaMovement();
            }
            setDeltaMovement(riddenMotion);
        }
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(Math.abs(motion.x) < 0.003D ? 0.0D : motion.x, Math.abs(motion.y) < 0.003D ? 0.0D : motion.y,
                Math.abs(motion.z) < 0.003D ? 0.0D : motion.z);
        xxa *= 0.98F;
        zza *= 0.98F;
        if (isControlledByLocalInstance()) {
            travel(new Vec3(xxa, yya, zza));
        }
        riddenMotion = ridden ? getDeltaMovement() : null;
        if (ridden) {
            setDeltaMovement(Vec3.ZERO);
        }
        if (!level().isClientSide()) {
            pushEntities();
        }
    }

    /** Bumps the living entities this one overlaps, through their push(Entity). */
    protected void pushEntities() {
        for (Entity other : level().getEntities(this, getBoundingBox(), e -> e instanceof LivingEntity && e.isAlive() && !e.isSpectator())) {
            if (!isPassengerOfSameVehicle(other)) {
                other.push(this);
            }
        }
    }

    protected void serverAiStep() {
    }

    public boolean isEffectiveAi() {
        return !level().isClientSide();
    }

    @Override
    public boolean isControlledByLocalInstance() {
        return getControllingPassenger() instanceof Player || isEffectiveAi();
    }

    public boolean isImmobile() {
        return isDeadOrDying();
    }

    /**
     * Jump speed is fixed at 0.42 with no sprint boost, where the game reads the jump-strength
     * attribute, adds Jump Boost and pushes a sprinting jumper forward by 0.2.
     */
    protected void jumpFromGround() {
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x, 0.42D, motion.z);
        hasImpulse = true;
    }

    /** Sprinting adds 30% to the total movement speed, as in the game. */
    @Override
    public void setSprinting(boolean sprinting) {
        super.setSprinting(sprinting);
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.removeModifier(SPEED_MODIFIER_SPRINTING_ID);
            if (sprinting) {
                speed.addTransientModifier(new AttributeModifier(SPEED_MODIFIER_SPRINTING_ID, 0.3D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setYya(float yya) {
        this.yya = yya;
    }

    public void setZza(float zza) {
        this.zza = zza;
    }

    protected float getWaterSlowDown() {
        return 0.8F;
    }

    /** Vanilla-like physics: water and lava drag, or ground friction 0.6 with air drag and gravity 0.08. */
    public void travel(Vec3 input) {
        // Gravity is fixed at 0.08 and ground friction at 0.6 for every block, where the game
        // reads the gravity attribute and the friction of the block below, such as ice.
        double gravity = isNoGravity() ? 0.0D : 0.08D;
        if (isInWater() || isInLava()) {
            float drag = isInLava() ? 0.5F : isSprinting() ? 0.9F : getWaterSlowDown();
            moveRelative(0.02F, input);
            move(MoverType.SELF, getDeltaMovement());
            Vec3 motion = getDeltaMovement().multiply(drag, 0.8D, drag);
            setDeltaMovement(motion.x, motion.y - gravity / 16.0D, motion.z);
        } else {
            float friction = onGround() ? 0.6F * 0.91F : 0.91F;
            float accel = onGround() ? getSpeed() * (0.21600002F / (friction * friction * friction)) : 0.02F;
            moveRelative(accel, input);
            move(MoverType.SELF, getDeltaMovement());
            Vec3 motion = getDeltaMovement();
            setDeltaMovement(motion.x * friction, (motion.y - gravity) * 0.98D, motion.z * friction);
        }
        calculateEntityAnimation(false);
    }

    public void calculateEntityAnimation(boolean includeHeight) {
        double dx = getX() - xOld;
        double dy = includeHeight ? getY() - yOld : 0.0D;
        double dz = getZ() - zOld;
        float distance = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        walkAnimation.update(Math.min(distance * 4.0F, 1.0F), 0.4F);
    }

    // ---- saving ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
        tag.putShort("HurtTime", (short) hurtTime);
        tag.put("attributes", attributes.save());
        ListTag effects = new ListTag();
        for (MobEffectInstance effect : activeEffects.values()) {
            CompoundTag et = new CompoundTag();
            // Each effect keeps only its id, duration and amplifier, unlike the game, which also
            // saves the ambient, particle and icon flags and any hidden effect.
            et.putString("id", effect.getEffect().getRegisteredName());
            et.putInt("duration", effect.getDuration());
            et.putByte("amplifier", (byte) effect.getAmplifier());
            effects.add(et);
        }
        tag.put("active_effects", effects);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        attributes.load(tag.getList("attributes", Tag.TAG_COMPOUND));
        if (tag.contains("Health")) {
            setHealth(tag.getFloat("Health"));
        }
        hurtTime = tag.getShort("HurtTime");
        ListTag effects = tag.getList("active_effects", Tag.TAG_COMPOUND);
        for (int i = 0; i < effects.size(); i++) {
            CompoundTag et = effects.getCompound(i);
            net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT
                    .getHolder(net.minecraft.resources.ResourceLocation.parse(et.getString("id")))
                    .ifPresent(h -> addEffect(new MobEffectInstance(h, et.getInt("duration"), et.getByte("amplifier"))));
        }
    }
}
