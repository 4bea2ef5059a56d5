/*
 * Defines a plain item whose only non-default property is epic rarity.
 */
package com.elnonix.jamesibm.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class AncientScarabItem extends Item {
    public AncientScarabItem() {
        super(new Properties().rarity(Rarity.EPIC));
    }
}
