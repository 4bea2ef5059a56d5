/*
 * Adds one brewing recipe with two steps: a sterile water bottle brewed with a slime ball becomes
 * a bottle of goo, and goo brewed with a fossil or amber becomes the DNA of a randomly picked
 * species. The brewing stand uses isInput and isIngredient to decide which items it accepts, and
 * getOutput to decide what each bottle becomes. Items are only accepted in pairs that getOutput
 * recognises; every other pair returns an empty stack.
 */
package com.elnonix.jamesibm.recipes.brewing;

import com.elnonix.jamesibm.init.FossilsOriginsModItems;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.brewing.IBrewingRecipe;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

@EventBusSubscriber
public class DNARecipeBrewingRecipe implements IBrewingRecipe {
    /**
     * Chance that a fossil yields nothing. It is compared against nextFloat, which returns a value
     * in [0, 1), so draws from 0.0 up to just under 0.10 fail, which is 10% of the time.
     */
    private static final float DNA_FAILURE_CHANCE = 0.10f;
    /**
     * DNA is drawn uniformly from this list, so each of the 18 species has a 1/18 chance. Adding
     * an entry lowers every species' odds, for example to 1/19.
     */
    private static final List<DeferredHolder<Item, Item>> DNA_RESULTS = List.of(
            FossilsOriginsModItems.ANKYLOSAURUS_DNA,
            FossilsOriginsModItems.BRACHIOSAURUS_DNA,
            FossilsOriginsModItems.CARNOTAURUS_DNA,
            FossilsOriginsModItems.DILOPHOSAURUS_DNA,
            FossilsOriginsModItems.DRYOSAURUS_DNA,
            FossilsOriginsModItems.GALLIMIMUS_DNA,
            FossilsOriginsModItems.OVIRAPTOR_DNA,
            FossilsOriginsModItems.PTERANODON_DNA,
            FossilsOriginsModItems.SPINOSAURUS_DNA,
            FossilsOriginsModItems.STEGOSAURUS_DNA,
            FossilsOriginsModItems.THERIZINOSAURUS_DNA,
            FossilsOriginsModItems.TRICERATOPS_DNA,
            FossilsOriginsModItems.TYRANNOSAURUS_DNA,
            FossilsOriginsModItems.VELOCIRAPTOR_DNA,
            FossilsOriginsModItems.PACHYCEPHALOSAURUS_DNA,
            FossilsOriginsModItems.COMPSOGNATHUS_DNA,
            FossilsOriginsModItems.PLESIOSAURUS_DNA,
            FossilsOriginsModItems.MOSASAURUS_DNA
    );

    @SubscribeEvent
    public static void init(RegisterBrewingRecipesEvent event) {
        // The event is delivered through the class-level subscriber annotation, and this adds one
        // shared instance of the recipe.
        event.getBuilder().addRecipe(new DNARecipeBrewingRecipe());
    }

    @Override
    public boolean isInput(ItemStack input) {
        // Both bottles count as inputs, so goo made in the first step can go straight back into
        // the stand for the second step.
        return input.is(FossilsOriginsModItems.BOTTLE_OF_STERILE_WATER.get()) || input.is(FossilsOriginsModItems.BOTTLE_OF_GOO.get());
    }

    @Override
    public boolean isIngredient(ItemStack ingredient) {
        // Any of the three ingredients is accepted whatever bottle is present; pairing them with
        // the right bottle is left to getOutput.
        return ingredient.is(Items.SLIME_BALL)
                || ingredient.is(FossilsOriginsModItems.FOSSIL.get())
                || ingredient.is(FossilsOriginsModItems.AMBER.get());
    }

    @Override
    public ItemStack getOutput(ItemStack input, ItemStack ingredient) {
        if (input.is(FossilsOriginsModItems.BOTTLE_OF_STERILE_WATER.get()) && ingredient.is(Items.SLIME_BALL)) {
            return new ItemStack(FossilsOriginsModItems.BOTTLE_OF_GOO.get());
        }
        if (input.is(FossilsOriginsModItems.BOTTLE_OF_GOO.get())
                && (ingredient.is(FossilsOriginsModItems.FOSSIL.get()) || ingredient.is(FossilsOriginsModItems.AMBER.get()))) {
            // A new random source is created on each call, so the result does not depend on the
            // stand or the world.
            RandomSource random = RandomSource.create();
            // Fossils can fail and leave the goo unchanged; amber always yields DNA
            if (!ingredient.is(FossilsOriginsModItems.FOSSIL.get()) || random.nextFloat() >= DNA_FAILURE_CHANCE) {
                // nextInt(size) returns an index from 0 to 17, which keeps the pick inside the
                // list.
                DeferredHolder<Item, Item> dna = DNA_RESULTS.get(random.nextInt(DNA_RESULTS.size()));
                return new ItemStack(dna.get());
            }
            // A failed fossil gives back a fresh goo bottle, so the player can try again.
            return new ItemStack(FossilsOriginsModItems.BOTTLE_OF_GOO.get());
        }
        // Pairs that no rule covers, such as sterile water with a fossil, get an empty stack,
        // which means nothing is brewed.
        return ItemStack.EMPTY;
    }
}
