// Stand-in for Minecraft's net.minecraft.world.item.crafting.CraftingRecipe: the host game is not available here.
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    @Override
    default RecipeType<?> getType() {
        return RecipeType.CRAFTING;
    }

    CraftingBookCategory category();
}
