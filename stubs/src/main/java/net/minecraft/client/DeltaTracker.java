// Stand-in for Minecraft's net.minecraft.client.DeltaTracker: the host game is not available here.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
