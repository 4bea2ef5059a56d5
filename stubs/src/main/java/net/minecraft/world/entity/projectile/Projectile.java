// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Projectile: the host game is not available here.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The owner is only the cached entity: after loading, the saved UUID is read back but getOwner
 * stays null, whereas the game looks the owner up by UUID; shootFromRotation also leaves out the
 * shooter's own motion, which the game adds.
 */
public abstract class Projectile extends Entity {
    @Nullable
    private UUID ownerUUID;
    @Nullable
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(@Nullable Entity owner) {
        cachedOwner = owner;
        ownerUUID = owner == null ? null : owner.getUUID();
    }

    @Nullable
    public Entity getOwner() {
        return cachedOwner;
    }

    /** Sets the motion along a look (pitch xRot, yaw yRot) at velocity blocks a tick, spread a little by inaccuracy. */
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float zOffset, float velocity, float inaccuracy) {
        float toRad = (float) Math.PI / 180.0F;
        float x = -Mth.sin(yRot * toRad) * Mth.cos(xRot * toRad);
        float y = -Mth.sin((xRot + zOffset) * toRad);
        float z = Mth.cos(yRot * toRad) * Mth.cos(xRot * toRad);
        shoot(x, y, z, velocity, inaccuracy);
    }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        double spread = 0.0172275D * inaccuracy;
        Vec3 motion = new Vec3(x, y, z).normalize()
                .add(random.triangle(0.0D, spread), random.triangle(0.0D, spread), random.triangle(0.0D, spread)).scale(velocity);
        setDeltaMovement(motion);
        setYRot((float) (Mth.atan2(motion.x, motion.z) * (180.0D / Math.PI)));
        setXRot((float) (Mth.atan2(motion.y, motion.horizontalDistance()) * (180.0D / Math.PI)));
        yRotO = getYRot();
        xRotO = getXRot();
    }

    protected void onHit(HitResult hit) {
        if (hit.getType() == HitResult.Type.ENTITY) {
            onHitEntity((EntityHitResult) hit);
        } else if (hit.getType() == HitResult.Type.BLOCK) {
            onHitBlock((BlockHitResult) hit);
        }
    }

    protected void onHitEntity(EntityHitResult hit) {
    }

    protected void onHitBlock(BlockHitResult hit) {
    }

    protected boolean canHitEntity(Entity target) {
        return target != cachedOwner && target.isAlive() && target.isPickable() && !target.isSpectator();
    }

    public void addAdditionalSaveData(CompoundTag tag) {
        if (ownerUUID != null) {
            tag.putUUID("Owner", ownerUUID);
        }
    }

    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            ownerUUID = tag.getUUID("Owner");
        }
    }
}
