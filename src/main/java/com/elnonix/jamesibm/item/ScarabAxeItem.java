/*
 * Axe that uses a shared static scarab tier; its ingredient comes from the ANCIENT_SCARAB registry
 * entry.
 */
package com.elnonix.jamesibm.item;

import com.elnonix.jamesibm.init.FossilsOriginsModItems;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;

public class ScarabAxeItem extends AxeItem {
	/**
	 * The lambda delays ANCIENT_SCARAB.get() until the ingredient is requested, not when the class
	 * loads.
	 */
	private static final Tier TIER = new FossilsOriginsToolTier(BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 2437, 11f, 10f, 18,
			() -> Ingredient.of(FossilsOriginsModItems.ANCIENT_SCARAB.get()));

	public ScarabAxeItem() {
		// Damage modifier is 1 plus the tier bonus; speed -3.0 from base 4.0 gives 1.0 swings per
		// second.
		super(TIER, new Item.Properties().attributes(DiggerItem.createAttributes(TIER, 1f, -3.0f)));
	}
}
