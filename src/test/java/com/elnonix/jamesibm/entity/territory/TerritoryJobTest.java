/*
 * Tests how dinosaurs build, share and move territories. It ticks the whole level, then reads
 * state back from each mob's persistent data. The decision brain lives under DATA_ROOT and holds
 * the current goal, stamina and a saved territory builder. Social group ids are UUIDs under
 * DATA_SOCIAL_GROUP_ID. The cases are a solitary animal finishing and saving its territory, herd
 * members and a hatchling sharing one group, and an unreachable territory being replaced.
 */
package com.elnonix.jamesibm.entity.territory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.entity.ai.DinosaurDecisionSystem;
import com.elnonix.jamesibm.entity.ai.DinosaurTerritoryBuilder;
import com.elnonix.jamesibm.entity.system.DinosaurBreedingInteractionSystem;
import com.elnonix.jamesibm.entity.system.DinosaurFamilySystem;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class TerritoryJobTest {
    /**
     * An instance field, so JUnit's per-test instance gives every test a fresh level.
     */
    private final StandInLauncher game = StandInLauncher.boot(false);

    @Test
    void newDinosaurBuildsItsTerritoryUntilItIsCompleteAndSavesIt() {
        Mob therizino = FossilsOriginsModEntities.THERIZINOSAURUS.get().spawn(game.level, new BlockPos(0, 64, 0), MobSpawnType.SPAWN_EGG);
        // With a breeding attempt recorded, the test expects EXPAND_TERRITORY to be the current
        // goal after 20 ticks.
        DinosaurBreedingInteractionSystem.recordBreedingAttempt(therizino);
        game.tick(20);
        assertEquals("EXPAND_TERRITORY", brain(therizino).getString("current"));
        DinosaurTerritoryBuilder builder = DinosaurDecisionSystem.territoryBuilder(therizino);
        assertTrue(builder.getSelectedCellCount() > 0);
        assertFalse(builder.isTerritoryComplete());
        // Up to 100 rounds of 50 ticks, 5000 ticks in all, stopping as soon as the builder reports
        // complete.
        for (int i = 0; i < 100 && !builder.isTerritoryComplete(); i++) {
            game.tick(50);
        }
        assertTrue(builder.isTerritoryComplete(), "built within 5000 ticks");
        // Three chunks of 16 cells, as the species asks.
        assertTrue(builder.getSelectedCellCount() >= 48, "cells: " + builder.getSelectedCellCount());
        CompoundTag saved = brain(therizino).getCompound("territoryBuilder");
        assertTrue(saved.getBoolean("complete"));
        // Loading the saved compound with DinosaurTerritoryBuilder.load must give back exactly the
        // same packed cells.
        assertEquals(builder.getSelectedPackedCells(), DinosaurTerritoryBuilder.load(saved).getSelectedPackedCells());
        assertFalse(brain(therizino).contains("relocatingTerritory"));
        assertEquals(TerritoryBuildState.COMPLETE, DinosaurTerritoryManager.getTerritory(game.level, therizino).orElseThrow().buildState());
        // A solitary animal keeps its territory to itself.
        assertFalse(therizino.getPersistentData().hasUUID(DinosaurTerritoryManager.DATA_SOCIAL_GROUP_ID));
    }

    @Test
    void herdAnimalsShareOneGroupAndOffspringJoinTheirParentsGroup() {
        Mob first = FossilsOriginsModEntities.TRICERATOPS.get().spawn(game.level, new BlockPos(200, 64, 0), MobSpawnType.SPAWN_EGG);
        Mob second = FossilsOriginsModEntities.TRICERATOPS.get().spawn(game.level, new BlockPos(206, 64, 0), MobSpawnType.SPAWN_EGG);
        Mob stranger = FossilsOriginsModEntities.TRICERATOPS.get().spawn(game.level, new BlockPos(400, 64, 0), MobSpawnType.SPAWN_EGG);
        // After 200 ticks, second, 6 blocks from first, is expected in the same group, while
        // stranger, 200 blocks away, is not.
        game.tick(200);
        UUID group = groupId(first);
        assertEquals(group, groupId(second));
        assertNotEquals(group, groupId(stranger), "too far away to join");
        assertEquals(DinosaurTerritoryManager.getTerritory(game.level, first).orElseThrow().territoryId(),
                DinosaurTerritoryManager.getTerritory(game.level, second).orElseThrow().territoryId());

        // Hatched from an egg the stranger laid, next to the herd: it still joins its parent.
        Mob baby = FossilsOriginsModEntities.TRICERATOPS.get().spawn(game.level, new BlockPos(203, 64, 4), MobSpawnType.BREEDING);
        // Only the first parent is given; the stranger's UUID marks it as the parent.
        DinosaurFamilySystem.assignHatchedFamily(baby, stranger.getUUID(), null, null);
        // Moves the parent near the hatchling; the baby is expected to take the stranger's group,
        // not the herd's.
        stranger.setPos(203.5, 64, 30.5);
        game.tick(200);
        assertEquals(groupId(stranger), groupId(baby));
        assertTrue(baby.getPersistentData().getBoolean("fossilsFamilyTerritoryInherited"));
    }

    @Test
    void territoryFoundUnreachableThreeTimesIsRelocated() {
        Mob trike = FossilsOriginsModEntities.TRICERATOPS.get().spawn(game.level, new BlockPos(600, 64, 0), MobSpawnType.SPAWN_EGG);
        // One tick so the builder exists before it is replaced.
        game.tick(1);
        // The territory lies 136 blocks up, where no path leads.
        DinosaurTerritoryBuilder builder = DinosaurDecisionSystem.territoryBuilder(trike);
        Set<Long> cells = new HashSet<>();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // A 5 by 5 block of cells, 25 in all, at x 148 to 152, y 200 and z -2 to 2.
                cells.add(TerritoryCellPacker.packCell(150 + dx, 200, dz));
            }
        }
        builder.replaceTerritory(cells, true);
        DinosaurDecisionSystem.saveTerritoryBuilder(trike, builder);
        DinosaurBreedingInteractionSystem.recordBreedingAttempt(trike);
        UUID group = groupId(trike);
        // Resting (not building), it checks every 100 ticks or so whether it can walk back.
        CompoundTag brain = brain(trike);
        // Stamina is written back into the brain with put, since brain returns the compound read
        // through getCompound.
        brain.putInt("Stamina", 20);
        trike.getPersistentData().put(DinosaurDecisionSystem.DATA_ROOT, brain);

        int failuresBefore = 0;
        for (int i = 0; i < 500 && !DinosaurDecisionSystem.isRelocatingTerritory(trike); i++) {
            // Keeps the highest failure count seen before relocation starts; the test expects 2,
            // so the third failed check is the one that triggers the move.
            failuresBefore = Math.max(failuresBefore, trike.getPersistentData().getInt("fossilsTerritoryReturnFailures"));
            game.tick(1);
        }
        assertTrue(DinosaurDecisionSystem.isRelocatingTerritory(trike));
        assertEquals(2, failuresBefore, "two failed checks are not enough");
        assertTrue(trike.getPersistentData().getBoolean("fossilsIndependentTerritoryRelocation"));
        assertTrue(DinosaurDecisionSystem.isEstablishingNewTerritory(trike));
        assertNotEquals(cells, DinosaurDecisionSystem.territoryBuilder(trike).getSelectedPackedCells());
        // The new territory comes with a new social group id.
        assertNotEquals(group, groupId(trike));
    }

    private static UUID groupId(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        // Returns null for a mob with no group, so the group comparisons also work for solitary
        // animals.
        return data.hasUUID(DinosaurTerritoryManager.DATA_SOCIAL_GROUP_ID) ? data.getUUID(DinosaurTerritoryManager.DATA_SOCIAL_GROUP_ID) : null;
    }

    private static CompoundTag brain(Mob mob) {
        return mob.getPersistentData().getCompound(DinosaurDecisionSystem.DATA_ROOT);
    }
}
