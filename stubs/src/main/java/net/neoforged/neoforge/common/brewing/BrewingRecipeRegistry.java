// Stand-in for NeoForge's brewing recipe builder (handed out by RegisterBrewingRecipesEvent): the host game is not available here.
package net.neoforged.neoforge.common.brewing;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** The brewing stand's recipe list: the first recipe giving a non-empty output wins. */
public class BrewingRecipeRegistry {
    private final List<IBrewingRecipe> recipes = new ArrayList<>();

    public void addRecipe(IBrewingRecipe recipe) {
        recipes.add(recipe);
    }

    public ItemStack getOutput(ItemStack input, ItemStack ingredient) {
        if (input.isEmpty() || ingredient.isEmpty()) {
            return ItemStack.EMPTY;
        }
        for (IBrewingRecipe recipe : recipes) {
            if (recipe.isInput(input) && recipe.isIngredient(ingredient)) {
                ItemStack output = recipe.getOutput(input, ingredient);
                if (!output.isEmpty()) {
                    return output;
                }
            }
        }
        return ItemStack.EMPTY;
    }
}
