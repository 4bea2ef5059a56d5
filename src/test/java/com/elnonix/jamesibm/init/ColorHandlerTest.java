/*
 * Checks the client-side colour handlers for placed dinosaur eggs and medicine items. A server
 * player places eggs by using them on a ground block, and their tint is then read through the
 * client's BlockColors against the client level. Medicines are read through ItemColors on layers 0
 * and 1. Both tests boot with true because they read game.client.
 */
package com.elnonix.jamesibm.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class ColorHandlerTest {
    /**
     * The shell colour expected whenever no species colour applies.
     */
    private static final int DEFAULT_SHELL = 0xB96B3F;

    @Test
    void placedEggShellsAreTintedPerSpecies() {
        StandInLauncher game = StandInLauncher.boot(true);
        ServerPlayer player = game.addPlayer("Breeder");
        BlockColors colors = game.client.getBlockColors();
        ClientLevel level = game.client.level;

        // Eggs are placed 10 blocks apart on x so the two placements do not interfere.
        BlockPos carnotaurus = placeEgg(game, player, FossilsOriginsModItems.CARNOTAURUS_EGG.get(), 0);
        BlockPos brachiosaurus = placeEgg(game, player, FossilsOriginsModItems.BRACHIOSAURUS_EGG.get(), 10);
        assertEquals(0xC84E4E, colors.getColor(level.getBlockState(carnotaurus), level, carnotaurus, 0));
        // Tint index 5 is still inside 0..5, so the species colour applies on every layer in that
        // range.
        assertEquals(0x6FA6C8, colors.getColor(level.getBlockState(brachiosaurus), level, brachiosaurus, 5));

        // Tint indices outside 0..5, no level or position, and an egg with no species get the default shell.
        assertEquals(DEFAULT_SHELL, colors.getColor(level.getBlockState(carnotaurus), level, carnotaurus, 6));
        assertEquals(DEFAULT_SHELL, colors.getColor(level.getBlockState(carnotaurus), level, carnotaurus, -1));
        // With no level and no position, the handler cannot look up a species and falls back to
        // the default.
        assertEquals(DEFAULT_SHELL, colors.getColor(level.getBlockState(carnotaurus), null, null, 0));
        BlockPos bare = new BlockPos(20, 64, 20);
        // Set directly with flag 3, which updates neighbours and sends the change to clients; the
        // block carries no species because no egg item placed it.
        game.level.setBlock(bare, FossilsOriginsModBlocks.DINOSAUR_EGG.get().defaultBlockState(), 3);
        assertEquals(DEFAULT_SHELL, colors.getColor(level.getBlockState(bare), level, bare, 0));
    }

    @Test
    void theTwentyMedicinesAreTintedOnLayerZeroOnly() {
        StandInLauncher game = StandInLauncher.boot(true);
        List<Supplier<Item>> medicines = List.of(FossilsOriginsModItems.MUSCLE_RELAXER::get, FossilsOriginsModItems.SKELETAL_RESTORATION_SERUM::get,
                FossilsOriginsModItems.DISINFECTANT::get, FossilsOriginsModItems.RECOVERY_SPRAY::get, FossilsOriginsModItems.CLEANSING_BREW::get,
                FossilsOriginsModItems.DERMAL_ANTISEPTIC::get, FossilsOriginsModItems.ANTIPARASITIC::get, FossilsOriginsModItems.IMMUNITY_BOOSTER::get,
                FossilsOriginsModItems.FEVER_ANTIDOTE::get, FossilsOriginsModItems.BLAZING_HONEY::get, FossilsOriginsModItems.COOLING_CACTI::get,
                FossilsOriginsModItems.ASH_CLEANSER::get, FossilsOriginsModItems.INSTINCT_STABILIZER::get, FossilsOriginsModItems.BEHAVIORAL_SERUM::get,
                FossilsOriginsModItems.HEADACHE_CLEANSER::get, FossilsOriginsModItems.SOCIAL_EQUILIBRIUM_DRAUGHT::get,
                FossilsOriginsModItems.OVULAR_ANTISEPTIC::get, FossilsOriginsModItems.JUVENILE_VITALITY_SERUM::get,
                FossilsOriginsModItems.HORMONE_STABILIZER::get, FossilsOriginsModItems.GROWTH_REGULATOR::get);
        Set<Integer> tints = new HashSet<>();
        for (Supplier<Item> medicine : medicines) {
            ItemStack stack = new ItemStack(medicine.get());
            int tint = game.client.getItemColors().getColor(stack, 0);
            // The top byte of the ARGB value must be 0xFF, so each tint is fully opaque.
            assertEquals(0xFF, tint >>> 24, stack + " is tinted opaque");
            tints.add(tint);
            // -1 is the no-tint value, so layer 1 keeps its texture colours.
            assertEquals(-1, game.client.getItemColors().getColor(stack, 1), stack + " layer 1 stays untinted");
        }
        // A set of 20 distinct values shows that no two medicines share a tint.
        assertEquals(20, tints.size(), "each medicine has its own colour");
        assertEquals(0xFFD66AA8, game.client.getItemColors().getColor(new ItemStack(FossilsOriginsModItems.MUSCLE_RELAXER.get()), 0));
    }

    private static BlockPos placeEgg(StandInLauncher game, ServerPlayer player, Item egg, int x) {
        BlockPos ground = new BlockPos(x, 63, 0);
        // Stands the player beside the target block, within reach, before using the egg.
        player.setPos(x + 0.5D, 64.0D, 2.5D);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(egg));
        // Clicks the top face at the centre of the ground block, so the egg goes on the block
        // above it, which is the position returned.
        player.gameMode.useItemOn(player, game.level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false));
        assertTrue(game.level.getBlockState(ground.above()).is(FossilsOriginsModBlocks.DINOSAUR_EGG.get()));
        return ground.above();
    }
}
