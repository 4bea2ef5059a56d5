// Stand-in for Minecraft's net.minecraft.world.entity.SpawnPlacementType: the host game is not available here.
package net.minecraft.world.entity;

public interface SpawnPlacementType {
}
