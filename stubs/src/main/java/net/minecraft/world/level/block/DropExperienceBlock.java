// Stand-in for Minecraft's net.minecraft.world.level.block.DropExperienceBlock: the host game is not available here.
package net.minecraft.world.level.block;

import net.minecraft.util.valueproviders.IntProvider;

/**
 * Unlike Minecraft, breaking this block drops no experience.
 */
public class DropExperienceBlock extends Block {
    private final IntProvider xpRange;

    public DropExperienceBlock(IntProvider xpRange, Properties properties) {
        super(properties);
        this.xpRange = xpRange;
    }
}
