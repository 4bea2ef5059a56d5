/*
 * Binds DinosaurArmorItem to the key "stegosaurus"; all behavior is inherited.
 */
package com.elnonix.jamesibm.item;

public class StegosaurusArmorItem extends DinosaurArmorItem {
    public StegosaurusArmorItem() {
        super("stegosaurus");
    }
}
