/*
 * Shovel with a shared static scarab tier; its fifth tier argument is 85 where the other scarab
 * tools pass 18.
 */
package com.elnonix.jamesibm.item;

import com.elnonix.jamesibm.init.FossilsOriginsModItems;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;

public class ScarabShovelItem extends ShovelItem {
	/**
	 * The lambda delays ANCIENT_SCARAB.get() until the ingredient is requested.
	 */
	private static final Tier TIER = new FossilsOriginsToolTier(BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 2437, 11f, 6f, 85,
			() -> Ingredient.of(FossilsOriginsModItems.ANCIENT_SCARAB.get()));

	public ScarabShovelItem() {
		// Damage modifier is 1 plus the tier bonus; speed -3 from base 4.0 gives 1.0 swings per
		// second.
		super(TIER, new Item.Properties().attributes(DiggerItem.createAttributes(TIER, 1f, -3f)));
	}
}
