/*
 * Binds DinosaurArmorItem to the key "pteranodon"; all behavior is inherited.
 */
package com.elnonix.jamesibm.item;

public class PteranodonArmorItem extends DinosaurArmorItem {
    public PteranodonArmorItem() {
        super("pteranodon");
    }
}
