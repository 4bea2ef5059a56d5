// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureManager: the host game is not available here.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** Remembers which texture was registered under which location. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    public void register(ResourceLocation location, AbstractTexture texture) {
        AbstractTexture previous = byPath.put(location, texture);
        if (previous != null && previous != texture) {
            previous.close();
        }
    }

    /** The registered texture, or null when nothing was registered there. */
    public AbstractTexture getTexture(ResourceLocation location) {
        // The game instead loads an unregistered location from resources.
        return byPath.get(location);
    }
}
