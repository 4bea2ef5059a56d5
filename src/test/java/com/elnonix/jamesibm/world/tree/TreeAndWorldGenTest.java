/*
 * Checks the palaeoraphe sapling and the jagged-peaks surface features. A sapling planted by a
 * player is ticked with fast random ticks until it turns into a tree of 5 to 7 upright logs
 * crowned by leaves, or stays put when a block sits above it. The two surface features are placed
 * straight from the feature registry, and also reached through the mod's JSON resources: a biome
 * file or a biome modifier names a placed feature, whose file names the configured feature looked
 * up in the level's registry. Each placement must replace only the top block of the columns in a
 * disc of radius 2 to 4.
 */
package com.elnonix.jamesibm.world.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.init.FossilsOriginsModBlocks;
import com.elnonix.jamesibm.init.FossilsOriginsModFeatures;
import com.elnonix.jamesibm.init.FossilsOriginsModItems;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class TreeAndWorldGenTest {
    private static final StandInLauncher GAME = StandInLauncher.boot(false);

    private static BlockPos plantSapling(int x) {
        // The x in the name gives each call its own player.
        ServerPlayer player = GAME.addPlayer("Forester" + x);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.PALAEORAPHE_SAPLING.get()));
        BlockPos ground = new BlockPos(x, 63, 0);
        player.gameMode.useItemOn(player, GAME.level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false));
        assertTrue(GAME.level.getBlockState(ground.above()).is(FossilsOriginsModBlocks.PALAEORAPHE_SAPLING.get()));
        return ground.above();
    }

    private static void tickUntilChanged(BlockPos pos, int ticks) {
        // 4096 random ticks per chunk section speed growth, and the speed goes back to the default
        // 3 once the loop ends.
        GAME.level.getGameRules().getRule(GameRules.RULE_RANDOMTICKING).set(4096, GAME.server);
        // Stops as soon as the sapling block is replaced, or when the tick budget runs out.
        for (int tick = 0; tick < ticks && GAME.level.getBlockState(pos).is(FossilsOriginsModBlocks.PALAEORAPHE_SAPLING.get()); tick++) {
            GAME.tick(1);
        }
        GAME.level.getGameRules().getRule(GameRules.RULE_RANDOMTICKING).set(3, GAME.server);
    }

    @Test
    void aPlantedPalaeorapheSaplingGrowsIntoItsTree() {
        BlockPos sapling = plantSapling(100);
        tickUntilChanged(sapling, 200);
        Block log = FossilsOriginsModBlocks.PALAEORAPHE_LOG.get();
        int height = 0;
        // Counts the upright logs going up from where the sapling stood.
        while (GAME.level.getBlockState(sapling.above(height)).is(log)) {
            assertEquals(Direction.Axis.Y, GAME.level.getBlockState(sapling.above(height)).getValue(RotatedPillarBlock.AXIS));
            height++;
        }
        assertTrue(height >= 5 && height <= 7, "trunk height " + height);
        assertTrue(GAME.level.getBlockState(sapling.above(height)).is(FossilsOriginsModBlocks.PALAEORAPHE_LEAVES.get()), "leaves crown it");
        // The layer under the crown must reach 2 blocks east of the trunk.
        assertTrue(GAME.level.getBlockState(sapling.above(height - 1).east(2)).is(FossilsOriginsModBlocks.PALAEORAPHE_LEAVES.get()));
        // The grass block the sapling was planted on must have turned to dirt.
        assertTrue(GAME.level.getBlockState(sapling.below()).is(Blocks.DIRT));
    }

    @Test
    void theGrowerNamesTheShippedTreeAndASaplingWithoutRoomStays() {
        assertTrue(GAME.level.registryAccess().registryOrThrow(Registries.CONFIGURED_FEATURE).getHolder(PalaeorapheTreeGrower.TREE).isPresent());
        BlockPos sapling = plantSapling(200);
        // Stone 3 blocks up leaves less room than the shortest trunk of 5.
        GAME.level.setBlock(sapling.above(3), Blocks.STONE.defaultBlockState(), 3);
        tickUntilChanged(sapling, 200);
        assertTrue(GAME.level.getBlockState(sapling).is(FossilsOriginsModBlocks.PALAEORAPHE_SAPLING.get()), "no room, no tree");
        assertFalse(GAME.level.getBlockState(sapling.above()).is(FossilsOriginsModBlocks.PALAEORAPHE_LOG.get()));
    }

    @Test
    void theJaggedPeaksFeaturesLayTheirStoneOverTheSurface() {
        // Both features must reach a radius of 4 within the 50 attempts.
        assertEquals(4, place(FossilsOriginsModFeatures.JAGGED_PEAKS_VOLCANIC.get(), 300,
                FossilsOriginsModBlocks.VOLCANIC_ROCK.get(), FossilsOriginsModBlocks.VOLCANIC_ASH.get()));
        assertEquals(4, place(FossilsOriginsModFeatures.JAGGED_PEAKS_FROZEN_SURFACE.get(), 400,
                FossilsOriginsModBlocks.ICED_STONE.get(), FossilsOriginsModBlocks.SLIGHTLY_ICED_STONE.get()));
    }

    @Test
    void theShippedDataPlacesEachJaggedPeaksFeatureInItsBiome() throws IOException {
        // A biome's "features" is a list per generation step; index 2 is the local-modifications
        // step, and its first entry must name the volcanic placed feature.
        String volcanic = readData("worldgen/biome/volcanic_peaks.json").getAsJsonArray("features").get(2).getAsJsonArray().get(0).getAsString();
        placeThroughData(volcanic, FossilsOriginsModFeatures.JAGGED_PEAKS_VOLCANIC.get(), 500,
                FossilsOriginsModBlocks.VOLCANIC_ROCK.get(), FossilsOriginsModBlocks.VOLCANIC_ASH.get());
        JsonObject modifier = readData("neoforge/biome_modifier/jagged_peaks_frozen_surface.json");
        assertEquals("neoforge:add_features", modifier.get("type").getAsString());
        // "biomes" is one id string here, compared with the vanilla jagged peaks id.
        assertEquals(Biomes.JAGGED_PEAKS.location().toString(), modifier.get("biomes").getAsString());
        placeThroughData(modifier.get("features").getAsString(), FossilsOriginsModFeatures.JAGGED_PEAKS_FROZEN_SURFACE.get(), 600,
                FossilsOriginsModBlocks.ICED_STONE.get(), FossilsOriginsModBlocks.SLIGHTLY_ICED_STONE.get());
    }

    /** Follows a placed feature to its configured feature in the registry and places that on a column. */
    private static void placeThroughData(String placedId, Feature<?> registered, int x, Block main, Block patch) throws IOException {
        // Only the path of the placed id is used, so the file is looked for under the
        // fossils_origins folder whatever namespace the id gives.
        JsonObject placed = readData("worldgen/placed_feature/" + ResourceLocation.parse(placedId).getPath() + ".json");
        ConfiguredFeature<?, ?> configured = GAME.level.registryAccess().registryOrThrow(Registries.CONFIGURED_FEATURE)
                .get(ResourceLocation.parse(placed.get("feature").getAsString()));
        assertNotNull(configured, placedId);
        // Same instance: the data must lead to the very Feature the mod registered.
        assertSame(registered, configured.feature());
        BlockPos origin = new BlockPos(x, 64, 0);
        // Seed 1 makes the placement repeat from run to run.
        assertTrue(configured.place(GAME.level, RandomSource.create(1L), origin));
        assertTrue(isSurface(origin, main, patch));
    }

    private static JsonObject readData(String path) throws IOException {
        // A missing resource gives a null stream, which makes the reader constructor throw, so a
        // wrong path fails the test.
        try (InputStreamReader reader = new InputStreamReader(
                TreeAndWorldGenTest.class.getResourceAsStream("/data/fossils_origins/" + path), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** Places the feature until it draws the widest disc and returns that radius, checking each column's top. */
    private static int place(Feature<NoneFeatureConfiguration> feature, int x, Block main, Block patch) {
        // A stone block raised on the grass at x + 1 must later be replaced while the grass under
        // it stays, proving that only the top block of a column changes.
        GAME.level.setBlock(new BlockPos(x + 1, 64, 0), Blocks.STONE.defaultBlockState(), 3);
        RandomSource random = RandomSource.create(1L);
        int widest = 0;
        // Origins 20 blocks apart in z keep the discs from overlapping; one random source runs
        // through every attempt, and the loop ends once a radius of 4 is seen.
        for (int attempt = 0; attempt < 50 && widest < 4; attempt++) {
            BlockPos origin = new BlockPos(x, 64, attempt * 20);
            assertTrue(feature.place(new FeaturePlaceContext<>(GAME.level, random, origin, NoneFeatureConfiguration.INSTANCE)));
            int radius = 0;
            // Walks east from the origin while each column's top is one of the two blocks; the
            // origin column itself is not counted.
            while (isSurface(origin.east(radius + 1), main, patch)) {
                radius++;
            }
            assertTrue(radius >= 2 && radius <= 4, "radius " + radius);
            // The corner (r, r) lies r times the square root of 2 from the centre, for example
            // 4.24 blocks at r = 3, so a disc must leave it out.
            assertFalse(isSurface(origin.offset(radius, 0, radius), main, patch), "a disc, not a square");
            widest = Math.max(widest, radius);
        }
        assertTrue(GAME.level.getBlockState(new BlockPos(x + 1, 64, 0)).is(main) || GAME.level.getBlockState(new BlockPos(x + 1, 64, 0)).is(patch),
                "the top block of a column is replaced");
        assertTrue(GAME.level.getBlockState(new BlockPos(x + 1, 63, 0)).is(Blocks.GRASS_BLOCK), "only the top block");
        return widest;
    }

    private static boolean isSurface(BlockPos origin, Block main, Block patch) {
        // The WORLD_SURFACE_WG height is the first free y above a column, so one less is its top
        // block.
        BlockPos top = new BlockPos(origin.getX(), GAME.level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE_WG, origin.getX(), origin.getZ()) - 1, origin.getZ());
        return GAME.level.getBlockState(top).is(main) || GAME.level.getBlockState(top).is(patch);
    }
}
