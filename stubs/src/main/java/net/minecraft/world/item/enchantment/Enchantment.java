// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantment: the host game is not available here.
package net.minecraft.world.item.enchantment;

import java.util.Set;

import net.minecraft.tags.TagKey;

/** An enchantment known only by the enchantment tags it belongs to; the stand-in applies no effects. */
public final class Enchantment {
    private final Set<TagKey<Enchantment>> tags;

    public Enchantment(Set<TagKey<Enchantment>> tags) {
        this.tags = Set.copyOf(tags);
    }

    public boolean is(TagKey<Enchantment> tag) {
        return tags.contains(tag);
    }
}
