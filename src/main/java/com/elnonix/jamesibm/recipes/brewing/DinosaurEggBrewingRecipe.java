/*
 * Brewing recipe that turns a synthetic egg into a dinosaur egg when it is brewed with the
 * matching species' DNA. Each table entry ties one DNA item to the synthetic egg size it needs and
 * to the egg it produces. findMapping looks entries up by ingredient for both isIngredient and
 * getOutput, so the table alone decides which DNA is accepted. A valid pair succeeds 45% of the
 * time; otherwise the same synthetic egg comes back unchanged. Registration is the same as for the
 * other brewing recipes: a single instance is added when the brewing registration event fires.
 */
package com.elnonix.jamesibm.recipes.brewing;

import com.elnonix.jamesibm.init.FossilsOriginsModItems;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.brewing.IBrewingRecipe;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

@EventBusSubscriber
public class DinosaurEggBrewingRecipe implements IBrewingRecipe {
    /**
     * One table row, holding the DNA ingredient, the synthetic egg size that DNA must be brewed
     * with, and the species egg it produces.
     */
    private record DnaEggMapping(DeferredHolder<Item, Item> dna, DeferredHolder<Item, Item> syntheticEgg, DeferredHolder<Item, Item> egg) {
    }

    /**
     * Success requires nextFloat() < 0.45. For example, a draw of 0.30 gives the species egg,
     * while 0.45 or higher keeps the synthetic egg.
     */
    private static final float EGG_SUCCESS_CHANCE = 0.45f;
    /**
     * The lookup returns the first row whose DNA matches, so if a DNA item were listed twice the
     * later row would never be used.
     */
    private static final List<DnaEggMapping> DNA_TO_EGG = List.of(
            map(FossilsOriginsModItems.ANKYLOSAURUS_DNA, FossilsOriginsModItems.MEDIUM_SYNTHETIC_EGG, FossilsOriginsModItems.ANKYLOSAUR_EGG),
            map(FossilsOriginsModItems.BRACHIOSAURUS_DNA, FossilsOriginsModItems.LARGE_SYNTHETIC_EGG, FossilsOriginsModItems.BRACHIOSAURUS_EGG),
            map(FossilsOriginsModItems.CARNOTAURUS_DNA, FossilsOriginsModItems.MEDIUM_SYNTHETIC_EGG, FossilsOriginsModItems.CARNOTAURUS_EGG),
            map(FossilsOriginsModItems.DILOPHOSAURUS_DNA, FossilsOriginsModItems.MEDIUM_SYNTHETIC_EGG, FossilsOriginsModItems.DILOPHOSAURUS_EGG),
            map(FossilsOriginsModItems.DRYOSAURUS_DNA, FossilsOriginsModItems.SMALL_SYNTHETIC_EGG, FossilsOriginsModItems.DRYOSAURUS_EGG),
            map(FossilsOriginsModItems.GALLIMIMUS_DNA, FossilsOriginsModItems.SMALL_SYNTHETIC_EGG, FossilsOriginsModItems.GALLIMIMUS_EGG),
            map(FossilsOriginsModItems.OVIRAPTOR_DNA, FossilsOriginsModItems.SMALL_SYNTHETIC_EGG, FossilsOriginsModItems.OVIRAPTOR_EGG),
            map(FossilsOriginsModItems.PTERANODON_DNA, FossilsOriginsModItems.SMALL_SYNTHETIC_EGG, FossilsOriginsModItems.PTERANODON_EGG),
            map(FossilsOriginsModItems.SPINOSAURUS_DNA, FossilsOriginsModItems.MEDIUM_SYNTHETIC_EGG, FossilsOriginsModItems.SPINOSAURUS_EGG),
            map(FossilsOriginsModItems.STEGOSAURUS_DNA, FossilsOriginsModItems.MEDIUM_SYNTHETIC_EGG, FossilsOriginsModItems.STEGOSAURUS_EGG),
            map(FossilsOriginsModItems.THERIZINOSAURUS_DNA, FossilsOriginsModItems.MEDIUM_SYNTHETIC_EGG, FossilsOriginsModItems.THERIZINOSAURUS_EGG),
            map(FossilsOriginsModItems.TRICERATOPS_DNA, FossilsOriginsModItems.MEDIUM_SYNTHETIC_EGG, FossilsOriginsModItems.TRICERATOPS_EGG),
            map(FossilsOriginsModItems.TYRANNOSAURUS_DNA, FossilsOriginsModItems.LARGE_SYNTHETIC_EGG, FossilsOriginsModItems.TYRANNOSAURUS_EGG),
            map(FossilsOriginsModItems.VELOCIRAPTOR_DNA, FossilsOriginsModItems.SMALL_SYNTHETIC_EGG, FossilsOriginsModItems.VELOCIRAPTOR_EGG),
            map(FossilsOriginsModItems.PACHYCEPHALOSAURUS_DNA, FossilsOriginsModItems.MEDIUM_SYNTHETIC_EGG, FossilsOriginsModItems.PACHYCEPHALOSAUR_EGG),
            map(FossilsOriginsModItems.COMPSOGNATHUS_DNA, FossilsOriginsModItems.SMALL_SYNTHETIC_EGG, FossilsOriginsModItems.COMPSOGNATHUS_EGG),
            map(FossilsOriginsModItems.PLESIOSAURUS_DNA, FossilsOriginsModItems.MEDIUM_SYNTHETIC_EGG, FossilsOriginsModItems.PLESIOSAURUS_EGG),
            map(FossilsOriginsModItems.MOSASAURUS_DNA, FossilsOriginsModItems.LARGE_SYNTHETIC_EGG, FossilsOriginsModItems.MOSASAURUS_EGG)
    );

