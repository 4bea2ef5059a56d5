/*
 * Tests that right-clicking a tamed dinosaur with the skull staff in the main hand cycles its
 * command mode, and that only its owner can change it. Each test spawns a mob from a spawn egg at
 * its own x coordinate and tames it through DinosaurTamingSystem. It then calls interactOn and
 * checks the resulting mode, the sit flag and the last chat message the clicking player received.
 * The movement test also checks the pet's distance to its owner after ticking the game. All three
 * tests share one booted game and level.
 */
package com.elnonix.jamesibm.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.entity.system.DinosaurTamingSystem;
import com.elnonix.jamesibm.entity.system.DinosaurTamingSystem.CommandMode;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import com.elnonix.jamesibm.init.FossilsOriginsModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class PetCommandTest {
    /**
     * Booted once for the whole class, so every test adds its own players and spawns into the same
     * level, and each keeps its mobs at a different x.
     */
    private static final StandInLauncher GAME = StandInLauncher.boot(false);

    @Test
    void theOwnersStaffCyclesFollowSitWander() {
        ServerPlayer owner = GAME.addPlayer("Owner");
        TamableAnimal ankylosaurus = (TamableAnimal) FossilsOriginsModEntities.ANKYLOSAURUS.get().spawn(GAME.level, new BlockPos(10, 64, 10), MobSpawnType.SPAWN_EGG);
        DinosaurTamingSystem.setTamed(ankylosaurus, owner);
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.SKULL_STAFF.get()));

        // A freshly tamed pet starts in FOLLOW, as the stranger test shows. So three clicks step
        // SIT, WANDER, then back to FOLLOW, and the array holds the mode expected after each click
        // in that order.
        for (CommandMode expected : new CommandMode[] {CommandMode.SIT, CommandMode.WANDER, CommandMode.FOLLOW}) {
            assertTrue(owner.interactOn(ankylosaurus, InteractionHand.MAIN_HAND).consumesAction());
            assertEquals(expected, DinosaurTamingSystem.getCommandMode(ankylosaurus));
            // The vanilla sit flag must track the mode: true only after the SIT click, and false
            // again after WANDER and FOLLOW.
            assertEquals(expected == CommandMode.SIT, ankylosaurus.isOrderedToSit());
            assertEquals("Command: " + expected.label(), lastMessage(owner));
        }
    }

    @Test
    void anotherPlayersStaffOrAWildAnimalChangesNothing() {
        ServerPlayer owner = GAME.addPlayer("RaptorOwner");
        ServerPlayer stranger = GAME.addPlayer("Stranger");
        Mob raptor = spawnRaptor(110);
        DinosaurTamingSystem.setTamed(raptor, owner);
        stranger.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.SKULL_STAFF.get()));
        // The stranger's click still reports a consumed action, even though the raptor's mode must
        // stay FOLLOW.
        assertTrue(stranger.interactOn(raptor, InteractionHand.MAIN_HAND).consumesAction());
        assertEquals(CommandMode.FOLLOW, DinosaurTamingSystem.getCommandMode(raptor));
        assertTrue(lastMessage(stranger).endsWith("does not obey you."));

        Mob wild = spawnRaptor(120);
        assertTrue(stranger.interactOn(wild, InteractionHand.MAIN_HAND).consumesAction());
        assertTrue(lastMessage(stranger).endsWith("is not tamed."));
        // Both refusal messages go only to the clicking player, so the owner's message list stays
        // empty.
        assertEquals(0, owner.receivedMessages.size());
        // Clicking a player instead of a mob must pass rather than consume.
        assertEquals(InteractionResult.PASS, stranger.interactOn(owner, InteractionHand.MAIN_HAND), "a player is no pet");
    }

    @Test
    void aSittingPetStaysWhileAFollowingOneWalksToItsOwner() {
        ServerPlayer owner = GAME.addPlayer("Walker");
        // The owner stands at x 200.5 and the raptor spawns at x 220, about 20 blocks apart, so a
        // following pet has real ground to cover.
        owner.setPos(200.5D, 64.0D, 10.5D);
        Mob raptor = spawnRaptor(220);
        DinosaurTamingSystem.setTamed(raptor, owner);
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.SKULL_STAFF.get()));
        // One click from the default FOLLOW gives SIT.
        owner.interactOn(raptor, InteractionHand.MAIN_HAND);
        assertEquals(CommandMode.SIT, DinosaurTamingSystem.getCommandMode(raptor));
        double start = raptor.distanceTo(owner);
        GAME.tick(100);
        // Over 100 ticks the sitting raptor may drift no more than 0.5 blocks from its starting
        // distance.
        assertEquals(start, raptor.distanceTo(owner), 0.5D, "a sitting pet stays");

        // Two more clicks step SIT to WANDER, then WANDER to FOLLOW.
        owner.interactOn(raptor, InteractionHand.MAIN_HAND);
        owner.interactOn(raptor, InteractionHand.MAIN_HAND);
        assertEquals(CommandMode.FOLLOW, DinosaurTamingSystem.getCommandMode(raptor));
        // Ticks one at a time and stops as soon as the raptor is within 5 blocks, allowing at most
        // 400 ticks for the roughly 20-block walk.
        for (int tick = 0; tick < 400 && raptor.distanceTo(owner) > 5.0D; tick++) {
            GAME.tick(1);
        }
        assertTrue(raptor.distanceTo(owner) <= 5.0D, "a following pet comes to its owner: " + raptor.distanceTo(owner));
    }

    private static Mob spawnRaptor(int x) {
        return FossilsOriginsModEntities.VELOCIRAPTOR.get().spawn(GAME.level, new BlockPos(x, 64, 10), MobSpawnType.SPAWN_EGG);
    }

    /**
     * Assumes at least one message has arrived; with an empty list the index would be -1.
     */
    private static String lastMessage(ServerPlayer player) {
        return player.receivedMessages.get(player.receivedMessages.size() - 1).getString();
    }
}
