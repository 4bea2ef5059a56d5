package com.elnonix.jamesibm.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elnonix.jamesibm.FossilsOriginsMod;
import com.elnonix.jamesibm.item.TuskenScrollRegistry;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class TuskenStoryRepository {

    private static final ResourceLocation STORY_RESOURCE = ResourceLocation.fromNamespaceAndPath(
            "fossils_origins",
            "textures/painting/tusken_story_complete_grouped.json"
    );

    /**
     * Null until the first load; after that, the cached result is returned even if loading failed.
     */
    private static Map<String, StoryEntry> entries;

    private TuskenStoryRepository() {
    }

    /**
     * An unknown story id yields empty text, and readableAt then returns an empty list.
     */
    public static ScrollText textFor(TuskenScrollRegistry.Definition definition) {
        StoryEntry entry = loadEntries().get(definition.storyId());
        if (entry == null) {
            return new ScrollText(List.of(), List.of());
        }

        if (definition.storyLine() > 0) {
            int line = definition.storyLine();
            if (line < entry.tusken().size() && line < entry.english().size()) {
                return new ScrollText(
                        List.of(entry.tusken().get(0), entry.tusken().get(line)),
                        List.of(entry.english().get(0), entry.english().get(line))
                );
            }
        }

        return new ScrollText(entry.tusken(), entry.english());
    }

    /**
     * Any failure in finding, reading or parsing the resource is logged, and whatever was parsed
     * before the failure is cached, possibly an empty map, with no retry.
     */
    private static Map<String, StoryEntry> loadEntries() {
        if (entries != null) {
            return entries;
        }

        Map<String, StoryEntry> loaded = new HashMap<>();
        try {
            Resource resource = Minecraft.getInstance().getResourceManager()
                    .getResource(STORY_RESOURCE)
                    .orElseThrow();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(resource.open(), StandardCharsets.UTF_8))) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                for (JsonElement element : root.getAsJsonArray("scrolls")) {
                    JsonObject object = element.getAsJsonObject();
                    String id = object.get("id").getAsString();
                    loaded.put(id, new StoryEntry(
                            id,
                            strings(object.getAsJsonArray("english")),
                            strings(object.getAsJsonArray("tusken"))
                    ));
                }
            }
        } catch (Exception exception) {
            FossilsOriginsMod.LOGGER.error("Could not load the Tusken story resource", exception);
        }

        // The map is stored unmodifiable, and a repeated id keeps the last entry read.
        entries = Map.copyOf(loaded);
        return entries;
    }

    /**
     * Each element must be a JSON string; any other kind throws, and the whole load ends in the
     * catch above.
     */
    private static List<String> strings(JsonArray array) {
        List<String> values = new ArrayList<>(array.size());
        for (JsonElement element : array) {
            values.add(element.getAsString());
        }
        return List.copyOf(values);
    }

    private record StoryEntry(String id, List<String> english, List<String> tusken) {
    }

    public record ScrollText(List<String> tusken, List<String> english) {

        // Reveals the leading share of English words and drops the same share of Tusken words across all lines.
        public List<String> readableAt(int comprehension) {
            // Comprehension is clamped to 0..100; the ends return pure Tusken or pure English,
            // trimmed to the shorter list's line count.
            int percentage = Math.max(0, Math.min(100, comprehension));
            int lineCount = Math.min(tusken.size(), english.size());
            if (lineCount == 0) {
                return List.of();
            }
            if (percentage == 0) {
                return List.copyOf(tusken.subList(0, lineCount));
            }
            if (percentage == 100) {
                return List.copyOf(english.subList(0, lineCount));
            }

            List<String[]> tuskenWords = new ArrayList<>(lineCount);
            List<String[]> englishWords = new ArrayList<>(lineCount);
            int totalTuskenWords = 0;
            int totalEnglishWords = 0;
            for (int line = 0; line < lineCount; line++) {
                String[] tuskenLine = words(tusken.get(line));
                String[] englishLine = words(english.get(line));
                tuskenWords.add(tuskenLine);
                englishWords.add(englishLine);
                totalTuskenWords += tuskenLine.length;
                totalEnglishWords += englishLine.length;
            }

            // Shares are counted over all lines, rounding down; with 10 English and 8 Tusken words
            // at 50 percent, 5 English words show and the first 4 Tusken words drop.
            int englishWordsKnown = totalEnglishWords * percentage / 100;
            int tuskenWordsReplaced = totalTuskenWords * percentage / 100;
            List<String> readable = new ArrayList<>(lineCount);
            int englishOffset = 0;
            int tuskenOffset = 0;

            for (int line = 0; line < lineCount; line++) {
                String[] source = tuskenWords.get(line);
                String[] translation = englishWords.get(line);
                // Each line takes what remains of the global budget; in the example, a first line
                // with 6 English and 4 Tusken words shows 5 English words and no Tusken words,
                // while a second line shows its Tusken only.
                int revealHere = Math.max(0, Math.min(
                        translation.length, englishWordsKnown - englishOffset));
                int replaceHere = Math.max(0, Math.min(
                        source.length, tuskenWordsReplaced - tuskenOffset));
                readable.add(blend(translation, revealHere, source, replaceHere));
                englishOffset += translation.length;
                tuskenOffset += source.length;
            }

            return List.copyOf(readable);
        }

        /**
         * Null or blank text gives no words, and runs of whitespace count as a single break.
         */
        private static String[] words(String value) {
            String trimmed = value == null ? "" : value.trim();
            return trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
        }

        /**
         * The line is the first englishEnd English words followed by the Tusken words from
         * tuskenStart onward, joined by single spaces.
         */
        private static String blend(
                String[] englishWords, int englishEnd, String[] tuskenWords, int tuskenStart
        ) {
            StringBuilder line = new StringBuilder();
            for (int index = 0; index < englishEnd; index++) {
                appendWord(line, englishWords[index]);
            }
            for (int index = tuskenStart; index < tuskenWords.length; index++) {
                appendWord(line, tuskenWords[index]);
            }
            return line.toString();
        }

        private static void appendWord(StringBuilder line, String word) {
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
        }
    }
}