    @SubscribeEvent
    public static void init(RegisterBrewingRecipesEvent event) {
        event.getBuilder().addRecipe(new DinosaurEggBrewingRecipe());
    }

    @Override
    public boolean isInput(ItemStack input) {
        // All three sizes are accepted here; whether the size fits the DNA is only checked in
        // getOutput.
        return input.is(FossilsOriginsModItems.SMALL_SYNTHETIC_EGG.get())
                || input.is(FossilsOriginsModItems.MEDIUM_SYNTHETIC_EGG.get())
                || input.is(FossilsOriginsModItems.LARGE_SYNTHETIC_EGG.get());
    }

    @Override
    public boolean isIngredient(ItemStack ingredient) {
        // Any DNA in the table is accepted, even if no synthetic egg of its size is in the stand;
        // such pairs then fail in getOutput.
        return findMapping(ingredient) != null;
    }

    @Override
    public ItemStack getOutput(ItemStack input, ItemStack ingredient) {
        DnaEggMapping mapping = findMapping(ingredient);
        // getOutput can be called with any pair of stacks, so it checks the input again instead of
        // relying on isInput having run first.
        if (!isInput(input) || mapping == null) {
            return ItemStack.EMPTY;
        }
        // The DNA only works on the synthetic egg size it is mapped to
        if (!input.is(mapping.syntheticEgg.get())) {
            // For example, Brachiosaurus DNA needs a large synthetic egg, so with a medium egg
            // this returns an empty stack and nothing brews.
            return ItemStack.EMPTY;
        }

        // A new random source on each call makes every brew an independent 45% roll.
        RandomSource random = RandomSource.create();
        if (random.nextFloat() >= EGG_SUCCESS_CHANCE) {
            // On failure a new stack of the same synthetic egg size is returned, so the player can
            // retry with more DNA.
            return new ItemStack(mapping.syntheticEgg.get());
        }
        return new ItemStack(mapping.egg.get());
    }

    /**
     * Linear scan of the table that returns null when the stack is not any listed DNA; both
     * callers treat null as a rejection.
     */
    private static DnaEggMapping findMapping(ItemStack ingredient) {
        for (DnaEggMapping mapping : DNA_TO_EGG) {
            if (ingredient.is(mapping.dna.get())) {
                return mapping;
            }
        }
        return null;
    }

    /**
     * Shorthand that keeps the table rows short; it only builds the record.
     */
    private static DnaEggMapping map(
            DeferredHolder<Item, Item> dna,
            DeferredHolder<Item, Item> syntheticEgg,
            DeferredHolder<Item, Item> egg) {
        return new DnaEggMapping(dna, syntheticEgg, egg);
    }
}
