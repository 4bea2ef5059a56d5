/*
 * Binds DinosaurEggItem to the OVIRAPTOR entity type with SMALL egg size, using the two-argument
 * constructor.
 */
package com.elnonix.jamesibm.item;

import com.elnonix.jamesibm.block.DinosaurEggBlock;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

public class OviraptorEggItem extends DinosaurEggItem {
	public OviraptorEggItem() {
		super(FossilsOriginsModEntities.OVIRAPTOR, DinosaurEggBlock.EggSize.SMALL);
	}
}
