/*
 * Armor item for the tyrannosaurus, passing that id to the shared base.
 */
package com.elnonix.jamesibm.item;

public class TyrannosaurusArmorItem extends DinosaurArmorItem {
	public TyrannosaurusArmorItem() {
		super("tyrannosaurus");
	}
}
