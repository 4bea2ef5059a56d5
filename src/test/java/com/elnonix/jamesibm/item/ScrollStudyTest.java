/*
 * Tests a numbered scroll item that behaves in two ways depending on whether a quill is held. With
 * a quill in the other hand, using the scroll studies it: the player's comprehension of that
 * scroll number, read through TuskenScrollKnowledge, rises and one scroll is used up. Without the
 * quill, using it on a block's side hangs the scroll's painting variant. The scholar helper puts a
 * stack of one scroll number in the main hand and a quill in the off hand. Each test boots its own
 * game and adds fresh players.
 */
package com.elnonix.jamesibm.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.init.FossilsOriginsModItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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

class ScrollStudyTest {

    @Test
    void studyingWithAQuillRaisesComprehensionAndUsesOneScroll() {
        StandInLauncher game = StandInLauncher.boot(false);
        // Scroll number 5, three of them, with the quill in the off hand.
        ServerPlayer player = scholar(game, "Student", 5, 3);

        InteractionResult result = player.gameMode.useItem(player, game.level, player.getMainHandItem(), InteractionHand.MAIN_HAND);

        // This is the player's first study of scroll 5, so the total read here is also the gain
        // from this one study.
        int known = TuskenScrollKnowledge.get(player, 5);
        assertTrue(result.consumesAction());
        assertTrue(known >= 5 && known <= 20, "comprehension " + known);
        assertEquals(2, player.getMainHandItem().getCount());
        // Because gain and total are equal on a first study, known fills both places in the
        // message; a gain of 12 would read "+12 comprehension (12%)".
        assertEquals("Studied the scroll: +" + known + " comprehension (" + known + "%)", lastMessage(player));
    }

    @Test
    void studyStopsAtFullComprehensionAndThenUsesNoScroll() {
        StandInLauncher game = StandInLauncher.boot(false);
        // Sixteen copies of scroll 7. The loop below studies until comprehension reaches 100, with
        // a safety cap of 20 attempts.
        ServerPlayer player = scholar(game, "Scholar", 7, 16);
        int studies = 0;
        while (TuskenScrollKnowledge.get(player, 7) < 100 && studies < 20) {
            int before = TuskenScrollKnowledge.get(player, 7);
            player.gameMode.useItem(player, game.level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
            studies++;
            int gained = TuskenScrollKnowledge.get(player, 7) - before;
            // Each study must add between 1 and 20 points.
            assertTrue(gained >= 1 && gained <= 20, "gained " + gained);
        }
        // Comprehension ends at exactly 100, never above it.
        assertEquals(100, TuskenScrollKnowledge.get(player, 7));
        // Each study used exactly one scroll, so the stack shrank by the number of studies.
        assertEquals(16 - studies, player.getMainHandItem().getCount());

        // One more study at full comprehension only sends a message; the stack count stays the
        // same.
        player.gameMode.useItem(player, game.level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertEquals(16 - studies, player.getMainHandItem().getCount());
        assertEquals("You already understand this scroll.", lastMessage(player));
    }

    @Test
    void withoutTheQuillTheScrollHangsAsItsPaintingOnAWall() {
        StandInLauncher game = StandInLauncher.boot(false);
        ServerPlayer player = scholar(game, "Decorator", 3, 2);
        // Removing the quill from the off hand makes the scroll act as a painting instead of a
        // study item.
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        // The returned position is the middle block (400, 65, 0) of a 7-wide, 5-high stone wall.
        BlockPos wall = buildWall(game, 400);

        InteractionResult onTop = useOn(game, player, wall, Direction.UP);
        InteractionResult onSide = useOn(game, player, wall, Direction.NORTH);

        // A click on the top face fails, while the north side places the painting. So the single
        // painting found below comes from the side click.
        assertEquals(InteractionResult.FAIL, onTop);
        assertEquals(InteractionResult.CONSUME, onSide);
        List<Painting> paintings = game.level.getEntitiesOfClass(Painting.class, new AABB(wall).inflate(3.0D));
        assertEquals(1, paintings.size());
        // The hung painting's variant is the one registered for scroll 3 in TuskenScrollRegistry.
        assertEquals(TuskenScrollRegistry.byNumber(3).variantId(), paintings.get(0).getVariant().unwrapKey().orElseThrow().location());
        // Placing used one of the two scrolls and gave no comprehension.
        assertEquals(1, player.getMainHandItem().getCount());
        assertEquals(0, TuskenScrollKnowledge.get(player, 3));
    }

    @Test
    void theQuillMakesAWallClickStudyAndTheOffHandNeverStudies() {
        StandInLauncher game = StandInLauncher.boot(false);
        ServerPlayer player = scholar(game, "Reader", 4, 2);
        BlockPos wall = buildWall(game, 500);

        // With the quill in the off hand, a side click on the wall studies instead of placing. It
        // consumes, raises comprehension by at least 5 and leaves no painting.
        assertEquals(InteractionResult.CONSUME, useOn(game, player, wall, Direction.NORTH));
        assertTrue(TuskenScrollKnowledge.get(player, 4) >= 5);
        assertTrue(game.level.getEntitiesOfClass(Painting.class, new AABB(wall).inflate(3.0D)).isEmpty());

        ServerPlayer other = scholar(game, "LeftHanded", 6, 2);
        // Swaps the hands: the scrolls go to the off hand and the quill to the main hand. Using
        // the off-hand scroll then passes, studies nothing and keeps both scrolls.
        other.setItemInHand(InteractionHand.OFF_HAND, other.getMainHandItem());
        other.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.QUILL.get()));
        assertEquals(InteractionResult.PASS,
                other.gameMode.useItem(other, game.level, other.getOffhandItem(), InteractionHand.OFF_HAND));
        assertEquals(0, TuskenScrollKnowledge.get(other, 6));
        assertEquals(2, other.getOffhandItem().getCount());
    }

    private static ServerPlayer scholar(StandInLauncher game, String name, int scroll, int count) {
        ServerPlayer player = game.addPlayer(name);
        // Scroll numbers start at 1 while the list starts at 0, so scroll 5 is element 4.
        player.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(FossilsOriginsModItems.tuskenScrolls().get(scroll - 1).get(), count));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(FossilsOriginsModItems.QUILL.get()));
        return player;
    }

    private static BlockPos buildWall(StandInLauncher game, int x) {
        // Fills x from -3 to +3 around the centre and y from 64 to 68, all on the plane z = 0.
        // Flag 3 notifies neighbours and clients of each change.
        for (int dx = -3; dx <= 3; dx++) {
            for (int y = 64; y <= 68; y++) {
                game.level.setBlock(new BlockPos(x + dx, y, 0), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        // One row above the bottom of the wall, at its horizontal middle.
        return new BlockPos(x, 65, 0);
    }

    private static InteractionResult useOn(StandInLauncher game, ServerPlayer player, BlockPos pos, Direction face) {
        // The hit lands at the block's centre on the requested face, and is not marked as inside
        // the block.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
        return player.gameMode.useItemOn(player, game.level, player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
    }

    private static String lastMessage(ServerPlayer player) {
        return player.receivedMessages.get(player.receivedMessages.size() - 1).getString();
    }
}
