/*
 * Tests the brewing chain. Sterile water plus a slime ball gives goo. Goo plus amber or a fossil
 * gives DNA, and a synthetic egg plus matching DNA gives a dinosaur egg. The brew helper asks the
 * booted brewing registry for the output of one input and one ingredient. The random outcomes,
 * such as a fossil leaving goo or an egg brew failing, are checked over 2000 tries against wide
 * bounds. Pairs that match no recipe must give an empty stack.
 */
package com.elnonix.jamesibm.recipes.brewing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.init.FossilsOriginsModItems;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.common.brewing.BrewingRecipeRegistry;
import org.junit.jupiter.api.Test;

class BrewingJobTest {
    /**
     * Boots once for the class and keeps only its brewing registry.
     */
    private static final BrewingRecipeRegistry BREWING = StandInLauncher.boot(false).brewing;

    private static ItemStack brew(Item input, Item ingredient) {
        return BREWING.getOutput(new ItemStack(input), new ItemStack(ingredient));
    }

    @Test
    void sterileWaterToGooToDnaToEgg() {
        ItemStack goo = brew(FossilsOriginsModItems.BOTTLE_OF_STERILE_WATER.get(), Items.SLIME_BALL);
        assertTrue(goo.is(FossilsOriginsModItems.BOTTLE_OF_GOO.get()));
        ItemStack dna = brew(goo.getItem(), FossilsOriginsModItems.AMBER.get());
        // Any DNA item is recognised by its registry path ending in "_dna".
        assertTrue(BuiltInRegistries.ITEM.getKey(dna.getItem()).getPath().endsWith("_dna"), "amber always gives DNA: " + dna);
        // A large synthetic egg with tyrannosaurus DNA may hatch or stay unchanged, so either item
        // is accepted.
        Item egg = brew(FossilsOriginsModItems.LARGE_SYNTHETIC_EGG.get(), FossilsOriginsModItems.TYRANNOSAURUS_DNA.get()).getItem();
        assertTrue(egg == FossilsOriginsModItems.TYRANNOSAURUS_EGG.get() || egg == FossilsOriginsModItems.LARGE_SYNTHETIC_EGG.get(), "egg: " + egg);
    }

    @Test
    void fossilsFailAboutOneTimeInTenAndEggsSucceedAboutFortyFiveTimesInAHundred() {
        Set<Item> dna = new HashSet<>();
        int goo = 0;
        int eggs = 0;
        Set<Item> fromEgg = new HashSet<>();
        // Each of the 2000 rounds brews one fossil, one small egg and one amber.
        for (int i = 0; i < 2000; i++) {
            Item fromFossil = brew(FossilsOriginsModItems.BOTTLE_OF_GOO.get(), FossilsOriginsModItems.FOSSIL.get()).getItem();
            // A fossil brew that gives back goo counts as a failure; any other result is collected
            // as DNA.
            if (fromFossil == FossilsOriginsModItems.BOTTLE_OF_GOO.get()) {
                goo++;
            } else {
                dna.add(fromFossil);
            }
            Item egg = brew(FossilsOriginsModItems.SMALL_SYNTHETIC_EGG.get(), FossilsOriginsModItems.VELOCIRAPTOR_DNA.get()).getItem();
            fromEgg.add(egg);
            eggs += egg == FossilsOriginsModItems.VELOCIRAPTOR_EGG.get() ? 1 : 0;
            assertFalse(brew(FossilsOriginsModItems.BOTTLE_OF_GOO.get(), FossilsOriginsModItems.AMBER.get()).is(FossilsOriginsModItems.BOTTLE_OF_GOO.get()),
                    "amber never fails");
        }
        // One failure in ten would be about 200 of 2000; the bounds 120 to 300 allow 6% to 15%.
        assertTrue(goo > 120 && goo < 300, "fossil brews that stay goo in 2000: " + goo);
        // Across 2000 fossil brews, all 18 distinct DNA items must appear at least once.
        assertEquals(18, dna.size(), "every DNA can come from a fossil: " + dna);
        assertEquals(Set.of(FossilsOriginsModItems.VELOCIRAPTOR_EGG.get(), FossilsOriginsModItems.SMALL_SYNTHETIC_EGG.get()), fromEgg);
        // Forty-five successes in a hundred would be about 900 of 2000; the bounds 780 to 1020
        // allow 39% to 51%.
        assertTrue(eggs > 780 && eggs < 1020, "eggs in 2000 brews: " + eggs);
    }

    @Test
    void otherPairsGiveNothing() {
        assertTrue(brew(FossilsOriginsModItems.BOTTLE_OF_STERILE_WATER.get(), FossilsOriginsModItems.FOSSIL.get()).isEmpty());
        assertTrue(brew(FossilsOriginsModItems.BOTTLE_OF_GOO.get(), Items.SLIME_BALL).isEmpty());
        // The egg size must match the DNA, so raptor DNA in a large egg gives nothing.
        assertTrue(brew(FossilsOriginsModItems.LARGE_SYNTHETIC_EGG.get(), FossilsOriginsModItems.VELOCIRAPTOR_DNA.get()).isEmpty(), "wrong egg size");
        assertTrue(brew(FossilsOriginsModItems.SMALL_SYNTHETIC_EGG.get(), FossilsOriginsModItems.AMBER.get()).isEmpty());
        assertTrue(brew(FossilsOriginsModItems.BOTTLE_OF_GOO.get(), FossilsOriginsModItems.VELOCIRAPTOR_DNA.get()).isEmpty());
        assertTrue(BREWING.getOutput(ItemStack.EMPTY, new ItemStack(Items.SLIME_BALL)).isEmpty());
        // Built directly rather than taken from the registry, to test the recipe's own checks.
        DinosaurEggBrewingRecipe eggs = new DinosaurEggBrewingRecipe();
        assertFalse(eggs.isIngredient(ItemStack.EMPTY));
        // Raptor DNA is a valid ingredient, yet the recipe rejects goo as its input without
        // relying on the registry.
        assertTrue(eggs.getOutput(new ItemStack(FossilsOriginsModItems.BOTTLE_OF_GOO.get()), new ItemStack(FossilsOriginsModItems.VELOCIRAPTOR_DNA.get())).isEmpty(),
                "getOutput checks the input itself");
    }
}
