/*
 * Checks DinosaurGrowthSystem, which keeps a dinosaur's age in ticks in the AGE attribute, maps
 * that age to a growth stage and a visual scale, and resizes the bounding box to match. The tests
 * set AGE directly, advance the game by ticks, and check the age, the stage, whether breeding is
 * allowed, the box width, the elder hold before a breeding attempt, and stopGrowth.
 */
package com.elnonix.jamesibm.entity.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.entity.system.DinosaurGrowthSystem.AgeStage;
import com.elnonix.jamesibm.init.FossilsOriginsModAttributes;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class GrowthJobTest {

    private static double expectedWidth(Mob mob) {
        // The type's base width times the growth system's visual scale; the tests expect the box
        // to match this within 1e-3.
        return mob.getType().getDimensions().width() * DinosaurGrowthSystem.getVisualScale(mob);
    }

    @Test
    void newbornGrowsWithTicksAndBecomesAnAdult() {
        StandInLauncher game = StandInLauncher.boot(false);
        Mob baby = FossilsOriginsModEntities.TRICERATOPS.get().spawn(game.level, new BlockPos(0, 64, 0), MobSpawnType.NATURAL);
        baby.setNoAi(true);
        // A natural spawn starts as a newborn, while a spawn-egg spawn starts at
        // FULL_GROWTH_AGE_TICKS.
        Mob adult = FossilsOriginsModEntities.TRICERATOPS.get().spawn(game.level, new BlockPos(30, 64, 0), MobSpawnType.SPAWN_EGG);
        adult.setNoAi(true);
        assertEquals(DinosaurGrowthSystem.FULL_GROWTH_AGE_TICKS, DinosaurGrowthSystem.getAgeTicks(adult));
        assertEquals(AgeStage.ADULT, DinosaurGrowthSystem.getAgeStage(adult));

        double born = DinosaurGrowthSystem.getAgeTicks(baby);
        assertTrue(born >= 1_200 && born <= 2_400, "newborn age " + born);
        assertEquals(expectedWidth(baby), baby.getBbWidth(), 1.0E-3D);
        // Mid-stage, so no growth-stage sickness can slow the next 200 ticks.
        baby.getAttribute(FossilsOriginsModAttributes.AGE).setBaseValue(3_000);
        // These first 20 ticks let the box settle at age 3,000 before its width is measured.
        game.tick(20);
        float bornWidth = baby.getBbWidth();
        game.tick(200);
        // 220 ticks have passed since age 3,000 was set, and age advances 20 per 20 ticks, so
        // 3,000 + 220 = 3,220.
        assertEquals(3_220, DinosaurGrowthSystem.getAgeTicks(baby), "20 ticks of age each 20 ticks");
        assertTrue(baby.getBbWidth() > bornWidth);
        assertEquals(expectedWidth(baby), baby.getBbWidth(), 1.0E-3D);

        // 23,998 is 2 short of the ADULT threshold of 24,000, so breeding is refused until the
        // next growth update.
        baby.getAttribute(FossilsOriginsModAttributes.AGE).setBaseValue(23_998);
        assertFalse(DinosaurGrowthSystem.canBreed(baby));
        game.tick(20);
        assertEquals(AgeStage.ADULT, DinosaurGrowthSystem.getAgeStage(baby));
        assertTrue(DinosaurGrowthSystem.canBreed(baby));
        // As an adult, the box width is the type width times only the genetic size multiplier.
        assertEquals(adult.getType().getDimensions().width() * DinosaurGeneticsSystem.getVisualSizeMultiplier(baby), baby.getBbWidth(), 1.0E-3D);
    }

    @Test
    void growthStagesStopsAndTheElderHold() {
        StandInLauncher game = StandInLauncher.boot(false);
        Mob mob = FossilsOriginsModEntities.STEGOSAURUS.get().spawn(game.level, new BlockPos(200, 64, 0), MobSpawnType.NATURAL);
        mob.setNoAi(true);
        AttributeInstance age = mob.getAttribute(FossilsOriginsModAttributes.AGE);
        // Each stage boundary is tested on both sides: 2,400 starts CHILD, 6,000 JUVENILE, 13,200
        // SUB_ADULT, 24,000 ADULT and 48,000 ELDER.
        double[] ages = {0, 2_399, 2_400, 5_999, 6_000, 13_199, 13_200, 23_999, 24_000, 47_999, 48_000};
        DinosaurGrowthSystem.AgeStage[] stages = {AgeStage.BABY, AgeStage.BABY,
                AgeStage.CHILD, AgeStage.CHILD, AgeStage.JUVENILE,
                AgeStage.JUVENILE, AgeStage.SUB_ADULT, AgeStage.SUB_ADULT,
                AgeStage.ADULT, AgeStage.ADULT, AgeStage.ELDER};
        for (int i = 0; i < ages.length; i++) {
            age.setBaseValue(ages[i]);
            assertEquals(stages[i], DinosaurGrowthSystem.getAgeStage(mob), "age " + ages[i]);
        }
        age.setBaseValue(0);
        // An age of 0 is raised to a floor scale of 0.05.
        assertEquals(0.05D, DinosaurGrowthSystem.getGrowthScale(mob), 1.0E-9D, "a zero age still has a visible size");

        // Without its lifetime breeding attempt an adult is held one tick short of elder.
        age.setBaseValue(47_990);
        game.tick(40);
        // 40 ticks would take 47,990 past 48,000, but without a recorded breeding attempt the age
        // stops at 47,999.
        assertEquals(47_999, age.getBaseValue());
        DinosaurBreedingInteractionSystem.recordBreedingAttempt(mob);
        // Once the attempt is recorded, the next growth update takes the age over 48,000, to
        // ELDER.
        game.tick(20);
        assertEquals(AgeStage.ELDER, DinosaurGrowthSystem.getAgeStage(mob));

        age.setBaseValue(5_000);
        DinosaurGrowthSystem.stopGrowth(mob);
        game.tick(40);
        // After stopGrowth, 40 ticks leave the age at 5,000.
        assertEquals(5_000, age.getBaseValue());
    }
}
