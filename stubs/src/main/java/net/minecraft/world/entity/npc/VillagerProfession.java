// Stand-in for Minecraft's net.minecraft.world.entity.npc.VillagerProfession: the host game is not available here.
package net.minecraft.world.entity.npc;

public record VillagerProfession(String name) {
    public static final VillagerProfession BUTCHER = new VillagerProfession("butcher");
    public static final VillagerProfession CLERIC = new VillagerProfession("cleric");

    @Override
    public String toString() {
        return name;
    }
}
