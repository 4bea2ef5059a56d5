// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataAccessor: the host game is not available here.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
