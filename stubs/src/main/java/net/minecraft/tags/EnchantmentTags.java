// Stand-in for Minecraft's net.minecraft.tags.EnchantmentTags: the host game is not available here.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Only one tag key here, unlike Minecraft's set.
 */
public final class EnchantmentTags {
    public static final TagKey<Enchantment> PREVENTS_ICE_MELTING = create("prevents_ice_melting");

    private EnchantmentTags() {
    }

    private static TagKey<Enchantment> create(String name) {
        return TagKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
    }
}
