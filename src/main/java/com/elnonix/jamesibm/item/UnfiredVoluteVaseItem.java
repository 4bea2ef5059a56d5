/*
 * Plain item with default properties and no behaviour of its own.
 */
package com.elnonix.jamesibm.item;

import net.minecraft.world.item.Item;

public class UnfiredVoluteVaseItem extends Item {
	public UnfiredVoluteVaseItem() {
		super(new Item.Properties());
	}
}
