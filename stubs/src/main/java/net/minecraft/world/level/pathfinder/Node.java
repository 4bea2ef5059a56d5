// Stand-in for Minecraft's net.minecraft.world.level.pathfinder.Node: the host game is not available here.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

/**
 * Holds coordinates only, whereas the game's nodes also carry path costs and parents.
 */
public class Node {
    public final int x;
    public final int y;
    public final int z;

    public Node(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos asBlockPos() {
        return new BlockPos(x, y, z);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Node node && node.x == x && node.y == y && node.z == z;
    }

    @Override
    public int hashCode() {
        return (x * 31 + y) * 31 + z;
    }
}
