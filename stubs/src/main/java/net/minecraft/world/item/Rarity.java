// Stand-in for Minecraft's net.minecraft.world.item.Rarity: the host game is not available here.
package net.minecraft.world.item;

public enum Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC
}
