// Stand-in for Minecraft's net.minecraft.world.level.block.DropperBlock: the host game is not available here.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Only the target of the mod's mixin; the flat world has no dropper that dispenses. */
public class DropperBlock extends Block {
    public DropperBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * The body is empty here; Minecraft's dropper moves an item out.
     */
    protected void dispenseFrom(ServerLevel level, BlockState state, BlockPos pos) {
    }
}
