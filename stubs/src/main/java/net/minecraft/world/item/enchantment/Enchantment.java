// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantment: the host game is not available here.
package net.minecraft.world.item.enchantment;

/** Only a type for enchantment tags; the stand-in applies no enchantments. */
public final class Enchantment {
    private Enchantment() {
    }
}
