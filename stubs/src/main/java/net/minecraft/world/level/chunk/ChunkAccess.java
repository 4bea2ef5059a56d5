// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkAccess: the host game is not available here.
package net.minecraft.world.level.chunk;

import java.util.Set;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;

public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;

    protected ChunkAccess(ChunkPos chunkPos) {
        this.chunkPos = chunkPos;
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    public abstract Set<net.minecraft.core.BlockPos> getBlockEntitiesPos();

    /** NeoForge's accessor for the level owning the chunk. */
    public abstract LevelAccessor getWorldForge();
}
