/*
 * Binds DinosaurArmorItem to the key "pachycephalosaurus"; all behavior is inherited.
 */
package com.elnonix.jamesibm.item;

public class PachycephalosaurusArmorItem extends DinosaurArmorItem {
    public PachycephalosaurusArmorItem() {
        super("pachycephalosaurus");
    }
}
