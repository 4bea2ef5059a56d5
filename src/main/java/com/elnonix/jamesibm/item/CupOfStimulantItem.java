/*
 * Plain item built from default item properties with no behaviour of its own added.
 */
package com.elnonix.jamesibm.item;

import net.minecraft.world.item.Item;

public class CupOfStimulantItem extends Item {

    public CupOfStimulantItem() {
        super(new Properties());
    }
}
