/*
 * Tracks, per level, a saved set of grass positions that players placed, and grows only from that
 * set. Each server level tick it samples random surface columns around random players. Cultivated
 * short or tall grass found there spreads new short grass to nearby free ground. Cultivated short
 * grass may also turn into tall grass, but only at a seed-fixed share of positions. Bare ground
 * beside cultivated grass may sprout short grass that joins the set. Place, break and consumeGrass
 * keep the set in step, always keyed by the lower block of a plant.
 */
package com.elnonix.jamesibm.world;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "fossils_origins")
public final class NaturalGrassGrowthSystem {

    /**
     * Key under which the set is stored in the level's data storage; changing it leaves previously
     * saved positions unread.
     */
    private static final String CULTIVATED_GRASS_DATA_NAME = "fossils_origins_cultivated_grass";

    /**
     * Half-width of the square sampled around a player: x and z offsets fall in -64..64.
     */
    private static final int SAMPLE_RADIUS = 64;
    /**
     * Spreading and neighbour checks use a 5x5 square around the source with the centre excluded.
     */
    private static final int SPREAD_RADIUS = 2;
    /**
     * Cap on samples per tick, reached when randomTickSpeed times the player count is 8192 or
     * more.
     */
    private static final int MAX_DISCOVERY_ATTEMPTS_PER_LEVEL_TICK = 8192;
    private static final int MAX_SPREAD_ATTEMPTS_PER_SOURCE = 64;
    /**
     * Spread budget shared by all sources within one tick.
     */
    private static final int MAX_SPREAD_ATTEMPTS_PER_LEVEL_TICK = 16384;
    /**
     * Share of positions, out of 100, where short grass may ever become tall.
     */
    private static final int TALL_GRASS_PERCENT = 30;
    /**
     * A qualifying position grows tall with a 1 in 8 chance per visit.
     */
    private static final int TALL_GRASS_GROWTH_CHANCE = 8;

    private NaturalGrassGrowthSystem() {
    }

    public static boolean isEdibleGrass(BlockState state) {
        return state.is(Blocks.SHORT_GRASS) || state.is(Blocks.TALL_GRASS);
    }

    /**
     * Removes edible grass and returns 2 for short grass, 4 for tall grass and 0 for anything
     * else; the position also leaves the cultivated set.
     */
    public static int consumeGrass(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.is(Blocks.SHORT_GRASS)) {
            cultivatedGrass(level).remove(pos);
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
            return 2;
        }

        if (!state.is(Blocks.TALL_GRASS)) {
            return 0;
        }

