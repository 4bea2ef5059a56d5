// Stand-in for Minecraft's net.minecraft.world.entity.decoration.PaintingVariant: the host game is not available here.
package net.minecraft.world.entity.decoration;

import net.minecraft.resources.ResourceLocation;

/** A painting motif: its size in blocks and its texture id. */
public record PaintingVariant(int width, int height, ResourceLocation assetId) {
}
