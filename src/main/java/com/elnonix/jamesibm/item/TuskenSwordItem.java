/*
 * Sword on a custom tier that cannot mine what iron tools cannot and repairs with iron or copper
 * ingots. After the normal hit handling it runs a separate procedure on the struck entity.
 */
package com.elnonix.jamesibm.item;

import com.elnonix.jamesibm.procedures.TuskenSwordEntitySwingsItemProcedure;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;

public class TuskenSwordItem extends SwordItem {
	private static final Tier TIER = new FossilsOriginsToolTier(
			BlockTags.INCORRECT_FOR_IRON_TOOL,
			700, 11f, 4f, 22,
			() -> Ingredient.of(Items.IRON_INGOT, Items.COPPER_INGOT));

	public TuskenSwordItem() {
		// Adds 3 attack damage to the tier's bonus and sets the attack speed modifier to -2.6.
		super(TIER, new Item.Properties().attributes(SwordItem.createAttributes(TIER, 3, -2.6f)));
	}

	@Override
	public boolean hurtEnemy(ItemStack itemstack, LivingEntity entity, LivingEntity sourceentity) {
		// Super runs first so the standard hit handling is done; its result is returned unchanged.
		boolean retval = super.hurtEnemy(itemstack, entity, sourceentity);
		// Passes the target's level and the target itself, not the attacker.
		TuskenSwordEntitySwingsItemProcedure.execute(entity.level(), entity);
		return retval;
	}
}
