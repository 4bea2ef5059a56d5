// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer: the host game is not available here.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.gui.MapRenderer;

public class GameRenderer {
    private final MapRenderer mapRenderer = new MapRenderer();
    private final Camera mainCamera = new Camera();

    public MapRenderer getMapRenderer() {
        return mapRenderer;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }
}
