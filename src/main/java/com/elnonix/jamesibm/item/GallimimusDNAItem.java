/*
 * Item with no behaviour of its own, limited to stacks of 16.
 */
package com.elnonix.jamesibm.item;

import net.minecraft.world.item.Item;

public class GallimimusDNAItem extends Item {
	public GallimimusDNAItem() {
		super(new Item.Properties().stacksTo(16));
	}
}
