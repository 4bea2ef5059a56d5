/*
 * Registers the cure_crafting recipe serializer in the fossils_origins namespace through a
 * deferred register. The serializer object is built from CureCraftingRecipe.Serializer's
 * constructor only when REGISTRY's register event runs, so REGISTRY must be added to the mod event
 * bus.
 */
package com.elnonix.jamesibm.init;

import com.elnonix.jamesibm.recipes.crafting.CureCraftingRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class FossilsOriginsModRecipeSerializers {
    private FossilsOriginsModRecipeSerializers() {
    }

    public static final DeferredRegister<RecipeSerializer<?>> REGISTRY =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "fossils_origins");

    /**
     * Recipe JSON whose type is fossils_origins:cure_crafting is read by this serializer.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<?>> CURE_CRAFTING =
            REGISTRY.register("cure_crafting", CureCraftingRecipe.Serializer::new);
}
