package com.elnonix.jamesibm.network;

import com.elnonix.jamesibm.client.DinopediaClientHooks;
import com.elnonix.jamesibm.item.DinopediaEntityData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Carries the Dinopedia page of one entity, built on the server, to the player who used the
 * Dinopedia on it; the client opens the page.
 */
public final class OpenDinopediaPageMessage implements CustomPacketPayload {

	/**
	 * This id must be the same on both sides and unique among the mod's payloads.
	 */
	public static final Type<OpenDinopediaPageMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fossils_origins", "open_dinopedia_page"));

	public static final StreamCodec<FriendlyByteBuf, OpenDinopediaPageMessage> STREAM_CODEC = StreamCodec.of((buffer, message) -> OpenDinopediaPageMessage.buffer(message, buffer),
			buffer -> new OpenDinopediaPageMessage(buffer));

	private final DinopediaEntityData data;

	public OpenDinopediaPageMessage(DinopediaEntityData data) {
		this.data = data;
	}

	/**
	 * The page data reads itself in the order DinopediaEntityData.write wrote it.
	 */
	public OpenDinopediaPageMessage(FriendlyByteBuf buffer) {
		this(DinopediaEntityData.read(buffer));
	}

	public DinopediaEntityData data() {
		return data;
	}

	public static void buffer(OpenDinopediaPageMessage message, FriendlyByteBuf buffer) {
		// The wire format is entirely DinopediaEntityData's, so any change to write or read
		// changes this message on both sides.
		message.data.write(buffer);
	}

	public static void handler(OpenDinopediaPageMessage message, IPayloadContext context) {
		// Client side only. The page opens with the data exactly as the server built it, and
		// nothing is recomputed here.
		DinopediaClientHooks.openEntityPage(message.data);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

}
