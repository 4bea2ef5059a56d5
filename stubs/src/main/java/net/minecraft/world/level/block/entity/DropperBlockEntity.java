// Stand-in for Minecraft's net.minecraft.world.level.block.entity.DropperBlockEntity: the host game is not available here.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Nine slots, as the dispenser it extends in the game. */
public class DropperBlockEntity extends BaseContainerBlockEntity {
    public DropperBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.DROPPER, pos, state, 9);
    }
}
