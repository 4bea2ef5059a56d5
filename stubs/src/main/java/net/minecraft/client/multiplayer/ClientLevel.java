// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the host game is not available here.
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The client's view of a world in the same process: it reads the entities, blocks, block entities and time of the level it mirrors. */
public class ClientLevel extends Level {
    private final Level world;

    public ClientLevel(Level world) {
        super(true, world.dimension());
        this.world = world;
    }

    @Override
    public List<Entity> getAllEntities() {
        return world.getAllEntities();
    }

    @Override
    public Entity getEntity(int id) {
        return world.getEntity(id);
    }

    @Override
    public long getGameTime() {
        return world.getGameTime();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return world.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return world.getBlockEntity(pos);
    }
}
