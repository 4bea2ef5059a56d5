package com.elnonix.jamesibm.entity;

import com.elnonix.jamesibm.entity.base.TorporVulnerable;
import com.elnonix.jamesibm.entity.system.DinosaurTorporSystem;
import com.elnonix.jamesibm.init.FossilsOriginsModItems;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Arrow that does no damage: hitting one of the mod's animals raises its torpor
 * by as much as a cup of tranquilizer does.
 */
public class TranquilizerArrowProjectileEntity extends AbstractArrow {
	/**
	 * Same amount as the cup in DinosaurInteractionSystem.
	 */
	private static final double TORPOR_AMOUNT = 40.0D;
	/**
	 * Kept only in memory. This class never writes it to save data, so a reloaded arrow has no
	 * knockback.
	 */
	private int knockback;

	public TranquilizerArrowProjectileEntity(EntityType<? extends TranquilizerArrowProjectileEntity> type, Level level) {
		super(type, level);
	}

	public TranquilizerArrowProjectileEntity(EntityType<? extends TranquilizerArrowProjectileEntity> type, LivingEntity shooter, Level level, ItemStack pickup,
			@Nullable ItemStack weapon) {
		super(type, shooter, level, pickup, weapon);
	}

	/**
	 * Strength of the push given to the struck entity, in blocks; 0 gives none.
	 */
	public void setKnockback(int knockback) {
		this.knockback = knockback;
	}

	/**
	 * Torpor a hit adds; negative amounts take torpor away.
	 */
	protected double torporAmount() {
		return TORPOR_AMOUNT;
	}

	@Override
	protected ItemStack getDefaultPickupItem() {
		return new ItemStack(FossilsOriginsModItems.TRANQUILIZER_ARROW.get());
	}

	/**
	 * Replaces the damaging hit of a normal arrow: only torpor changes, then the arrow is used up.
	 */
	@Override
	protected void onHitEntity(EntityHitResult result) {
		// Server only. The client copy changes nothing and goes away when the server discards the
		// arrow.
		if (!this.level().isClientSide()) {
			// Other entities, and mobs that are not TorporVulnerable, get no torpor and no damage.
			// They still get the knockback, and the arrow is still used up.
			if (result.getEntity() instanceof Mob mob && mob instanceof TorporVulnerable) {
				// A shooter that is not a player, or no shooter at all, is passed as null.
				DinosaurTorporSystem.addTorpor(mob, torporAmount(), this.getOwner() instanceof Player player ? player : null);
			}
			if (knockback > 0) {
				// Vertical motion is dropped before normalizing, so the push is horizontal. For
				// example, knockback 2 gives a push of length 1.2.
				Vec3 push = this.getDeltaMovement().multiply(1.0D, 0.0D, 1.0D).normalize().scale(knockback * 0.6D);
				// An arrow falling straight down normalizes to a zero vector, so it gives no push.
				if (push.lengthSqr() > 0.0D) {
					result.getEntity().push(push.x, 0.1D, push.z);
				}
			}
			// Removed even when nothing was affected, so the arrow never sticks in the target or
			// stays to be picked up.
			this.discard();
		}
	}
}
