// Stand-in for Minecraft's net.minecraft.world.level.saveddata.maps.MapId: the host game is not available here.
package net.minecraft.world.level.saveddata.maps;

public record MapId(int id) {
}
