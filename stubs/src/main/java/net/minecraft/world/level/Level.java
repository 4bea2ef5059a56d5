// Stand-in for Minecraft's net.minecraft.world.level.Level: the host game is not available here.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * A flat world: bedrock at the bottom, stone, three layers of dirt and grass on top at GROUND_Y;
 * every block set since is kept in a map. Entities and block entities live in maps too.
 */
public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    /** Y of the grass layer of the flat ground; the first free block above it is GROUND_Y + 1. */
    public static final int GROUND_Y = 63;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Long, Integer> columnTop = new HashMap<>();
    protected final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    protected final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    protected final GameRules gameRules = new GameRules();
    private final WorldBorder worldBorder = new WorldBorder();
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected Difficulty difficulty = Difficulty.NORMAL;
    private DamageSources damageSources;
    private static Holder<Biome> plains;

    protected Level(boolean isClientSide, ResourceKey<Level> dimension) {
        this.isClientSide = isClientSide;
        this.dimension = dimension;
        ComposterBlock.bootStrap();
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public boolean isRaining() {
        return raining;
    }

    /**
     * Only rain and the MOTION_BLOCKING height are checked here; Minecraft's isRainingAt also
     * needs the sky visible and a biome whose precipitation at that spot is rain.
     */
    public boolean isRainingAt(BlockPos pos) {
        return raining && pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    @Override
    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    @Override
    public Difficulty getDifficulty() {
        return difficulty;
    }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance(getDifficulty(), getDayTime(), 0L, 0.5F);
    }

    /**
     * Null for every level in this stub, even when isClientSide is false; Minecraft's server-side
     * level returns its server.
     */
    @Override
    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    /**
     * Built from the built-in registries only, where Minecraft gives the level's own registry
     * access with its data-driven registries.
     */
    @Override
    public RegistryAccess registryAccess() {
        return RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    }

    public DamageSources damageSources() {
        if (damageSources == null) {
            damageSources = new DamageSources();
        }
        return damageSources;
    }

    /** The flat world is plains everywhere; the plains biome is put in the biome registry on first use. */
    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        synchronized (Level.class) {
            if (plains == null) {
                Registry<Biome> biomes = registryAccess().registryOrThrow(Registries.BIOME);
                plains = biomes.getHolder(Biomes.PLAINS).orElseGet(() -> biomes.registerEntry(Biomes.PLAINS, new Biome(0.8F, 0.4F)));
            }
            return plains;
        }
    }

    // ---- blocks ----

    /** The block the untouched flat ground has at this height. */
    protected BlockState groundState(int y) {
        if (y == getMinBuildHeight()) {
            return Blocks.BEDROCK.defaultBlockState();
        }
        if (y < GROUND_Y - 3) {
            return y < getMinBuildHeight() ? Blocks.AIR.defaultBlockState() : Blocks.STONE.defaultBlockState();
        }
        if (y < GROUND_Y) {
            return Blocks.DIRT.defaultBlockState();
        }
        return y == GROUND_Y ? Blocks.GRASS_BLOCK.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) {
            return Blocks.VOID_AIR.defaultBlockState();
        }
        BlockState state = blocks.get(pos);
        return state != null ? state : groundState(pos.getY());
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * Puts the state in the map, runs the old block's onRemove and the new one's onPlace, and
     * creates the new block entity when the block is an entity block. Neighbour updates are not run.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        if (old == state) {
            return false;
        }
        if (state == groundState(key.getY())) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        if (!state.isAir()) {
            columnTop.merge(columnKey(key.getX(), key.getZ()), key.getY(), Math::max);
        }
        // Only this bit of flags is read here; the other bits, which in Minecraft choose client
        // syncing and shape updates, are ignored.
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        if (!isClientSide) {
            old.onRemove(this, key, state, moved);
        }
        BlockEntity existing = blockEntities.get(key);
        if (existing != null && (!state.hasBlockEntity() || old.getBlock() != state.getBlock())) {
            removeBlockEntity(key);
            existing = null;
        }
        if (state.hasBlockEntity()) {
            if (existing == null) {
                BlockEntity created = ((EntityBlock) state.getBlock()).newBlockEntity(key, state);
                if (created != null) {
                    setBlockEntity(created);
                }
            } else {
                existing.setBlockState(state);
            }
        }
        if (!isClientSide) {
            state.onPlace(this, key, old, moved);
        }
        return true;
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        levelEvent(2001, pos, Block.getId(state));
        if (dropBlock) {
            Block.dropResources(state, this, pos, getBlockEntity(pos), entity, net.minecraft.world.item.ItemStack.EMPTY);
        }
        // Always air here; Minecraft puts back the block form of the position's fluid state, so a
        // waterlogged block leaves its water.
        boolean changed = setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        if (changed) {
            gameEvent(entity, GameEvent.BLOCK_DESTROY, pos);
        }
        return changed;
    }

    /**
     * Empty here; in Minecraft this call passes a block change on to clients and to mob
     * pathfinding.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos().immutable();
        BlockEntity previous = blockEntities.put(pos, blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.setRemoved();
        }
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    /** Positions and block entities of every block entity in the level. */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    private static long columnKey(int x, int z) {
        return ChunkPos.asLong(x, z);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = Math.max(GROUND_Y, columnTop.getOrDefault(columnKey(x, z), getMinBuildHeight()));
        for (int y = Math.min(top, getMaxBuildHeight() - 1); y >= getMinBuildHeight(); y--) {
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) {
                return y + 1;
            }
        }
        return getMinBuildHeight();
    }

    @Override
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        int x0 = (int) Math.floor(box.minX), y0 = (int) Math.floor(box.minY), z0 = (int) Math.floor(box.minZ);
        int x1 = (int) Math.floor(box.maxX), y1 = (int) Math.floor(box.maxY), z1 = (int) Math.floor(box.maxZ);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = getBlockState(pos);
                    if (state.isAir()) {
                        continue;
                    }
                    VoxelShape shape = state.getCollisionShape(this, pos);
                    for (AABB part : shape.toAabbs()) {
                        if (part.move(pos).intersects(box)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    // ---- entities ----

    /** Adds the entity after posting EntityJoinLevelEvent; a cancelled event keeps it out. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        return addEntity(entity, false);
    }

    /** Adds a new entity, or one read back from storage (loadedFromDisk), as addFreshEntity says. */
    protected boolean addEntity(Entity entity, boolean loadedFromDisk) {
        Entity same = entitiesByUuid.get(entity.getUUID());
        if (entity.isRemoved() || (same != null && !same.isRemoved())) {
            return false;
        }
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, loadedFromDisk)).isCanceled()) {
            return false;
        }
        entitiesById.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        return true;
    }

    /** Drops the entities that were removed from the lookups. */
    protected void purgeRemovedEntities() {
        entitiesById.values().removeIf(e -> {
            if (e.isRemoved()) {
                entitiesByUuid.remove(e.getUUID(), e);
                return true;
            }
            return false;
        });
    }

    /** Every entity in the level that is not removed, in the order they joined. */
    public List<Entity> getAllEntities() {
        List<Entity> list = new ArrayList<>();
        for (Entity e : entitiesById.values()) {
            if (!e.isRemoved()) {
                list.add(e);
            }
        }
        return list;
    }

    @Nullable
    public Entity getEntity(int id) {
        Entity e = entitiesById.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> list = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(box)) {
                T t = type.cast(e);
                if (filter.test(t)) {
                    list.add(t);
                }
            }
        }
        return list;
    }

    @Override
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> list = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) {
                list.add(e);
            }
        }
        return list;
    }

    @Override
    public List<? extends Player> players() {
        List<Player> list = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e instanceof Player player) {
                list.add(player);
            }
        }
        return list;
    }

    @Override
    @Nullable
    public Player getPlayerByUUID(UUID id) {
        for (Player player : players()) {
            if (id.equals(player.getUUID())) {
                return player;
            }
        }
        return null;
    }

    /**
     * Empty here; Minecraft's server level sends the event byte to the clients tracking the
     * entity.
     */
    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    // ---- sounds, particles, events: dropped ----

    @Override
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    @Override
    public void levelEvent(@Nullable Player player, int type, BlockPos pos, int data) {
    }

    @Override
    public void gameEvent(@Nullable Entity entity, Holder<GameEvent> event, BlockPos pos) {
    }

    /** Runs the ticker of every block entity whose block supplies one. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.isRemoved() || blockEntities.get(be.getBlockPos()) != be) {
                continue;
            }
            BlockState state = getBlockState(be.getBlockPos());
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                net.minecraft.world.level.block.entity.BlockEntityTicker ticker = entityBlock.getTicker(this, state, be.getType());
                if (ticker != null) {
                    ticker.tick(this, be.getBlockPos(), state, be);
                }
            }
        }
    }

    @Override
    public void close() {
    }
}
