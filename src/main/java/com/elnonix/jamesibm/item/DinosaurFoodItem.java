/*
 * Builds food items from a FoodProperties made by the static food helper, then adds one blue
 * translated tooltip line when a key was given.
 */
package com.elnonix.jamesibm.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Dinosaur meat and meals. Carnivores also accept any of these as taming food.
 */
public class DinosaurFoodItem extends Item {
	/**
	 * Translation key of the extra tooltip line; null means no line is added.
	 */
	@Nullable
	private final String effectTooltipKey;

	public DinosaurFoodItem(FoodProperties food, @Nullable String effectTooltipKey) {
		super(new Item.Properties().food(food));
		this.effectTooltipKey = effectTooltipKey;
	}

	/**
	 * Each effect is always applied when eaten (probability 1).
	 */
	public static FoodProperties food(int nutrition, float saturation, MobEffectInstance... effects) {
		FoodProperties.Builder builder = new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturation);
		for (MobEffectInstance effect : effects) {
			// An empty effects array gives a food with nutrition and saturation only.
			builder.effect(effect, 1.0F);
		}
		return builder.build();
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		// The vanilla lines come first, so the effect line appears below them.
		super.appendHoverText(stack, context, tooltip, flag);
		if (effectTooltipKey != null) {
			tooltip.add(Component.translatable(effectTooltipKey).withStyle(ChatFormatting.BLUE));
		}
	}
}
