/*
 * Plain item with default properties and no behaviour of its own.
 */
package com.elnonix.jamesibm.item;

import net.minecraft.world.item.Item;

public class UnfiredKylixVaseItem extends Item {
	public UnfiredKylixVaseItem() {
		super(new Item.Properties());
	}
}
