// Stand-in for Minecraft's net.minecraft.world.item.crafting.CraftingBookCategory: the host game is not available here.
package net.minecraft.world.item.crafting;

public enum CraftingBookCategory {
    BUILDING,
    REDSTONE,
    EQUIPMENT,
    MISC
}
