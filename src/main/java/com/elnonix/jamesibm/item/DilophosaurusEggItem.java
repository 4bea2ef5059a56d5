/*
 * Passes the DILOPHOSAURUS entity entry and a MEDIUM egg size to the shared dinosaur egg item
 * constructor.
 */
package com.elnonix.jamesibm.item;

import com.elnonix.jamesibm.block.DinosaurEggBlock;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

public class DilophosaurusEggItem extends DinosaurEggItem {
    public DilophosaurusEggItem() {
        super(FossilsOriginsModEntities.DILOPHOSAURUS, DinosaurEggBlock.EggSize.MEDIUM);
    }
}
