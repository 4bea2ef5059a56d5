// Stand-in for Minecraft's net.minecraft.world.level.block.WallBlock: the host game is not available here.
package net.minecraft.world.level.block;

/**
 * Unlike Minecraft, this wall has no connection properties.
 */
public class WallBlock extends Block {
    public WallBlock(Properties properties) {
        super(properties);
    }
}
