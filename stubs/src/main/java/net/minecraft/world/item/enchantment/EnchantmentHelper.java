// Stand-in for Minecraft's net.minecraft.world.item.enchantment.EnchantmentHelper: the host game is not available here.
package net.minecraft.world.item.enchantment;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    /** Stacks in the stand-in carry no enchantments, so no enchantment tag ever matches. */
    public static boolean hasTag(ItemStack stack, TagKey<Enchantment> tag) {
        return false;
    }
}
