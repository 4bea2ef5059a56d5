package com.elnonix.jamesibm.entity;

import com.elnonix.jamesibm.init.FossilsOriginsModItems;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Arrow that does no damage: hitting one of the mod's animals lowers its torpor
 * by as much as a cup of stimulant does.
 */
public class StimulantArrowProjectileEntity extends TranquilizerArrowProjectileEntity {
	/**
	 * Same amount as the cup in DinosaurInteractionSystem.
	 */
	private static final double TORPOR_AMOUNT = -40.0D;

	public StimulantArrowProjectileEntity(EntityType<? extends StimulantArrowProjectileEntity> type, Level level) {
		super(type, level);
	}

	public StimulantArrowProjectileEntity(EntityType<? extends StimulantArrowProjectileEntity> type, LivingEntity shooter, Level level, ItemStack pickup,
			@Nullable ItemStack weapon) {
		super(type, shooter, level, pickup, weapon);
	}

	/**
	 * Only this amount and the pickup item differ from the parent, so the hit check, knockback and
	 * discard in onHitEntity are shared.
	 */
	@Override
	protected double torporAmount() {
		return TORPOR_AMOUNT;
	}

	@Override
	protected ItemStack getDefaultPickupItem() {
		// Picking the arrow up gives a stimulant arrow instead of the parent's tranquilizer arrow.
		return new ItemStack(FossilsOriginsModItems.STIMULANT_ARROW.get());
	}
}
