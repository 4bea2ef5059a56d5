// Stand-in for Minecraft's net.minecraft.tags.TagKey: the host game is not available here.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

// Membership lives in the registry: Registry.addToTag / isInTag (and tag JSON files on the class path).
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    public boolean isFor(ResourceKey<? extends Registry<?>> other) { return registry.location().equals(other.location()); }

    @Override
    public String toString() { return "TagKey[" + registry.location() + " / " + location + "]"; }
}
