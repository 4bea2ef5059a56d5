// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.NetworkRegistry: the host game is not available here.
package net.neoforged.neoforge.network.registration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * The registered payloads, and the in-process "connection": a payload is encoded with its codec,
 * decoded again and handed to its handler on the receiving side.
 */
public final class NetworkRegistry {
    public record Registration(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
            IPayloadHandler<?> handler, String version, boolean toClient, boolean toServer) {
    }

    private static final Map<ResourceLocation, Registration> PAYLOADS = new LinkedHashMap<>();
    @Nullable
    private static Supplier<? extends Player> clientPlayer;
    @Nullable
    private static MinecraftServer clientServer;

    private NetworkRegistry() {
    }

    public static void clear() {
        PAYLOADS.clear();
    }

    static void register(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
            IPayloadHandler<?> handler, String version, boolean toClient, boolean toServer) {
        if (PAYLOADS.containsKey(type.id())) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
        // The version is stored but never compared, whereas NeoForge checks it against the other
        // side's version while the connection is negotiated.
        PAYLOADS.put(type.id(), new Registration(type, codec, handler, version, toClient, toServer));
    }

    public static Map<ResourceLocation, Registration> getPayloads() {
        return Collections.unmodifiableMap(PAYLOADS);
    }

    /** Called by the in-process client when it connects: who it plays as, and the server it plays on. */
    public static void connectClient(Supplier<? extends Player> player, MinecraftServer server) {
        clientPlayer = player;
        clientServer = server;
    }

    public static void disconnectClient() {
        clientPlayer = null;
        clientServer = null;
    }

    /** Server to client. Without a connected client for that player the payload is still encoded and decoded. */
    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        Registration registration = lookup(payload, true);
        CustomPacketPayload received = transfer(registration, payload);
        Player local = clientPlayer == null ? null : clientPlayer.get();
        // A payload for any other player is encoded, decoded and dropped here; NeoForge would
        // deliver it to that player's own client.
        if (local != null && local.getUUID().equals(player.getUUID())) {
            handle(registration, received, local);
        }
    }

    /** Client to server: handled as sent by the server player the client plays as. */
    public static void sendToServer(CustomPacketPayload payload) {
        Registration registration = lookup(payload, false);
        Player local = clientPlayer == null ? null : clientPlayer.get();
        if (local == null || clientServer == null) {
            throw new IllegalStateException("Cannot send " + payload.type().id() + " to the server: no client is connected");
        }
        ServerPlayer sender = clientServer.getPlayerList().getPlayer(local.getUUID());
        if (sender == null) {
            throw new IllegalStateException("Cannot send " + payload.type().id() + " to the server: the client's player is not on the server");
        }
        // Encoding, decoding and the handler all run on the caller's thread within this call, so
        // the handler's effects are in place when send returns, unlike NeoForge, where the server
        // handles the payload later on receipt.
        handle(registration, transfer(registration, payload), sender);
    }

    private static Registration lookup(CustomPacketPayload payload, boolean toClient) {
        Registration registration = PAYLOADS.get(payload.type().id());
        if (registration == null) {
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " was not registered, so it cannot be sent");
        }
        if (toClient ? !registration.toClient() : !registration.toServer()) {
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " is not registered to be sent to the "
                    + (toClient ? "client" : "server"));
        }
        return registration;
    }

    @SuppressWarnings("unchecked")
    private static CustomPacketPayload transfer(Registration registration, CustomPacketPayload payload) {
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) registration.codec();
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buffer, payload);
        CustomPacketPayload decoded = codec.decode(buffer);
        if (buffer.isReadable()) {
            throw new IllegalStateException("Payload " + payload.type().id() + " was larger than I expected, found "
                    + buffer.readableBytes() + " bytes extra");
        }
        return decoded;
    }

    @SuppressWarnings("unchecked")
    private static void handle(Registration registration, CustomPacketPayload payload, Player player) {
        IPayloadContext context = new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        };
        ((IPayloadHandler<CustomPacketPayload>) registration.handler()).handle(payload, context);
    }
}
