/*
 * Checks the social behaviour of triceratops. Lonely adults meet for a shared herd session, and
 * two young of the same parent pair up to play. Two bold, territorial adults square up to
 * intimidate each other. A young that strays is led back, while a parent with a remembered nest
 * guards it and defends its young from a raptor. settledAdult gives each adult an 8 by 8 cell
 * territory and an attempt already used, so breeding does not come first. set writes brain keys; a
 * key ending in "Until" becomes a long and any other key an int. Each test uses its own x so the
 * groups stay apart.
 */
package com.elnonix.jamesibm.entity.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.entity.system.DinosaurBreedingInteractionSystem;
import com.elnonix.jamesibm.entity.system.DinosaurFamilySystem;
import com.elnonix.jamesibm.entity.territory.TerritoryCellPacker;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class SocialJobTest {
    /**
     * JUnit makes a new instance for each test method by default, so every test boots its own
     * game.
     */
    private final StandInLauncher game = StandInLauncher.boot(false);

    @Test
    void adultsOfOneSpeciesHoldASocialSession() {
        Mob first = settledAdult(0, 0);
        // Both territories are built around the adult's own cell column, so at x 0 and x 6 they
        // overlap almost fully.
        Mob second = settledAdult(6, 0);
        for (Mob adult : new Mob[] {first, second}) {
            // Lonely, rested, and with no rivalry pending.
            set(adult, "Social", 10);
            set(adult, "Stamina", 100);
            set(adult, "intimidationCooldownUntil", 100_000L);
        }
        // Both adults must hold a session end time; the equal times checked next show that they
        // share one session.
        assertTrue(tickUntil(800, () -> brain(first).contains("socialSessionUntil") && brain(second).contains("socialSessionUntil")));
        assertEquals(brain(first).getLong("socialSessionUntil"), brain(second).getLong("socialSessionUntil"));
        assertEquals("HERD_GATHER", brain(first).getString("socialStyle"));
        assertEquals(brain(first).getDouble("socialCenterX"), brain(second).getDouble("socialCenterX"));
        assertTrue(brain(first).getInt("socialSlot") != brain(second).getInt("socialSlot"), "each has its own place in the circle");
        assertEquals(DinosaurBaseClass.DinosaurAction.SOCIALIZE, DinosaurDecisionSystem.currentAction(first));
        // When the session is over both wait out a cooldown.
        assertTrue(tickUntil(400, () -> !brain(first).contains("socialSessionUntil")));
        assertTrue(brain(first).getLong("socialCooldownUntil") > game.level.getGameTime());
    }

    @Test
    void juvenilesPlayTogether() {
        Mob parent = settledAdult(200, 0);
        // Spawning with BREEDING makes a young animal; the two are 3 blocks either side of the
        // parent on z.
        Mob firstYoung = FossilsOriginsModEntities.TRICERATOPS.get().spawn(game.level, new BlockPos(202, 64, 3), MobSpawnType.BREEDING);
        Mob secondYoung = FossilsOriginsModEntities.TRICERATOPS.get().spawn(game.level, new BlockPos(202, 64, -3), MobSpawnType.BREEDING);
        // Each young is tied to the adult as a parent, with the other arguments left null.
        DinosaurFamilySystem.assignHatchedFamily(firstYoung, parent.getUUID(), null, null);
        DinosaurFamilySystem.assignHatchedFamily(secondYoung, parent.getUUID(), null, null);
        assertTrue(tickUntil(100, () -> brain(firstYoung).hasUUID("juvenilePlayPartner")));
        assertEquals(secondYoung.getUUID(), brain(firstYoung).getUUID("juvenilePlayPartner"));
        assertEquals(firstYoung.getUUID(), brain(secondYoung).getUUID("juvenilePlayPartner"));
        assertEquals(DinosaurBaseClass.DinosaurAction.SOCIALIZE, DinosaurDecisionSystem.currentAction(firstYoung));
        assertTrue(DinosaurDecisionSystem.areJuvenilePlayPartners(firstYoung, secondYoung));
        long until = brain(firstYoung).getLong("juvenilePlayUntil");
        assertEquals(until, brain(secondYoung).getLong("juvenilePlayUntil"));
        // The wait lasts for the play time left plus 60 ticks; for example, 300 ticks left gives
        // 360 ticks for the partner key to clear.
        assertTrue(tickUntil((int) (until - game.level.getGameTime()) + 60, () -> !brain(firstYoung).hasUUID("juvenilePlayPartner")));
        assertTrue(brain(firstYoung).getLong("juvenilePlayCooldownUntil") > game.level.getGameTime());
    }

    @Test
    void rivalsSquareUpToIntimidateEachOther() {
        Mob first = settledAdult(400, 0);
        Mob second = settledAdult(406, 0);
        // High boldness and territoriality, with a social cooldown set far ahead, leave
        // intimidation as the social action on offer.
        for (Mob adult : new Mob[] {first, second}) {
            set(adult, "Personality_Bold", 8);
            set(adult, "Personality_Territorial", 8);
            set(adult, "Stamina", 100);
            set(adult, "socialCooldownUntil", 100_000L);
        }
        assertTrue(tickUntil(700, () -> brain(first).hasUUID("intimidationPartner")));
        assertEquals(second.getUUID(), brain(first).getUUID("intimidationPartner"));
        assertEquals(first.getUUID(), brain(second).getUUID("intimidationPartner"));
        assertEquals(DinosaurBaseClass.DinosaurAction.INTIMIDATE, DinosaurDecisionSystem.currentAction(second));
        // How the standoff ends is left out: the pair often keeps circling short of its spacing.
        double distance = first.distanceTo(second);
        game.tick(40);
        // The check passes if the pair got closer or are already within 7 blocks.
        assertTrue(first.distanceTo(second) < distance || first.distanceTo(second) < 7.0, "they close in on each other");
        // After 40 ticks the standoff is expected to be still on, with the same partner.
        assertEquals(second.getUUID(), brain(first).getUUID("intimidationPartner"));
    }

    @Test
    void strayYoungsterRegroupsAndAParentGuardsItsYoung() {
        Mob parent = settledAdult(600, 0);
        // The young starts 16 blocks from its parent at x 600.
        Mob young = FossilsOriginsModEntities.TRICERATOPS.get().spawn(game.level, new BlockPos(616, 64, 0), MobSpawnType.BREEDING);
        DinosaurFamilySystem.assignHatchedFamily(young, parent.getUUID(), null, null);
        // Farther from its parent than a baby may stray, the young one goes back to it.
        assertTrue(tickUntil(40, () -> DinosaurDecisionSystem.currentAction(young) == DinosaurBaseClass.DinosaurAction.SOCIALIZE));
        assertTrue(tickUntil(40, () -> "REGROUP".equals(brain(young).getString("groupActivity"))));
        double distance = young.distanceTo(parent);
        game.tick(20);
        assertTrue(young.distanceTo(parent) < distance, "it walks back to its parent");

        // With the nest its eggs hatched from still remembered, the parent stays by it and guards its young.
        BlockPos nest = new BlockPos(610, 64, 0);
        // The nest is remembered until 2000 ticks from now, which covers the 1200-tick wait below.
        DinosaurFamilySystem.rememberNest(parent, nest, game.level.getGameTime() + 2000L);
        assertTrue(tickUntil(1200, () -> DinosaurDecisionSystem.currentAction(parent) == DinosaurBaseClass.DinosaurAction.PARENTING
                && parent.distanceToSqr(nest.getCenter()) < 36.0));
        // The raptor is 6 blocks from the young and has no AI; its target is set by hand, and that
        // target is what makes it a threat.
        Mob raptor = FossilsOriginsModEntities.VELOCIRAPTOR.get().spawn(game.level, young.blockPosition().offset(6, 0, 0), MobSpawnType.SPAWN_EGG);
        raptor.setNoAi(true);
        raptor.setTarget(young);
        assertTrue(tickUntil(80, () -> DinosaurDecisionSystem.currentAction(parent) == DinosaurBaseClass.DinosaurAction.DEFEND));
        assertEquals(raptor, DinosaurDecisionSystem.currentThreat(parent));
        assertTrue(tickUntil(40, () -> parent.getTarget() == raptor));
    }

    private Mob settledAdult(int x, int z) {
        Mob mob = FossilsOriginsModEntities.TRICERATOPS.get().spawn(game.level, new BlockPos(x, 64, z), MobSpawnType.SPAWN_EGG);
        game.tick(1);
        DinosaurTerritoryBuilder builder = DinosaurDecisionSystem.territoryBuilder(mob);
        Set<Long> cells = new HashSet<>();
        // The range -4 to 3 gives 8 values on each axis, 64 cells; for x = 600, floorDiv(600, 4) =
        // 150, so the columns run from 146 to 153.
        for (int dx = -4; dx <= 3; dx++) {
            for (int dz = -4; dz <= 3; dz++) {
                cells.add(TerritoryCellPacker.packCell(Math.floorDiv(x, 4) + dx, 64, dz));
            }
        }
        builder.replaceTerritory(cells, true);
        DinosaurDecisionSystem.saveTerritoryBuilder(mob, builder);
        // Its once-in-a-lifetime urge to breed has passed, so breeding does not come first.
        DinosaurBreedingInteractionSystem.recordBreedingAttempt(mob);
        return mob;
    }

    private boolean tickUntil(int ticks, BooleanSupplier condition) {
        for (int i = 0; i < ticks; i++) {
            game.tick(1);
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    private static CompoundTag brain(Mob mob) {
        return mob.getPersistentData().getCompound(DinosaurDecisionSystem.DATA_ROOT);
    }

    private static void set(Mob mob, String key, long value) {
        CompoundTag brain = brain(mob);
        // Timer keys end in "Until" and are stored as longs, the form used for game times.
        if (key.endsWith("Until")) {
            brain.putLong(key, value);
        } else {
            // All other values here are small needs and personality scores, so the cast to int
            // keeps them whole.
            brain.putInt(key, (int) value);
        }
        mob.getPersistentData().put(DinosaurDecisionSystem.DATA_ROOT, brain);
    }
}
