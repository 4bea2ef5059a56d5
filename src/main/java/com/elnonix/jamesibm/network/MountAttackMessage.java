package com.elnonix.jamesibm.network;

import com.elnonix.jamesibm.entity.system.DinosaurRideSystem;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Tells the server that the riding player pressed the mount attack key. The two numbers are sent
 * as the key handler gives them; the server only needs to know that the key was pressed.
 */
public final class MountAttackMessage implements CustomPacketPayload {

	public static final Type<MountAttackMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fossils_origins", "mount_attack"));

	/**
	 * Encoder and decoder must keep the same field order. Both go through buffer() and the buffer
	 * constructor.
	 */
	public static final StreamCodec<FriendlyByteBuf, MountAttackMessage> STREAM_CODEC = StreamCodec.of((buffer, message) -> MountAttackMessage.buffer(message, buffer),
			buffer -> new MountAttackMessage(buffer));

	private final int eventType;
	private final int pressedMs;

	public MountAttackMessage(int eventType, int pressedMs) {
		this.eventType = eventType;
		this.pressedMs = pressedMs;
	}

	/**
	 * Reads the event type first, then the press time, matching the write order in buffer().
	 */
	public MountAttackMessage(FriendlyByteBuf buffer) {
		this(buffer.readVarInt(), buffer.readVarInt());
	}

	public int eventType() {
		return eventType;
	}

	public int pressedMs() {
		return pressedMs;
	}

	public static void buffer(MountAttackMessage message, FriendlyByteBuf buffer) {
		// VarInts take fewer bytes for small values. A negative press time always costs five
		// bytes.
		buffer.writeVarInt(message.eventType);
		buffer.writeVarInt(message.pressedMs);
	}

	/**
	 * Runs on the server for the sending player; startMountedAttack itself checks that the player
	 * rides a mob that may attack.
	 */
	public static void handler(MountAttackMessage message, IPayloadContext context) {
		// Both fields are ignored, so any message from a rider starts an attack, a release event
		// included.
		DinosaurRideSystem.startMountedAttack(context.player());
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

}
