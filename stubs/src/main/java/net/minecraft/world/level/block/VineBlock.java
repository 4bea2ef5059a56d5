// Stand-in for Minecraft's net.minecraft.world.level.block.VineBlock: the host game is not available here.
package net.minecraft.world.level.block;

/**
 * Unlike Minecraft, this vine has no face properties.
 */
public class VineBlock extends Block {
    public VineBlock(Properties properties) {
        super(properties);
    }
}
