/*
 * Page-turn button drawn as a single stretched texture instead of the standard button frame. The
 * whole image, described by its own width and height, is scaled to the widget's bounds. The
 * narration component is passed as the button message but is not drawn.
 */
package com.elnonix.jamesibm.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

final class TexturedPageButton extends Button {
    private final ResourceLocation texture;
    private final int textureWidth;
    private final int textureHeight;

    TexturedPageButton(int x, int y, int width, int height, ResourceLocation texture, int textureWidth, int textureHeight, Component narration, Button.OnPress onPress) {
        super(Button.builder(narration, onPress).bounds(x, y, width, height));
        this.texture = texture;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Disabled buttons are drawn dim and 65% opaque; hovered or focused ones get a warm tint.
        if (!active) {
            graphics.setColor(0.65F, 0.65F, 0.65F, 0.65F);
        } else if (isHoveredOrFocused()) {
            graphics.setColor(1.0F, 0.93F, 0.72F, 1.0F);
        }

        graphics.blit(
                this.texture,
                this.getX(),
                this.getY(),
                this.getWidth(),
                this.getHeight(),
                0.0F,
                0.0F,
                this.textureWidth,
                this.textureHeight,
                this.textureWidth,
                this.textureHeight
        );
        // Resets the tint so later draws on the same GuiGraphics aren't colored.
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }
}
