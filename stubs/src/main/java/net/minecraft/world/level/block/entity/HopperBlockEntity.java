// Stand-in for Minecraft's net.minecraft.world.level.block.entity.HopperBlockEntity: the host game is not available here.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Five slots and a transfer cooldown; items are not moved on their own here. */
public class HopperBlockEntity extends BaseContainerBlockEntity {
    private int cooldownTime = -1;

    public HopperBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.HOPPER, pos, state, 5);
    }

    public void setCooldown(int cooldownTime) {
        this.cooldownTime = cooldownTime;
    }
}
