/*
 * Egg item that passes the velociraptor entity type and the small egg size to the shared egg base.
 */
package com.elnonix.jamesibm.item;

import com.elnonix.jamesibm.block.DinosaurEggBlock;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

public class VelociraptorEggItem extends DinosaurEggItem {
	public VelociraptorEggItem() {
		super(FossilsOriginsModEntities.VELOCIRAPTOR, DinosaurEggBlock.EggSize.SMALL);
	}
}
