// Stand-in for Minecraft's net.minecraft.server.PlayerAdvancements: the host game is not available here.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;

/** One player's advancement progress (kept by the player list across respawns). */
public class PlayerAdvancements {
    private final Map<ResourceLocation, AdvancementProgress> progress = new LinkedHashMap<>();

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement.id(), id -> new AdvancementProgress(advancement.requirements()));
    }

    /** Grants one criterion; true when it was newly granted. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        // Records progress only; Minecraft also grants rewards when done.
        return getOrStartProgress(advancement).grantProgress(criterion);
    }
}
