/*
 * Plain item with default properties and no behavior of its own.
 */
package com.elnonix.jamesibm.item;

import net.minecraft.world.item.Item;

public class AmphoraTuskanScrapItem extends Item {
	public AmphoraTuskanScrapItem() {
		super(new Item.Properties());
	}
}
