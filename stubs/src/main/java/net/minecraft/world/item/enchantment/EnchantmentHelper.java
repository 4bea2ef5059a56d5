// Stand-in for Minecraft's net.minecraft.world.item.enchantment.EnchantmentHelper: the host game is not available here.
package net.minecraft.world.item.enchantment;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    /** Whether any enchantment on the stack (its ENCHANTMENTS component) is in the tag. */
    public static boolean hasTag(ItemStack stack, TagKey<Enchantment> tag) {
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, List.<Enchantment>of()).stream().anyMatch(enchantment -> enchantment.is(tag));
    }
}
