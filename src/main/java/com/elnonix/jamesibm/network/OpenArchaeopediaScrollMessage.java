/*
 * Server-to-client payload of two ints, a scroll number and a comprehension value. The stream
 * codec writes through buffer() and reads through the buffer constructor, both as VarInts in the
 * same order. The handler passes the two values to the client hooks.
 */
package com.elnonix.jamesibm.network;

import com.elnonix.jamesibm.client.ArchaeopediaClientHooks;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Tells the client to open the Archaeopedia page of a Tusken scroll, with the player's current
 * comprehension of it.
 */
public final class OpenArchaeopediaScrollMessage implements CustomPacketPayload {

	/**
	 * Channel id under the fossils_origins namespace; both sides must register the same id for the
	 * payload to be recognized.
	 */
	public static final Type<OpenArchaeopediaScrollMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fossils_origins", "open_archaeopedia_scroll"));

	/**
	 * Adapts buffer(), whose arguments are message then buffer, to the codec's encoder, which
	 * takes buffer then message.
	 */
	public static final StreamCodec<FriendlyByteBuf, OpenArchaeopediaScrollMessage> STREAM_CODEC = StreamCodec.of((buffer, message) -> OpenArchaeopediaScrollMessage.buffer(message, buffer),
			buffer -> new OpenArchaeopediaScrollMessage(buffer));

	private final int scrollNumber;
	private final int comprehension;

	public OpenArchaeopediaScrollMessage(int scrollNumber, int comprehension) {
		this.scrollNumber = scrollNumber;
		this.comprehension = comprehension;
	}

	/**
	 * Reads the scroll number first, then the comprehension, matching the write order in buffer().
	 */
	public OpenArchaeopediaScrollMessage(FriendlyByteBuf buffer) {
		this(buffer.readVarInt(), buffer.readVarInt());
	}

	public int scrollNumber() {
		return scrollNumber;
	}

	public int comprehension() {
		return comprehension;
	}

	/**
	 * VarInts take one byte for values 0 to 127 and five bytes for any negative value.
	 */
	public static void buffer(OpenArchaeopediaScrollMessage message, FriendlyByteBuf buffer) {
		buffer.writeVarInt(message.scrollNumber);
		buffer.writeVarInt(message.comprehension);
	}

	/**
	 * Hands both values on unchanged; neither number is range-checked here.
	 */
	public static void handler(OpenArchaeopediaScrollMessage message, IPayloadContext context) {
		ArchaeopediaClientHooks.openScroll(message.scrollNumber, message.comprehension);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

}
