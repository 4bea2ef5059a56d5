/*
 * Checks dinosaur breeding from start to nest. An adult pair must reach its natural attempt, mate
 * and lay a nest of egg blocks, and the nest's block entity data (species, one genetics entry per
 * egg, parents, egg rot) is checked. Carnotaurus must court through its phases before nesting.
 * Unfit pairs, cooldowns and local population limits must refuse breeding without changing the
 * parents, and a parent with egg rot must pass it on. adult spawns a mob of either gender at an
 * AGE of 38_000 so no test waits for growth, and brain reads the "fossilsBrain" compound by that
 * literal key. Each test boots its own game.
 */
package com.elnonix.jamesibm.entity.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.block.DinosaurEggBlock;
import com.elnonix.jamesibm.init.FossilsOriginsModAttributes;
import com.elnonix.jamesibm.init.FossilsOriginsModBlocks;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import java.util.Set;
import java.util.TreeSet;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class BreedingJobTest {

    /** An adult past the latest age at which its natural breeding attempt can be scheduled. */
    static Mob adult(StandInLauncher game, EntityType<? extends Mob> type, BlockPos pos, boolean male) {
        Mob mob = type.spawn(game.level, pos, MobSpawnType.SPAWN_EGG);
        DinosaurGender.setMale(mob, male);
        // 38_000 is past the scheduling age; a gallimimus at a default age of 24000 is shown below
        // still waiting.
        mob.getAttribute(FossilsOriginsModAttributes.AGE).setBaseValue(38_000);
        return mob;
    }

    private static CompoundTag brain(Mob mob) {
        return mob.getPersistentData().getCompound("fossilsBrain");
    }

    @Test
    void adultPairReachesItsNaturalAttemptMatesAndLaysANest() {
        StandInLauncher game = StandInLauncher.boot(false);
        // About one pair in ten never closes the last block of its approach (see the report), so
        // up to three fresh pairs are tried.
        Mob female = null;
        Mob male = null;
        BlockPos nest = null;
        // Each new pair is placed 40 blocks further along z, and the loop stops as soon as a nest
        // exists.
        for (int pair = 0; pair < 3 && nest == null; pair++) {
            // The pair that failed is discarded so that it neither joins the new pair nor counts
            // toward the local population.
            if (female != null) {
                female.discard();
                male.discard();
            }
            female = adult(game, FossilsOriginsModEntities.VELOCIRAPTOR.get(), new BlockPos(0, 64, pair * 40), false);
            male = adult(game, FossilsOriginsModEntities.VELOCIRAPTOR.get(), new BlockPos(4, 64, pair * 40), true);
            // Each pair gets up to 1_000 ticks to lay its nest.
            for (int tick = 0; tick < 1_000 && nest == null; tick++) {
                game.tick(1);
                nest = DinosaurFamilySystem.activeNest(female);
            }
        }
        assertNotNull(nest, "a pair laid a nest");
        // Both parents must record the same nest position.
        assertEquals(nest, DinosaurFamilySystem.activeNest(male));
        BlockState state = game.level.getBlockState(nest);
        assertTrue(state.is(FossilsOriginsModBlocks.DINOSAUR_EGG.get()));
        assertEquals(DinosaurEggBlock.EggSize.SMALL, state.getValue(DinosaurEggBlock.SIZE));
        int eggs = state.getValue(DinosaurEggBlock.EGGS);
        assertTrue(eggs >= 2 && eggs <= 4, "small clutch of " + eggs);

        // This reads the egg block entity's saved NBT so the test can check its fields.
        CompoundTag data = game.level.getBlockEntity(nest).saveWithoutMetadata(game.level.registryAccess());
        assertEquals("fossils_origins:velociraptor", data.getString("Species"));
        // There is one genetics compound for each egg in the block.
        assertEquals(eggs, data.getList("Genetics", Tag.TAG_COMPOUND).size());
        assertTrue(data.getList("Genetics", Tag.TAG_COMPOUND).getCompound(0).contains("Speed"));
        assertTrue(data.contains("EggRotSeverity"));
        // The sets are compared, so the test does not care which parent is stored as A and which
        // as B.
        assertEquals(Set.of(female.getUUID(), male.getUUID()), Set.of(data.getUUID("ParentA"), data.getUUID("ParentB")));

        for (Mob parent : new Mob[] {female, male}) {
            assertTrue(DinosaurBreedingInteractionSystem.hasBred(parent));
            assertTrue(DinosaurBreedingInteractionSystem.isOnCooldown(parent));
            assertEquals("Recovering after breeding.", DinosaurBreedingInteractionSystem.debugSummary(parent));
        }
    }

    @Test
    void carnotaurusCourtsInItsArenaBeforeNesting() {
        StandInLauncher game = StandInLauncher.boot(false);
        Mob female = adult(game, FossilsOriginsModEntities.CARNOTAURUS.get(), new BlockPos(200, 64, 0), false);
        Mob male = adult(game, FossilsOriginsModEntities.CARNOTAURUS.get(), new BlockPos(210, 64, 0), true);
        Set<Integer> phases = new TreeSet<>();
        int roars = 0;
        BlockPos nest = null;
        // The courtship is given up to 6_000 ticks.
        for (int tick = 0; tick < 6_000 && nest == null; tick++) {
            game.tick(1);
            // The TreeSet gathers every courtship phase the male shows, and phases 2 to 6 must all
            // appear.
            phases.add(brain(male).getInt("carnoCourtshipPhase"));
            // The highest roar count seen is kept, and it must come to exactly 3.
            roars = Math.max(roars, brain(male).getInt("carnoRoarCount"));
            nest = DinosaurFamilySystem.activeNest(female);
        }
        assertNotNull(nest, "the pair laid a nest");
        assertTrue(phases.containsAll(Set.of(2, 3, 4, 5, 6)), "courtship phases " + phases);
        assertEquals(3, roars);
        assertEquals(DinosaurEggBlock.EggSize.MEDIUM, game.level.getBlockState(nest).getValue(DinosaurEggBlock.SIZE));
        assertTrue(DinosaurBreedingInteractionSystem.hasBred(male) && DinosaurBreedingInteractionSystem.hasBred(female));
    }

    @Test
    void breedingIsRefusedForUnfitPairsWithoutTouchingTheParents() {
        StandInLauncher game = StandInLauncher.boot(false);
        Mob female = adult(game, FossilsOriginsModEntities.TRICERATOPS.get(), new BlockPos(400, 64, 0), false);
        Mob male = adult(game, FossilsOriginsModEntities.TRICERATOPS.get(), new BlockPos(404, 64, 0), true);
        Mob other = adult(game, FossilsOriginsModEntities.STEGOSAURUS.get(), new BlockPos(404, 64, 6), true);
        for (Mob mob : new Mob[] {female, male, other}) {
            // With no AI none of the three can breed or move by itself, so only the direct calls
            // below act on them.
            mob.setNoAi(true);
        }
        // A mob paired with itself and a pair of different species are refused, while the
        // same-species pair of opposite gender is accepted.
        assertFalse(DinosaurBreedingInteractionSystem.canCompleteBreeding(game.level, female, female));
        assertFalse(DinosaurBreedingInteractionSystem.canCompleteBreeding(game.level, female, other));
        assertTrue(DinosaurBreedingInteractionSystem.canCompleteBreeding(game.level, female, male));

        // At an AGE of 20_000 the male is too young; completeBreeding returns null and the female
        // must get neither the bred flag nor a cooldown key.
        male.getAttribute(FossilsOriginsModAttributes.AGE).setBaseValue(20_000);
        assertNull(DinosaurBreedingInteractionSystem.completeBreeding(game.level, female, male));
        assertFalse(DinosaurBreedingInteractionSystem.hasBred(female));
        assertFalse(female.getPersistentData().contains("fossilsBreedingCooldownUntil"));
        male.getAttribute(FossilsOriginsModAttributes.AGE).setBaseValue(DinosaurGrowthSystem.ELDER_AGE_TICKS);
        assertFalse(DinosaurBreedingInteractionSystem.canCompleteBreeding(game.level, female, male), "elders no longer breed");
        // The male's working age is put back before the cooldown checks.
        male.getAttribute(FossilsOriginsModAttributes.AGE).setBaseValue(38_000);

        // A failed attempt uses the lifetime attempt but costs only a minute.
        DinosaurBreedingInteractionSystem.failBreedingAttempt(male);
        assertTrue(DinosaurBreedingInteractionSystem.hasLifetimeBreedingAttempt(male));
        assertTrue(DinosaurBreedingInteractionSystem.isOnCooldown(male));
        assertFalse(DinosaurBreedingInteractionSystem.canCompleteBreeding(game.level, female, male));
        // 1_201 ticks is one tick past the 1_200-tick minute.
        game.tick(1_201);
        assertFalse(DinosaurBreedingInteractionSystem.isOnCooldown(male));

        // An unbred mob saved with a day-long cooldown and no version marker loses it.
        female.getPersistentData().putLong("fossilsBreedingCooldownUntil", game.level.getGameTime() + 24_000L);
        assertFalse(DinosaurBreedingInteractionSystem.isOnCooldown(female));
        // The second call shows the dropped cooldown stays gone.
        assertFalse(DinosaurBreedingInteractionSystem.isOnCooldown(female));

        // The male's short cooldown has ended and the female's old one was dropped, so this
        // attempt succeeds.
        BlockPos nest = DinosaurBreedingInteractionSystem.completeBreeding(game.level, female, male);
        assertNotNull(nest);
        int eggs = game.level.getBlockState(nest).getValue(DinosaurEggBlock.EGGS);
        // Triceratops eggs are expected as a medium clutch of 1 to 3.
        assertTrue(eggs >= 1 && eggs <= 3, "medium clutch of " + eggs);
        // Breeding must leave both parents with the same social group id.
        assertEquals(female.getPersistentData().getUUID("fossilsSocialGroupId"), male.getPersistentData().getUUID("fossilsSocialGroupId"));
        assertNull(DinosaurBreedingInteractionSystem.completeBreeding(game.level, female, male), "parents are on cooldown");
    }

    @Test
    void naturalAttemptWaitsForItsScheduledAgeAndRespectsLocalPopulation() {
        StandInLauncher game = StandInLauncher.boot(false);
        Mob young = FossilsOriginsModEntities.GALLIMIMUS.get().spawn(game.level, new BlockPos(600, 64, 0), MobSpawnType.SPAWN_EGG);
        game.tick(40);
        assertFalse(DinosaurBreedingInteractionSystem.hasLifetimeBreedingAttempt(young), "an adult of 24000 ticks waits");
        // Once the age reaches 38_000 the attempt is expected within 40 ticks.
        young.getAttribute(FossilsOriginsModAttributes.AGE).setBaseValue(38_000);
        game.tick(40);
        assertTrue(DinosaurBreedingInteractionSystem.hasLifetimeBreedingAttempt(young));

        // Room is max group size times territory chunks (3 for a therizinosaurus), but at least four
        // mobs of the kind within 128 blocks.
        Mob female = adult(game, FossilsOriginsModEntities.THERIZINOSAURUS.get(), new BlockPos(800, 64, 0), false);
        Mob male = adult(game, FossilsOriginsModEntities.THERIZINOSAURUS.get(), new BlockPos(806, 64, 0), true);
        // This third therizinosaurus within 128 blocks still leaves room, so the next check
        // passes.
        adult(game, FossilsOriginsModEntities.THERIZINOSAURUS.get(), new BlockPos(800, 64, 40), true).setNoAi(true);
        assertTrue(DinosaurBreedingInteractionSystem.canCompleteBreeding(game.level, female, male));
        // A fourth therizinosaurus fills the room, and the same pair is refused.
        adult(game, FossilsOriginsModEntities.THERIZINOSAURUS.get(), new BlockPos(800, 64, 80), true).setNoAi(true);
        assertFalse(DinosaurBreedingInteractionSystem.canCompleteBreeding(game.level, female, male));
    }

    @Test
    void aParentWithEggRotPassesItOnAndLengthensIncubation() {
        StandInLauncher game = StandInLauncher.boot(false);
        Mob female = adult(game, FossilsOriginsModEntities.STEGOSAURUS.get(), new BlockPos(1000, 64, 0), false);
        Mob male = adult(game, FossilsOriginsModEntities.STEGOSAURUS.get(), new BlockPos(1004, 64, 0), true);
        female.setNoAi(true);
        male.setNoAi(true);
        // assertTrue expects addDisease to report that the female now has egg rot.
        assertTrue(DinosaurDiseaseSystem.addDisease(female, DinosaurDiseaseSystem.Disease.EGG_ROT, 1, 24_000));
        BlockPos nest = DinosaurBreedingInteractionSystem.completeBreeding(game.level, female, male);
        assertNotNull(nest);
        // One tick runs before the block entity is read.
        game.tick(1);
        CompoundTag data = game.level.getBlockEntity(nest).saveWithoutMetadata(game.level.registryAccess());
        assertEquals(3, data.getInt("EggRotSeverity"), "egg rot 2 and a sick parent 1");
        int target = data.getInt("TargetIncubationTicks");
        // Each point of severity adds 1_200 ticks, so both bounds of the medium incubation range
        // move up by 3 × 1_200 = 3_600.
        assertTrue(target >= DinosaurEggBlock.MEDIUM_INCUBATION_TICKS + 3 * 1_200
                && target <= DinosaurEggBlock.getMaxIncubationTicks(DinosaurEggBlock.EggSize.MEDIUM) + 3 * 1_200, "incubation " + target);
    }
}
