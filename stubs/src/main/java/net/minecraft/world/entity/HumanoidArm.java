// Stand-in for Minecraft's net.minecraft.world.entity.HumanoidArm: the host game is not available here.
package net.minecraft.world.entity;

/**
 * The game's getOpposite is left out.
 */
public enum HumanoidArm {
    LEFT, RIGHT
}
