// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk: the host game is not available here.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/** A 16x16 column view of its level; the blocks themselves stay in the level's map. */
public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos);
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public LevelAccessor getWorldForge() {
        return level;
    }

    private boolean contains(BlockPos pos) {
        return pos.getX() >> 4 == chunkPos.x && pos.getZ() >> 4 == chunkPos.z;
    }

    /**
     * Both state reads ask the level for pos even when it lies outside this chunk, whereas the
     * game's chunk reads its own sections with x and z taken modulo 16.
     */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return level.getFluidState(pos);
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return contains(pos) ? level.getBlockEntity(pos) : null;
    }

    @Override
    public Set<BlockPos> getBlockEntitiesPos() {
        Set<BlockPos> set = new LinkedHashSet<>();
        for (BlockPos pos : level.getBlockEntities().keySet()) {
            if (contains(pos)) {
                set.add(pos);
            }
        }
        return set;
    }
}
