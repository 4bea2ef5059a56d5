package com.elnonix.jamesibm.entity.base;

import com.elnonix.jamesibm.entity.system.DinosaurCollisionResolver;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.phys.Vec3;

/**
 * MoveControl with crowd avoidance and target smoothing for ground dinosaurs.
 *
 * <ol>
 *   <li><b>Crowd avoidance</b> – before the base tick processes the wanted position, the raw
 *       target is passed through {@link DinosaurCollisionResolver#adjustWantedPosition}.</li>
 *   <li><b>Wanted-position smoothing</b> – the adjusted target is blended over several ticks
 *       toward the real target; a large jump of the requested position resets the smoothing.</li>
 *   <li><b>Turn limit</b> – yaw rotation per tick is clamped to {@code maxTurnDegrees}, and speed
 *       is reduced while a large heading change remains.</li>
 * </ol>
 */
public class CrowdAwareMoveControl extends MoveControl {
    /**
     * At 90 degrees tick() skips its own clamp and leaves turning to vanilla.
     */
    private static final float VANILLA_MAX_TURN_DEGREES = 90.0F;
    private static final float DEFAULT_MAX_TURN_DEGREES = 10.0F;

    private final float maxTurnDegrees;
    private final double avoidanceSmoothing;

    private Vec3 originalWanted;
    private Vec3 smoothedWanted;

    public CrowdAwareMoveControl(Mob mob) {
        // Defaults to a 10-degree turn limit and a 0.35 blend, so each tick closes 35% of the
        // remaining gap.
        this(mob, DEFAULT_MAX_TURN_DEGREES, 0.35D);
    }

    /**
     * @param mob                 the controlled mob
     * @param maxTurnDegrees      max yaw rotation per tick, clamped to 1–90; 90 means no rotation limit
     * @param avoidanceSmoothing  blend factor per tick, clamped to 0.05–1.0, from the current smoothed position
     *                            toward the collision-adjusted target; lower = longer smoothing.
     */
    public CrowdAwareMoveControl(Mob mob, float maxTurnDegrees, double avoidanceSmoothing) {
        super(mob);
        this.maxTurnDegrees = Mth.clamp(maxTurnDegrees, 1.0F, VANILLA_MAX_TURN_DEGREES);
        this.avoidanceSmoothing = Mth.clamp(avoidanceSmoothing, 0.05D, 1.0D);
    }

    @Override
    public void setWantedPosition(double wantedX, double wantedY, double wantedZ, double speedModifier) {
        Vec3 nextWanted = new Vec3(wantedX, wantedY, wantedZ);
        // Smoothing resets when the target moves farther than 2 blocks or one bounding-box width;
        // a 3-wide mob resets past 3 blocks, since 9 is greater than 4.
        if (this.originalWanted == null || this.originalWanted.distanceToSqr(nextWanted) > Math.max(4.0D, this.mob.getBbWidth() * this.mob.getBbWidth())) {
            this.smoothedWanted = null;
        }
        this.originalWanted = nextWanted;
        super.setWantedPosition(wantedX, wantedY, wantedZ, speedModifier);
    }

    @Override
    public void tick() {
        // Outside MOVE_TO, or before any target has been set, the smoothing is dropped so a later
        // move starts from the raw target.
        if (this.operation != MoveControl.Operation.MOVE_TO || this.originalWanted == null) {
            this.smoothedWanted = null;
            super.tick();
            return;
        }

        // Step 1: resolve potential collisions between the wanted target and nearby entities.
        Vec3 adjusted = DinosaurCollisionResolver.adjustWantedPosition(this.mob, this.originalWanted.x, this.originalWanted.y, this.originalWanted.z);

        // Step 2: temporal smoothing — blend the current smoothed position toward the adjusted raw
        //         target so individual dinos don't all snap immediately to the same position.
        this.smoothedWanted = this.smoothedWanted == null ? adjusted : this.smoothedWanted.lerp(adjusted, this.avoidanceSmoothing);
        // The smoothed point overwrites the vanilla wanted fields, while originalWanted keeps the
        // unblended request for the next tick.
        this.wantedX = this.smoothedWanted.x;
        this.wantedY = this.smoothedWanted.y;
        this.wantedZ = this.smoothedWanted.z;

        // Step 3: let vanilla MoveControl run with the adjusted wanted coordinates.
        float previousYaw = this.mob.getYRot();
        double dx = this.wantedX - this.mob.getX();
        double dz = this.wantedZ - this.mob.getZ();
        // The desired heading is taken before super.tick() so the remaining turn is measured after
        // vanilla and the clamp have rotated the mob.
        float desiredYaw = (float) (Mth.atan2(dz, dx) * 57.2957763671875D) - 90.0F;
        super.tick();

        // Step 4: clamp yaw rotation to maxTurnDegrees and apply an extra speed penalty for large
        //         heading changes so dinosaurs never snap to face a new direction instantly.
        if (this.maxTurnDegrees < VANILLA_MAX_TURN_DEGREES) {
            this.mob.setYRot(Mth.approachDegrees(previousYaw, this.mob.getYRot(), this.maxTurnDegrees));
            float remainingTurn = Math.abs(Mth.wrapDegrees(desiredYaw - this.mob.getYRot()));
            // Speed drops linearly with the heading error. A 50-degree error gives 0.5, and 85
            // degrees or more hits the 0.15 floor.
            float turnSpeedScale = Mth.clamp(1.0F - (remainingTurn / 100.0F), 0.15F, 1.0F);
            this.mob.setSpeed(this.mob.getSpeed() * turnSpeedScale);
        }
    }
}
