// Stand-in for Minecraft's net.minecraft.world.inventory.AnvilMenu: the host game is not available here.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AnvilUpdateEvent;

/**
 * The anvil's entry point: putting items in the two input slots posts AnvilUpdateEvent, and the
 * result, cost and material cost are what the listeners set. The stand-in has no vanilla
 * repair or enchant combining, so without a listener's output the result stays empty.
 */
public class AnvilMenu extends AbstractContainerMenu {
    public static final int INPUT_SLOT = 0;
    public static final int ADDITIONAL_SLOT = 1;

    private final Player player;
    private final SimpleContainer inputSlots = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            super.setChanged();
            createResult();
        }
    };
    private ItemStack result = ItemStack.EMPTY;
    private int cost;
    private int repairItemCountCost;

    public AnvilMenu(int containerId, Inventory playerInventory) {
        super(containerId);
        this.player = playerInventory.player;
    }

    public SimpleContainer getInputSlots() {
        return inputSlots;
    }

    public void createResult() {
        ItemStack left = inputSlots.getItem(INPUT_SLOT);
        ItemStack right = inputSlots.getItem(ADDITIONAL_SLOT);
        result = ItemStack.EMPTY;
        cost = 0;
        repairItemCountCost = 0;
        if (left.isEmpty()) return;
        // The name is always empty and the base cost fixed at 1; the game passes the typed name
        // and a cost from the inputs.
        AnvilUpdateEvent event = new AnvilUpdateEvent(left, right, "", 1L, player);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        if (!event.getOutput().isEmpty()) {
            result = event.getOutput();
            cost = (int) event.getCost();
            repairItemCountCost = event.getMaterialCost();
        }
    }

    public ItemStack getResult() {
        return result;
    }

    public int getCost() {
        return cost;
    }

    /** Takes the result: pays the levels, uses the left item and the material cost of the right one. */
    public ItemStack takeResult(Player taker) {
        if (result.isEmpty() || cost <= 0 || !taker.getAbilities().instabuild && taker.experienceLevel < cost) return ItemStack.EMPTY;
        ItemStack taken = result;
        if (!taker.getAbilities().instabuild) taker.giveExperienceLevels(-cost);
        ItemStack right = inputSlots.getItem(ADDITIONAL_SLOT);
        inputSlots.getItems().set(INPUT_SLOT, ItemStack.EMPTY);
        if (repairItemCountCost > 0 && right.getCount() > repairItemCountCost) {
            right.shrink(repairItemCountCost);
        } else {
            inputSlots.getItems().set(ADDITIONAL_SLOT, ItemStack.EMPTY);
        }
        inputSlots.setChanged();
        return taken;
    }

    @Override
    public boolean stillValid(Player taker) {
        return true;
    }
}
