/*
 * Tests that a glass bottle used on a water cauldron over a heat source gives sterile water and
 * lowers the cauldron's level. It also tests that heated cauldrons near a player send bubble
 * particles. The cauldron helper places a heat block under a water cauldron of the given level.
 * The use helper clicks its top face with the item in the chosen hand, and count sums an item over
 * the player's inventory slots. One booted game is shared, and each cauldron gets its own x.
 */
package com.elnonix.jamesibm.procedures;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.init.FossilsOriginsModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class BoiledWaterTest {
    private static final StandInLauncher GAME = StandInLauncher.boot(false);

    /**
     * waterLevel must fit LayeredCauldronBlock.LEVEL, whose values are 1 to 3; setValue rejects
     * anything else.
     */
    private static BlockPos cauldron(int x, Block heat, int waterLevel) {
        BlockPos pos = new BlockPos(x, 64, 0);
        GAME.level.setBlock(pos.below(), heat.defaultBlockState(), 3);
        GAME.level.setBlock(pos, Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, waterLevel), 3);
        return pos;
    }

    private static InteractionResult use(ServerPlayer player, BlockPos pos, InteractionHand hand) {
        // Clicks the top face at the block's centre with whatever the chosen hand holds.
        return player.gameMode.useItemOn(player, GAME.level, player.getItemInHand(hand), hand,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    private static int count(ServerPlayer player, Item item) {
        int total = 0;
        // Sums every slot the inventory reports, so the new sterile water counts wherever it
        // lands.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            total += stack.is(item) ? stack.getCount() : 0;
        }
        return total;
    }

    @Test
    void bottleOnWaterCauldronOverCampfireGivesSterileWater() {
        ServerPlayer player = GAME.addPlayer("Boiler");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GLASS_BOTTLE, 3));
        BlockPos pos = cauldron(100, Blocks.CAMPFIRE, 3);
        // One bottle is filled: 3 glass bottles become 2 plus 1 sterile water, and the cauldron
        // drops from level 3 to 2.
        assertEquals(InteractionResult.SUCCESS, use(player, pos, InteractionHand.MAIN_HAND));
        assertEquals(1, count(player, FossilsOriginsModItems.BOTTLE_OF_STERILE_WATER.get()));
        assertEquals(2, count(player, Items.GLASS_BOTTLE));
        assertEquals(2, GAME.level.getBlockState(pos).getValue(LayeredCauldronBlock.LEVEL));
    }

    @Test
    void onlyAHeatedWaterCauldronWithABottleInTheMainHandGivesWater() {
        ServerPlayer player = GAME.addPlayer("Tester");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GLASS_BOTTLE, 4));
        BlockPos cold = cauldron(200, Blocks.STONE, 3);
        // Lava below does not count as heat for bottling, though the bubbling test below shows it
        // does make a cauldron bubble.
        BlockPos lava = cauldron(202, Blocks.LAVA, 3);
        use(player, cold, InteractionHand.MAIN_HAND);
        use(player, lava, InteractionHand.MAIN_HAND);
        BlockPos fire = cauldron(204, Blocks.FIRE, 1);
        // The main hand still holds 4 bottles. An off-hand bottle on the fire-heated cauldron must
        // take nothing, so its level stays 1.
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.GLASS_BOTTLE));
        use(player, fire, InteractionHand.OFF_HAND);
        assertEquals(0, count(player, FossilsOriginsModItems.BOTTLE_OF_STERILE_WATER.get()), "cold, lava-heated or off-hand use gives nothing");
        assertEquals(3, GAME.level.getBlockState(cold).getValue(LayeredCauldronBlock.LEVEL));
        assertEquals(1, GAME.level.getBlockState(fire).getValue(LayeredCauldronBlock.LEVEL));

        // The same cauldron used from the main hand gives water, and because its last level is
        // taken it becomes a plain empty cauldron.
        use(player, fire, InteractionHand.MAIN_HAND);
        assertEquals(1, count(player, FossilsOriginsModItems.BOTTLE_OF_STERILE_WATER.get()));
        assertTrue(GAME.level.getBlockState(fire).is(Blocks.CAULDRON), "the last level leaves an empty cauldron");

        BlockPos soul = cauldron(206, Blocks.SOUL_CAMPFIRE, 2);
        // With wheat in the main hand and no bottle, the soul-campfire cauldron keeps level 2.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WHEAT));
        use(player, soul, InteractionHand.MAIN_HAND);
        assertEquals(2, GAME.level.getBlockState(soul).getValue(LayeredCauldronBlock.LEVEL), "no bottle, no water taken");
    }

    @Test
    void heatedCauldronsNearAPlayerBubble() {
        ServerPlayer player = GAME.addPlayer("Watcher");
        // The player stands 4.5 blocks from the lava cauldron, 7.5 from the cold one and 29.5 from
        // the campfire one on the x axis.
        player.setPos(300.5D, 64.0D, 0.5D);
        BlockPos hot = cauldron(305, Blocks.LAVA, 2);
        BlockPos cold = cauldron(308, Blocks.DIRT, 2);
        BlockPos far = cauldron(330, Blocks.CAMPFIRE, 2);
        int rounds = 0;
        for (int tick = 0; tick < 10; tick++) {
            // Clearing before each tick means bubbled sees only the particles sent during that one
            // tick.
            GAME.level.sentParticles.clear();
            GAME.tick(1);
            rounds += bubbled(hot) ? 1 : 0;
            assertTrue(!bubbled(cold) && !bubbled(far), "cold or far cauldrons stay still");
        }
        // Over 10 ticks, bubbling every fifth tick gives exactly 2 rounds.
        assertEquals(2, rounds, "a cauldron over lava bubbles every fifth tick");
    }

    /**
     * Matches on particle type and the exact x and z of the block's centre; the y coordinate is
     * ignored.
     */
    private static boolean bubbled(BlockPos pos) {
        return GAME.level.sentParticles.stream().anyMatch(sent -> sent.particle() == ParticleTypes.BUBBLE
                && sent.x() == pos.getX() + 0.5D && sent.z() == pos.getZ() + 0.5D);
    }
}
