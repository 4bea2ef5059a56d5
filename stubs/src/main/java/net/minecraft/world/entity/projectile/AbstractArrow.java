// Stand-in for Minecraft's net.minecraft.world.entity.projectile.AbstractArrow: the host game is not available here.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * An arrow in flight: each tick it moves by its motion, hits the first entity or block on the
 * way, then slows and falls. Stuck in a block it stays (and goes after a minute).
 */
public abstract class AbstractArrow extends Projectile {
    /**
     * Unlike the game's arrow, this one has no pickup, piercing, fire or knockback.
     */
    protected boolean inGround;
    protected int inGroundTime;
    private double baseDamage = 2.0D;
    private boolean critArrow;
    private ItemStack pickupItemStack;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
        this.pickupItemStack = getDefaultPickupItem();
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level,
            ItemStack pickupItemStack, @Nullable ItemStack firedFromWeapon) {
        this(type, level);
        this.pickupItemStack = pickupItemStack.copy();
        setOwner(owner);
        setPos(owner.getX(), owner.getEyeY() - 0.1D, owner.getZ());
    }

    protected abstract ItemStack getDefaultPickupItem();

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public void setBaseDamage(double baseDamage) {
        this.baseDamage = baseDamage;
    }

    public void setCritArrow(boolean critArrow) {
        this.critArrow = critArrow;
    }

    @Override
    public void tick() {
        super.tick();
        // Once stuck it never falls again; the game's arrow starts falling when the block holding
        // it goes away.
        if (inGround) {
            if (++inGroundTime >= 1200) {
                discard();
            }
            return;
        }
        Vec3 from = position();
        Vec3 motion = getDeltaMovement();
        Vec3 to = from.add(motion);
        HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) {
            to = hit.getLocation();
        }
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(level(), this, from, to,
                getBoundingBox().expandTowards(motion).inflate(1.0D), this::canHitEntity);
        if (entityHit != null) {
            hit = entityHit;
        }
        if (hit.getType() != HitResult.Type.MISS) {
            onHit(hit);
            if (isRemoved() || inGround) {
                return;
            }
        }
        motion = getDeltaMovement();
        setPos(from.x + motion.x, from.y + motion.y, from.z + motion.z);
        double horizontal = motion.horizontalDistance();
        setYRot((float) (Mth.atan2(motion.x, motion.z) * (180.0D / Math.PI)));
        setXRot((float) (Mth.atan2(motion.y, horizontal) * (180.0D / Math.PI)));
        // Slowing is the same in water as in air, unlike the game, which slows arrows far more in
        // water.
        setDeltaMovement(motion.scale(0.99D).add(0.0D, -0.05D, 0.0D));
    }

    /** Hurts the hit entity by speed times base damage, then the arrow is gone. */
    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity target = hit.getEntity();
        int damage = Mth.ceil(Mth.clamp(getDeltaMovement().length() * baseDamage, 0.0D, Integer.MAX_VALUE));
        if (critArrow) {
            damage += random.nextInt(damage / 2 + 2);
        }
        Entity owner = getOwner();
        // The arrow is gone even when hurt fails; the game's arrow bounces back off a target that
        // takes no damage.
        target.hurt(damageSources().arrow(this, owner == null ? this : owner), (float) damage);
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        Vec3 motion = getDeltaMovement();
        Vec3 back = motion.lengthSqr() > 1.0E-7D ? motion.normalize().scale(0.05D) : Vec3.ZERO;
        Vec3 at = hit.getLocation().subtract(back);
        setPos(at.x, at.y, at.z);
        setDeltaMovement(Vec3.ZERO);
        inGround = true;
        critArrow = false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putDouble("damage", baseDamage);
        tag.putBoolean("inGround", inGround);
        tag.putBoolean("crit", critArrow);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        baseDamage = tag.getDouble("damage");
        inGround = tag.getBoolean("inGround");
        critArrow = tag.getBoolean("crit");
    }
}
