// Stand-in for Minecraft's net.minecraft.core.Registry: the host game is not available here.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    T get(ResourceLocation id);

    T get(ResourceKey<T> key);

    default T getOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key)).value();
    }

    ResourceLocation getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    int getId(T value);

    T byId(int id);

    int size();

    boolean containsKey(ResourceLocation id);

    default boolean containsKey(ResourceKey<T> key) { return containsKey(key.location()); }

    Set<ResourceLocation> keySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    Stream<T> stream();

    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);

    default Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) { return getHolder(key.location()); }

    Holder<T> wrapAsHolder(T value);

    default HolderLookup.RegistryLookup<T> asLookup() {
        Registry<T> self = this;
        return new HolderLookup.RegistryLookup<T>() {
            public ResourceKey<? extends Registry<? extends T>> key() { return self.key(); }
            public Optional<Holder.Reference<T>> get(ResourceKey<T> key) { return self.getHolder(key); }
            public Stream<Holder.Reference<T>> listElements() { return self.keySet().stream().map(id -> self.getHolder(id).orElseThrow()); }
        };
    }

    // Adds an entry; fails on a duplicate id.
    Holder.Reference<T> registerEntry(ResourceKey<T> key, T value);

    // Tag membership: entries added here, plus data/<ns>/tags/<registry>/<path>.json on the class path.
    void addToTag(TagKey<T> tag, T value);

    boolean isInTag(TagKey<T> tag, T value);

    static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        registerHelper(registry, id, value);
        return value;
    }

    static <T> T register(Registry<? super T> registry, String id, T value) {
        return register(registry, ResourceLocation.parse(id), value);
    }

    static <T> T register(Registry<? super T> registry, ResourceKey<T> key, T value) {
        return register(registry, key.location(), value);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return registerHelper(registry, id, value);
    }

    private static <S> Holder.Reference<S> registerHelper(Registry<S> registry, ResourceLocation id, S value) {
        return registry.registerEntry(ResourceKey.create(registry.key(), id), value);
    }
}
