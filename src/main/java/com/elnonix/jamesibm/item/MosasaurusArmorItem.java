/*
 * Armor item whose key links it to the mosasaurus forge profile.
 */
package com.elnonix.jamesibm.item;

public class MosasaurusArmorItem extends DinosaurArmorItem {
	public MosasaurusArmorItem() {
		super("mosasaurus");
	}
}
