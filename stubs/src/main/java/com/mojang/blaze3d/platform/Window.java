// Stand-in for Blaze3D's com.mojang.blaze3d.platform.Window: the host game is not available here.
package com.mojang.blaze3d.platform;

/** No real window: 854x480 at gui scale 2. */
public final class Window {
    /**
     * Fixed value in this stub; the real Window returns the width given by the framebuffer and
     * current GUI scale.
     */
    public int getGuiScaledWidth() {
        return 427;
    }

    public int getGuiScaledHeight() {
        return 240;
    }
}
