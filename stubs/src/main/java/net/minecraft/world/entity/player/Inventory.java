// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: the host game is not available here.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** 36 main slots (0-8 the hotbar), then 4 armour slots and the offhand, as the game numbers them. */
public class Inventory {
    /**
     * getSelected returns whatever main slot selected names, with no hotbar range check as in the
     * game.
     */
    public static final int INVENTORY_SIZE = 36;
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(INVENTORY_SIZE, ItemStack.EMPTY));
    public final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.EMPTY));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.EMPTY));
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    private List<ItemStack> listFor(int slot) {
        return slot < items.size() ? items : slot < items.size() + armor.size() ? armor : offhand;
    }

    private int indexFor(int slot) {
        return slot < items.size() ? slot : slot < items.size() + armor.size() ? slot - items.size() : slot - items.size() - armor.size();
    }

    public ItemStack getItem(int slot) {
        return listFor(slot).get(indexFor(slot));
    }

    public void setItem(int slot, ItemStack stack) {
        listFor(slot).set(indexFor(slot), stack);
    }

    /** Merges into matching stacks, then fills empty main slots; the given stack shrinks by what fit. True when all of it fit. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        // Unlike the game, merging tries main slots in index order only; the game tries the
        // selected slot and the offhand first.
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack existing = items.get(i);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack) && existing.getCount() < existing.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
                existing.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                items.set(i, stack.copyWithCount(moved));
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }

    /** Removes up to maxCount matching items (0 only counts them, -1 removes all) and returns how many matched. */
    public int clearOrCountMatchingItems(Predicate<ItemStack> filter, int maxCount, Container craftSlots) {
        // craftSlots is ignored and the menu's carried stack is never counted, unlike the game,
        // which clears or counts both as well.
        int found = 0;
        for (int slot = 0; slot < getContainerSize(); slot++) {
            ItemStack stack = getItem(slot);
            if (!stack.isEmpty() && filter.test(stack)) {
                int take = maxCount < 0 ? stack.getCount() : Math.min(maxCount - found, stack.getCount());
                found += maxCount == 0 ? stack.getCount() : take;
                if (maxCount != 0) {
                    stack.shrink(take);
                    if (stack.isEmpty()) {
                        setItem(slot, ItemStack.EMPTY);
                    }
                    if (maxCount > 0 && found >= maxCount) {
                        return found;
                    }
                }
            }
        }
        return found;
    }
}
