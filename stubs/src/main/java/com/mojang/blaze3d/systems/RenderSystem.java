// Stand-in for Blaze3D's com.mojang.blaze3d.systems.RenderSystem: the host game is not available here.
package com.mojang.blaze3d.systems;

/** Nothing is drawn here, so the render state calls do nothing. */
public final class RenderSystem {
    private RenderSystem() {
    }

    /**
     * Does nothing in this stub; the real call turns on OpenGL blending.
     */
    public static void enableBlend() {
    }

    public static void disableBlend() {
    }
}
