/*
 * Carries an entity id and a roar length in ticks from server to client. buffer() writes the pair
 * as two varints, the buffer constructor reads them back, and handler() passes the message to
 * TyrannosaurusRoarClient.accept.
 */
package com.elnonix.jamesibm.network;

import com.elnonix.jamesibm.client.TyrannosaurusRoarClient;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Tells the client that the entity with the given id roars for the given
 * number of ticks.
 */
public final class TyrannosaurusRoarMessage implements CustomPacketPayload {

	public static final Type<TyrannosaurusRoarMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fossils_origins", "tyrannosaurus_roar"));

	public static final StreamCodec<FriendlyByteBuf, TyrannosaurusRoarMessage> STREAM_CODEC = StreamCodec.of((buffer, message) -> TyrannosaurusRoarMessage.buffer(message, buffer),
			buffer -> new TyrannosaurusRoarMessage(buffer));

	private final int entityId;
	private final int durationTicks;

	public TyrannosaurusRoarMessage(int entityId, int durationTicks) {
		this.entityId = entityId;
		this.durationTicks = durationTicks;
	}

	public TyrannosaurusRoarMessage(FriendlyByteBuf buffer) {
		// Java evaluates arguments left to right, so the first varint becomes entityId and the
		// second durationTicks, matching buffer().
		this(buffer.readVarInt(), buffer.readVarInt());
	}

	public int entityId() {
		return entityId;
	}

	public int durationTicks() {
		return durationTicks;
	}

	/**
	 * A 20-tick duration fits in one varint byte, while a negative id takes five.
	 */
	public static void buffer(TyrannosaurusRoarMessage message, FriendlyByteBuf buffer) {
		buffer.writeVarInt(message.entityId);
		buffer.writeVarInt(message.durationTicks);
	}

	/**
	 * The context is not used.
	 */
	public static void handler(TyrannosaurusRoarMessage message, IPayloadContext context) {
		TyrannosaurusRoarClient.accept(message);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

}
