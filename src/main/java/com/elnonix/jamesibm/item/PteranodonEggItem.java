/*
 * Binds DinosaurEggItem to the PTERANODON entity type with SMALL egg size, using the two-argument
 * constructor.
 */
package com.elnonix.jamesibm.item;

import com.elnonix.jamesibm.block.DinosaurEggBlock;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

public class PteranodonEggItem extends DinosaurEggItem {
    public PteranodonEggItem() {
        super(FossilsOriginsModEntities.PTERANODON, DinosaurEggBlock.EggSize.SMALL);
    }
}
