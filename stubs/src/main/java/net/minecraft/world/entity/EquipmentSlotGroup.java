// Stand-in for Minecraft's net.minecraft.world.entity.EquipmentSlotGroup: the host game is not available here.
package net.minecraft.world.entity;

/**
 * The game's armour groups are left out.
 */
public enum EquipmentSlotGroup {
    ANY, MAINHAND, OFFHAND, HAND
}
