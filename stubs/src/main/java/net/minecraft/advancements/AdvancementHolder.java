// Stand-in for Minecraft's net.minecraft.advancements.AdvancementHolder: the host game is not available here.
package net.minecraft.advancements;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * A loaded advancement: its id and its requirements, groups of criterion names; it is done when
 * every group has at least one criterion done.
 */
public record AdvancementHolder(ResourceLocation id, List<List<String>> requirements) {
}
