// Stand-in for Minecraft's net.minecraft.core.MappedRegistry: the host game is not available here.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

// Registry as real maps id <-> object; a default id makes unknown lookups answer the default entry.
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> byIndex = new ArrayList<>();
    private final Map<TagKey<T>, Set<T>> addedTags = new HashMap<>();
    private final Map<TagKey<T>, TagFile<T>> fileTags = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this(key, null); }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public synchronized Holder.Reference<T> registerEntry(ResourceKey<T> entryKey, T value) {
        if (value == null) throw new NullPointerException("Null value registered as " + entryKey.location() + " in " + key.location());
        ResourceLocation id = entryKey.location();
        if (byId.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.location());
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.location());
        Holder.Reference<T> ref = new Holder.Reference<>(this, entryKey, value);
        byId.put(id, ref);
        byValue.put(value, ref);
        byIndex.add(value);
        return ref;
    }

    private Holder.Reference<T> defaultRef() { return defaultId == null ? null : byId.get(defaultId); }

    @Override
    public T get(ResourceLocation id) {
        // Unknown or null ids fall back to the default entry when a default id was given, as the
        // game's DefaultedMappedRegistry does; the game's plain MappedRegistry answers null
        // instead.
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        if (ref == null) ref = defaultRef();
        return ref == null ? null : ref.value();
    }

    @Override
    public T get(ResourceKey<T> k) { return k == null ? get((ResourceLocation) null) : get(k.location()); }

    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().location() : defaultId;
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? Optional.empty() : Optional.of(ref.key());
    }

    @Override
    public int getId(T value) { return byIndex.indexOf(value); }

    @Override
    public T byId(int id) {
        if (id >= 0 && id < byIndex.size()) return byIndex.get(id);
        Holder.Reference<T> ref = defaultRef();
        return ref == null ? null : ref.value();
    }

    @Override
    public int size() { return byId.size(); }

    @Override
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    @Override
    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        // Returns a fresh, modifiable snapshot in registration order that misses later
        // registrations, unlike the game's live read-only view.
        Set<Map.Entry<ResourceKey<T>, T>> set = new LinkedHashSet<>();
        for (Holder.Reference<T> ref : byId.values()) set.add(new AbstractMap.SimpleImmutableEntry<>(ref.key(), ref.value()));
        return set;
    }

    @Override
    public Stream<T> stream() { return new ArrayList<>(byIndex).stream(); }

    @Override
    public Iterator<T> iterator() { return new ArrayList<>(byIndex).iterator(); }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override
    public synchronized void addToTag(TagKey<T> tag, T value) {
        addedTags.computeIfAbsent(tag, t -> Collections.newSetFromMap(new IdentityHashMap<>())).add(value);
    }

    @Override
    public boolean isInTag(TagKey<T> tag, T value) { return isInTag(tag, value, new HashSet<>()); }

    private boolean isInTag(TagKey<T> tag, T value, Set<TagKey<T>> seen) {
        if (value == null || !seen.add(tag)) return false;
        Set<T> added = addedTags.get(tag);
        if (added != null && added.contains(value)) return true;
        TagFile<T> file = fileTag(tag);
        Holder.Reference<T> ref = byValue.get(value);
        if (ref != null && file.ids.contains(ref.key().location())) return true;
        for (TagKey<T> nested : file.nested) {
            if (isInTag(nested, value, seen)) return true;
        }
        return false;
    }

    private static final class TagFile<T> {
        final Set<ResourceLocation> ids = new HashSet<>();
        final List<TagKey<T>> nested = new ArrayList<>();
    }

    // Reads every data/<ns>/tags/<registry path>/<tag path>.json on the class path, once per tag.
    private synchronized TagFile<T> fileTag(TagKey<T> tag) {
        TagFile<T> file = fileTags.get(tag);
        if (file != null) return file;
        file = new TagFile<>();
        fileTags.put(tag, file);
        String path = "data/" + tag.location().getNamespace() + "/tags/" + key.location().getPath() + "/" + tag.location().getPath() + ".json";
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = MappedRegistry.class.getClassLoader();
            Enumeration<URL> urls = loader.getResources(path);
            while (urls.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    // The "replace" field is never read, so every matching file on the class path
                    // is merged; in the game a file with "replace": true discards entries loaded
                    // from lower-priority packs.
                    if (!json.has("values")) continue;
                    for (JsonElement e : json.getAsJsonArray("values")) {
                        // Object entries are taken by "id" alone: "required" is ignored and ids
                        // are not checked against the registry, whereas the game drops missing
                        // optional entries and fails the tag on a missing required one.
                        String entry = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                        if (entry.startsWith("#")) {
                            file.nested.add(TagKey.create(key, ResourceLocation.parse(entry.substring(1))));
                        } else {
                            file.ids.add(ResourceLocation.parse(entry));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read tag file " + path, e);
        }
        return file;
    }

    @Override
    public String toString() { return "Registry[" + key.location() + "]"; }
}
