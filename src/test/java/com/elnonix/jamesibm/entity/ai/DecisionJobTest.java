/*
 * Drives the dinosaur decision system through grazing, resting, a timed predator strike, prey
 * fleeing and starvation damage that depends on a config setting. Each scenario spawns animals at
 * its own x and gives them a square territory through settledAnimal. It then writes needs such as
 * Hunger or Stamina straight into the brain compound, which sits under
 * DinosaurDecisionSystem.DATA_ROOT in the mob's persistent data. Finally it ticks the game until a
 * brain value or the current action shows the expected behaviour. tickUntil returns false when
 * time runs out, so each wait is wrapped in assertTrue.
 */
package com.elnonix.jamesibm.entity.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.config.FossilsOriginsConfig;
import com.elnonix.jamesibm.entity.system.DinosaurBreedingInteractionSystem;
import com.elnonix.jamesibm.entity.territory.TerritoryCellPacker;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class DecisionJobTest {
    /**
     * JUnit makes a new instance for each test method by default, so every test gets a freshly
     * booted game.
     */
    private final StandInLauncher game = StandInLauncher.boot(false);

    @Test
    void hungryHerbivoreGrazesGrassInsideItsTerritoryAndItsHungerRises() {
        // With radius 1 the territory is 3 by 3 cells around cell column 0.
        Mob trike = settledAnimal(FossilsOriginsModEntities.TRICERATOPS.get(), 0, 1);
        BlockPos grass = new BlockPos(2, 64, 5);
        game.level.setBlock(grass, Blocks.SHORT_GRASS.defaultBlockState(), 3);
        // With 4-block cells, z = 5 gives floorDiv(5, 4) = 1, inside the radius-1 square, so the
        // grass lies in the territory.
        assertTrue(DinosaurDecisionSystem.territoryBuilder(trike).isInsideTerritory(grass));
        // A Hunger of 20 is low enough for EAT to win.
        brain(trike, "Hunger", 20);

        assertTrue(tickUntil(400, () -> brain(trike).getInt("Hunger") > 20), "the triceratops ate");
        assertEquals(DinosaurBaseClass.DinosaurAction.EAT, DinosaurDecisionSystem.currentAction(trike));
        assertEquals(40, brain(trike).getInt("Hunger"), "short grass is worth 2 points of 10 hunger");
        assertTrue(game.level.getBlockState(grass).isAir(), "the grass was eaten");
    }

    @Test
    void tiredAnimalRestsAndRegainsStamina() {
        // With radius 6 the territory is 13 by 13 cells.
        Mob stego = settledAnimal(FossilsOriginsModEntities.STEGOSAURUS.get(), 100, 6);
        brain(stego, "Stamina", 10);
        assertTrue(tickUntil(200, () -> DinosaurDecisionSystem.currentAction(stego) == DinosaurBaseClass.DinosaurAction.REST
                && brain(stego).getLong("restUntil") > game.level.getGameTime()));
        int stamina = brain(stego).getInt("Stamina");
        game.tick(200);
        assertEquals(DinosaurBaseClass.DinosaurAction.REST, DinosaurDecisionSystem.currentAction(stego));
        // 200 ticks at one point per 40 ticks gives 5 points; the test asks for at least 4 so that
        // where the 40-tick steps fall does not matter.
        assertTrue(brain(stego).getInt("Stamina") >= stamina + 4, "one point every 40 ticks");
        assertTrue(stego.getNavigation().isDone(), "a resting animal stands still");
    }

    @Test
    void hungryCarnivoreHitsItsPreyAtTheImpactTickAndGainsTheKillReward() {
        Mob rex = settledAnimal(FossilsOriginsModEntities.TYRANNOSAURUS.get(), 200, 6);
        // The prey is 10 blocks east of the rex and has no AI, so the hunt is short; with 1 health
        // one hit kills it.
        Mob prey = FossilsOriginsModEntities.DRYOSAURUS.get().spawn(game.level, new BlockPos(210, 64, 2), MobSpawnType.SPAWN_EGG);
        prey.setNoAi(true);
        prey.setHealth(1.0F);
        brain(rex, "Hunger", 10);

        assertTrue(tickUntil(400, () -> brain(rex).getLong("attackImpactTick") > 0L), "the tyrannosaurus swung");
        assertEquals(DinosaurBaseClass.DinosaurAction.EAT, DinosaurDecisionSystem.currentAction(rex));
        assertEquals(prey, rex.getTarget());
        long impact = brain(rex).getLong("attackImpactTick");
        // The reward of 60 added to the Hunger of 10 set above is the 70 checked after the kill.
        assertEquals(60, brain(rex).getInt("attackHungerReward"));
        // Each tick before the impact tick must leave the prey alive; the single tick after the
        // loop reaches the impact tick itself.
        while (game.level.getGameTime() < impact - 1) {
            game.tick(1);
            assertTrue(prey.isAlive(), "no damage before the impact tick");
        }
        game.tick(1);
        assertFalse(prey.isAlive(), "the hit lands at the impact tick");
        assertEquals(70, brain(rex).getInt("Hunger"));
        // The impact key is removed once the hit has landed.
        assertFalse(brain(rex).contains("attackImpactTick"));
    }

    @Test
    void preyFleesAPredatorThatHuntsIt() {
        Mob rex = settledAnimal(FossilsOriginsModEntities.TYRANNOSAURUS.get(), 300, 6);
        Mob dryo = FossilsOriginsModEntities.DRYOSAURUS.get().spawn(game.level, new BlockPos(312, 64, 2), MobSpawnType.SPAWN_EGG);
        brain(rex, "Hunger", 10);
        assertTrue(tickUntil(200, () -> rex.getTarget() == dryo), "the tyrannosaurus hunts the dryosaurus");
        // This is the gap when the hunt begins, which is compared again after 40 ticks of fleeing.
        double distance = rex.distanceTo(dryo);
        assertTrue(tickUntil(40, () -> DinosaurDecisionSystem.currentAction(dryo) == DinosaurBaseClass.DinosaurAction.FLEE));
        assertTrue(DinosaurDecisionSystem.isSurvivalFleeActive(dryo));
        game.tick(40);
        assertTrue(rex.distanceTo(dryo) > distance, "the dryosaurus got away");
    }

    @Test
    void starvationHurtsOnlyWithTheServerSettingOn() {
        // The two gallimimus are 100 blocks apart so neither affects the other.
        Mob off = settledAnimal(FossilsOriginsModEntities.GALLIMIMUS.get(), 400, 6);
        Mob on = settledAnimal(FossilsOriginsModEntities.GALLIMIMUS.get(), 500, 6);
        // STARVATION_DAMAGE is shared config, so finally sets it back to false even when an assert
        // fails.
        try {
            FossilsOriginsConfig.STARVATION_DAMAGE.set(false);
            brain(off, "Hunger", 0);
            float health = off.getHealth();
            game.tick(250);
            assertTrue(off.getHealth() >= health, "no starvation damage");
            assertFalse(brain(off).contains("nextStarvationDamageTick"));

            FossilsOriginsConfig.STARVATION_DAMAGE.set(true);
            brain(on, "Hunger", 0);
            health = on.getHealth();
            // Damage is expected on the first tick at Hunger 0, give or take 0.2 health.
            game.tick(1);
            assertEquals(health - 1.0F, on.getHealth(), 0.2F);
            health = on.getHealth();
            // After 195 more ticks there is still no damage; the 5 ticks after that reach the
            // 200-tick interval, and the next point of damage must land.
            game.tick(195);
            assertTrue(on.getHealth() >= health, "the next damage comes 200 ticks later");
            game.tick(5);
            assertEquals(health - 1.0F, on.getHealth(), 0.2F);

            // Fed again, the timer is dropped.
            brain(on, "Hunger", 50);
            game.tick(1);
            assertFalse(brain(on).contains("nextStarvationDamageTick"));
        } finally {
            FossilsOriginsConfig.STARVATION_DAMAGE.set(false);
        }
    }

    /** An adult on the flat ground, ticked once, with a complete territory of cells (4 by 4 blocks) round it. */
    private Mob settledAnimal(EntityType<? extends Mob> type, int x, int radius) {
        Mob mob = type.spawn(game.level, new BlockPos(x, 64, 0), MobSpawnType.SPAWN_EGG);
        // One tick runs before the builder is read, then the test's own territory replaces
        // whatever it held.
        game.tick(1);
        DinosaurTerritoryBuilder builder = DinosaurDecisionSystem.territoryBuilder(mob);
        Set<Long> cells = new HashSet<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Cells are 4 blocks wide; for x = 200 and radius 6, floorDiv(200, 4) = 50 gives
                // cell columns 44 to 56 and rows -6 to 6, 169 cells in all.
                cells.add(TerritoryCellPacker.packCell(Math.floorDiv(x, 4) + dx, 64, dz));
            }
        }
        builder.replaceTerritory(cells, true);
        DinosaurDecisionSystem.saveTerritoryBuilder(mob, builder);
        // Its once-in-a-lifetime urge to breed has passed, so breeding does not come first.
        DinosaurBreedingInteractionSystem.recordBreedingAttempt(mob);
        return mob;
    }

    /**
     * The condition is checked after each tick, so it is true on the tick it first holds; the
     * method returns false once all the ticks have run.
     */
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

    /**
     * The int is written and the compound is put back under DATA_ROOT, so the decision system
     * reads the new value.
     */
    private static void brain(Mob mob, String key, int value) {
        CompoundTag brain = brain(mob);
        brain.putInt(key, value);
        mob.getPersistentData().put(DinosaurDecisionSystem.DATA_ROOT, brain);
    }
}
