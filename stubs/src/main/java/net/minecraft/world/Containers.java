// Stand-in for Minecraft's net.minecraft.world.Containers: the host game is not available here.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Containers {
    public static void dropContents(Level level, BlockPos pos, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            dropItemStack(level, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, container.getItem(i));
        }
    }

    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        if (stack.isEmpty() || level.isClientSide()) return;
        // Spawns one copy at the exact point and leaves the source stack as it is; Minecraft's
        // splits the stack itself into several scattered, moving entities.
        level.addFreshEntity(new ItemEntity(level, x, y, z, stack.copy()));
    }
}
