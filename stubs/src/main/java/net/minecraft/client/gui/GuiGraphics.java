// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: the host game is not available here.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/** Draws no pixels; records the text it is asked to draw so a run can read what a screen shows. */
public class GuiGraphics {
    public record DrawnText(String text, int x, int y, int color) {
    }

    private final int guiWidth;
    private final int guiHeight;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final List<DrawnText> drawnText = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.guiWidth = minecraft.getWindow().getGuiScaledWidth();
        this.guiHeight = minecraft.getWindow().getGuiScaledHeight();
        this.bufferSource = bufferSource;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    public List<DrawnText> drawnText() {
        return drawnText;
    }

    public List<String> texts() {
        return drawnText.stream().map(DrawnText::text).toList();
    }

    private int record(String text, int x, int y, int color) {
        drawnText.add(new DrawnText(text, x, y, color));
        // The end x comes from the 6 px per character rule, and the drop shadow flag and real
        // glyph widths play no part.
        return x + text.length() * 6;
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return record(text.getString(), x, y, color);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return record(text.getText(), x, y, color);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        // Centring uses the character count, 3 px each side per character, not the font's measured
        // width.
        record(text, centerX - text.length() * 3, y, color);
    }

    // Only text is recorded; these draw nothing.

    public void flush() {
    }

    public void setColor(float red, float green, float blue, float alpha) {
    }

    public void enableScissor(int minX, int minY, int maxX, int maxY) {
    }

    public void disableScissor() {
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
    }

    public void blitSprite(ResourceLocation sprite, int textureWidth, int textureHeight, int u, int v, int x, int y, int width, int height) {
    }
}
