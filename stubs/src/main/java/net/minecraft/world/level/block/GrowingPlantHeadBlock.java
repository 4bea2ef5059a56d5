// Stand-in for Minecraft's net.minecraft.world.level.block.GrowingPlantHeadBlock: the host game is not available here.
package net.minecraft.world.level.block;

public abstract class GrowingPlantHeadBlock extends GrowingPlantBlock {
    protected GrowingPlantHeadBlock(Properties properties) {
        super(properties);
    }
}
