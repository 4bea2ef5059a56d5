/*
 * Plain item with default properties except that a stack holds at most sixteen.
 */
package com.elnonix.jamesibm.item;

import net.minecraft.world.item.Item;

public class AnkylosaurusDNAItem extends Item {
    public AnkylosaurusDNAItem() {
        super(new Properties().stacksTo(16));
    }
}
