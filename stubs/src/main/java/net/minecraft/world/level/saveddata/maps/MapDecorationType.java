// Stand-in for Minecraft's net.minecraft.world.level.saveddata.maps.MapDecorationType: the host game is not available here.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.resources.ResourceLocation;

public record MapDecorationType(ResourceLocation assetId) {
}
