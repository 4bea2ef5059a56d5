// Stand-in for Minecraft's net.minecraft.world.item.TooltipFlag: the host game is not available here.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();
}
