/*
 * Tests how the client draws territory highlights sent as TerritoryHighlightMessage. Each packed
 * cell is drawn as a thin flat box, green when the message marks the territory complete and orange
 * otherwise, with one more box around the animal when the client has it. The highlight disappears
 * after its tick duration, on a clear message, and draws nothing when its dimension is not the
 * client's. Helpers send a highlight for the client's current dimension at height 64 and collect
 * the line boxes one frame drew.
 */
package com.elnonix.jamesibm.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.entity.territory.TerritoryCellPacker;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import com.elnonix.jamesibm.network.TerritoryHighlightMessage;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class TerritoryHighlightDrawTest {

    @Test
    void anActiveHighlightDrawsItsCellsGreenWhenCompleteAndOrangeOtherwise() {
        StandInLauncher game = StandInLauncher.boot(true);
        Mob raptor = FossilsOriginsModEntities.VELOCIRAPTOR.get().spawn(game.level, new BlockPos(10, 64, 10), MobSpawnType.SPAWN_EGG);
        raptor.setNoAi(true);
        // Cell (2, 3) covers x 8 to 12 and z 12 to 16. Its box is inset 0.04 on each side and sits
        // at 65, one block above the sent height 64, with 0.12 thickness. The raised cell at y 70
        // is drawn at 71.
        long flat = TerritoryCellPacker.packCell(2, 3);
        long raised = TerritoryCellPacker.packCell(3, 70, 3);
        send(game, raptor.getId(), new long[] {flat, raised}, true, 200);

        List<MultiBufferSource.LineBox> boxes = frame(game);
        assertEquals(3, boxes.size(), "two cells and the animal");
        // The first two boxes come in the order the cells were sent, both in the green 0.2, 0.95,
        // 0.35.
        assertBox(boxes.get(0), new AABB(8.04D, 65.0D, 12.04D, 11.96D, 65.12D, 15.96D), 0.2F, 0.95F, 0.35F);
        assertBox(boxes.get(1), new AABB(12.04D, 71.0D, 12.04D, 15.96D, 71.12D, 15.96D), 0.2F, 0.95F, 0.35F);
        // The third box must contain a point half a block above the raptor's feet.
        assertTrue(boxes.get(2).box().contains(raptor.position().add(0.0D, 0.5D, 0.0D)), "the animal is outlined");

        // A new highlight replaces the old one, so one cell and the animal give 2 boxes.
        send(game, raptor.getId(), new long[] {flat}, false, 200);
        boxes = frame(game);
        assertEquals(2, boxes.size());
        // The drawn box is compared with itself, so only the orange colour 1.0, 0.62, 0.08 is
        // really checked.
        assertBox(boxes.get(0), boxes.get(0).box(), 1.0F, 0.62F, 0.08F);
    }

    @Test
    void theHighlightStopsAfterItsTimeOnClearAndIsHiddenInAnotherDimension() throws InterruptedException {
        StandInLauncher game = StandInLauncher.boot(true);
        long[] cells = {TerritoryCellPacker.packCell(50, 50)};
        // An animal the client does not have: the cells float a block above its last sent height.
        PacketDistributor.sendToPlayer(game.clientPlayer, TerritoryHighlightMessage.highlight(
                ResourceLocation.parse("minecraft:the_nether"), -77, 64.0D, cells, true, 200));
        assertEquals(0, frame(game).size(), "another dimension draws nothing");

        send(game, -77, cells, true, 200);
        // With no entity -77 on the client, the cell is drawn at the sent height plus one, 64 + 1
        // = 65, and no animal box is added.
        assertEquals(65.0D, frame(game).get(0).box().minY);
        PacketDistributor.sendToPlayer(game.clientPlayer, TerritoryHighlightMessage.clear());
        assertEquals(0, frame(game).size(), "cleared");

        send(game, -77, cells, true, 20);
        assertEquals(1, frame(game).size());
        // 20 ticks of 50 ms is 1000 ms. Expiry goes by wall-clock time, since no game tick is run
        // while sleeping 1100 ms.
        Thread.sleep(1100L);
        assertEquals(0, frame(game).size(), "expired after 20 ticks of 50 ms");
        // A second frame must stay empty, so an expired highlight does not come back.
        assertEquals(0, frame(game).size());
    }

    private static void send(StandInLauncher game, int entityId, long[] cells, boolean complete, int ticks) {
        PacketDistributor.sendToPlayer(game.clientPlayer, TerritoryHighlightMessage.highlight(
                game.level.dimension().location(), entityId, 64.0D, cells, complete, ticks));
    }

    private static List<MultiBufferSource.LineBox> frame(StandInLauncher game) {
        game.client.renderFrame(0.0F);
        // List.copyOf keeps an unmodifiable snapshot of this frame's boxes.
        return List.copyOf(game.client.renderBuffers().bufferSource().lineBoxes());
    }

    private static void assertBox(MultiBufferSource.LineBox drawn, AABB box, float red, float green, float blue) {
        assertEquals(box.minX, drawn.box().minX, 1.0E-6D);
        assertEquals(box.minY, drawn.box().minY, 1.0E-6D);
        assertEquals(box.minZ, drawn.box().minZ, 1.0E-6D);
        assertEquals(box.maxX, drawn.box().maxX, 1.0E-6D);
        assertEquals(box.maxY, drawn.box().maxY, 1.0E-6D);
        assertEquals(box.maxZ, drawn.box().maxZ, 1.0E-6D);
        assertEquals(red, drawn.red());
        assertEquals(green, drawn.green());
        assertEquals(blue, drawn.blue());
    }
}
