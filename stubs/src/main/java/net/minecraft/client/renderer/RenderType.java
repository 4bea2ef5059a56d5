// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType: the host game is not available here.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/** A render type is only its name and texture here. */
public record RenderType(String name, ResourceLocation texture) {
    private static final RenderType LINES = new RenderType("lines", null);

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        // Each call gives a new record, equal by value; the game caches one instance per texture.
        return new RenderType("entity_cutout_no_cull", texture);
    }

    public static RenderType lines() {
        return LINES;
    }
}
