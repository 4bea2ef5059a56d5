// Stand-in for Minecraft's net.minecraft.world.item.BowItem: the host game is not available here.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

/** A bow: use draws it while the player has arrows; letting go shoots one, its power from the draw time. */
public class BowItem extends Item {
    public static final int MAX_DRAW_DURATION = 20;

    public BowItem(Item.Properties properties) {
        super(properties);
    }

    /** Starts drawing; with no arrows it fails (the stand-in has no plain arrow to give a creative player). */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack bow = player.getItemInHand(hand);
        if (player.getProjectile(bow).isEmpty()) {
            return InteractionResultHolder.fail(bow);
        }
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(bow);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }

    /** Shoots the player's first arrow (its ArrowItem makes the entity) along the player's look; uses one arrow unless creative. */
    @Override
    public void releaseUsing(ItemStack bow, Level level, LivingEntity entity, int timeLeft) {
        if (!(entity instanceof Player player)) {
            return;
        }
        ItemStack ammo = player.getProjectile(bow);
        float power = getPowerForTime(getUseDuration(bow, entity) - timeLeft);
        if (ammo.isEmpty() || power < 0.1F) {
            return;
        }
        ItemStack shot = player.getAbilities().instabuild ? ammo.copyWithCount(1) : ammo.split(1);
        if (!level.isClientSide()) {
            // Ammo that is not an ArrowItem throws here; the game falls back to a plain arrow.
            AbstractArrow arrow = ((ArrowItem) shot.getItem()).createArrow(level, shot, player, bow);
            if (power == 1.0F) {
                arrow.setCritArrow(true);
            }
            // No shoot sound, stat or enchantment effects, unlike the game.
            arrow.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, power * 3.0F, 1.0F);
            bow.hurtAndBreak(1, player, LivingEntity.getSlotForHand(player.getUsedItemHand()));
            level.addFreshEntity(arrow);
        }
    }

    /** Power 0..1 from the ticks drawn: full after 20 ticks. */
    public static float getPowerForTime(int charge) {
        float power = charge / 20.0F;
        power = (power * power + power * 2.0F) / 3.0F;
        return Math.min(power, 1.0F);
    }
}
