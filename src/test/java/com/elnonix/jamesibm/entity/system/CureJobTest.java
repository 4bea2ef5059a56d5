/*
 * Checks that a held cure item, used by a player on a diseased velociraptor, treats only the
 * disease it matches. Each test gives an AI-less raptor diseases through
 * DinosaurDiseaseSystem.addDisease, has a player interact with it, then checks the raptor's
 * diseases, the stack count and the player's last chat message. Before each further addDisease,
 * the tests remove the "fossilsAilmentCooldownUntil" persistent key, so that add's result depends
 * on the rule under test and not on that stored cooldown.
 */
package com.elnonix.jamesibm.entity.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.entity.system.DinosaurDiseaseSystem.Disease;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import com.elnonix.jamesibm.init.FossilsOriginsModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class CureJobTest {
    /**
     * Each test method gets a new instance under JUnit's default lifecycle, so each test boots its
     * own game and level.
     */
    private final StandInLauncher game = StandInLauncher.boot(false);

    @Test
    void cureItemTreatsItsDiseaseUsesOneItemAndProtects() {
        ServerPlayer vet = game.addPlayer("Vet");
        Mob raptor = raptorAt(0);
        // The severity 2 used here appears as "Moderate" in the diagnosis test. addDisease reports
        // whether the disease was actually added.
        assertTrue(DinosaurDiseaseSystem.addDisease(raptor, Disease.BLEEDING_WOUND, 2, 5000));
        // Disinfectant matches BLEEDING_WOUND. A stack of 3 lets the test see exactly one item
        // used, leaving a count of 2.
        vet.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.DISINFECTANT.get(), 3));

        // The interaction must report the action as consumed, so the cure handled it.
        assertTrue(vet.interactOn(raptor, InteractionHand.MAIN_HAND).consumesAction());

        assertFalse(DinosaurDiseaseSystem.hasAnyDisease(raptor));
        assertEquals(2, vet.getMainHandItem().getCount());
        assertEquals("Treated Bleeding Wound.", lastMessage(vet));
        // With the cooldown key cleared, only post-cure protection is left to refuse SCALE_ROT, a
        // different disease from the one just treated.
        raptor.getPersistentData().remove("fossilsAilmentCooldownUntil");
        assertFalse(DinosaurDiseaseSystem.addDisease(raptor, Disease.SCALE_ROT, 1, 5000), "post-cure protection");
    }

    @Test
    void wrongOrUnknownItemsTreatNothing() {
        ServerPlayer vet = game.addPlayer("Vet2");
        Mob raptor = raptorAt(100);
        // The result is not checked here because the raptor starts healthy and has no cooldown.
        DinosaurDiseaseSystem.addDisease(raptor, Disease.BLEEDING_WOUND, 1, 5000);

        // A cure for another disease answers and is kept.
        vet.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.MUSCLE_RELAXER.get(), 2));
        // The muscle relaxer cures something else, yet it still consumes the interaction and sends
        // a message, and it leaves the stack at 2.
        assertTrue(vet.interactOn(raptor, InteractionHand.MAIN_HAND).consumesAction());
        assertEquals("No matching ailment.", lastMessage(vet));
        assertEquals(2, vet.getMainHandItem().getCount());
        assertTrue(DinosaurDiseaseSystem.hasDisease(raptor, Disease.BLEEDING_WOUND));

        // Items that are no cure (the mod's own or another namespace's) are not the cure's business.
        int told = vet.receivedMessages.size();
        // FOSSIL is one of the mod's own items and APPLE is vanilla. Neither is a cure, so
        // tryCureWithItem must return PASS and leave the interaction to other handlers.
        for (Item other : new Item[] {FossilsOriginsModItems.FOSSIL.get(), net.minecraft.world.item.Items.APPLE}) {
            assertEquals(InteractionResult.PASS, DinosaurDiseaseSystem.tryCureWithItem(raptor, withHeld(vet, other), InteractionHand.MAIN_HAND));
        }
        // An unchanged message count shows that neither item produced any reply.
        assertEquals(told, vet.receivedMessages.size());
        assertTrue(DinosaurDiseaseSystem.hasDisease(raptor, Disease.BLEEDING_WOUND));
    }

    @Test
    void curingOneOfTwoGivesImmunityToItAloneAndCreativeKeepsTheItem() {
        ServerPlayer vet = game.addPlayer("Vet3");
        // instabuild is the creative-mode ability, so using the single spray must not shrink the
        // stack.
        vet.getAbilities().instabuild = true;
        Mob raptor = raptorAt(200);
        DinosaurDiseaseSystem.addDisease(raptor, Disease.BLEEDING_WOUND, 1, 5000);
        // Clearing the cooldown set by the first add lets the second disease be added.
        raptor.getPersistentData().remove("fossilsAilmentCooldownUntil");
        DinosaurDiseaseSystem.addDisease(raptor, Disease.CONCUSSION, 3, 5000);

        // The recovery spray matches CONCUSSION, so it treats that disease and leaves
        // BLEEDING_WOUND in place.
        vet.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.RECOVERY_SPRAY.get(), 1));
        vet.interactOn(raptor, InteractionHand.MAIN_HAND);

        assertEquals("Treated Concussion.", lastMessage(vet));
        assertEquals(1, vet.getMainHandItem().getCount());
        assertFalse(DinosaurDiseaseSystem.hasDisease(raptor, Disease.CONCUSSION));
        assertTrue(DinosaurDiseaseSystem.hasDisease(raptor, Disease.BLEEDING_WOUND));
        // The cured disease is refused while SCALE_ROT is accepted, because the raptor still
        // carries the bleeding wound. In the first test, by contrast, a raptor cured of everything
        // refused SCALE_ROT.
        raptor.getPersistentData().remove("fossilsAilmentCooldownUntil");
        assertFalse(DinosaurDiseaseSystem.addDisease(raptor, Disease.CONCUSSION, 1, 5000), "immune to the cured disease");
        assertTrue(DinosaurDiseaseSystem.addDisease(raptor, Disease.SCALE_ROT, 1, 5000), "no protection while still sick");
    }

    /**
     * Spawns a raptor at (x, 64, 0) as if from a spawn egg and turns its AI off so it does not act
     * during the test. Each test uses its own x.
     */
    private Mob raptorAt(int x) {
        Mob raptor = FossilsOriginsModEntities.VELOCIRAPTOR.get().spawn(game.level, new BlockPos(x, 64, 0), MobSpawnType.SPAWN_EGG);
        raptor.setNoAi(true);
        return raptor;
    }

    /**
     * Puts a single item in the player's main hand and returns the same player, so the call can be
     * passed inline to tryCureWithItem.
     */
    private static ServerPlayer withHeld(ServerPlayer player, Item item) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        return player;
    }

    /**
     * Returns the text of the newest chat message. It throws an index error if the player has
     * received none.
     */
    private static String lastMessage(ServerPlayer player) {
        return player.receivedMessages.get(player.receivedMessages.size() - 1).getString();
    }
}
