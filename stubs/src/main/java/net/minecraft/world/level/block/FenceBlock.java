// Stand-in for Minecraft's net.minecraft.world.level.block.FenceBlock: the host game is not available here.
package net.minecraft.world.level.block;

/**
 * Unlike Minecraft, this fence has no connection properties.
 */
public class FenceBlock extends Block {
    public FenceBlock(Properties properties) {
        super(properties);
    }
}
