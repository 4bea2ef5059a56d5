/*
 * Plain item with default properties except that a stack holds at most sixteen.
 */
package com.elnonix.jamesibm.item;

import net.minecraft.world.item.Item;

public class BottleOfSterileWaterItem extends Item {
    public BottleOfSterileWaterItem() {
        super(new Properties().stacksTo(16));
    }
}
