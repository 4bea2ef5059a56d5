// Stand-in for Minecraft's net.minecraft.world.Difficulty: the host game is not available here.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD
}
