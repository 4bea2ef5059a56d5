/*
 * Plain item with default properties and no added behaviour.
 */
package com.elnonix.jamesibm.item;

import net.minecraft.world.item.Item;

public class FossilItem extends Item {
	public FossilItem() {
		super(new Item.Properties());
	}
}
