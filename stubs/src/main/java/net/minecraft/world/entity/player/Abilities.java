// Stand-in for Minecraft's net.minecraft.world.entity.player.Abilities: the host game is not available here.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean instabuild;
}
