/*
 * Item with no behaviour of its own that stacks to at most 16.
 */
package com.elnonix.jamesibm.item;

import net.minecraft.world.item.Item;

public class DryosaurusDNAItem extends Item {
	public DryosaurusDNAItem() {
		super(new Item.Properties().stacksTo(16));
	}
}
