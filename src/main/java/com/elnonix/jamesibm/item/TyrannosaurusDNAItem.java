/*
 * Plain item for tyrannosaurus DNA that stacks to 16 at most.
 */
package com.elnonix.jamesibm.item;

import net.minecraft.world.item.Item;

public class TyrannosaurusDNAItem extends Item {
	public TyrannosaurusDNAItem() {
		super(new Item.Properties().stacksTo(16));
	}
}
