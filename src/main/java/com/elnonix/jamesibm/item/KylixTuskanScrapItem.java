package com.elnonix.jamesibm.item;

import net.minecraft.world.item.Item;

/**
 * Plain item with default properties.
 */
public class KylixTuskanScrapItem extends Item {
	public KylixTuskanScrapItem() {
		super(new Item.Properties());
	}
}
