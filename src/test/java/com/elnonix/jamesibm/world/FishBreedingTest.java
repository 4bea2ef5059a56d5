/*
 * Checks cod breeding, which the mod drives through the persistent tags "fossilsFishMatureAt",
 * "fossilsFishNextBreedingAttempt" and "fossilsFishBreedingCooldownUntil". Each case builds its
 * own water pool at a separate x, spawns cod that are either set mature and ready or left young,
 * runs ticks, then counts the cod in a box around the pool and reads the tags back.
 */
package com.elnonix.jamesibm.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Cod;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class FishBreedingTest {
    private static final StandInLauncher GAME = StandInLauncher.boot(false);

    /** A pool 10 by 10 and 3 deep with its corner at x, 0. */
    private static void pool(int x) {
        for (int dx = 0; dx < 10; dx++) {
            for (int dz = 0; dz < 10; dz++) {
                for (int y = 61; y <= 63; y++) {
                    GAME.level.setBlock(new BlockPos(x + dx, y, dz), Blocks.WATER.defaultBlockState(), 3);
                }
            }
        }
    }

    private static Cod cod(int x, int z, boolean mature) {
        Cod cod = EntityType.COD.spawn(GAME.level, new BlockPos(x, 62, z), MobSpawnType.SPAWN_EGG);
        if (mature) {
            // Zero lies in the past, so the fish counts as grown and free to try breeding at once.
            cod.getPersistentData().putLong("fossilsFishMatureAt", 0L);
            cod.getPersistentData().putLong("fossilsFishNextBreedingAttempt", 0L);
        }
        return cod;
    }

    private static List<Cod> codsAt(int x) {
        // The box reaches 2 blocks past the 10-block pool on each side and from y 55 to 70; for x
        // 100 that is x 98 to 112, so a young fish born near the edge is still counted.
        return GAME.level.getEntitiesOfClass(Cod.class, new AABB(x - 2, 55, -2, x + 12, 70, 12), cod -> true);
    }

    @Test
    void twoMatureCodInWaterBreedAndBothRest() {
        pool(100);
        Cod first = cod(102, 4, true);
        Cod second = cod(105, 4, true);
        // The loop ends on the first change in count, so now is close to the birth tick.
        for (int tick = 0; tick < 400 && codsAt(100).size() == 2; tick++) {
            GAME.tick(1);
        }
        assertEquals(3, codsAt(100).size(), "a young cod was born");
        long now = GAME.level.getGameTime();
        CompoundTag young = codsAt(100).stream().filter(cod -> cod != first && cod != second).findFirst().orElseThrow().getPersistentData();
        assertTrue(young.getLong("fossilsFishMatureAt") > now + 5000, "the young one must mature first");
        long cooldown = first.getPersistentData().getLong("fossilsFishBreedingCooldownUntil");
        // 20 * 60 * 9 = 10800 ticks, nine minutes.
        assertTrue(cooldown >= now + 20 * 60 * 9, "parents rest 10 to 20 minutes: " + (cooldown - now));
        assertEquals(cooldown, second.getPersistentData().getLong("fossilsFishBreedingCooldownUntil"), "both parents share it");
    }

    @Test
    void youngDistantCrowdedOrStrandedFishDoNotBreed() {
        pool(200);
        cod(201, 1, false);
        cod(202, 1, false);
        pool(300);
        Cod lonely = cod(300, 0, true);
        // The two fish are 9 blocks apart on each axis, about 12.7 blocks in a straight line.
        cod(309, 9, true);
        pool(400);
        for (int i = 0; i < 12; i++) {
            // i % 10 gives x 400 to 409, and i / 10 * 5 puts the last two fish at z 5, making
            // twelve fish in one pool.
            cod(400 + i % 10, i / 10 * 5, true);
        }
        // No pool was built at x 600, and y 64 is above the ground, so these two are on land.
        cod(600, 0, true).setPos(600.5D, 64.0D, 0.5D);
        cod(601, 0, true).setPos(601.5D, 64.0D, 0.5D);
        GAME.tick(400);
        assertEquals(2, codsAt(200).size(), "immature fish wait");
        assertEquals(2, codsAt(300).size(), "partners more than 8 blocks apart do not meet");
        long retry = lonely.getPersistentData().getLong("fossilsFishNextBreedingAttempt") - GAME.level.getGameTime();
        // The failed attempt could have been set at any point in the 400 ticks, so from 2 minutes
        // (2400 ticks) less 400 up to 5 minutes (6000 ticks) is accepted.
        assertTrue(retry > 20 * 60 * 2 - 400 && retry <= 20 * 60 * 5, "a failed attempt waits 2 to 5 minutes: " + retry);
        assertEquals(12, codsAt(400).size(), "twelve of a kind is the cap");
        assertEquals(2, codsAt(600).size(), "fish out of water do not breed");

        GAME.level.getGameRules().getRule(GameRules.RULE_DOMOBSPAWNING).set(false, GAME.server);
        pool(700);
        cod(702, 4, true);
        cod(705, 4, true);
        GAME.tick(400);
        // The rule is set back because the level is shared with the other tests.
        GAME.level.getGameRules().getRule(GameRules.RULE_DOMOBSPAWNING).set(true, GAME.server);
        assertEquals(2, codsAt(700).size(), "no breeding without mob spawning");
    }
}
