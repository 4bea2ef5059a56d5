// Stand-in for Minecraft's net.minecraft.world.level.ClipContext: the host game is not available here.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final CollisionContext collisionContext;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this(from, to, block, fluid, entity == null ? CollisionContext.empty() : CollisionContext.of(entity));
    }

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext collisionContext) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.collisionContext = collisionContext;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
        // VISUAL takes the outline shape and FALLDAMAGE_RESETTING the collision shape here;
        // Minecraft uses the visual shape for VISUAL, and for FALLDAMAGE_RESETTING a full cube on
        // tagged blocks and no shape otherwise.
        return switch (block) {
            case COLLIDER, FALLDAMAGE_RESETTING -> state.getCollisionShape(level, pos, collisionContext);
            default -> state.getShape(level, pos, collisionContext);
        };
    }

    /** Whether the ray stops at this fluid. */
    public boolean fluidHits(FluidState state) {
        return switch (fluid) {
            case NONE -> false;
            case SOURCE_ONLY -> state.isSource();
            case WATER -> !state.isEmpty() && state.is(net.minecraft.tags.FluidTags.WATER);
            case ANY -> !state.isEmpty();
        };
    }

    public enum Block {
        COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING
    }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER
    }
}
