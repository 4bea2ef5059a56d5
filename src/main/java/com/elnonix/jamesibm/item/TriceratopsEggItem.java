/*
 * Binds DinosaurEggItem to the TRICERATOPS entity type with MEDIUM egg size, using the
 * two-argument constructor.
 */
package com.elnonix.jamesibm.item;

import com.elnonix.jamesibm.block.DinosaurEggBlock;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

public class TriceratopsEggItem extends DinosaurEggItem {
	public TriceratopsEggItem() {
		super(FossilsOriginsModEntities.TRICERATOPS, DinosaurEggBlock.EggSize.MEDIUM);
	}
}
