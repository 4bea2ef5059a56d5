/*
 * Checks that DinosaurGender gives every dinosaur a gender, held in the GENDER attribute, and that
 * the gender and DinosaurGrowthSystem's age survive a save and reload. saveAndLoad copies a mob
 * through NBT into a new entity with the same UUID and adds it back as a chunk load would. The
 * second test edits persistent data and the AGE attribute before reloading, to mimic saves that
 * have no age record.
 */
package com.elnonix.jamesibm.entity.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.init.FossilsOriginsModAttributes;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class GenderJobTest {

    /** Saves the mob, removes it and brings its data back as a chunk load would. */
    private static Mob saveAndLoad(StandInLauncher game, Mob mob) {
        // saveWithoutId leaves out the type id, so the new entity is created from the old mob's
        // type below.
        CompoundTag saved = mob.saveWithoutId(new CompoundTag());
        mob.discard();
        // The tick lets the level finish removing the discarded mob, so that the UUID lookup at
        // the end finds the reloaded object rather than the old one.
        game.tick(1);
        @SuppressWarnings("unchecked")
        Mob loaded = ((EntityType<? extends Mob>) mob.getType()).create(game.level);
        loaded.load(saved);
        // The mob joins as a chunk entity instead of going through addFreshEntity.
        game.level.addLegacyChunkEntities(Stream.of(loaded));
        assertSame(loaded, game.level.getEntity(mob.getUUID()));
        return loaded;
    }

    @Test
    void everyDinosaurGetsAGenderThatSurvivesSaveAndLoad() {
        StandInLauncher game = StandInLauncher.boot(false);
        Mob spawned = FossilsOriginsModEntities.SPINOSAURUS.get().spawn(game.level, new BlockPos(0, 64, 0), MobSpawnType.NATURAL);
        assertTrue(DinosaurGender.isAssigned(spawned));
        // create and addFreshEntity skip the spawn call, which shows that joining the level alone
        // assigns a gender.
        Mob joined = FossilsOriginsModEntities.SPINOSAURUS.get().create(game.level);
        joined.setPos(30, 64, 0);
        game.level.addFreshEntity(joined);
        assertTrue(DinosaurGender.isAssigned(joined), "a mob added without a spawn gets one when it joins");

        // Both genders are set and reloaded in turn. The age read before each reload must come
        // back unchanged.
        for (boolean male : new boolean[] {true, false}) {
            DinosaurGender.setMale(spawned, male);
            double age = DinosaurGrowthSystem.getAgeTicks(spawned);
            spawned = saveAndLoad(game, spawned);
            assertEquals(male, DinosaurGender.isMale(spawned));
            assertEquals(!male, DinosaurGender.isFemale(spawned));
            assertEquals(age, DinosaurGrowthSystem.getAgeTicks(spawned));
        }
    }

    @Test
    void genderValuesAndOldSavesWithoutAnAge() {
        StandInLauncher game = StandInLauncher.boot(false);
        Mob mob = FossilsOriginsModEntities.DRYOSAURUS.get().spawn(game.level, new BlockPos(100, 64, 0), MobSpawnType.NATURAL);
        mob.setNoAi(true);
        // UNASSIGNED as the base value makes isAssigned, isMale and isFemale all false.
        mob.getAttribute(FossilsOriginsModAttributes.GENDER).setBaseValue(DinosaurGender.UNASSIGNED);
        assertFalse(DinosaurGender.isAssigned(mob) || DinosaurGender.isMale(mob) || DinosaurGender.isFemale(mob));
        // syncMaleFlag writes the flag only while no gender is assigned, so the second call with
        // false leaves the mob male.
        DinosaurGender.syncMaleFlag(mob, true);
        assertTrue(DinosaurGender.isMale(mob));
        DinosaurGender.syncMaleFlag(mob, false);
        assertTrue(DinosaurGender.isMale(mob), "an assigned gender is never overwritten by the sync");
        DinosaurGender.setFemale(mob, true);
        assertTrue(DinosaurGender.isFemale(mob));
        // setFemale(false) turns the mob male, so there is no third state once a gender is set.
        DinosaurGender.setFemale(mob, false);
        assertTrue(DinosaurGender.isMale(mob));

        // Saves from before the age was kept: egg-born mobs come back as newborns, others as adults.
        for (boolean bornFromEgg : new boolean[] {false, true}) {
            // Removing "fossilsAgeInit" together with an age of 0 makes the save look like one
            // without an age. The "fossilsBornFromEgg" flag then decides whether the reload gives
            // a newborn age of 1,200 to 2,400 or FULL_GROWTH_AGE_TICKS.
            mob.getPersistentData().remove("fossilsAgeInit");
            mob.getPersistentData().putBoolean("fossilsBornFromEgg", bornFromEgg);
            mob.getAttribute(FossilsOriginsModAttributes.AGE).setBaseValue(0);
            mob = saveAndLoad(game, mob);
            double age = DinosaurGrowthSystem.getAgeTicks(mob);
            if (bornFromEgg) {
                assertTrue(age >= 1_200 && age <= 2_400, "egg-born age " + age);
            } else {
                assertEquals(DinosaurGrowthSystem.FULL_GROWTH_AGE_TICKS, age);
            }
        }
        Mob loaded = mob;
        mob.getPersistentData().remove("fossilsAgeInit");
        // A non-zero age of 7,000 counts as stored even without the init key, so the reload keeps
        // it.
        mob.getAttribute(FossilsOriginsModAttributes.AGE).setBaseValue(7_000);
        loaded = saveAndLoad(game, loaded);
        assertEquals(7_000, DinosaurGrowthSystem.getAgeTicks(loaded), "a stored age is kept");
        // After all these reloads the gender is still assigned.
        assertNotEquals(DinosaurGender.UNASSIGNED, DinosaurGender.value(loaded));
    }
}
