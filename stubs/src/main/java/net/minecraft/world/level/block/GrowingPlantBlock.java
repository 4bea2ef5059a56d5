// Stand-in for Minecraft's net.minecraft.world.level.block.GrowingPlantBlock: the host game is not available here.
package net.minecraft.world.level.block;

public abstract class GrowingPlantBlock extends Block {
    protected GrowingPlantBlock(Properties properties) {
        super(properties);
    }
}
