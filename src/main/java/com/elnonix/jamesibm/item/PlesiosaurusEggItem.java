/*
 * Binds DinosaurEggItem to the PLESIOSAURUS entity type with MEDIUM egg size, passing the same
 * true flag as the Mosasaurus egg.
 */
package com.elnonix.jamesibm.item;

import com.elnonix.jamesibm.block.DinosaurEggBlock;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

public class PlesiosaurusEggItem extends DinosaurEggItem {
    public PlesiosaurusEggItem() {
        super(FossilsOriginsModEntities.PLESIOSAURUS, DinosaurEggBlock.EggSize.MEDIUM, true);
    }
}
