// Stand-in for Minecraft's net.minecraft.world.item.ArrowItem: the host game is not available here.
package net.minecraft.world.item;

import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

public class ArrowItem extends Item {
    public ArrowItem(Item.Properties properties) {
        super(properties);
    }

    public AbstractArrow createArrow(Level level, ItemStack ammo, LivingEntity shooter, @Nullable ItemStack weapon) {
        // The stand-in has no plain vanilla arrow; only the mod's arrow items shoot.
        throw new UnsupportedOperationException("no default arrow in the stand-in");
    }
}
