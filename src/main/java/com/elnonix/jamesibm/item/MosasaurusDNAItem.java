/*
 * Plain item that stacks to at most sixteen per slot.
 */
package com.elnonix.jamesibm.item;

import net.minecraft.world.item.Item;

public class MosasaurusDNAItem extends Item {
	public MosasaurusDNAItem() {
		super(new Item.Properties().stacksTo(16));
	}
}
