// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket: the host game is not available here.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Carries a block entity's update to clients; nothing is sent in-process, so it only names the block. */
public class ClientboundBlockEntityDataPacket {
    private final BlockPos pos;

    private ClientboundBlockEntityDataPacket(BlockPos pos) {
        this.pos = pos;
    }

    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        return new ClientboundBlockEntityDataPacket(blockEntity.getBlockPos());
    }

    public BlockPos getPos() {
        return pos;
    }
}
