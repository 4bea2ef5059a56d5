/*
 * Tests the HUD while riding. On a tamed Pteranodon the flight stamina is drawn as a percentage in
 * place of the experience bar: green above 20% and red at or below. With another mount, or with
 * none, the experience bar is drawn and no stamina text appears. One booted game is shared by both
 * tests. A static listener records the name of every GUI layer that finishes drawing, so tests
 * clear that record before the frame they check and dismount before finishing.
 */
package com.elnonix.jamesibm.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.entity.PteranodonEntity;
import com.elnonix.jamesibm.entity.ai.DinosaurDecisionSystem;
import com.elnonix.jamesibm.entity.system.DinosaurTamingSystem;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

class PteranodonStaminaHudTest {
    private static final StandInLauncher GAME = StandInLauncher.boot(true);
    /**
     * Filled by the listener below; it is shared across tests and only meaningful after a clear.
     */
    private static final List<ResourceLocation> DRAWN_LAYERS = new ArrayList<>();

    static {
        NeoForge.EVENT_BUS.addListener((RenderGuiLayerEvent.Post event) -> DRAWN_LAYERS.add(event.getName()));
    }

    @Test
    void ridingAPteranodonReplacesTheExperienceBarWithItsStamina() {
        PteranodonEntity pteranodon = ridden(FossilsOriginsModEntities.PTERANODON.get(), 0);
        // The expected text is computed the way the HUD shows it, for example 75 of 100 stamina
        // gives "75%".
        int percent = Math.round(100.0F * pteranodon.getMountedFlightStamina() / pteranodon.getMountedFlightStaminaCapacity());

        DRAWN_LAYERS.clear();
        GuiGraphics hud = GAME.client.renderFrame(0.0F);
        assertEquals(List.of(percent + "%"), hud.texts());
        // 0x80FF20 is the colour expected while stamina is above 20% of capacity.
        assertEquals(0x80FF20, hud.drawnText().get(0).color(), "green while above 20%");
        assertFalse(DRAWN_LAYERS.contains(VanillaGuiLayers.EXPERIENCE_BAR), "the experience bar is not drawn");

        GAME.clientPlayer.stopRiding();
        DRAWN_LAYERS.clear();
        assertTrue(GAME.client.renderFrame(0.0F).texts().isEmpty(), "no stamina once off");
        assertTrue(DRAWN_LAYERS.contains(VanillaGuiLayers.EXPERIENCE_BAR), "the experience bar is back");
    }

    @Test
    void lowStaminaShowsRedAndOtherMountsKeepTheExperienceBar() {
        PteranodonEntity pteranodon = ridden(FossilsOriginsModEntities.PTERANODON.get(), 100);
        int capacity = pteranodon.getMountedFlightStaminaCapacity();
        // Consuming current minus capacity/5 leaves capacity/5 with integer division. A capacity
        // of 120 leaves 24, shown as 100·24/120 = "20%", which must be red.
        DinosaurDecisionSystem.consumeStamina(pteranodon, pteranodon.getMountedFlightStamina() - capacity / 5);
        GuiGraphics hud = GAME.client.renderFrame(0.0F);
        assertEquals(List.of(Math.round(100.0F * (capacity / 5) / capacity) + "%"), hud.texts());
        assertEquals(0xFF4040, hud.drawnText().get(0).color(), "red at 20% or below");
        GAME.clientPlayer.stopRiding();

        // The Gallimimus spawns at x 200, away from the Pteranodons at x 0 and x 100.
        ridden(FossilsOriginsModEntities.GALLIMIMUS.get(), 200);
        DRAWN_LAYERS.clear();
        assertTrue(GAME.client.renderFrame(0.0F).texts().isEmpty());
        assertTrue(DRAWN_LAYERS.contains(VanillaGuiLayers.EXPERIENCE_BAR), "another mount keeps the experience bar");
        GAME.clientPlayer.stopRiding();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Mob> T ridden(net.minecraft.world.entity.EntityType<? extends Mob> type, int x) {
        Mob mount = type.spawn(GAME.level, new BlockPos(x, 64, 700), MobSpawnType.SPAWN_EGG);
        DinosaurTamingSystem.setTamed(mount, GAME.clientPlayer);
        GAME.clientPlayer.moveTo(x + 1.0D, 64.0D, 700.0D, 0.0F, 0.0F);
        assertTrue(GAME.clientPlayer.interactOn(mount, InteractionHand.MAIN_HAND).consumesAction());
        GAME.tick(1);
        return (T) mount;
    }
}
