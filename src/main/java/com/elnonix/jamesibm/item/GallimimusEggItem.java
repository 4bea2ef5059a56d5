/*
 * Egg item bound to the Gallimimus entity type, placing small egg blocks rather than hatching at
 * once.
 */
package com.elnonix.jamesibm.item;

import com.elnonix.jamesibm.block.DinosaurEggBlock;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

public class GallimimusEggItem extends DinosaurEggItem {
	public GallimimusEggItem() {
		super(FossilsOriginsModEntities.GALLIMIMUS, DinosaurEggBlock.EggSize.SMALL);
	}
}
