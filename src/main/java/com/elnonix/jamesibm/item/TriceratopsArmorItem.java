/*
 * Binds DinosaurArmorItem to the key "triceratops"; all behavior is inherited.
 */
package com.elnonix.jamesibm.item;

public class TriceratopsArmorItem extends DinosaurArmorItem {
    public TriceratopsArmorItem() {
        super("triceratops");
    }
}
