// Stand-in for Minecraft's net.minecraft.world.entity.Pose: the host game is not available here.
package net.minecraft.world.entity;

public enum Pose {
    STANDING, FALL_FLYING, SLEEPING, SWIMMING, SPIN_ATTACK, CROUCHING, DYING
}
