/*
 * Plain item with default properties except that a stack holds at most sixteen.
 */
package com.elnonix.jamesibm.item;

import net.minecraft.world.item.Item;

public class CarnotaurusDNAItem extends Item {
    public CarnotaurusDNAItem() {
        super(new Properties().stacksTo(16));
    }
}
