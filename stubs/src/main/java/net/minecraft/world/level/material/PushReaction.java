// Stand-in for Minecraft's net.minecraft.world.level.material.PushReaction: the host game is not available here.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL, DESTROY, BLOCK, IGNORE, PUSH_ONLY
}
