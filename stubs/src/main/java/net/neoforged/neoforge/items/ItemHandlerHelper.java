// Stand-in for NeoForge's net.neoforged.neoforge.items.ItemHandlerHelper: the host game is not available here.
package net.neoforged.neoforge.items;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemHandlerHelper {
    /** Puts the stack into the player's inventory; what does not fit is dropped at the player's feet. */
    public static void giveItemToPlayer(Player player, ItemStack stack) {
        if (stack.isEmpty()) return;
        Level level = player.level();
        // Unlike NeoForge, this stub plays no pickup sound.
        player.getInventory().add(stack);
        if (!stack.isEmpty() && !level.isClientSide()) {
            level.addFreshEntity(new ItemEntity(level, player.getX(), player.getY() + 0.5D, player.getZ(), stack));
        }
    }
}
