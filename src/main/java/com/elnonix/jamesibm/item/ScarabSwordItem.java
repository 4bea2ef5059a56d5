/*
 * Sword with a static scarab tier built with the diamond incorrect-tool tag.
 */
package com.elnonix.jamesibm.item;

import com.elnonix.jamesibm.init.FossilsOriginsModItems;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;

public class ScarabSwordItem extends SwordItem {
	/**
	 * The lambda delays ANCIENT_SCARAB.get() until the ingredient is requested.
	 */
	private static final Tier TIER = new FossilsOriginsToolTier(BlockTags.INCORRECT_FOR_DIAMOND_TOOL, 2437, 11f, 6f, 18,
			() -> Ingredient.of(FossilsOriginsModItems.ANCIENT_SCARAB.get()));

	public ScarabSwordItem() {
		// Damage modifier is 3 plus the tier bonus; speed -2.9 from base 4.0 gives 1.1 swings per
		// second.
		super(TIER, new Item.Properties().attributes(SwordItem.createAttributes(TIER, 3, -2.9f)));
	}
}
