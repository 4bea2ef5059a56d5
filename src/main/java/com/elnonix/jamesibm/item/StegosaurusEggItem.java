/*
 * Binds DinosaurEggItem to the STEGOSAURUS entity type with MEDIUM egg size, using the
 * two-argument constructor.
 */
package com.elnonix.jamesibm.item;

import com.elnonix.jamesibm.block.DinosaurEggBlock;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

public class StegosaurusEggItem extends DinosaurEggItem {
    public StegosaurusEggItem() {
        super(FossilsOriginsModEntities.STEGOSAURUS, DinosaurEggBlock.EggSize.MEDIUM);
    }
}
