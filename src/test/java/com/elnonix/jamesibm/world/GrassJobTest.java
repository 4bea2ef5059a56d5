/*
 * Checks grass growth and grazing: short grass that a player plants spreads and grows tall on
 * random ticks, grass placed otherwise or replaced after breaking stays alone, and a hungry grazer
 * eats grass next to it. The grazing part also calls NaturalGrassGrowthSystem.consumeGrass
 * directly to check the food value it returns and which blocks it removes. Every case raises or
 * zeroes the random tick speed to drive or halt growth, and counts grass in a square around a
 * point.
 */
package com.elnonix.jamesibm.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class GrassJobTest {
    private static final StandInLauncher GAME = StandInLauncher.boot(false);

    private static ServerPlayer playerAt(String name, int x) {
        ServerPlayer player = GAME.addPlayer(name);
        player.setPos(x + 0.5D, 64.0D, 0.5D);
        // A random tick speed of 3000 instead of the default 3 makes growth show within the tick
        // budgets; calling this first in each test also undoes a 0 left by another test.
        GAME.level.getGameRules().getRule(GameRules.RULE_RANDOMTICKING).set(3000, GAME.server);
        return player;
    }

    /**
     * The grass goes in through a player's use, not setBlock; the second test shows that grass set
     * directly does not spread.
     */
    private static BlockPos plant(ServerPlayer player, int x) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SHORT_GRASS));
        BlockPos ground = new BlockPos(x, 63, 0);
        player.gameMode.useItemOn(player, GAME.level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false));
        assertTrue(GAME.level.getBlockState(ground.above()).is(Blocks.SHORT_GRASS));
        return ground.above();
    }

    /**
     * Counts one layer only, at the centre's height, in a 13 by 13 square.
     */
    private static int grassAround(BlockPos center, Block block) {
        int count = 0;
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) {
                count += GAME.level.getBlockState(center.offset(dx, 0, dz)).is(block) ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    void grassAPlayerPlantsSpreadsAndGrowsTall() {
        BlockPos planted = plant(playerAt("Gardener", 100), 100);
        // Runs until some tall grass appears, or for at most 2000 ticks.
        for (int tick = 0; tick < 2000 && grassAround(planted, Blocks.TALL_GRASS) == 0; tick++) {
            GAME.tick(1);
        }
        assertTrue(grassAround(planted, Blocks.SHORT_GRASS) > 3, "the grass spread");
        assertTrue(grassAround(planted, Blocks.TALL_GRASS) > 0, "some grew tall");
    }

    @Test
    void wildOrBrokenGrassAndStoppedRandomTicksDoNotSpread() {
        ServerPlayer player = playerAt("Mower", 300);
        BlockPos broken = plant(player, 300);
        player.gameMode.destroyBlock(broken);
        // Put back with setBlock after breaking, the grass at 300 and the grass at 304 are the two
        // expected.
        GAME.level.setBlock(broken, Blocks.SHORT_GRASS.defaultBlockState(), 3);
        GAME.level.setBlock(new BlockPos(304, 64, 0), Blocks.SHORT_GRASS.defaultBlockState(), 3);
        GAME.tick(200);
        assertEquals(2, grassAround(broken, Blocks.SHORT_GRASS), "untracked grass stays alone");

        GAME.level.getGameRules().getRule(GameRules.RULE_RANDOMTICKING).set(0, GAME.server);
        BlockPos planted = plant(player, 320);
        GAME.tick(100);
        // Only the planted block itself is counted; the grass at 300 and 304 lies outside this
        // square around 320.
        assertEquals(1, grassAround(planted, Blocks.SHORT_GRASS), "no random ticks, no growth");
    }

    @Test
    void aHungryGrazerEatsTheGrass() {
        playerAt("Herder", 500);
        BlockPos grass = new BlockPos(500, 64, 6);
        GAME.level.setBlock(grass, Blocks.SHORT_GRASS.defaultBlockState(), 3);
        GAME.level.getGameRules().getRule(GameRules.RULE_RANDOMTICKING).set(0, GAME.server);
        Mob grazer = FossilsOriginsModEntities.DRYOSAURUS.get().spawn(GAME.level, new BlockPos(500, 64, 0), MobSpawnType.SPAWN_EGG);
        GAME.tick(1);
        // The target is rewritten before every tick so the dinosaur stays hungry and aimed at this
        // block until it is gone or 1200 ticks pass.
        for (int tick = 0; tick < 1200 && GAME.level.getBlockState(grass).is(Blocks.SHORT_GRASS); tick++) {
            // Hungry, with this grass as its food target.
            CompoundTag brain = grazer.getPersistentData().getCompound("fossilsBrain");
            brain.putInt("Hunger", 20);
            brain.putBoolean("hasFoodTarget", true);
            brain.putInt("foodTargetX", grass.getX());
            brain.putInt("foodTargetY", grass.getY());
            brain.putInt("foodTargetZ", grass.getZ());
            GAME.tick(1);
        }
        assertTrue(GAME.level.getBlockState(grass).isAir(), "the grass was eaten");
        // Hunger above the 20 written each tick shows that eating raised it.
        assertTrue(grazer.getPersistentData().getCompound("fossilsBrain").getInt("Hunger") > 20);

        BlockPos tall = new BlockPos(520, 64, 0);
        // placeAt puts the lower half at tall and the upper half at tall.above().
        DoublePlantBlock.placeAt(GAME.level, Blocks.TALL_GRASS.defaultBlockState(), tall, 3);
        // Consuming through the upper half yields 4 and clears both halves, so a second call on
        // the now empty lower position yields 0.
        assertEquals(4, NaturalGrassGrowthSystem.consumeGrass(GAME.level, tall.above()), "tall grass is worth 4");
        assertTrue(GAME.level.getBlockState(tall).isAir() && GAME.level.getBlockState(tall.above()).isAir(), "both halves go");
        assertEquals(0, NaturalGrassGrowthSystem.consumeGrass(GAME.level, tall), "nothing left");
    }
}
