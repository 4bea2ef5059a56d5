// Stand-in for Minecraft's net.minecraft.world.level.block.SlabBlock: the host game is not available here.
package net.minecraft.world.level.block;

/**
 * Unlike Minecraft, this slab has no type or waterlogged property.
 */
public class SlabBlock extends Block {
    public SlabBlock(Properties properties) {
        super(properties);
    }
}
