// Stand-in for Minecraft's net.minecraft.client.Camera: the host game is not available here.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;

/** Position and angles only; move(...) is public as the mod's access transformer makes it. */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private Entity entity;
    private boolean detached;
    private float xRot;
    private float yRot;
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
    private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);

    /** At the entity's eyes, pulled back 4 blocks when detached, or less where a block is in the way. */
    public void setup(Entity entity, boolean detached, float partialTick) {
        this.entity = entity;
        this.detached = detached;
        // Pitch is not interpolated here, unlike the real Camera, which uses
        // getViewXRot(partialTick).
        setAnglesInternal(entity.getViewYRot(partialTick), entity.getXRot());
        position = entity.getEyePosition(partialTick);
        if (detached) {
            move((float) -getMaxZoom(4.0D), 0.0F, 0.0F);
        }
    }

    /** The distance back from the eyes that rays from the corners of a small box can go without hitting a block. */
    private double getMaxZoom(double distance) {
        for (int corner = 0; corner < 8; corner++) {
            Vec3 from = position.add((corner & 1) * 0.2D - 0.1D, (corner >> 1 & 1) * 0.2D - 0.1D, (corner >> 2 & 1) * 0.2D - 0.1D);
            Vec3 to = from.add(new Vec3(forwards).scale(-distance));
            HitResult hit = entity.level().clip(new ClipContext(from, to, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, entity));
            if (hit.getType() != HitResult.Type.MISS) {
                distance = Math.min(distance, hit.getLocation().distanceTo(position));
            }
        }
        return distance;
    }

    public void setAnglesInternal(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        forwards.set(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        up.set(-Math.sin(yaw) * Math.sin(pitch), Math.cos(pitch), Math.cos(yaw) * Math.sin(pitch));
        up.cross(forwards, left);
    }

    /** Moves along the look (forward), up and left axes. */
    public void move(float distanceForward, float distanceUp, float distanceLeft) {
        position = position.add(
                forwards.x() * distanceForward + up.x() * distanceUp + left.x() * distanceLeft,
                forwards.y() * distanceForward + up.y() * distanceUp + left.y() * distanceLeft,
                forwards.z() * distanceForward + up.z() * distanceUp + left.z() * distanceLeft);
    }

    public Vec3 getPosition() {
        return position;
    }

    public Entity getEntity() {
        return entity;
    }

    public boolean isDetached() {
        return detached;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public Vector3f getLookVector() {
        return forwards;
    }
}
