/*
 * Hoe with its own scarab tier, built with the diamond incorrect-tool tag rather than the
 * netherite one.
 */
package com.elnonix.jamesibm.item;

import com.elnonix.jamesibm.init.FossilsOriginsModItems;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;

public class ScarabHoeItem extends HoeItem {
	/**
	 * The lambda delays ANCIENT_SCARAB.get() until the ingredient is requested.
	 */
	private static final Tier TIER = new FossilsOriginsToolTier(BlockTags.INCORRECT_FOR_DIAMOND_TOOL, 2437, 11f, 1f, 18,
			() -> Ingredient.of(FossilsOriginsModItems.ANCIENT_SCARAB.get()));

	public ScarabHoeItem() {
		// Damage modifier is 0 plus the tier bonus; speed -3 from base 4.0 gives 1.0 swings per
		// second.
		super(TIER, new Item.Properties().attributes(DiggerItem.createAttributes(TIER, 0f, -3f)));
	}
}
