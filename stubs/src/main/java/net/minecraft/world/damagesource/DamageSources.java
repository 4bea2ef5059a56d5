// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources: the host game is not available here.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

public class DamageSources {
    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(key, new DamageType(msgId(key)), direct, causing);
    }

    /**
     * Builds a new source on every call; Minecraft's returns one cached source each for generic,
     * fall, drown and starve.
     */
    public DamageSource generic() {
        return source(DamageTypes.GENERIC, null, null);
    }

    public DamageSource fall() {
        return source(DamageTypes.FALL, null, null);
    }

    public DamageSource drown() {
        return source(DamageTypes.DROWN, null, null);
    }

    public DamageSource arrow(AbstractArrow arrow, @Nullable Entity owner) {
        return source(DamageTypes.ARROW, arrow, owner);
    }

    public DamageSource starve() {
        return source(DamageTypes.STARVE, null, null);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob, mob);
    }

    public DamageSource playerAttack(Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player, player);
    }

    private static String msgId(ResourceKey<DamageType> key) {
        if (key == DamageTypes.MOB_ATTACK) return "mob";
        if (key == DamageTypes.PLAYER_ATTACK) return "player";
        if (key == DamageTypes.FLY_INTO_WALL) return "flyIntoWall";
        return key.location().getPath();
    }
}
