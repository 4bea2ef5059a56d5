// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu: the host game is not available here.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

/** An open menu; the stand-in keeps its id and the containers behind it, no slots or screen sync. */
public abstract class AbstractContainerMenu {
    public final int containerId;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    public abstract boolean stillValid(Player player);

    /**
     * Empty; the game drops carried items.
     */
    public void removed(Player player) {
    }
}
