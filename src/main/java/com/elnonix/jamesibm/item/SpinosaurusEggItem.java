/*
 * Binds DinosaurEggItem to the SPINOSAURUS entity type with MEDIUM egg size, using the
 * two-argument constructor.
 */
package com.elnonix.jamesibm.item;

import com.elnonix.jamesibm.block.DinosaurEggBlock;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

public class SpinosaurusEggItem extends DinosaurEggItem {
	public SpinosaurusEggItem() {
		super(FossilsOriginsModEntities.SPINOSAURUS, DinosaurEggBlock.EggSize.MEDIUM);
	}
}
