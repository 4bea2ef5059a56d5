/*
 * Exercises the torpor cycle on live mobs. Tranquilizer cups raise a torpor value kept in the
 * mob's persistent data. Once that value reaches the species threshold, the mob is flagged
 * sleeping and its AI is switched off. Ticking the level lets torpor decay until the mob is
 * flagged waking, then clears all torpor state and restores the no-AI flag it had before.
 * Stimulant cups lower torpor. The tests read these flags through the DATA_TORPOR keys and
 * hasState, and count empty cups with count.
 */
package com.elnonix.jamesibm.entity.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import com.elnonix.jamesibm.init.FossilsOriginsModItems;
import java.util.Collections;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class TorporJobTest {
    private static final StandInLauncher GAME = StandInLauncher.boot(false);

    @Test
    void tranquilizerCupsKnockOutARaptorThatWakesAndStimulantCupsRouseIt() {
        ServerPlayer keeper = GAME.addPlayer("Keeper");
        Mob raptor = FossilsOriginsModEntities.VELOCIRAPTOR.get().spawn(GAME.level, new BlockPos(10, 64, 10), MobSpawnType.SPAWN_EGG);
        CompoundTag data = raptor.getPersistentData();
        // Read before any dosing so the expected cup count can be computed from it.
        double threshold = DinosaurTorporSystem.getThreshold(raptor);

        keeper.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.CUP_OF_TRANQUILIZER.get(), 64));
        int cups = 0;
        // Capped at 64 interactions, the size of the held stack.
        while (!data.getBoolean(DinosaurTorporSystem.DATA_TORPOR_SLEEPING) && cups < 64) {
            assertTrue(keeper.interactOn(raptor, InteractionHand.MAIN_HAND).consumesAction());
            cups++;
        }
        // The expected count assumes each cup adds 40 torpor; a threshold of 100 would need
        // ceil(100 / 40) = 3 cups, the last one overshooting to 120.
        assertEquals(Math.ceil(threshold / 40.0D), cups, "cups to knock it out");
        assertTrue(raptor.isNoAi(), "asleep with its AI off");
        assertEquals(64 - cups, keeper.getMainHandItem().getCount());
        // Empty cups land in the inventory, not the hand, while full cups are left in the stack.
        assertEquals(cups, count(keeper, FossilsOriginsModItems.EMPTY_CUP.get()), "one empty cup per cup used");
        assertTrue(keeper.getAdvancements().getOrStartProgress(GAME.server.getAdvancements().get(
                ResourceLocation.fromNamespaceAndPath("fossils_origins", "gameplay/torpor_knockout"))).isDone());

        // Gives torpor up to 2000 ticks to decay far enough for the sleeping flag to clear.
        for (int tick = 0; tick < 2000 && data.getBoolean(DinosaurTorporSystem.DATA_TORPOR_SLEEPING); tick++) {
            GAME.tick(1);
        }
        // Sleep is expected to end only at or below 55% of the threshold; for a threshold of 100,
        // that is torpor 55 or less.
        assertTrue(data.getDouble(DinosaurTorporSystem.DATA_TORPOR) <= DinosaurTorporSystem.getThreshold(raptor) * 0.55D, "wakes only once torpor has decayed");
        // Clearing the sleeping flag is not the end: a waking phase follows, and all state must be
        // gone within 200 more ticks.
        for (int tick = 0; tick < 200 && DinosaurTorporSystem.hasState(data); tick++) {
            GAME.tick(1);
        }
        assertFalse(DinosaurTorporSystem.hasState(data), "it woke");
        assertFalse(raptor.isNoAi(), "its AI is back on");

        keeper.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.CUP_OF_TRANQUILIZER.get(), 64));
        // Knocks the raptor out again so the stimulant can be tested on a sleeping mob.
        for (int i = 0; i < 64 && !data.getBoolean(DinosaurTorporSystem.DATA_TORPOR_SLEEPING); i++) {
            keeper.interactOn(raptor, InteractionHand.MAIN_HAND);
        }
        // Rounded up so the stimulants cover all the torpor; with torpor 130 this gives ceil(130 /
        // 40) = 4 cups, and the check below expects the overshoot to stop at 0, not go negative.
        int stimulants = (int) Math.ceil(data.getDouble(DinosaurTorporSystem.DATA_TORPOR) / 40.0D);
        keeper.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.CUP_OF_STIMULANT.get(), stimulants));
        for (int i = 0; i < stimulants; i++) {
            assertTrue(keeper.interactOn(raptor, InteractionHand.MAIN_HAND).consumesAction());
        }
        assertEquals(0.0D, data.getDouble(DinosaurTorporSystem.DATA_TORPOR));
        assertTrue(data.getBoolean(DinosaurTorporSystem.DATA_TORPOR_WAKING), "the stimulant wakes it");
        // The stack is used up, so the final empty cup takes the hand slot instead of going to the
        // inventory.
        assertTrue(keeper.getMainHandItem().is(FossilsOriginsModItems.EMPTY_CUP.get()), "the last cup leaves an empty one in hand");
        for (int tick = 0; tick < 200 && DinosaurTorporSystem.hasState(data); tick++) {
            GAME.tick(1);
        }
        assertFalse(raptor.isNoAi());
    }

    @Test
    void moreTranquilizerWhileItWakesDoesNotLeaveItWithoutAi() {
        ServerPlayer keeper = GAME.addPlayer("Dosing");
        Mob raptor = FossilsOriginsModEntities.VELOCIRAPTOR.get().spawn(GAME.level, new BlockPos(310, 64, 10), MobSpawnType.SPAWN_EGG);
        CompoundTag data = raptor.getPersistentData();
        keeper.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.CUP_OF_TRANQUILIZER.get(), 64));
        for (int i = 0; i < 64 && !data.getBoolean(DinosaurTorporSystem.DATA_TORPOR_SLEEPING); i++) {
            keeper.interactOn(raptor, InteractionHand.MAIN_HAND);
        }
        // Waits for the waking phase itself, not for the state to clear.
        for (int tick = 0; tick < 2000 && !data.getBoolean(DinosaurTorporSystem.DATA_TORPOR_WAKING); tick++) {
            GAME.tick(1);
        }
        assertTrue(data.getBoolean(DinosaurTorporSystem.DATA_TORPOR_WAKING));
        keeper.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.CUP_OF_TRANQUILIZER.get(), 64));
        // Re-doses during waking until torpor is back at the threshold.
        while (data.getDouble(DinosaurTorporSystem.DATA_TORPOR) < DinosaurTorporSystem.getThreshold(raptor)) {
            keeper.interactOn(raptor, InteractionHand.MAIN_HAND);
        }
        // Whatever the dosing did to the waking phase, the cycle must still end within 3000 ticks
        // with the AI back on.
        for (int tick = 0; tick < 3000 && DinosaurTorporSystem.hasState(data); tick++) {
            GAME.tick(1);
        }
        assertFalse(DinosaurTorporSystem.hasState(data));
        assertFalse(raptor.isNoAi(), "its AI is back on");
    }

    @Test
    void aCreativePlayerKeepsTheCupAndTheTuskenSleepsToo() {
        ServerPlayer creative = GAME.addPlayer("Creative");
        // instabuild is the creative flag; the test expects cups to be neither used up nor turned
        // into empty cups.
        creative.getAbilities().instabuild = true;
        Mob tusken = FossilsOriginsModEntities.TUSKEN.get().spawn(GAME.level, new BlockPos(110, 64, 10), MobSpawnType.SPAWN_EGG);
        creative.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.CUP_OF_TRANQUILIZER.get()));
        // The same single cup is reused for ceil(threshold / 40) interactions, enough to reach the
        // threshold.
        for (int i = 0; i < Math.ceil(DinosaurTorporSystem.getThreshold(tusken) / 40.0D); i++) {
            assertTrue(creative.interactOn(tusken, InteractionHand.MAIN_HAND).consumesAction());
        }
        assertTrue(tusken.getPersistentData().getBoolean(DinosaurTorporSystem.DATA_TORPOR_SLEEPING));
        assertTrue(tusken.isNoAi());
        assertTrue(creative.getMainHandItem().is(FossilsOriginsModItems.CUP_OF_TRANQUILIZER.get()));
        assertEquals(1, creative.getMainHandItem().getCount());
        assertEquals(0, count(creative, FossilsOriginsModItems.EMPTY_CUP.get()));

        creative.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.CUP_OF_STIMULANT.get()));
        double torpor = tusken.getPersistentData().getDouble(DinosaurTorporSystem.DATA_TORPOR);
        creative.interactOn(tusken, InteractionHand.MAIN_HAND);
        // One stimulant removes exactly 40 torpor, and the creative player keeps the cup.
        assertEquals(torpor - 40.0D, tusken.getPersistentData().getDouble(DinosaurTorporSystem.DATA_TORPOR));
        assertEquals(1, creative.getMainHandItem().getCount());
    }

    @Test
    void stimulantNeverGoesBelowZeroAndAnAnimalWithoutAiStaysSo() {
        ServerPlayer keeper = GAME.addPlayer("Packed");
        Mob raptor = FossilsOriginsModEntities.VELOCIRAPTOR.get().spawn(GAME.level, new BlockPos(210, 64, 10), MobSpawnType.SPAWN_EGG);
        // Places the player near the raptor so a dropped cup falls inside the 3-block search box
        // used below.
        keeper.setPos(210.5D, 64.0D, 12.5D);
        // Filling every main-inventory slot with wheat leaves no room for the empty cup, so it has
        // to be dropped.
        Collections.fill(keeper.getInventory().items, new ItemStack(Items.WHEAT, 64));
        keeper.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.CUP_OF_STIMULANT.get(), 2));
        // On a mob with no torpor, the stimulant is still used up, but no torpor state is created.
        assertTrue(keeper.interactOn(raptor, InteractionHand.MAIN_HAND).consumesAction());
        assertFalse(DinosaurTorporSystem.hasState(raptor.getPersistentData()), "no torpor below zero");
        assertEquals(1, keeper.getMainHandItem().getCount());
        assertTrue(GAME.level.getEntitiesOfClass(ItemEntity.class, keeper.getBoundingBox().inflate(3.0D),
                item -> item.getItem().is(FossilsOriginsModItems.EMPTY_CUP.get())).size() == 1, "a full inventory drops the empty cup");

        // Set before torpor begins, so this is the earlier flag that waking has to restore rather
        // than switch back on.
        raptor.setNoAi(true);
        // A single addTorpor call of the full threshold puts the mob under torpor without any
        // cups.
        DinosaurTorporSystem.addTorpor(raptor, DinosaurTorporSystem.getThreshold(raptor));
        for (int tick = 0; tick < 3000 && DinosaurTorporSystem.hasState(raptor.getPersistentData()); tick++) {
            GAME.tick(1);
        }
        assertFalse(DinosaurTorporSystem.hasState(raptor.getPersistentData()));
        assertTrue(raptor.isNoAi(), "waking restores the earlier no-AI flag");
    }

    private static int count(ServerPlayer player, Item item) {
        // Sums counts of matching stacks in the main inventory list only; offhand and armour slots
        // are not counted.
        return player.getInventory().items.stream().filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
    }
}
