package com.elnonix.jamesibm.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Armor for one species. The armor key is the species' entity registry path, which the armor
 * system compares with the mob it is used on and the anvil crafting uses to find its profile.
 */
public class DinosaurArmorItem extends Item {
	private final String armorKey;

	public DinosaurArmorItem(String armorKey) {
		// Stacks to 1, so each piece carries its own crafting stage, which the tooltip shows.
		super(new Item.Properties().stacksTo(1));
		this.armorKey = armorKey;
	}

	public String getArmorKey() {
		return armorKey;
	}

	/**
	 * Shows the crafting stage of an unfinished piece, or that the piece is complete.
	 */
	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		// Base tooltip lines come first, and the stage line follows them.
		super.appendHoverText(stack, context, tooltip, flag);
		DinosaurArmorCraftingSystem.appendTooltip(stack, tooltip);
	}
}
