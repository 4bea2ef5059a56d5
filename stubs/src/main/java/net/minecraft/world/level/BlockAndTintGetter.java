// Stand-in for Minecraft's net.minecraft.world.level.BlockAndTintGetter: the host game is not available here.
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
