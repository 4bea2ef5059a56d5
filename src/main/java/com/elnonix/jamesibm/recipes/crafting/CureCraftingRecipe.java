/*
 * Matching gathers the grid's non-empty stacks. It succeeds only when their count equals the
 * ingredient count and a backtracking search gives each stack a distinct ingredient. assemble
 * returns a copy of the result, while getResultItem returns the stored stack. The nested
 * serializer's hand-written stream codec must write and read in the same order.
 */
package com.elnonix.jamesibm.recipes.crafting;

import com.elnonix.jamesibm.init.FossilsOriginsModRecipeSerializers;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Shapeless crafting recipe of type "fossils_origins:cure_crafting": the grid must hold exactly
 * the listed ingredients, one item each, in any slots, and gives a copy of the result. Its JSON is
 * {"type": "fossils_origins:cure_crafting", "ingredients": [...], "result": {...}}.
 */
public class CureCraftingRecipe implements CraftingRecipe {
	private final NonNullList<Ingredient> ingredients;
	private final ItemStack result;

	public CureCraftingRecipe(List<Ingredient> ingredients, ItemStack result) {
		// The list is copied into a NonNullList because getIngredients must return that type.
		this.ingredients = NonNullList.create();
		this.ingredients.addAll(ingredients);
		this.result = result;
	}

	@Override
	public boolean matches(CraftingInput input, Level level) {
		List<ItemStack> items = new ArrayList<>();
		for (int slot = 0; slot < input.size(); slot++) {
			if (!input.getItem(slot).isEmpty()) {
				items.add(input.getItem(slot));
			}
		}
		// The count check comes first: with two ingredients and three stacks, one stack could
		// never be paired, so the match fails without searching.
		return items.size() == ingredients.size() && assign(items, 0, new boolean[ingredients.size()]);
	}

	/**
	 * Gives each item an ingredient of its own, trying the alternatives when an earlier choice
	 * leaves a later item without one.
	 */
	private boolean assign(List<ItemStack> items, int index, boolean[] used) {
		// Every stack has been paired with an ingredient of its own.
		if (index == items.size()) {
			return true;
		}
		for (int i = 0; i < ingredients.size(); i++) {
			if (!used[i] && ingredients.get(i).test(items.get(index))) {
				used[i] = true;
				if (assign(items, index + 1, used)) {
					return true;
				}
				// Frees the claim so the next ingredient can be tried. With ingredients [A or B,
				// A] and stacks [A, B], A first takes slot 0 and B finds nothing free. A then
				// moves to slot 1, and B takes slot 0.
				used[i] = false;
			}
		}
		return false;
	}

	@Override
	public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
		return result.copy();
	}

	@Override
	public boolean canCraftInDimensions(int width, int height) {
		// Any grid with at least as many slots as ingredients may hold the recipe; three
		// ingredients fit a 2x2 grid but not a 1x2 one.
		return width * height >= ingredients.size();
	}

	@Override
	public ItemStack getResultItem(HolderLookup.Provider registries) {
		// Returns the stored stack, not a copy, so callers must not change it.
		return result;
	}

	@Override
	public NonNullList<Ingredient> getIngredients() {
		return ingredients;
	}

	@Override
	public CraftingBookCategory category() {
		return CraftingBookCategory.MISC;
	}

	@Override
	public RecipeSerializer<?> getSerializer() {
		return FossilsOriginsModRecipeSerializers.CURE_CRAFTING.get();
	}

	public static class Serializer implements RecipeSerializer<CureCraftingRecipe> {
		private static final MapCodec<CureCraftingRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
				Ingredient.CODEC_NONEMPTY.listOf().fieldOf("ingredients").forGetter(recipe -> recipe.ingredients),
				ItemStack.STRICT_CODEC.fieldOf("result").forGetter(recipe -> recipe.result))
				.apply(instance, CureCraftingRecipe::new));
		/**
		 * Sends the ingredient count, each ingredient, then the result.
		 */
		private static final StreamCodec<RegistryFriendlyByteBuf, CureCraftingRecipe> STREAM_CODEC = StreamCodec.of((buffer, recipe) -> {
			// The count goes first so the reader knows how many ingredients to decode before the
			// result.
			buffer.writeVarInt(recipe.ingredients.size());
			for (Ingredient ingredient : recipe.ingredients) {
				Ingredient.CONTENTS_STREAM_CODEC.encode(buffer, ingredient);
			}
			ItemStack.STREAM_CODEC.encode(buffer, recipe.result);
		}, buffer -> {
			int count = buffer.readVarInt();
			List<Ingredient> ingredients = new ArrayList<>(count);
			for (int i = 0; i < count; i++) {
				ingredients.add(Ingredient.CONTENTS_STREAM_CODEC.decode(buffer));
			}
			return new CureCraftingRecipe(ingredients, ItemStack.STREAM_CODEC.decode(buffer));
		});

		public Serializer() {
		}

		@Override
		public MapCodec<CureCraftingRecipe> codec() {
			return CODEC;
		}

		@Override
		public StreamCodec<RegistryFriendlyByteBuf, CureCraftingRecipe> streamCodec() {
			return STREAM_CODEC;
		}
	}
}
