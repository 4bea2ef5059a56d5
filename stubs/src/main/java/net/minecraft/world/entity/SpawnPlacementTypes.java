// Stand-in for Minecraft's net.minecraft.world.entity.SpawnPlacementTypes: the host game is not available here.
package net.minecraft.world.entity;

public interface SpawnPlacementTypes {
    SpawnPlacementType NO_RESTRICTIONS = new SpawnPlacementType() { };
    SpawnPlacementType IN_WATER = new SpawnPlacementType() { };
    SpawnPlacementType IN_LAVA = new SpawnPlacementType() { };
    SpawnPlacementType ON_GROUND = new SpawnPlacementType() { };
}
