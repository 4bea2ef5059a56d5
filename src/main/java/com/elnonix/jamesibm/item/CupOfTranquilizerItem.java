/*
 * Plain item built from default item properties with no behaviour of its own added.
 */
package com.elnonix.jamesibm.item;

import net.minecraft.world.item.Item;

public class CupOfTranquilizerItem extends Item {

    public CupOfTranquilizerItem() {
        super(new Properties());
    }
}
