/*
 * Passes the CARNOTAURUS entity entry and a MEDIUM egg size to the shared dinosaur egg item
 * constructor.
 */
package com.elnonix.jamesibm.item;

import com.elnonix.jamesibm.block.DinosaurEggBlock;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

public class CarnotaurusEggItem extends DinosaurEggItem {
    public CarnotaurusEggItem() {
        super(FossilsOriginsModEntities.CARNOTAURUS, DinosaurEggBlock.EggSize.MEDIUM);
    }
}
