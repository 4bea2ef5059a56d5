// Stand-in for Minecraft's net.minecraft.network.RegistryFriendlyByteBuf: the host game is not available here.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** The buffer play payloads are written to (registry access is not needed by anything here). */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
