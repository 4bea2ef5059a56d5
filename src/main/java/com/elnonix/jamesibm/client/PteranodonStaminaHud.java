/*
 * Replaces the experience bar with a stamina bar while the local player rides a pteranodon and the
 * GUI is not hidden. It cancels the vanilla layer, converts stamina to a rounded percentage of
 * capacity, and draws the bar sprites filled to that share. It then draws the percentage as text
 * above the bar.
 */
package com.elnonix.jamesibm.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.elnonix.jamesibm.entity.PteranodonEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "fossils_origins", value = Dist.CLIENT)
public final class PteranodonStaminaHud {
    /**
     * Reuses the vanilla experience bar sprites so the stamina bar looks like the bar it replaces.
     */
    private static final ResourceLocation XP_BAR_BACKGROUND =
            ResourceLocation.withDefaultNamespace("hud/experience_bar_background");
    private static final ResourceLocation XP_BAR_PROGRESS =
            ResourceLocation.withDefaultNamespace("hud/experience_bar_progress");
    private static final int BAR_WIDTH = 182;
    private static final int BAR_HEIGHT = 5;

    private PteranodonStaminaHud() {
    }

    @SubscribeEvent
    public static void renderStamina(RenderGuiLayerEvent.Pre event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!event.getName().equals(VanillaGuiLayers.EXPERIENCE_BAR) || minecraft.player == null
                || !(minecraft.player.getVehicle() instanceof PteranodonEntity pteranodon)
                || minecraft.options.hideGui) {
            return;
        }

        // Cancelling stops the real experience bar from drawing under this one.
        event.setCanceled(true);
        int capacity = pteranodon.getMountedFlightStaminaCapacity();
        int stamina = Mth.clamp(pteranodon.getMountedFlightStamina(), 0, capacity);
        // Stamina is clamped into 0..capacity and rounded to the nearest percent; 37 of 120 gives
        // 30.83 + 0.5, floored to 31, and zero capacity gives 0.
        int staminaPercent = capacity <= 0 ? 0
                : Mth.clamp(Mth.floor(stamina * 100.0D / capacity + 0.5D), 0, 100);

        GuiGraphics graphics = event.getGuiGraphics();
        int x = graphics.guiWidth() / 2 - BAR_WIDTH / 2;
        int y = graphics.guiHeight() - 29;
        // Continuing the example, 31 percent of 182 is 56.42, rounded up to 57 pixels, so any
        // non-zero percent shows at least one pixel.
        int fillWidth = Mth.ceil((staminaPercent / 100.0F) * BAR_WIDTH);

        RenderSystem.enableBlend();
        graphics.blitSprite(XP_BAR_BACKGROUND, x, y, BAR_WIDTH, BAR_HEIGHT);
        if (fillWidth > 0) {
            // This overload takes the full sprite size and a 0,0 offset, so it draws only the
            // leftmost fillWidth pixels of the progress sprite instead of squashing it.
            graphics.blitSprite(XP_BAR_PROGRESS, BAR_WIDTH, BAR_HEIGHT, 0, 0, x, y, fillWidth, BAR_HEIGHT);
        }
        RenderSystem.disableBlend();

        // Text turns red at 20 percent or less and green above that.
        int color = staminaPercent > 20 ? 0x80FF20 : 0xFF4040;
        graphics.drawCenteredString(minecraft.font, staminaPercent + "%",
                x + BAR_WIDTH / 2, y - 9, color);
    }
}
