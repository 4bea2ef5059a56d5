/*
 * Armor item that only hands the name "carnotaurus" to its DinosaurArmorItem base.
 */
package com.elnonix.jamesibm.item;

public class CarnotaurusArmorItem extends DinosaurArmorItem {
    public CarnotaurusArmorItem() {
        super("carnotaurus");
    }
}
