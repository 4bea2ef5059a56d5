/*
 * Egg item that passes the tyrannosaurus entity type and the large egg size to the shared egg
 * base.
 */
package com.elnonix.jamesibm.item;

import com.elnonix.jamesibm.block.DinosaurEggBlock;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

public class TyrannosaurusEggItem extends DinosaurEggItem {
	public TyrannosaurusEggItem() {
		super(FossilsOriginsModEntities.TYRANNOSAURUS, DinosaurEggBlock.EggSize.LARGE);
	}
}
