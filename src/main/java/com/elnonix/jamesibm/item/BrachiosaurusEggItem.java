/*
 * Passes the BRACHIOSAURUS entity entry and a LARGE egg size to the shared dinosaur egg item
 * constructor.
 */
package com.elnonix.jamesibm.item;

import com.elnonix.jamesibm.block.DinosaurEggBlock;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

public class BrachiosaurusEggItem extends DinosaurEggItem {
    public BrachiosaurusEggItem() {
        super(FossilsOriginsModEntities.BRACHIOSAURUS, DinosaurEggBlock.EggSize.LARGE);
    }
}
