/*
 * Binds DinosaurEggItem to the THERIZINOSAURUS entity type with MEDIUM egg size, using the
 * two-argument constructor.
 */
package com.elnonix.jamesibm.item;

import com.elnonix.jamesibm.block.DinosaurEggBlock;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

public class TherizinosaurusEggItem extends DinosaurEggItem {
	public TherizinosaurusEggItem() {
		super(FossilsOriginsModEntities.THERIZINOSAURUS, DinosaurEggBlock.EggSize.MEDIUM);
	}
}
