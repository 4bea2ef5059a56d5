// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu: the host game is not available here.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/** The player's own menu: here only its 2x2 crafting grid. */
public class InventoryMenu extends AbstractContainerMenu {
    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 2, 2);

    /**
     * Arguments ignored; the game builds inventory slots.
     */
    public InventoryMenu(Inventory playerInventory, boolean active, Player owner) {
        super(0);
    }

    public CraftingContainer getCraftSlots() {
        return craftSlots;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
