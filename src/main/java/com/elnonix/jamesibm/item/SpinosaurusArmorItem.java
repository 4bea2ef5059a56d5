/*
 * Binds DinosaurArmorItem to the key "spinosaurus"; all behavior is inherited.
 */
package com.elnonix.jamesibm.item;

public class SpinosaurusArmorItem extends DinosaurArmorItem {
    public SpinosaurusArmorItem() {
        super("spinosaurus");
    }
}
