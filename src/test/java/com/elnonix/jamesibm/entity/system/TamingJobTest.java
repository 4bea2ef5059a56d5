/*
 * Drives taming through player interaction. The sedate helper first knocks a wild animal into
 * torpor. Repeated interactOn calls then feed it with food in the main hand. The tests read held
 * item counts to tell whether food was eaten. They check ownership and command mode after taming,
 * the last chat message via lastMessage, and advancement progress via done. The refusal test runs
 * its cases in order: awake animal, wrong diet, already tamed.
 */
package com.elnonix.jamesibm.entity.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import com.elnonix.jamesibm.init.FossilsOriginsModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class TamingJobTest {
    private static final StandInLauncher GAME = StandInLauncher.boot(false);

    @Test
    void feedingASedatedRaptorItsMeatTamesItToThePlayer() {
        ServerPlayer keeper = GAME.addPlayer("Keeper");
        Mob raptor = FossilsOriginsModEntities.VELOCIRAPTOR.get().spawn(GAME.level, new BlockPos(10, 64, 10), MobSpawnType.SPAWN_EGG);
        sedate(keeper, raptor);

        keeper.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.LARGE_DINOSAUR_MEAT.get(), 64));
        int tries = 0;
        // Taming can take several feedings, so this loop stops as soon as the raptor is tamed or
        // after 64 tries, the size of the meat stack.
        while (!DinosaurTamingSystem.isTamed(raptor) && tries < 64) {
            assertTrue(keeper.interactOn(raptor, InteractionHand.MAIN_HAND).consumesAction());
            tries++;
            // Each accepted feeding uses exactly one meat, so after n tries the stack holds 64 -
            // n; after 3 tries, 61.
            assertEquals(64 - tries, keeper.getMainHandItem().getCount(), "one meat per try");
        }
        assertTrue(DinosaurTamingSystem.isOwnedBy(raptor, keeper));
        // A freshly tamed animal is expected to start in FOLLOW mode.
        assertEquals(DinosaurTamingSystem.CommandMode.FOLLOW, DinosaurTamingSystem.getCommandMode(raptor));
        assertEquals("Taming succeeded.", lastMessage(keeper));
        assertTrue(done(keeper, "animal_lover/tame_velociraptor"));
        assertTrue(done(keeper, "gameplay/tame_dinosaur"));
    }

    @Test
    void anAwakeAnimalOrTheWrongFoodIsRefusedAndATamedOneIsLeftAlone() {
        ServerPlayer keeper = GAME.addPlayer("Refused");
        Mob raptor = FossilsOriginsModEntities.VELOCIRAPTOR.get().spawn(GAME.level, new BlockPos(110, 64, 10), MobSpawnType.SPAWN_EGG);
        keeper.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BEEF, 5));
        // The interaction still reports consumesAction even though it is refused with a message
        // and no food is used.
        assertTrue(keeper.interactOn(raptor, InteractionHand.MAIN_HAND).consumesAction());
        assertEquals("This creature must be under torpor before taming.", lastMessage(keeper));
        assertEquals(5, keeper.getMainHandItem().getCount(), "nothing eaten while awake");

        sedate(keeper, raptor);
        keeper.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WHEAT, 5));
        keeper.interactOn(raptor, InteractionHand.MAIN_HAND);
        // Only the stack count is checked here; an unchanged 5 shows the wheat was not eaten.
        assertEquals(5, keeper.getMainHandItem().getCount(), "a carnivore refuses wheat");
        assertFalse(DinosaurTamingSystem.isTamed(raptor));

        // Tamed straight to a different player so the next feed attempt tests the already-tamed
        // case.
        DinosaurTamingSystem.setTamed(raptor, GAME.addPlayer("Other"));
        keeper.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BEEF, 5));
        keeper.interactOn(raptor, InteractionHand.MAIN_HAND);
        assertEquals(5, keeper.getMainHandItem().getCount(), "a tamed animal is not fed for taming");
        assertFalse(DinosaurTamingSystem.isOwnedBy(raptor, keeper));
    }

    @Test
    void aSedatedAnkylosaurusRefusesMeatAndAlwaysTakesItsPlantFood() {
        ServerPlayer keeper = GAME.addPlayer("Herbivores");
        TamableAnimal ankylosaurus = (TamableAnimal) FossilsOriginsModEntities.ANKYLOSAURUS.get().spawn(GAME.level, new BlockPos(210, 64, 10), MobSpawnType.SPAWN_EGG);
        sedate(keeper, ankylosaurus);
        keeper.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.LARGE_DINOSAUR_MEAT.get(), 2));
        keeper.interactOn(ankylosaurus, InteractionHand.MAIN_HAND);
        assertEquals(2, keeper.getMainHandItem().getCount());

        keeper.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WHEAT, 2));
        // Unlike the raptor loop, one feeding is enough here: one of the two wheat is used and the
        // animal is tamed at once.
        assertTrue(keeper.interactOn(ankylosaurus, InteractionHand.MAIN_HAND).consumesAction());
        assertEquals(1, keeper.getMainHandItem().getCount());
        assertTrue(ankylosaurus.isTame() && ankylosaurus.isOwnedBy(keeper));
        // Taming is expected to leave it standing, not ordered to sit.
        assertFalse(ankylosaurus.isOrderedToSit());
        assertEquals(DinosaurTamingSystem.CommandMode.FOLLOW, DinosaurTamingSystem.getCommandMode(ankylosaurus));
        assertTrue(done(keeper, "animal_lover/tame_ankylosaurus"));
    }

    private static void sedate(ServerPlayer player, Mob mob) {
        // Gives up to 500 single tranquilizer cups, putting a fresh one in hand each time because
        // a used cup leaves an empty cup in the hand slot; stops once isTorporLocked is true, and
        // the assertion below fails the test if 500 were not enough.
        for (int cups = 0; cups < 500 && !DinosaurInteractionSystem.isTorporLocked(mob); cups++) {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.CUP_OF_TRANQUILIZER.get()));
            player.interactOn(mob, InteractionHand.MAIN_HAND);
        }
        assertTrue(DinosaurInteractionSystem.isTorporLocked(mob));
    }

    private static String lastMessage(ServerPlayer player) {
        // Reads the newest entry in receivedMessages; if the player has received nothing, the
        // index is -1 and the call throws.
        return player.receivedMessages.get(player.receivedMessages.size() - 1).getString();
    }

    private static boolean done(ServerPlayer player, String advancement) {
        // Looks the advancement up by id in the fossils_origins namespace and asks whether the
        // player's progress on it is done; getOrStartProgress creates a progress entry if the
        // player has none.
        return player.getAdvancements().getOrStartProgress(GAME.server.getAdvancements().get(
                ResourceLocation.fromNamespaceAndPath("fossils_origins", advancement))).isDone();
    }
}
