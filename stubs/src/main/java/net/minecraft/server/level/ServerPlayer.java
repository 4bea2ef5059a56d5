// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: the host game is not available here.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /** Kept by the player list, so it is the same object across respawns. */
    public PlayerAdvancements getAdvancements() {
        return server.getPlayerList().getPlayerAdvancements(this);
    }

    /** Copies what survives a respawn: the inventory and experience only when everything is kept, the abilities always. */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        // Unlike the game, the keepInventory rule is not consulted when keepEverything is false.
        if (keepEverything) {
            for (int slot = 0; slot < getInventory().getContainerSize(); slot++) {
                getInventory().setItem(slot, old.getInventory().getItem(slot));
            }
            getInventory().selected = old.getInventory().selected;
            experienceLevel = old.experienceLevel;
            setHealth(old.getHealth());
        }
        getAbilities().instabuild = old.getAbilities().instabuild;
        getAbilities().invulnerable = old.getAbilities().invulnerable;
    }
}
