/*
 * Armor item that only hands the name "dilophosaurus" to its DinosaurArmorItem base.
 */
package com.elnonix.jamesibm.item;

public class DilophosaurusArmorItem extends DinosaurArmorItem {

	public DilophosaurusArmorItem()
	{
		super("dilophosaurus");
	}
	
}
