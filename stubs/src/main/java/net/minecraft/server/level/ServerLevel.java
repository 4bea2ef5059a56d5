// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: the host game is not available here.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * The server's flat level. tick() advances time, loads the chunks around players (posting
 * ChunkEvent.Load), random-ticks the placed blocks, ticks entities between EntityTickEvent.Pre and
 * Post, runs block entity tickers, all between LevelTickEvent.Pre and Post.
 */
public class ServerLevel extends Level implements WorldGenLevel {
    /** Chunks within this many chunks of a player are kept loaded. */
    public static final int PLAYER_CHUNK_RADIUS = 2;

    private final MinecraftServer server;
    private final long seed;
    private final DimensionDataStorage dataStorage;
    private final Map<Long, LevelChunk> loadedChunks = new HashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(false, dimension);
        this.server = server;
        this.seed = seed;
        this.dataStorage = new DimensionDataStorage(registryAccess());
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public long getSeed() {
        return seed;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public void setDayTime(long time) {
        this.dayTime = time;
    }

    /**
     * Only raining is kept here; clearTime, weatherTime and thundering are ignored, whereas
     * Minecraft stores all four in the level's data.
     */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.raining = raining;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() {
        return (List<ServerPlayer>) (List<?>) super.players().stream().filter(p -> p instanceof ServerPlayer).toList();
    }

    @Nullable
    public Entity getEntity(UUID id) {
        Entity e = entitiesByUuid.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    public boolean addNewPlayer(ServerPlayer player) {
        return addFreshEntity(player);
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.remove(reason);
        entitiesById.remove(player.getId(), player);
        entitiesByUuid.remove(player.getUUID(), player);
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity)) {
            return false;
        }
        getChunk(entity.blockPosition().getX() >> 4, entity.blockPosition().getZ() >> 4);
        return true;
    }

    /** Entities read back from a chunk's storage: each joins with loadedFromDisk set, as when its chunk loads. */
    public void addLegacyChunkEntities(java.util.stream.Stream<Entity> entities) {
        entities.forEach(entity -> addEntity(entity, true));
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        return super.setBlock(pos, state, flags);
    }

    // ---- chunks ----

    /** The chunk at these chunk coordinates, loading it (and posting ChunkEvent.Load) on first use. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        LevelChunk chunk = loadedChunks.get(key);
        if (chunk == null) {
            // A chunk seen for the first time is made empty here, not generated or read from
            // storage as Minecraft's chunk source does.
            chunk = new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
            loadedChunks.put(key, chunk);
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, false));
        }
        return chunk;
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        return loadedChunks.containsKey(ChunkPos.asLong(chunkX, chunkZ));
    }

    /** Unloads a chunk, posting ChunkEvent.Unload; its blocks stay in the world. */
    public void unloadChunk(int chunkX, int chunkZ) {
        LevelChunk chunk = loadedChunks.remove(ChunkPos.asLong(chunkX, chunkZ));
        if (chunk != null) {
            NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(chunk));
        }
    }

    // ---- ticking ----

    public void tick(BooleanSupplier hasTimeLeft) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTimeLeft, this));
        gameTime++;
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) {
            dayTime++;
        }
        for (ServerPlayer player : players()) {
            int cx = player.blockPosition().getX() >> 4;
            int cz = player.blockPosition().getZ() >> 4;
            // A fixed square of 5 by 5 chunks around each player is loaded, where Minecraft goes
            // by the server's view distance.
            for (int dx = -PLAYER_CHUNK_RADIUS; dx <= PLAYER_CHUNK_RADIUS; dx++) {
                for (int dz = -PLAYER_CHUNK_RADIUS; dz <= PLAYER_CHUNK_RADIUS; dz++) {
                    getChunk(cx + dx, cz + dz);
                }
            }
        }
        randomTickBlocks();
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved() && !entity.isPassenger()) {
                tickNonPassenger(entity);
            }
        }
        purgeRemovedEntities();
        tickBlockEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTimeLeft, this));
    }

    /** Each placed block that ticks randomly gets randomTickSpeed chances in 4096 per tick, as in a chunk section. */
    private void randomTickBlocks() {
        int speed = getGameRules().getInt(GameRules.RULE_RANDOMTICKING);
        if (speed <= 0) {
            return;
        }
        for (Map.Entry<BlockPos, BlockState> entry : new ArrayList<>(blocks.entrySet())) {
            BlockState state = entry.getValue();
            if (state.isRandomlyTicking() && random.nextInt(4096) < speed && getBlockState(entry.getKey()) == state) {
                state.randomTick(this, entry.getKey(), random);
            }
        }
    }

    public void tickNonPassenger(Entity entity) {
        entity.setOldPosAndRot();
        entity.tickCount++;
        if (!((ICancellableEvent) NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity))).isCanceled()) {
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        for (Entity passenger : new ArrayList<>(entity.getPassengers())) {
            tickPassenger(entity, passenger);
        }
    }

    private void tickPassenger(Entity vehicle, Entity passenger) {
        if (passenger.isRemoved() || passenger.getVehicle() != vehicle) {
            passenger.stopRiding();
            return;
        }
        passenger.setOldPosAndRot();
        passenger.tickCount++;
        if (!((ICancellableEvent) NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(passenger))).isCanceled()) {
            passenger.rideTick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(passenger));
        }
        for (Entity next : new ArrayList<>(passenger.getPassengers())) {
            tickPassenger(passenger, next);
        }
    }

    // ---- particles: recorded (not drawn), the count of players who would see them is returned ----

    public record SentParticles(ParticleOptions particle, double x, double y, double z, int count) {
    }

    /** Stand-in record of every sendParticles call, in order, so a run can see what was shown. */
    public final List<SentParticles> sentParticles = new ArrayList<>();

    /**
     * Offsets and speed are ignored and nothing is sent. The count is every player in the level,
     * whereas Minecraft counts only the players near enough to be sent the particles.
     */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double xOffset, double yOffset, double zOffset, double speed) {
        sentParticles.add(new SentParticles(particle, x, y, z, count));
        return players().size();
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().location() + "]";
    }
}
