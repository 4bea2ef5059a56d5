// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BlockSetType: the host game is not available here.
package net.minecraft.world.level.block.state.properties;

public record BlockSetType(String name, boolean canOpenByHand, PressurePlateSensitivity pressurePlateSensitivity) {
    public static final BlockSetType OAK = new BlockSetType("oak", true, PressurePlateSensitivity.EVERYTHING);
    public static final BlockSetType ACACIA = new BlockSetType("acacia", true, PressurePlateSensitivity.EVERYTHING);

    public enum PressurePlateSensitivity {
        EVERYTHING, MOBS
    }
}
