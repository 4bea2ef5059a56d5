// Stand-in for Minecraft's net.minecraft.world.level.border.WorldBorder: the host game is not available here.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** A square border around the origin with the vanilla default size. */
public class WorldBorder {
    /**
     * Fixed size and centre here; Minecraft's border can change both.
     */
    private double size = 5.999997E7D;

    public boolean isWithinBounds(double x, double z) {
        double half = size / 2.0D;
        return x >= -half && x < half && z >= -half && z < half;
    }

    public boolean isWithinBounds(BlockPos pos) {
        return isWithinBounds(pos.getX() + 0.5D, pos.getZ() + 0.5D);
    }
}
