// Stand-in for Minecraft's net.minecraft.server.ServerAdvancementManager: the host game is not available here.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

/** Advancements read on first use from data/<namespace>/advancement/<path>.json on the class path. */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, Optional<AdvancementHolder>> advancements = new HashMap<>();

    @Nullable
    public AdvancementHolder get(ResourceLocation id) {
        return advancements.computeIfAbsent(id, ServerAdvancementManager::load).orElse(null);
    }

    /**
     * Only the requirements are kept, and files load lazily from the class path; Minecraft parses
     * whole advancements when data packs load.
     */
    private static Optional<AdvancementHolder> load(ResourceLocation id) {
        String path = "data/" + id.getNamespace() + "/advancement/" + id.getPath() + ".json";
        ClassLoader loader = ServerAdvancementManager.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) {
                return Optional.empty();
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                return Optional.of(new AdvancementHolder(id, requirements(json)));
            }
        } catch (IOException | RuntimeException e) {
            // Minecraft instead logs a broken file and skips that advancement.
            throw new IllegalStateException("Couldn't load advancement " + id + " from " + path, e);
        }
    }

    /** The "requirements" groups, or one group per criterion when the file gives none. */
    private static List<List<String>> requirements(JsonObject json) {
        List<List<String>> groups = new ArrayList<>();
        if (json.has("requirements")) {
            for (JsonElement group : json.getAsJsonArray("requirements")) {
                List<String> names = new ArrayList<>();
                for (JsonElement name : (JsonArray) group) {
                    names.add(name.getAsString());
                }
                groups.add(List.copyOf(names));
            }
        } else if (json.has("criteria")) {
            for (String name : json.getAsJsonObject("criteria").keySet()) {
                groups.add(List.of(name));
            }
        }
        return List.copyOf(groups);
    }
}
