// Stand-in for Minecraft's net.minecraft.server.players.PlayerList: the host game is not available here.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    /** The part of a player's persistent data that survives respawns. */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Puts a player into the game: onto the list and into its level. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addNewPlayer(player);
    }

    /**
     * Replaces a player with a new entity in the same level (respawn after death, or return from
     * the End when keepEverything): the persisted data is carried over, then PlayerEvent.Clone is posted.
     */
    public ServerPlayer respawn(ServerPlayer player, boolean keepEverything) {
        ServerLevel level = player.serverLevel();
        players.remove(player);
        level.removePlayerImmediately(player, keepEverything ? Entity.RemovalReason.CHANGED_DIMENSION : Entity.RemovalReason.KILLED);
        ServerPlayer fresh = new ServerPlayer(server, level, player.getUUID(), player.getScoreboardName());
        fresh.restoreFrom(player, keepEverything);
        CompoundTag old = player.getPersistentData();
        if (old.contains(PERSISTED_NBT_TAG)) {
            fresh.getPersistentData().put(PERSISTED_NBT_TAG, old.getCompound(PERSISTED_NBT_TAG).copy());
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, player, !keepEverything));
        players.add(fresh);
        level.addNewPlayer(fresh);
        return fresh;
    }

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    @Nullable
    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    /** The same progress object for every entity of the same player (by UUID). */
    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        return advancements.computeIfAbsent(player.getUUID(), uuid -> new PlayerAdvancements());
    }
}
