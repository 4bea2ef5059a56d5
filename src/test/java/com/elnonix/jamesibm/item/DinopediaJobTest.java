/*
 * Drives the Dinopedia screen: using the item on a creature opens a paged book, and each page's
 * text is read back from a rendered client frame. The first test turns a velociraptor's pages with
 * a mouse click and the arrow keys. The second checks that targeting a player opens nothing, and
 * that a creature without a profile gets fewer pages filled with N/A values.
 */
package com.elnonix.jamesibm.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.client.gui.DinopediaScreen;
import com.elnonix.jamesibm.entity.system.DinosaurDiseaseSystem;
import com.elnonix.jamesibm.entity.territory.DinosaurTerritoryManager;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import com.elnonix.jamesibm.init.FossilsOriginsModItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class DinopediaJobTest {

    @Test
    void dinopediaOnADinosaurOpensItsPagesTurnedByButtonAndArrowKeys() {
        StandInLauncher game = StandInLauncher.boot(true);
        ServerPlayer player = game.clientPlayer;
        player.setPos(100.5D, 64.0D, 6.5D);
        Mob raptor = FossilsOriginsModEntities.VELOCIRAPTOR.get().spawn(game.level, new BlockPos(100, 64, 0), MobSpawnType.SPAWN_EGG);
        // The disease gives the health page a Scale Rot entry to look for.
        DinosaurDiseaseSystem.addDisease(raptor, DinosaurDiseaseSystem.Disease.SCALE_ROT, 2, 2000);
        // Ticks until the raptor has a territory, for at most 200 ticks, so the territory page has
        // one to show.
        for (int tick = 0; tick < 200 && DinosaurTerritoryManager.getTerritory(game.level, raptor).isEmpty(); tick++) {
            game.tick(1);
        }
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.DINOPEDIA.get()));

        assertTrue(player.interactOn(raptor, InteractionHand.MAIN_HAND).consumesAction());

        DinopediaScreen screen = assertInstanceOf(DinopediaScreen.class, game.client.screen);
        List<String> profile = game.client.renderFrame(0.0F).texts();
        assertTrue(profile.containsAll(List.of("Profile", "Velociraptor", "Age: Adult", "Owner: Untamed", "Biology", "Diet: Carnivore")), profile.toString());
        // The next-page button sits at (213, 126) of the 256x160 book, centred on the 427x240 screen.
        assertTrue(screen.mouseClicked(85 + 213 + 10, 40 + 126 + 10, 0));
        List<String> territory = game.client.renderFrame(0.0F).texts();
        assertTrue(territory.containsAll(List.of("Territory", "Current territory", "Green: usable")), territory.toString());
        assertTrue(screen.keyPressed(GLFW.GLFW_KEY_RIGHT, 0, 0));
        List<String> health = game.client.renderFrame(0.0F).texts();
        assertTrue(health.containsAll(List.of("Health", "State: Awake", "Diseases", "- Scale Rot:")), health.toString());
        // keyPressed returns false on the health spread, because there is no page after it.
        assertFalse(screen.keyPressed(GLFW.GLFW_KEY_RIGHT, 0, 0), "the last spread");
        assertTrue(screen.keyPressed(GLFW.GLFW_KEY_LEFT, 0, 0));
        // The left arrow goes back one page and must draw exactly the territory page's texts
        // again.
        assertEquals(territory, game.client.renderFrame(0.0F).texts());
        game.client.setScreen(null);
    }

    @Test
    void unsupportedEntityOpensNothingAndACreatureWithoutAProfileGetsAShortPage() {
        StandInLauncher game = StandInLauncher.boot(true);
        ServerPlayer player = game.clientPlayer;
        ServerPlayer other = game.addPlayer("Bystander");
        Mob tusken = FossilsOriginsModEntities.TUSKEN.get().spawn(game.level, new BlockPos(200, 64, 0), MobSpawnType.SPAWN_EGG);
        tusken.setNoAi(true);
        game.client.setScreen(null);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.DINOPEDIA.get()));

        // Another player is not a supported target, so the use passes and no screen opens.
        assertEquals(InteractionResult.PASS, player.interactOn(other, InteractionHand.MAIN_HAND));
        assertNull(game.client.screen);

        assertTrue(player.interactOn(tusken, InteractionHand.MAIN_HAND).consumesAction());
        assertInstanceOf(DinopediaScreen.class, game.client.screen);
        List<String> texts = game.client.renderFrame(0.0F).texts();
        assertTrue(texts.containsAll(List.of("Profile", "Species: Tusken", "Age: N/A", "Health", "Diseases")), texts.toString());
        assertFalse(texts.contains("Biology"), texts.toString());
        // The disease list shows a line starting with N/A instead of real entries.
        assertTrue(texts.stream().anyMatch(t -> t.startsWith("- N/A")), texts.toString());
        game.client.setScreen(null);
    }
}
