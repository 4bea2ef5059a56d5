/*
 * Binds DinosaurEggItem to the MOSASAURUS entity type with LARGE egg size and a true flag.
 */
package com.elnonix.jamesibm.item;

import com.elnonix.jamesibm.block.DinosaurEggBlock;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

public class MosasaurusEggItem extends DinosaurEggItem {
    public MosasaurusEggItem() {
        super(FossilsOriginsModEntities.MOSASAURUS, DinosaurEggBlock.EggSize.LARGE, true);
    }
}
