/*
 * Egg item bound to the Dryosaurus entity type, placing small egg blocks rather than hatching at
 * once.
 */
package com.elnonix.jamesibm.item;

import com.elnonix.jamesibm.block.DinosaurEggBlock;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

public class DryosaurusEggItem extends DinosaurEggItem {
	public DryosaurusEggItem() {
		super(FossilsOriginsModEntities.DRYOSAURUS, DinosaurEggBlock.EggSize.SMALL);
	}
}
