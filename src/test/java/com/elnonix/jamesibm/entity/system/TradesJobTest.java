/*
 * Checks the villager trades the mod registers, read from game.trades for each profession as a map
 * from level 1 to 5 to that level's listings. It first compares listing counts per level. It then
 * builds concrete offers with getOffer, passing a null trader and a fresh RandomSource. Finally it
 * checks the offers' costs, result items and max uses.
 */
package com.elnonix.jamesibm.entity.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.init.FossilsOriginsModItems;
import java.util.List;
import java.util.Map;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class TradesJobTest {

    @Test
    void clericSellsAmberAtLevelFourAndButcherSellsDinosaurMeat() {
        // Boots its own launcher inside the test instead of holding one in a static field.
        StandInLauncher game = StandInLauncher.boot(false);
        Map<Integer, List<VillagerTrades.ItemListing>> cleric = game.trades.get(VillagerProfession.CLERIC);
        // The cleric gets exactly one listing, at level four only.
        assertEquals(List.of(0, 0, 0, 1, 0), List.of(cleric.get(1).size(), cleric.get(2).size(), cleric.get(3).size(), cleric.get(4).size(), cleric.get(5).size()));
        // The offer is built with a null trader, so these listings are expected to work without
        // one.
        MerchantOffer amber = cleric.get(4).get(0).getOffer(null, RandomSource.create());
        assertEquals(Items.EMERALD, amber.getItemCostA().item());
        assertEquals(10, amber.getItemCostA().count());
        assertTrue(amber.getResult().is(FossilsOriginsModItems.AMBER.get()));

        Map<Integer, List<VillagerTrades.ItemListing>> butcher = game.trades.get(VillagerProfession.BUTCHER);
        // Butcher counts for levels 1 to 5: none at level 1, 6 at levels 2 and 3, 3 at levels 4
        // and 5.
        assertEquals(List.of(0, 6, 6, 3, 3), List.of(butcher.get(1).size(), butcher.get(2).size(), butcher.get(3).size(), butcher.get(4).size(), butcher.get(5).size()));
        // The first level-2 listing takes 3 small dinosaur meat plus a second cost of count 1, and
        // returns a compsognathus bite.
        MerchantOffer small = butcher.get(2).get(0).getOffer(null, RandomSource.create());
        assertEquals(FossilsOriginsModItems.SMALL_DINOSAUR_MEAT.get(), small.getItemCostA().item());
        assertEquals(3, small.getItemCostA().count());
        assertEquals(1, small.getItemCostB().orElseThrow().count());
        assertTrue(small.getResult().is(FossilsOriginsModItems.COMPSOGNATHUS_BITE.get()));
        // Index 2 is the third level-5 listing; it takes large meat plus a second cost of 4, and
        // can be used 5 times.
        MerchantOffer large = butcher.get(5).get(2).getOffer(null, RandomSource.create());
        assertEquals(FossilsOriginsModItems.LARGE_DINOSAUR_MEAT.get(), large.getItemCostA().item());
        assertEquals(4, large.getItemCostB().orElseThrow().count());
        assertEquals(5, large.getMaxUses());
        assertTrue(large.getResult().is(FossilsOriginsModItems.TYRANNOSAURUS_STEAK.get()));
    }
}
