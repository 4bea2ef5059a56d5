// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredHolder: the host game is not available here.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

// Resolves through the registry named by its key; reading it before its RegisterEvent has run fails.
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private Holder<R> holder;

    protected DeferredHolder(ResourceKey<R> key) { this.key = key; }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return create(ResourceKey.create(registryKey, id));
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) { return new DeferredHolder<>(key); }

    @SuppressWarnings("unchecked")
    private Holder<R> bind(boolean throwIfMissing) {
        if (holder == null) {
            Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry());
            if (registry != null) holder = registry.getHolder(key.location()).orElse(null);
            if (holder == null && throwIfMissing) {
                throw new NullPointerException("Trying to access unbound value: " + key + " (its RegisterEvent has not run yet)");
            }
        }
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() { return (T) bind(true).value(); }

    @Override
    public R value() { return get(); }

    public ResourceLocation getId() { return key.location(); }

    public ResourceKey<R> getKey() { return key; }

    @Override
    public boolean isBound() { return bind(false) != null; }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }

    @Override
    public boolean is(ResourceLocation id) { return key.location().equals(id); }

    @Override
    public boolean is(ResourceKey<R> other) { return key == other; }

    @Override
    public boolean is(TagKey<R> tag) { return isBound() && holder.is(tag); }

    @Override
    public boolean equals(Object o) { return this == o || (o instanceof Holder<?> h && h.unwrapKey().orElse(null) == key); }

    @Override
    public int hashCode() { return key.hashCode(); }

    @Override
    public String toString() { return "DeferredHolder{" + key + "}"; }
}
