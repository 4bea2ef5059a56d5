// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.LookControl: the host game is not available here.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Turns the mob's head (and pitch) toward a looked-at point for a couple of ticks. */
public class LookControl {
    protected final Mob mob;
    protected float yMaxRotSpeed;
    protected float xMaxRotAngle;
    protected int lookAtCooldown;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Vec3 pos) {
        setLookAt(pos.x, pos.y, pos.z);
    }

    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ(), yMaxRotSpeed, xMaxRotAngle);
    }

    public void setLookAt(double x, double y, double z) {
        // Fixed limits of 10 and 40, where the game uses the mob's head turn speed and maximum
        // pitch, so overrides of those are ignored here.
        setLookAt(x, y, z, 10.0F, 40.0F);
    }

    public void setLookAt(double x, double y, double z, float yMaxRotSpeed, float xMaxRotAngle) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.yMaxRotSpeed = yMaxRotSpeed;
        this.xMaxRotAngle = xMaxRotAngle;
        this.lookAtCooldown = 2;
    }

    public void tick() {
        if (lookAtCooldown > 0) {
            lookAtCooldown--;
            mob.yHeadRot = rotateTowards(mob.yHeadRot, yawToWanted(), yMaxRotSpeed);
            mob.setXRot(rotateTowards(mob.getXRot(), pitchToWanted(), xMaxRotAngle));
        } else {
            mob.yHeadRot = rotateTowards(mob.yHeadRot, mob.yBodyRot, 10.0F);
        }
        // Clamps every tick, where the game clamps only while the mob is navigating.
        clampHeadRotationToBody();
    }

    protected void clampHeadRotationToBody() {
        float offset = Mth.wrapDegrees(mob.yHeadRot - mob.yBodyRot);
        float max = mob.getMaxHeadYRot();
        if (Math.abs(offset) > max) {
            mob.yHeadRot = mob.yBodyRot + Math.copySign(max, offset);
        }
    }

    protected float yawToWanted() {
        return (float) (Mth.atan2(wantedZ - mob.getZ(), wantedX - mob.getX()) * (180.0D / Math.PI)) - 90.0F;
    }

    protected float pitchToWanted() {
        double dx = wantedX - mob.getX();
        double dz = wantedZ - mob.getZ();
        return (float) -(Mth.atan2(wantedY - mob.getEyeY(), Math.sqrt(dx * dx + dz * dz)) * (180.0D / Math.PI));
    }

    protected float rotateTowards(float from, float to, float maxDelta) {
        return from + Mth.clamp(Mth.wrapDegrees(to - from), -maxDelta, maxDelta);
    }
}
