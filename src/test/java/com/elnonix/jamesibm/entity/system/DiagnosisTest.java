/*
 * Checks the diagnosis a player gets when interacting with an empty hand. The first test puts the
 * raptor into torpor by feeding it a cup of tranquilizer through interaction. The second test
 * calls DinosaurTorporSystem.addTorpor directly. The report is a header line followed by one line
 * per disease with its severity name, or a single line when the animal is healthy.
 */
package com.elnonix.jamesibm.entity.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.entity.system.DinosaurDiseaseSystem.Disease;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import com.elnonix.jamesibm.init.FossilsOriginsModItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class DiagnosisTest {
    private final StandInLauncher game = StandInLauncher.boot(false);

    @Test
    void emptyHandOnATranquilizedDinosaurListsItsDiseases() {
        ServerPlayer vet = game.addPlayer("Vet");
        Mob raptor = raptorAt(0);
        DinosaurDiseaseSystem.addDisease(raptor, Disease.BLEEDING_WOUND, 2, 5000);
        raptor.getPersistentData().remove("fossilsAilmentCooldownUntil");
        // Severity 2 is expected to read "Moderate" and severity 3 "Severe" in the report.
        // Clearing the cooldown lets the second disease be added.
        DinosaurDiseaseSystem.addDisease(raptor, Disease.PACK_FLU, 3, 5000);
        vet.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.CUP_OF_TRANQUILIZER.get()));
        vet.interactOn(raptor, InteractionHand.MAIN_HAND);
        vet.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The hand is emptied and earlier messages are dropped, so the assertion below sees only
        // what the next interaction sends.
        vet.receivedMessages.clear();

        assertTrue(vet.interactOn(raptor, InteractionHand.MAIN_HAND).consumesAction());

        // The whole list is compared, so these three lines, in this order, must be the only
        // messages sent.
        assertEquals(List.of("Diagnosis:", " - Bleeding Wound [Moderate]", " - Pack Flu [Severe]"),
                vet.receivedMessages.stream().map(Component::getString).toList());
    }

    @Test
    void noDiagnosisWithoutTorporAndAHealthyAnimalIsSaidToBeWell() {
        ServerPlayer vet = game.addPlayer("Vet2");
        Mob sick = raptorAt(100);
        DinosaurDiseaseSystem.addDisease(sick, Disease.SCALE_ROT, 1, 5000);
        // No item has been put in this new player's hand and the raptor is not in torpor, so the
        // call must return PASS and send nothing.
        assertEquals(InteractionResult.PASS, DinosaurDiseaseSystem.tryCureWithItem(sick, vet, InteractionHand.MAIN_HAND));
        assertTrue(vet.receivedMessages.isEmpty());

        Mob well = raptorAt(104);
        // Direct torpor makes this disease-free raptor eligible for diagnosis.
        DinosaurTorporSystem.addTorpor(well, 10.0D, vet);
        vet.interactOn(well, InteractionHand.MAIN_HAND);
        // A healthy animal gets exactly one line and no disease list.
        assertEquals(List.of("Diagnosis: no apparent illness."), vet.receivedMessages.stream().map(Component::getString).toList());
    }

    private Mob raptorAt(int x) {
        Mob raptor = FossilsOriginsModEntities.VELOCIRAPTOR.get().spawn(game.level, new BlockPos(x, 64, 0), MobSpawnType.SPAWN_EGG);
        raptor.setNoAi(true);
        return raptor;
    }
}
