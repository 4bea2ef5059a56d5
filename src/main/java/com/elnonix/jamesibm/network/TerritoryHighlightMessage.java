/*
 * Carries a server-to-client instruction that either shows a set of highlighted cells tied to an
 * entity or clears the highlight. Instances come from highlight() or clear(). buffer() writes
 * them, the FriendlyByteBuf constructor reads them back in the same field order, and handler()
 * hands each one to TerritoryHighlightClient.accept. The cells array is cloned on construction and
 * on each cells() call, so no caller ever shares the message's array.
 */
package com.elnonix.jamesibm.network;

import com.elnonix.jamesibm.client.TerritoryHighlightClient;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class TerritoryHighlightMessage implements CustomPacketPayload {

	public static final Type<TerritoryHighlightMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fossils_origins", "territory_highlight"));

	/**
	 * Writing goes through buffer() and reading through the buffer constructor. Both must keep the
	 * same field order and encodings, or every field after a mismatch is misread.
	 */
	public static final StreamCodec<FriendlyByteBuf, TerritoryHighlightMessage> STREAM_CODEC = StreamCodec.of((buffer, message) -> TerritoryHighlightMessage.buffer(message, buffer),
			buffer -> new TerritoryHighlightMessage(buffer));

	/**
	 * Gives clear messages a real dimension to write, so the dimension field is never null.
	 */
	private static final ResourceLocation EMPTY_DIMENSION = ResourceLocation.fromNamespaceAndPath("minecraft", "overworld");

	/**
	 * When true, the remaining fields hold the fixed defaults set by clear().
	 */
	private final boolean clear;
	private final ResourceLocation dimension;
	private final int entityId;
	private final double entityY;
	private final long[] cells;
	private final boolean complete;
	private final int durationTicks;

	/**
	 * cells.clone() throws NullPointerException on a null array, so callers must pass at least an
	 * empty array.
	 */
	private TerritoryHighlightMessage(boolean clear, ResourceLocation dimension, int entityId, double entityY, long[] cells, boolean complete, int durationTicks) {
		this.clear = clear;
		this.dimension = dimension;
		this.entityId = entityId;
		this.entityY = entityY;
		this.cells = cells.clone();
		this.complete = complete;
		this.durationTicks = durationTicks;
	}

	/**
	 * Reads in exactly the order buffer() writes. The cells array comes fresh from the buffer, so
	 * it is not cloned here.
	 */
	public TerritoryHighlightMessage(FriendlyByteBuf buffer) {
		this.clear = buffer.readBoolean();
		this.dimension = buffer.readResourceLocation();
		this.entityId = buffer.readVarInt();
		this.entityY = buffer.readDouble();
		this.cells = buffer.readLongArray();
		this.complete = buffer.readBoolean();
		this.durationTicks = buffer.readVarInt();
	}

	public static TerritoryHighlightMessage highlight(ResourceLocation dimension, int entityId, double entityY, long[] cells, boolean complete, int durationTicks) {
		return new TerritoryHighlightMessage(false, dimension, entityId, entityY, cells, complete, durationTicks);
	}

	/**
	 * Example: overworld, entityId -1, entityY 0.0, no cells, complete false, duration 0.
	 */
	public static TerritoryHighlightMessage clear() {
		return new TerritoryHighlightMessage(true, EMPTY_DIMENSION, -1, 0.0, new long[0], false, 0);
	}

	public boolean shouldClear() {
		return clear;
	}

	public ResourceLocation dimension() {
		return dimension;
	}

	public int entityId() {
		return entityId;
	}

	public double entityY() {
		return entityY;
	}

	/**
	 * Allocates a new copy on every call.
	 */
	public long[] cells() {
		return cells.clone();
	}

	public boolean isComplete() {
		return complete;
	}

	public int durationTicks() {
		return durationTicks;
	}

	/**
	 * Each varint takes 1 to 5 bytes; the -1 id from clear() takes five. The double always takes
	 * eight, and the long array is written with a length prefix.
	 */
	public static void buffer(TerritoryHighlightMessage message, FriendlyByteBuf buffer) {
		buffer.writeBoolean(message.clear);
		buffer.writeResourceLocation(message.dimension);
		buffer.writeVarInt(message.entityId);
		buffer.writeDouble(message.entityY);
		buffer.writeLongArray(message.cells);
		buffer.writeBoolean(message.complete);
		buffer.writeVarInt(message.durationTicks);
	}

	/**
	 * The context is not used.
	 */
	public static void handler(TerritoryHighlightMessage message, IPayloadContext context) {
		TerritoryHighlightClient.accept(message);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

}
