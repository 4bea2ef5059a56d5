// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.WoodType: the host game is not available here.
package net.minecraft.world.level.block.state.properties;

public record WoodType(String name, BlockSetType setType) {
    public static final WoodType OAK = new WoodType("oak", BlockSetType.OAK);
    public static final WoodType ACACIA = new WoodType("acacia", BlockSetType.ACACIA);
}
