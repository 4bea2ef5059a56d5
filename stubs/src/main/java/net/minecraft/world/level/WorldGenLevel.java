// Stand-in for Minecraft's net.minecraft.world.level.WorldGenLevel: the host game is not available here.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    long getSeed();
}
