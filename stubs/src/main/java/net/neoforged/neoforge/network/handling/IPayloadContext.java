// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext: the host game is not available here.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The receiving side's player: the client's own player, or the server player who sent it. */
    Player player();

    /** Runs the work on the receiving side's main thread (here: at once). */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
