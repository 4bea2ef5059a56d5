/*
 * Pickaxe with a shared static scarab tier built with the netherite incorrect-tool tag.
 */
package com.elnonix.jamesibm.item;

import com.elnonix.jamesibm.init.FossilsOriginsModItems;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;

public class ScarabPickaxeItem extends PickaxeItem {
	/**
	 * The lambda delays ANCIENT_SCARAB.get() until the ingredient is requested, not at class load.
	 */
	private static final Tier TIER = new FossilsOriginsToolTier(BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 2437, 11f, 5f, 18,
			() -> Ingredient.of(FossilsOriginsModItems.ANCIENT_SCARAB.get()));

	public ScarabPickaxeItem() {
		// Damage modifier is 1 plus the tier bonus; speed -2.8 from base 4.0 gives 1.2 swings per
		// second.
		super(TIER, new Item.Properties().attributes(DiggerItem.createAttributes(TIER, 1f, -2.8f)));
	}
}
