package com.elnonix.jamesibm.entity.base;

import com.elnonix.jamesibm.entity.system.DinosaurCollisionResolver;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.phys.Vec3;

/**
 * Swimming move controller that routes the requested target position through
 * {@link DinosaurCollisionResolver} before the movement step is computed.
 *
 * <p>Yaw and pitch are turned toward the target by at most {@code maxTurnY} / {@code maxTurnX}
 * degrees per tick, and the mob is accelerated toward the target; vertical thrust is only
 * applied in water, and optional gravity is added while out of water and airborne.
 */
public class CrowdAwareSwimmingMoveControl extends MoveControl {
    private final int maxTurnX;
    private final int maxTurnY;
    private final float speedMultiplier;
    private final float outOfWaterSpeedMultiplier;
    private final boolean applyGravity;

    public CrowdAwareSwimmingMoveControl(Mob mob, int maxTurnX, int maxTurnY, float speedMultiplier, float outOfWaterSpeedMultiplier, boolean applyGravity) {
        super(mob);
        // Turn limits have a floor of 1 so rotlerp always makes progress toward the target.
        this.maxTurnX = Math.max(1, maxTurnX);
        this.maxTurnY = Math.max(1, maxTurnY);
        this.speedMultiplier = speedMultiplier;
        this.outOfWaterSpeedMultiplier = outOfWaterSpeedMultiplier;
        this.applyGravity = applyGravity;
    }

    @Override
    public void tick() {
        // Outside MOVE_TO the mob is stopped and no steering or thrust is applied.
        if (this.operation != MoveControl.Operation.MOVE_TO) {
            this.mob.setSpeed(0.0F);
            return;
        }
        // A wanted position holds for one tick, as in the base control, so the mob stops once
        // navigation and the other callers no longer set one.
        this.operation = MoveControl.Operation.WAIT;

        // Resolve potential collisions between the wanted target and nearby entities
        // before computing the per-tick steering.
        Vec3 adjusted = DinosaurCollisionResolver.adjustWantedPosition(this.mob, this.wantedX, this.wantedY, this.wantedZ);
        // Unlike the ground control, the adjusted point replaces the wanted fields directly, so it
        // becomes the base for the next adjustment.
        this.wantedX = adjusted.x;
        this.wantedY = adjusted.y;
        this.wantedZ = adjusted.z;

        double dx = this.wantedX - this.mob.getX();
        double dy = this.wantedY - this.mob.getY();
        double dz = this.wantedZ - this.mob.getZ();
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

        // A near-zero distance would cause division by zero when the direction is normalised
        // below.
        if (distance < 1.0E-5D) {
            this.operation = MoveControl.Operation.WAIT;
            this.mob.setSpeed(0.0F);
            return;
        }

        float yaw = (float) (Mth.atan2(dz, dx) * 57.2957763671875D) - 90.0F;
        float turnedYaw = this.rotlerp(this.mob.getYRot(), yaw, this.maxTurnY);
        this.mob.setYRot(turnedYaw);
        this.mob.yBodyRot = Mth.approachDegrees(this.mob.yBodyRot, turnedYaw, this.maxTurnY);

        double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
        // A horizontal floor of 1e-5 keeps atan2 well defined when the target is straight above or
        // below; pitch is then limited to plus or minus 55 degrees.
        float targetPitch = (float) -(Mth.atan2(dy, Math.max(1.0E-5D, horizontalDistance)) * 57.2957763671875D);
        this.mob.setXRot(this.rotlerp(this.mob.getXRot(), Mth.clamp(targetPitch, -55.0F, 55.0F), this.maxTurnX));

        float movementMultiplier = this.mob.isInWaterOrBubble() ? this.speedMultiplier : this.outOfWaterSpeedMultiplier;
        float wantedSpeed = (float) (this.speedModifier * movementMultiplier);
        // Speed eases 18% of the way toward the target speed each tick instead of jumping to it.
        this.mob.setSpeed(Mth.lerp(0.18F, this.mob.getSpeed(), wantedSpeed));

        // Thrust ranges over 0.022 to 0.052; a multiplier of 0.5 gives 0.0395. It is capped by the
        // distance so the mob does not overshoot.
        double acceleration = Mth.clamp(0.022D + movementMultiplier * 0.035D, 0.022D, 0.052D);
        double applied = Math.min(acceleration, distance);
        boolean inWater = this.mob.isInWaterOrBubble();
        Vec3 motion = this.mob.getDeltaMovement().add(
                dx / distance * applied,
                inWater ? dy / distance * applied : 0.0D,
                dz / distance * applied);

        if (this.applyGravity && !inWater && !this.mob.onGround()) {
            motion = motion.add(0.0D, -0.008D, 0.0D);
        }

        this.mob.setDeltaMovement(motion);
    }
}
