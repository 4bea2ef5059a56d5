/*
 * Armor item for the velociraptor, passing that id to the shared base.
 */
package com.elnonix.jamesibm.item;

public class VelociraptorArmorItem extends DinosaurArmorItem {
	public VelociraptorArmorItem() {
		super("velociraptor");
	}
}
