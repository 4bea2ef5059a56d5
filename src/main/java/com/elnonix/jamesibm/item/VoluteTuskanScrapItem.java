package com.elnonix.jamesibm.item;

import net.minecraft.world.item.Item;

/**
 * Plain item with default properties.
 */
public class VoluteTuskanScrapItem extends Item {
	public VoluteTuskanScrapItem() {
		super(new Item.Properties());
	}
}
