/*
 * Arrow ammunition whose fired projectile is a TranquilizerArrowProjectileEntity; launching
 * weapons call createArrow to get it. It matches the stimulant arrow except for the entity type.
 */
package com.elnonix.jamesibm.item;

import com.elnonix.jamesibm.entity.TranquilizerArrowProjectileEntity;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class TranquilizerArrowItem extends ArrowItem {
    public TranquilizerArrowItem() {
        super(new Item.Properties());
    }

    @Override
    public AbstractArrow createArrow(Level level, ItemStack ammo, LivingEntity shooter, @Nullable ItemStack weapon) {
        // A one-count copy of the ammo goes to the entity, so it holds one arrow, not the
        // shooter's stack.
        TranquilizerArrowProjectileEntity arrow = new TranquilizerArrowProjectileEntity(
                FossilsOriginsModEntities.TRANQUILIZER_ARROW_PROJECTILE.get(), shooter, level, ammo.copyWithCount(1), weapon);
        // Damage, knockback and crit are zeroed here before the weapon receives the arrow.
        arrow.setBaseDamage(0.0D);
        arrow.setKnockback(0);
        arrow.setCritArrow(false);
        return arrow;
    }
}
