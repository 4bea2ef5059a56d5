// Stand-in for Minecraft's net.minecraft.world.level.block.ColoredFallingBlock: the host game is not available here.
package net.minecraft.world.level.block;

import net.minecraft.util.ColorRGBA;

/** Kept in place: blocks do not fall in the flat world. */
public class ColoredFallingBlock extends Block {
    protected final ColorRGBA dustColor;

    public ColoredFallingBlock(ColorRGBA dustColor, Properties properties) {
        super(properties);
        this.dustColor = dustColor;
    }
}
