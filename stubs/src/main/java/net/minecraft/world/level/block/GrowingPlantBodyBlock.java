// Stand-in for Minecraft's net.minecraft.world.level.block.GrowingPlantBodyBlock: the host game is not available here.
package net.minecraft.world.level.block;

public abstract class GrowingPlantBodyBlock extends GrowingPlantBlock {
    protected GrowingPlantBodyBlock(Properties properties) {
        super(properties);
    }
}
