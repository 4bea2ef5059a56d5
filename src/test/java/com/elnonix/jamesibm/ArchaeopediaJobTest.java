/*
 * Drives the archaeopedia scroll screen end to end. A helper player hangs a Tusken scroll as a
 * painting, and the reading player's comprehension of that scroll is written into persistent data.
 * Using the hand book on the painting then opens the screen. hangScroll and setComprehension must
 * both run before interactOn, because the screen reads the painting and the stored knowledge when
 * it opens. Each test reads what the screen shows by rendering a frame through the client,
 * including after page turns.
 */
package com.elnonix.jamesibm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.client.gui.ArchaeopediaScrollScreen;
import com.elnonix.jamesibm.init.FossilsOriginsModItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ArchaeopediaJobTest {

    @Test
    void bookOnAScrollPaintingOpensTheScrollAtThePlayersComprehension() {
        // These tests read game.client and game.clientPlayer, which the tests that boot with false
        // never touch.
        StandInLauncher game = StandInLauncher.boot(true);
        ServerPlayer player = game.clientPlayer;
        // Scroll 3 is hung around x = 100, apart from the walls the other tests build at 200 and
        // 300.
        Painting painting = hangScroll(game, 3, 100);
        setComprehension(player, 3, 50);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.ARCHAEOLOGY_HAND_BOOK.get()));

        assertTrue(player.interactOn(painting, InteractionHand.MAIN_HAND).consumesAction());

        assertInstanceOf(ArchaeopediaScrollScreen.class, game.client.screen);
        List<String> texts = game.client.renderFrame(0.0F).texts();
        // Scroll 3 tells line 1 of story "2": 8 English words, 50% reveals the 3-word title and one word more.
        assertTrue(texts.contains("Beware creepers"), texts.toString());
        assertTrue(texts.contains("Tusken record 3"), texts.toString());
        assertTrue(texts.contains("Comprehension: 50%"), texts.toString());
        assertTrue(texts.contains("Partly deciphered inscription"), texts.toString());
        // At 50% the first word shows, and each hidden word is drawn as a run of tildes.
        assertTrue(texts.contains("Line ~ ~~ ~~~~"), texts.toString());
        // Reading with the book leaves the painting in place.
        assertTrue(painting.isAlive());
    }

    @Test
    void nothingOpensWithoutTheBookOrOnAPlainPaintingAndTheOffHandBookWorks() {
        StandInLauncher game = StandInLauncher.boot(true);
        ServerPlayer player = game.clientPlayer;
        Painting scroll = hangScroll(game, 4, 200);
        // One block north of the stone wall that hangScroll builds at z = 0, so this painting
        // hangs on the same wall but carries no scroll variant.
        Painting plain = Painting.create(game.level, new BlockPos(200, 65, -1), Direction.NORTH).orElseThrow();
        game.level.addFreshEntity(plain);
        // Clears any open screen, so the null check below only sees what these interactions
        // opened.
        game.client.setScreen(null);

        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        // With both hands empty, the scroll painting does nothing.
        assertEquals(InteractionResult.PASS, player.interactOn(scroll, InteractionHand.MAIN_HAND));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.ARCHAEOLOGY_HAND_BOOK.get()));
        assertEquals(InteractionResult.PASS, player.interactOn(plain, InteractionHand.MAIN_HAND));
        assertNull(game.client.screen);

        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Only the off hand holds the book, yet the main-hand interaction still opens the screen.
        // Nothing was stored for scroll 4, so it reads at 0%.
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(FossilsOriginsModItems.ARCHAEOLOGY_HAND_BOOK.get()));
        player.interactOn(scroll, InteractionHand.MAIN_HAND);
        List<String> texts = game.client.renderFrame(0.0F).texts();
        assertTrue(texts.contains("Undeciphered inscription"), texts.toString());
        assertTrue(texts.contains("Comprehension: 0%"), texts.toString());
        assertFalse(texts.contains("Beware creepers"), texts.toString());
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
    }

    @Test
    void fullComprehensionReadsInEnglishAndPagesTurnWithTheArrowKeys() {
        StandInLauncher game = StandInLauncher.boot(true);
        ServerPlayer player = game.clientPlayer;
        Painting painting = hangScroll(game, 5, 300);
        // 150 is above the cap, and the screen shows it as 100%.
        setComprehension(player, 5, 150);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.ARCHAEOLOGY_HAND_BOOK.get()));
        player.interactOn(painting, InteractionHand.MAIN_HAND);
        ArchaeopediaScrollScreen screen = (ArchaeopediaScrollScreen) game.client.screen;

        List<String> texts = game.client.renderFrame(0.0F).texts();
        assertTrue(texts.contains("Comprehension: 100%"), "a stored value past 100 reads as 100: " + texts);
        assertTrue(texts.contains("Deciphered inscription"), texts.toString());
        assertTrue(texts.contains("Line 3 of this"), texts.toString());
        // keyPressed returns false when no page turn happens; here all the text fits on the first
        // spread.
        assertFalse(screen.keyPressed(GLFW.GLFW_KEY_RIGHT, 0, 0), "one page of text: nothing to turn to");

        // A tiny window leaves room for one line a page, so the story runs over several spreads.
        screen.init(game.client, 60, 60);
        // On the first spread, left has nowhere to go.
        assertFalse(screen.keyPressed(GLFW.GLFW_KEY_LEFT, 0, 0));
        assertTrue(screen.keyPressed(GLFW.GLFW_KEY_RIGHT, 0, 0));
        texts = game.client.renderFrame(0.0F).texts();
        // Later spreads carry a continuation heading in place of the scroll title.
        assertTrue(texts.contains("Inscription continued"), texts.toString());
        assertFalse(texts.contains("Tusken record 5"), texts.toString());
        // Right keeps returning true until the last spread, where it returns false and the loop
        // stops.
        while (screen.keyPressed(GLFW.GLFW_KEY_RIGHT, 0, 0)) {
            // to the last spread
        }
        // From the last spread, left turns back.
        assertTrue(screen.keyPressed(GLFW.GLFW_KEY_LEFT, 0, 0));
        game.client.setScreen(null);
    }

    /**
     * Builds a 7-by-5 stone wall in the plane z = 0 centred on x. A fresh player then places the
     * scroll item on the wall's north face, so the painting hangs at z = -1. Returns the first
     * painting found within two blocks of the clicked block.
     */
    private static Painting hangScroll(StandInLauncher game, int scroll, int x) {
        for (int dx = -3; dx <= 3; dx++) {
            for (int y = 64; y <= 68; y++) {
                game.level.setBlock(new BlockPos(x + dx, y, 0), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        // A separate hanger keeps the reading player's hands untouched, and naming it after the
        // scroll number gives each call its own player name.
        ServerPlayer hanger = game.addPlayer("Hanger" + scroll);
        // tuskenScrolls() is indexed from zero, so scroll n sits at n - 1.
        hanger.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.tuskenScrolls().get(scroll - 1).get()));
        BlockPos wall = new BlockPos(x + 2, 65, 0);
        hanger.gameMode.useItemOn(hanger, game.level, hanger.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(wall), Direction.NORTH, wall, false));
        return game.level.getEntitiesOfClass(Painting.class, new AABB(wall).inflate(2.0D)).get(0);
    }

    /**
     * Writes the value under Scroll<n>, inside FossilsOriginsTuskenKnowledge, inside
     * PlayerPersisted. Each level is put back because getCompound returns a new, detached tag when
     * the key is missing, and edits to that tag would otherwise be lost.
     */
    private static void setComprehension(ServerPlayer player, int scroll, int value) {
        CompoundTag persisted = player.getPersistentData().getCompound("PlayerPersisted");
        CompoundTag knowledge = persisted.getCompound("FossilsOriginsTuskenKnowledge");
        knowledge.putInt("Scroll" + scroll, value);
        persisted.put("FossilsOriginsTuskenKnowledge", knowledge);
        player.getPersistentData().put("PlayerPersisted", persisted);
    }
}
