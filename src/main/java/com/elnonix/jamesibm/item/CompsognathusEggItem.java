/*
 * Passes the COMPSOGNATHUS entity entry and a SMALL egg size to the shared dinosaur egg item
 * constructor.
 */
package com.elnonix.jamesibm.item;

import com.elnonix.jamesibm.block.DinosaurEggBlock;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

public class CompsognathusEggItem extends DinosaurEggItem {
    public CompsognathusEggItem() {
        super(FossilsOriginsModEntities.COMPSOGNATHUS, DinosaurEggBlock.EggSize.SMALL);
    }
}
