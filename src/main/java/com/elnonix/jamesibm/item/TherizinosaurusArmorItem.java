/*
 * Binds DinosaurArmorItem to the key "therizinosaurus"; all behavior is inherited.
 */
package com.elnonix.jamesibm.item;

public class TherizinosaurusArmorItem extends DinosaurArmorItem {
    public TherizinosaurusArmorItem() {
        super("therizinosaurus");
    }
}
