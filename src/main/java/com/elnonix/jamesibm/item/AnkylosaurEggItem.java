/*
 * Passes the ANKYLOSAURUS entity entry and a MEDIUM egg size to the shared dinosaur egg item
 * constructor.
 */
package com.elnonix.jamesibm.item;

import com.elnonix.jamesibm.block.DinosaurEggBlock;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

public class AnkylosaurEggItem extends DinosaurEggItem {
    public AnkylosaurEggItem() {
        super(FossilsOriginsModEntities.ANKYLOSAURUS, DinosaurEggBlock.EggSize.MEDIUM);
    }
}
