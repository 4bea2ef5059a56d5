// Stand-in for NeoForge's net.neoforged.neoforge.client.gui.VanillaGuiLayers: the host game is not available here.
package net.neoforged.neoforge.client.gui;

import java.util.List;
import net.minecraft.resources.ResourceLocation;

public final class VanillaGuiLayers {
    /**
     * Two layers only; NeoForge has more.
     */
    public static final ResourceLocation HOTBAR = ResourceLocation.withDefaultNamespace("hotbar");
    public static final ResourceLocation EXPERIENCE_BAR = ResourceLocation.withDefaultNamespace("experience_bar");
    /** In the order a frame draws them. */
    public static final List<ResourceLocation> ALL = List.of(HOTBAR, EXPERIENCE_BAR);

    private VanillaGuiLayers() {
    }
}
