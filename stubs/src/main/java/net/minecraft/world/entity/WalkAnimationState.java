// Stand-in for Minecraft's net.minecraft.world.entity.WalkAnimationState: the host game is not available here.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;

/** Limb swing: speed eases toward the movement each tick and position advances by it. */
public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    public void update(float targetSpeed, float factor) {
        speedOld = speed;
        speed += (targetSpeed - speed) * factor;
        position += speed;
    }

    public float speed() {
        return speed;
    }

    public float speed(float partialTick) {
        return Mth.lerp(partialTick, speedOld, speed);
    }

    public float position() {
        return position;
    }

    public float position(float partialTick) {
        return position - speed * (1.0F - partialTick);
    }
}