        // Set entries are lower halves, so a hit on the upper half steps down one block before
        // both halves are cleared.
        BlockPos lower = state.getValue(DoublePlantBlock.HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
        cultivatedGrass(level).remove(lower);
        level.setBlock(lower, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
        level.setBlock(lower.above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
        return 4;
    }

    @SubscribeEvent
    public static void onGrassPlaced(BlockEvent.EntityPlaceEvent event) {
        // Only player placements mark grass as cultivated, so grass that was already in the world
        // never spreads.
        if (!(event.getEntity() instanceof Player) || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!isEdibleGrass(event.getPlacedBlock())) {
            return;
        }

        // A tall grass event may report its upper half, so the position is normalised to the lower
        // half.
        cultivatedGrass(level).add(lowerPlantPosition(event.getPos(), event.getPlacedBlock()));
    }

    @SubscribeEvent
    public static void onGrassBroken(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !isEdibleGrass(event.getState())) {
            return;
        }

        // No entity check here: the entry is dropped for any break the event reports.
        cultivatedGrass(level).remove(lowerPlantPosition(event.getPos(), event.getState()));
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        // A random tick speed of 0 or less disables growth, and with no players there is nothing
        // to centre samples on.
        int randomTickSpeed = level.getGameRules().getInt(GameRules.RULE_RANDOMTICKING);
        List<ServerPlayer> players = level.players();
        if (randomTickSpeed <= 0 || players.isEmpty()) {
            return;
        }

        // Example: speed 3 with 2 players gives 6 samples. The long product avoids int overflow
        // for huge game rule values before the cap.
        int discoveryAttempts = (int) Math.min(MAX_DISCOVERY_ATTEMPTS_PER_LEVEL_TICK, (long) randomTickSpeed * players.size());
        // Example: speed 3 gives 1 attempt per source, 30 gives 10, and 200 is capped at 64.
        int spreadAttemptsPerSource = Math.min(MAX_SPREAD_ATTEMPTS_PER_SOURCE, Math.max(1, randomTickSpeed / 3));
        // Once the budget reaches 0, later sources get 0 spread attempts, but empty ground can
        // still sprout.
        int remainingSpreadAttempts = MAX_SPREAD_ATTEMPTS_PER_LEVEL_TICK;

        for (int attempt = 0; attempt < discoveryAttempts; attempt++) {
            ServerPlayer player = players.get(level.getRandom().nextInt(players.size()));
            int x = player.getBlockX() + level.getRandom().nextInt(SAMPLE_RADIUS * 2 + 1) - SAMPLE_RADIUS;
            int z = player.getBlockZ() + level.getRandom().nextInt(SAMPLE_RADIUS * 2 + 1) - SAMPLE_RADIUS;
            // The heightmap gives the block just above the top solid, non-leaf block, which is the
            // usual plant spot.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            int used = tickGrassAt(level, new BlockPos(x, y, z), Math.min(spreadAttemptsPerSource, remainingSpreadAttempts));
            remainingSpreadAttempts -= used;
        }
    }

    /**
     * Returns how many spread attempts it consumed: the full allowance when cultivated grass was
     * found, otherwise 0.
     */
    private static int tickGrassAt(ServerLevel level, BlockPos surfacePos, int spreadAttempts) {
        BlockPos plantPos = findPlantSurface(level, surfacePos);
        BlockState state = level.getBlockState(plantPos);
        CultivatedGrassData cultivated = cultivatedGrass(level);

        if (state.is(Blocks.SHORT_GRASS)) {
            if (!cultivated.contains(plantPos)) {
                return 0;
            }

            spreadFrom(level, plantPos, spreadAttempts);
            // All four conditions must hold. The 1 in 8 roll is drawn only at positions the hash
            // lets grow tall.
            if (isTallGrassPosition(level, plantPos)
                    && level.getRandom().nextInt(TALL_GRASS_GROWTH_CHANCE) == 0
                    && level.isEmptyBlock(plantPos.above())
                    && Blocks.TALL_GRASS.defaultBlockState().canSurvive(level, plantPos)) {
                // Both halves are written. The set entry stays at plantPos, which is now the lower
                // half.
                DoublePlantBlock.placeAt(level, Blocks.TALL_GRASS.defaultBlockState(), plantPos, Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
            }
            return spreadAttempts;
        }

        if (state.is(Blocks.TALL_GRASS)) {
            BlockPos lower = state.getValue(DoublePlantBlock.HALF) == DoubleBlockHalf.UPPER ? plantPos.below() : plantPos;
            if (!cultivated.contains(lower)) {
                return 0;
            }

            spreadFrom(level, lower, spreadAttempts);
            return spreadAttempts;
        }

        // Empty survivable ground sprouts with a 1 in 4 chance, and only if cultivated grass is
        // within 2 blocks across and 1 up or down. The new grass joins the set, so it can spread
        // later.
        if (state.isAir() && Blocks.SHORT_GRASS.defaultBlockState().canSurvive(level, plantPos)
                && level.getRandom().nextInt(4) == 0
                && hasNearbyCultivatedGrass(level, cultivated, plantPos)) {
            level.setBlock(plantPos, Blocks.SHORT_GRASS.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
            cultivated.add(plantPos);
        }

        return 0;
    }

    /**
     * Each attempt picks one of 25 offsets. The centre offset is skipped but still uses up the
     * attempt. Every placement joins the cultivated set.
     */
    private static void spreadFrom(ServerLevel level, BlockPos source, int attempts) {
        CultivatedGrassData cultivated = cultivatedGrass(level);
        for (int attempt = 0; attempt < attempts; attempt++) {
            int dx = level.getRandom().nextInt(SPREAD_RADIUS * 2 + 1) - SPREAD_RADIUS;
            int dz = level.getRandom().nextInt(SPREAD_RADIUS * 2 + 1) - SPREAD_RADIUS;
            if (dx == 0 && dz == 0) {
                continue;
            }

            BlockPos candidate = findSpreadPosition(level, source.offset(dx, 0, dz));
            if (candidate == null) {
                continue;
            }

            level.setBlock(candidate, Blocks.SHORT_GRASS.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
            cultivated.add(candidate);
        }
    }

    /**
     * Scans from 2 above to 2 below and returns the highest empty block where short grass can
     * survive, or null when none of the five qualify.
     */
    private static BlockPos findSpreadPosition(ServerLevel level, BlockPos origin) {
        for (int dy = 2; dy >= -2; dy--) {
            BlockPos candidate = origin.offset(0, dy, 0);
            if (!level.isEmptyBlock(candidate)) {
                continue;
            }
            if (Blocks.SHORT_GRASS.defaultBlockState().canSurvive(level, candidate)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Mixes the packed position with the world seed, so a given block always gets the same answer.
     * floorMod keeps negative hashes in 0..99, so about 30 percent of positions qualify.
     */
    private static boolean isTallGrassPosition(ServerLevel level, BlockPos pos) {
        long value = pos.asLong() ^ level.getSeed() ^ 0x6A09E667F3BCC909L;
        value ^= value >>> 30;
        value *= 0xBF58476D1CE4E5B9L;
        value ^= value >>> 27;
        value *= 0x94D049BB133111EBL;
        value ^= value >>> 31;
        return Math.floorMod(value, 100L) < TALL_GRASS_PERCENT;
    }

    /**
     * Returns the highest of the heightmap block and the two below it that is air or grass and
     * rests on a non-air block. That can be a tall plant's upper half, which tickGrassAt maps
     * down. Falls back to the heightmap position.
     */
    private static BlockPos findPlantSurface(ServerLevel level, BlockPos heightmapPos) {
        for (int offset = 0; offset >= -2; offset--) {
            BlockPos candidate = heightmapPos.offset(0, offset, 0);
            BlockState state = level.getBlockState(candidate);
            if (!(state.isAir() || state.is(Blocks.SHORT_GRASS) || state.is(Blocks.TALL_GRASS))) {
                continue;
            }
            if (!level.getBlockState(candidate.below()).isAir()) {
                return candidate;
            }
        }
        return heightmapPos;
    }

    /**
     * Checks 24 columns at three heights each (72 blocks), mapping upper halves to their lower
     * key, and stops at the first cultivated match.
     */
    private static boolean hasNearbyCultivatedGrass(ServerLevel level, CultivatedGrassData cultivated, BlockPos target) {
        for (int dx = -SPREAD_RADIUS; dx <= SPREAD_RADIUS; dx++) {
            for (int dz = -SPREAD_RADIUS; dz <= SPREAD_RADIUS; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }

                for (int dy = -1; dy <= 1; dy++) {
                    BlockPos nearby = target.offset(dx, dy, dz);
                    BlockState state = level.getBlockState(nearby);
                    BlockPos lower = lowerPlantPosition(nearby, state);
                    if (isEdibleGrass(state) && cultivated.contains(lower)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static BlockPos lowerPlantPosition(BlockPos pos, BlockState state) {
        return state.is(Blocks.TALL_GRASS) && state.getValue(DoublePlantBlock.HALF) == DoubleBlockHalf.UPPER
                ? pos.below()
                : pos;
    }

    /**
     * Loads or creates the set on first use for this level, so each dimension keeps its own set.
     */
    private static CultivatedGrassData cultivatedGrass(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(CultivatedGrassData::new, CultivatedGrassData::load),
                CULTIVATED_GRASS_DATA_NAME
        );
    }

    /**
     * Positions are packed with BlockPos.asLong. add and remove mark the data dirty only when the
     * set really changes.
     */
    private static final class CultivatedGrassData extends SavedData {
        private static final String POSITIONS_TAG = "Positions";

        private final Set<Long> positions = new HashSet<>();

        /**
         * A missing tag reads as an empty array, giving an empty set.
         */
        private static CultivatedGrassData load(CompoundTag tag, HolderLookup.Provider registries) {
            CultivatedGrassData data = new CultivatedGrassData();
            for (long position : tag.getLongArray(POSITIONS_TAG)) {
                data.positions.add(position);
            }
            return data;
        }

        private boolean contains(BlockPos pos) {
            return positions.contains(pos.asLong());
        }

        private void add(BlockPos pos) {
            if (positions.add(pos.asLong())) {
                setDirty();
            }
        }

        private void remove(BlockPos pos) {
            if (positions.remove(pos.asLong())) {
                setDirty();
            }
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            // The array follows HashSet iteration order, which carries no meaning.
            long[] savedPositions = new long[positions.size()];
            int index = 0;
            for (long position : positions) {
                savedPositions[index++] = position;
            }
            tag.putLongArray(POSITIONS_TAG, savedPositions);
            return tag;
        }
    }
}
