// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer: the host game is not available here.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
