// Stand-in for Minecraft's net.minecraft.client.renderer.ItemInHandRenderer: the host game is not available here.
package net.minecraft.client.renderer;

/** Held items are not drawn here. */
public class ItemInHandRenderer {
}
