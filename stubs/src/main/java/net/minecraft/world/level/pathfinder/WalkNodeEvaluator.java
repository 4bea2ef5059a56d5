// Stand-in for Minecraft's net.minecraft.world.level.pathfinder.WalkNodeEvaluator: the host game is not available here.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

/** Walking neighbours: the four horizontal steps, each standing on the floor found there. */
public class WalkNodeEvaluator extends NodeEvaluator {
    @Override
    public int getNeighbors(Node[] neighbors, Node current) {
        int count = 0;
        double floor = getFloorLevel(current.asBlockPos());
        int[][] steps = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}};
        for (int[] step : steps) {
            BlockPos next = new BlockPos(current.x + step[0], current.y, current.z + step[1]);
            double nextFloor = getFloorLevel(next);
            // One block up or down at most.
            if (Math.abs(nextFloor - floor) <= 1.0D && count < neighbors.length) {
                neighbors[count++] = new Node(next.getX(), (int) Math.floor(nextFloor), next.getZ());
            }
        }
        return count;
    }

    /** The height an entity stands at in the given block column: on top of the first solid block at or below pos. */
    protected double getFloorLevel(BlockPos pos) {
        if (level == null) {
            return pos.getY();
        }
        if (!level.getBlockState(pos).isAir()) {
            return pos.getY() + 1.0D;
        }
        BlockPos below = pos.below();
        // Scans up to five blocks down; Minecraft reads the collision shape below.
        for (int i = 0; i < 4 && level.getBlockState(below).isAir(); i++) {
            below = below.below();
        }
        return below.getY() + 1.0D;
    }
}
