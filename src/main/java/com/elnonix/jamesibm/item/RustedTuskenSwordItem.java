/*
 * Sword whose single static tier is built from the iron incorrect-tool block tag and an
 * iron-or-copper ingredient.
 */
package com.elnonix.jamesibm.item;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;

public class RustedTuskenSwordItem extends SwordItem {
	private static final Tier TIER = new FossilsOriginsToolTier(BlockTags.INCORRECT_FOR_IRON_TOOL, 700, 11f, 3f, 22,
			() -> Ingredient.of(Items.IRON_INGOT, Items.COPPER_INGOT));

	public RustedTuskenSwordItem() {
		// Attack damage modifier is 3 plus the tier's damage bonus; speed -2.6 from the base 4.0
		// gives 1.4 swings per second.
		super(TIER, new Item.Properties().attributes(SwordItem.createAttributes(TIER, 3, -2.6f)));
	}
}
