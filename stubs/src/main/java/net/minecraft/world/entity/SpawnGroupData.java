// Stand-in for Minecraft's net.minecraft.world.entity.SpawnGroupData: the host game is not available here.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
