package com.elnonix.jamesibm.item;

import net.minecraft.world.item.Item;

/**
 * Held in either hand, lets a player read a Tusken scroll painting by right-clicking it; the
 * reading is handled by TuskenScrollInteractionHandler.
 */
public class ArchaeologyHandBookItem extends Item {
	/**
	 * Stacks to 1, so each handbook takes a whole slot.
	 */
	public ArchaeologyHandBookItem() {
		super(new Item.Properties().stacksTo(1));
	}
}
