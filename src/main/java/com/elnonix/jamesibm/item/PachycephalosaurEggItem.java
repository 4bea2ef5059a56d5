/*
 * Binds DinosaurEggItem to the PACHYCEPHALOSAURUS entity type with MEDIUM egg size, using the
 * two-argument constructor.
 */
package com.elnonix.jamesibm.item;

import com.elnonix.jamesibm.block.DinosaurEggBlock;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

public class PachycephalosaurEggItem extends DinosaurEggItem {
	public PachycephalosaurEggItem() {
		super(FossilsOriginsModEntities.PACHYCEPHALOSAURUS, DinosaurEggBlock.EggSize.MEDIUM);
	}
}
