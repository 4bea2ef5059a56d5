/*
 * Limits how far a mob's yaw, body yaw, head yaw and pitch can change in one tick. Callers capture
 * a snapshot before the mob's rotation logic runs and pass it to limitPerTick afterwards.
 * limitPerTick moves each angle from the snapshot toward the new value by at most a fixed step and
 * writes the previous-tick fields from the snapshot for interpolation. Non-finite values fall back
 * to the other value or 0.
 */
package com.elnonix.jamesibm.entity.system;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

public final class DinosaurRotationSystem {
    /**
     * Maximum degrees each angle may change per tick.
     */
    private static final float MAX_YAW_PER_TICK = 10.0F;
    private static final float MAX_BODY_YAW_PER_TICK = 10.0F;
    private static final float MAX_HEAD_YAW_PER_TICK = 18.0F;
    private static final float MAX_PITCH_PER_TICK = 8.0F;

    private DinosaurRotationSystem() {
    }

    public static RotationSnapshot capture(Mob mob) {
        return new RotationSnapshot(mob.getYRot(), mob.getXRot(), mob.yBodyRot, mob.yHeadRot);
    }

    public static void limitPerTick(Mob mob, @Nullable RotationSnapshot previous) {
        // With no snapshot the rotation is left as computed.
        if (previous == null) {
            return;
        }

        // Yaw angles are wrapped, so turning from 170° toward −170° is a 20° step, limited to 10°,
        // giving 180°.
        float yaw = limitedWrapped(previous.yaw(), mob.getYRot(), MAX_YAW_PER_TICK);
        float bodyYaw = limitedWrapped(previous.bodyYaw(), mob.yBodyRot, MAX_BODY_YAW_PER_TICK);
        float headYaw = limitedWrapped(previous.headYaw(), mob.yHeadRot, MAX_HEAD_YAW_PER_TICK);
        // Pitch is not wrapped; it is clamped to −90..90.
        float pitch = limitedLinear(previous.pitch(), mob.getXRot(), MAX_PITCH_PER_TICK, -90.0F, 90.0F);

        mob.setYRot(yaw);
        // Setting the O fields from the snapshot makes render interpolation run from last tick's
        // angle to the limited one; a non-finite snapshot value is replaced by the new angle.
        mob.yRotO = finiteOr(previous.yaw(), yaw);
        mob.yBodyRot = bodyYaw;
        mob.yBodyRotO = finiteOr(previous.bodyYaw(), bodyYaw);
        mob.yHeadRot = headYaw;
        mob.yHeadRotO = finiteOr(previous.headYaw(), headYaw);
        mob.setXRot(pitch);
        mob.xRotO = finiteOr(previous.pitch(), pitch);
    }

    /**
     * A non-finite previous value counts as 0 and a non-finite request keeps the previous value;
     * the result is not re-wrapped, so 175° plus 10° gives 185°.
     */
    private static float limitedWrapped(float previous, float requested, float maximumChange) {
        float stablePrevious = finiteOr(previous, 0.0F);
        if (!Float.isFinite(requested)) {
            return stablePrevious;
        }
        float delta = Mth.wrapDegrees(requested - stablePrevious);
        return stablePrevious + Mth.clamp(delta, -maximumChange, maximumChange);
    }

    /**
     * Example: previous 80 and requested 120 clamp the target to 90 and step 8, giving 88.
     */
    private static float limitedLinear(float previous, float requested, float maximumChange, float minimum, float maximum) {
        float stablePrevious = Mth.clamp(finiteOr(previous, 0.0F), minimum, maximum);
        if (!Float.isFinite(requested)) {
            return stablePrevious;
        }
        float target = Mth.clamp(requested, minimum, maximum);
        return stablePrevious + Mth.clamp(target - stablePrevious, -maximumChange, maximumChange);
    }

    private static float finiteOr(float value, float fallback) {
        return Float.isFinite(value) ? value : fallback;
    }

    /**
     * Component order is yaw, pitch, bodyYaw, headYaw, matching the arguments passed in capture.
     */
    public record RotationSnapshot(float yaw, float pitch, float bodyYaw, float headYaw) {
    }
}
