/*
 * Checks leads on dinosaurs in one game shared by both tests. A player ties a triceratops with a
 * lead and torpor puts it to sleep; moving the holder six blocks away then drags the sleeping
 * body. A sleeper still within the leash's slack stays put, and a dinosaur riding another one
 * refuses the lead. Each test uses its own player and its own coordinates, because the world is
 * shared.
 */
package com.elnonix.jamesibm.entity.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class LeashJobTest {
    /**
     * Static, so one world serves both tests; they keep apart by using x 0 and x 100 to 110.
     */
    private static final StandInLauncher GAME = StandInLauncher.boot(false);

    @Test
    void aLeadTiesADinosaurThatIsPulledAlongInTorpor() {
        ServerPlayer walker = GAME.addPlayer("Walker");
        Mob triceratops = FossilsOriginsModEntities.TRICERATOPS.get().spawn(GAME.level, new BlockPos(0, 64, 100), MobSpawnType.SPAWN_EGG);
        walker.moveTo(2.0D, 64.0D, 100.0D, 0.0F, 0.0F);
        walker.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.LEAD));
        assertTrue(walker.interactOn(triceratops, InteractionHand.MAIN_HAND).consumesAction());
        assertSame(walker, triceratops.getLeashHolder());
        assertTrue(walker.getMainHandItem().isEmpty(), "the lead is used");

        // Torpor 1000 above the threshold switches the animal's AI off after one tick.
        DinosaurTorporSystem.addTorpor(triceratops, DinosaurTorporSystem.getThreshold(triceratops) + 1000.0D);
        GAME.tick(1);
        assertTrue(triceratops.isNoAi(), "asleep");
        Vec3 asleep = triceratops.position();
        // Six blocks east of the sleeping body pulls the leash tight; over 20 ticks the body must
        // move more than half a block east.
        walker.moveTo(asleep.x + 6.0D, 64.0D, asleep.z, 0.0F, 0.0F);
        GAME.tick(20);
        assertTrue(triceratops.getX() - asleep.x > 0.5D, "dragged toward the holder: " + triceratops.position());
        assertTrue(triceratops.isLeashed());
    }

    @Test
    void aSlackLeashDoesNotPullAndARidingDinosaurCannotBeLeashed() {
        ServerPlayer walker = GAME.addPlayer("Slack");
        Mob sleeper = FossilsOriginsModEntities.VELOCIRAPTOR.get().spawn(GAME.level, new BlockPos(100, 64, 100), MobSpawnType.SPAWN_EGG);
        walker.moveTo(101.5D, 64.0D, 100.5D, 0.0F, 0.0F);
        // Two leads, so that after the sleeper takes one, the count shows whether the refused
        // leash on the rider used the second.
        walker.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.LEAD, 2));
        walker.interactOn(sleeper, InteractionHand.MAIN_HAND);
        DinosaurTorporSystem.addTorpor(sleeper, DinosaurTorporSystem.getThreshold(sleeper) + 1000.0D);
        GAME.tick(1);
        Vec3 asleep = sleeper.position();
        GAME.tick(20);
        // The walker is about 1.5 blocks away. Within that slack the position must stay exactly
        // equal, with no tolerance.
        assertEquals(asleep, sleeper.position(), "within the slack it stays put");

        Mob rider = FossilsOriginsModEntities.COMPSOGNATHUS.get().spawn(GAME.level, new BlockPos(110, 64, 100), MobSpawnType.SPAWN_EGG);
        Mob mount = FossilsOriginsModEntities.TRICERATOPS.get().spawn(GAME.level, new BlockPos(110, 64, 104), MobSpawnType.SPAWN_EGG);
        // Passing true forces the compsognathus onto the triceratops so that it is a passenger.
        assertTrue(rider.startRiding(mount, true));
        walker.moveTo(110.5D, 64.0D, 102.0D, 0.0F, 0.0F);
        walker.interactOn(rider, InteractionHand.MAIN_HAND);
        assertFalse(rider.isLeashed(), "a passenger is not leashed");
        assertEquals(1, walker.getMainHandItem().getCount(), "and the lead is kept");
    }
}
