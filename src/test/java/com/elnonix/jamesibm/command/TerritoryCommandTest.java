/*
 * Runs the "/fossils territory" subcommands highlight, clear and stats against a booted game from
 * sources at chosen permission levels. It checks return values, feedback lines and the line boxes
 * the client draws afterwards. A highlight gives one box per selected cell plus one around the
 * animal. Operators get their results; players at level 0, a source with no entity, bad seconds
 * and non-territory targets get a failure and a return of 0. A helper spawns a Tyrannosaurus and
 * ticks until its territory builder has selected at least one cell.
 */
package com.elnonix.jamesibm.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.entity.ai.DinosaurDecisionSystem;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class TerritoryCommandTest {
    /**
     * JUnit makes a new instance for each test method by default, so each test boots its own game.
     */
    private final StandInLauncher game = StandInLauncher.boot(true);

    @Test
    void highlightShowsTheTerritoryOnThePlayersClientClearRemovesItAndStatsPrintsTheCounters() {
        Mob rex = dinosaurWithTerritory(0);
        int cells = DinosaurDecisionSystem.territoryBuilder(rex).getSelectedCellCount();
        CommandSourceStack op = source(2);

        // A successful highlight returns the number of selected cells.
        assertEquals(cells, run(op, "highlight " + rex.getUUID() + " 30"));
        assertEquals("Highlighting " + rex.getDisplayName().getString() + " territory: " + cells + " cells, building, 30 seconds.",
                last(op.getSuccesses()));
        // One orange box per cell (the territory is still building) and a yellow one round the animal.
        List<MultiBufferSource.LineBox> boxes = frame();
        // The colours are compared exactly because they are the same float constants the client
        // draws with.
        assertEquals(cells, boxes.stream().filter(box -> box.green() == 0.62F).count());
        assertTrue(boxes.stream().anyMatch(box -> box.box().contains(rex.position().add(0, 0.5, 0)) && box.green() == 0.92F));

        assertEquals(1, run(op, "clear"));
        assertEquals("Cleared the territory highlight.", last(op.getSuccesses()));
        assertTrue(frame().isEmpty());

        // stats returns 1 and prints two lines, which the checks below read from the end.
        assertEquals(1, run(op, "stats"));
        List<String> said = text(op.getSuccesses());
        // After a territory has been built, candidates and paths must be nonzero, as [1-9]\d*
        // allows no leading zero and no zero.
        assertTrue(said.get(said.size() - 2).matches("Territory work totals: scheduled updates=\\d+, candidates=[1-9]\\d*, paths=[1-9]\\d*, "
                + "group searches=\\d+, group syncs=\\d+"), said.get(said.size() - 2));
        // Snapshots must likewise be nonzero.
        assertTrue(said.get(said.size() - 1).matches("Territory cache totals: snapshots=[1-9]\\d*, nest searches=\\d+"), last(op.getSuccesses()));
    }

    @Test
    void highlightLastsOnlyTheGivenSeconds() throws InterruptedException {
        Mob rex = dinosaurWithTerritory(100);
        CommandSourceStack op = source(2);
        run(op, "highlight " + rex.getUUID() + " 1");
        assertTrue(last(op.getSuccesses()).endsWith(", 1 seconds."));
        // One box per selected cell plus the one around the animal.
        assertEquals(DinosaurDecisionSystem.territoryBuilder(rex).getSelectedCellCount() + 1, frame().size());
        // 1100 ms is past the 1-second highlight, which must then be gone without any game tick.
        Thread.sleep(1100L);
        assertTrue(frame().isEmpty(), "expired after one second");

        // Without seconds the highlight lasts the default 30.
        run(op, "highlight " + rex.getUUID());
        assertTrue(last(op.getSuccesses()).endsWith(", 30 seconds."));
        run(op, "clear");
    }

    @Test
    void commandRefusesWrongTargetsNonOperatorsBadSecondsAndTheConsole() {
        // The Triceratops is never ticked, so it has no territory yet.
        Mob fresh = FossilsOriginsModEntities.TRICERATOPS.get().spawn(game.level, new BlockPos(200, 64, 0), MobSpawnType.SPAWN_EGG);
        CommandSourceStack op = source(2);
        // @s is the client player, which is not a dinosaur.
        assertEquals(0, run(op, "highlight @s"));
        assertEquals("That entity does not use the dinosaur territory system.", last(op.getFailures()));
        assertEquals(0, run(op, "highlight " + fresh.getUUID()));
        assertEquals("That entity has not established any territory yet.", last(op.getFailures()));

        Mob rex = dinosaurWithTerritory(300);
        // Seconds of 0 and 301 must each give exactly one failure and no success, while 1 and 30
        // are accepted above.
        for (String seconds : List.of("0", "301")) {
            CommandSourceStack source = source(2);
            assertEquals(0, run(source, "highlight " + rex.getUUID() + " " + seconds));
            assertTrue(source.getSuccesses().isEmpty());
            assertEquals(1, source.getFailures().size(), seconds);
        }
        // At level 0 each of the three subcommands fails once, 3 failures in all.
        CommandSourceStack player = source(0);
        for (String command : List.of("highlight " + rex.getUUID(), "clear", "stats")) {
            assertEquals(0, run(player, command));
        }
        assertTrue(player.getSuccesses().isEmpty());
        assertEquals(3, player.getFailures().size());

        // A source with no entity, even at level 4, must fail both highlight and clear.
        CommandSourceStack console = new CommandSourceStack(game.server, game.level, null, 4);
        assertEquals(0, run(console, "highlight " + rex.getUUID()));
        assertEquals(0, run(console, "clear"));
        assertEquals(2, console.getFailures().size());
        assertTrue(console.getSuccesses().isEmpty());
        assertTrue(frame().isEmpty(), "nothing reached the client");
    }

    private Mob dinosaurWithTerritory(int x) {
        Mob rex = FossilsOriginsModEntities.TYRANNOSAURUS.get().spawn(game.level, new BlockPos(x + 8, 64, 8), MobSpawnType.SPAWN_EGG);
        // Up to 100 ticks are allowed for the territory builder to select its first cell.
        for (int i = 0; i < 100 && DinosaurDecisionSystem.territoryBuilder(rex).getSelectedCellCount() == 0; i++) {
            game.tick(1);
        }
        assertTrue(DinosaurDecisionSystem.territoryBuilder(rex).getSelectedCellCount() > 0);
        return rex;
    }

    private CommandSourceStack source(int permission) {
        return new CommandSourceStack(game.server, game.level, game.clientPlayer, permission);
    }

    private int run(CommandSourceStack source, String arguments) {
        // The subcommand arguments are appended to "/fossils territory ".
        return game.server.getCommands().performPrefixedCommand(source, "/fossils territory " + arguments);
    }

    private List<MultiBufferSource.LineBox> frame() {
        game.client.renderFrame(0.0F);
        return List.copyOf(game.client.renderBuffers().bufferSource().lineBoxes());
    }

    private static String last(List<Component> lines) {
        // Returns "" when nothing was said, so callers can compare without a size check.
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1).getString();
    }

    private static List<String> text(List<Component> lines) {
        return lines.stream().map(Component::getString).toList();
    }
}
