/*
 * Tests a crafting recipe type whose items may sit anywhere in the grid. Each item needs its own
 * ingredient, and an ingredient may accept more than one item. The read helper decodes JSON
 * through the serializer registered under the JSON's own type field, and grid lays out up to nine
 * items as a 3x3 input. The tests check matching, the assembled result and its count, that the
 * result is a separate stack, and which grid sizes fit.
 */
package com.elnonix.jamesibm.recipes.crafting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.init.FossilsOriginsModItems;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class CureCraftingRecipeTest {
    /**
     * Three ingredients, where the nested array accepts either an apple or a cactus, plus sterile
     * water and an apple; the result is 2 disinfectant.
     */
    private static final String DISINFECTANT_JSON = """
            {"type": "fossils_origins:cure_crafting",
             "ingredients": [[{"item": "minecraft:apple"}, {"item": "minecraft:cactus"}],
                             {"item": "fossils_origins:bottle_of_sterile_water"}, {"item": "minecraft:apple"}],
             "result": {"id": "fossils_origins:disinfectant", "count": 2}}""";

    /**
     * An instance field, so JUnit boots a game for each test method.
     */
    private final StandInLauncher game = StandInLauncher.boot(false);

    @Test
    void recipeReadThroughItsTypeMatchesItsIngredientsAndGivesItsResult() {
        CureCraftingRecipe recipe = read(DISINFECTANT_JSON);

        // A null entry leaves that slot empty; the three items match wherever they sit.
        CraftingInput grid = grid(Items.APPLE, null, FossilsOriginsModItems.BOTTLE_OF_STERILE_WATER.get(), null, Items.CACTUS);
        assertTrue(recipe.matches(grid, game.level));
        ItemStack result = recipe.assemble(grid, game.level.registryAccess());
        assertEquals(FossilsOriginsModItems.DISINFECTANT.get(), result.getItem());
        assertEquals(2, result.getCount());
        // assemble hands out a new stack rather than the recipe's stored result.
        assertNotSame(recipe.getResultItem(game.level.registryAccess()), result);
        // Checks by identity that the recipe reports the serializer registered for its type.
        assertTrue(recipe.getSerializer() == BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse("fossils_origins:cure_crafting")));
    }

    @Test
    void eachItemNeedsAnIngredientOfItsOwn() {
        CureCraftingRecipe recipe = read(DISINFECTANT_JSON);
        Item water = FossilsOriginsModItems.BOTTLE_OF_STERILE_WATER.get();
        // The apple first takes the either-or ingredient and must give it up to the cactus.
        assertTrue(recipe.matches(grid(Items.APPLE, Items.CACTUS, water), game.level));
        // Two apples fill both the apple-or-cactus ingredient and the plain apple ingredient.
        assertTrue(recipe.matches(grid(water, Items.APPLE, Items.APPLE), game.level));
        // Two cacti fail, because only the either-or ingredient accepts a cactus.
        assertFalse(recipe.matches(grid(Items.CACTUS, Items.CACTUS, water), game.level), "one cactus slot only");
        assertFalse(recipe.matches(grid(Items.APPLE, water), game.level), "an ingredient missing");
        assertFalse(recipe.matches(grid(Items.APPLE, Items.APPLE, water, Items.CACTUS), game.level), "an item too many");
        assertFalse(recipe.matches(grid(Items.APPLE, Items.BEEF, water), game.level), "a foreign item");
        // Three ingredients fit in a 2x2 grid's 4 slots but not in 1x2's 2.
        assertTrue(recipe.canCraftInDimensions(2, 2));
        assertFalse(recipe.canCraftInDimensions(1, 2));
    }

    private static CureCraftingRecipe read(String text) {
        JsonObject json = JsonParser.parseString(text).getAsJsonObject();
        // The serializer comes from the registry by the JSON's type field, so decoding takes the
        // same route as a registered recipe type.
        RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(json.get("type").getAsString()));
        return (CureCraftingRecipe) serializer.codec().codec().decode(json);
    }

    private static CraftingInput grid(Item... slots) {
        ItemStack[] stacks = new ItemStack[9];
        for (int i = 0; i < 9; i++) {
            // Slots past the given items, and null entries, become empty stacks; items past the
            // ninth are ignored.
            stacks[i] = i < slots.length && slots[i] != null ? new ItemStack(slots[i]) : ItemStack.EMPTY;
        }
        return CraftingInput.of(3, 3, List.of(stacks));
    }
}
