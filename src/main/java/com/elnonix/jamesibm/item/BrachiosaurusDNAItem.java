/*
 * Plain item with default properties except that a stack holds at most sixteen.
 */
package com.elnonix.jamesibm.item;

import net.minecraft.world.item.Item;

public class BrachiosaurusDNAItem extends Item {
    public BrachiosaurusDNAItem() {
        super(new Properties().stacksTo(16));
    }
}
