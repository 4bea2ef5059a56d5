// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.SmoothSwimmingLookControl: the host game is not available here.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

/** Look control for swimmers: the head turns at most maxYRotFromCenter degrees away from the body. */
public class SmoothSwimmingLookControl extends LookControl {
    private final int maxYRotFromCenter;

    public SmoothSwimmingLookControl(Mob mob, int maxYRotFromCenter) {
        super(mob);
        this.maxYRotFromCenter = maxYRotFromCenter;
    }

    @Override
    protected void clampHeadRotationToBody() {
        float offset = Mth.wrapDegrees(mob.yHeadRot - mob.yBodyRot);
        if (Math.abs(offset) > maxYRotFromCenter) {
            // The head snaps back to the limit here, while Minecraft instead turns the body 4
            // degrees a tick toward the head.
            mob.yHeadRot = mob.yBodyRot + Math.copySign(maxYRotFromCenter, offset);
        }
    }
}
