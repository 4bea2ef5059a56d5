/*
 * Adds dinosaur-meat trades to the vanilla butcher villager whenever NeoForge fires its villager
 * trades event. The handler registers one offer per specialty cut, sorted into small, medium and
 * large tiers. Each tier helper fixes the base meat, the prices, the use limit and the xp, then
 * calls addTrade, which appends a record listing to the list for the given villager level. The
 * record resolves its deferred item holders inside getOffer rather than at registration, building
 * a fresh MerchantOffer each time it is asked.
 */
package com.elnonix.jamesibm.entity.system;

import com.elnonix.jamesibm.init.FossilsOriginsModItems;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

@EventBusSubscriber(modid = "fossils_origins")
public final class DinosaurButcherTradeSystem {

    /**
     * Each offer asks for base meat plus emeralds and returns one specialty cut; for example, the
     * small tier takes 3 small dinosaur meat and 1 emerald.
     */
    private static final int SMALL_MEAT_COST = 3;
    private static final int SMALL_EMERALD_COST = 1;
    private static final int MEDIUM_MEAT_COST = 5;
    private static final int MEDIUM_EMERALD_COST = 2;
    private static final int LARGE_MEAT_COST = 8;
    private static final int LARGE_EMERALD_COST = 4;
    private static final int RESULT_COUNT = 1;
    /**
     * Uses before the offer locks: the small and medium tiers allow 8 and the large tier allows 5.
     */
    private static final int COMMON_MAX_USES = 8;
    private static final int RARE_MAX_USES = 5;
    /**
     * Passed as the offer's price multiplier, which vanilla uses to scale price shifts from demand
     * and reputation.
     */
    private static final float PRICE_MULTIPLIER = 0.05F;

    private DinosaurButcherTradeSystem() {
    }

    @SubscribeEvent
    public static void onVillagerTrades(VillagerTradesEvent event) {
        // The event fires once per profession, and only the butcher receives these trades.
        if (event.getType() != VillagerProfession.BUTCHER) {
            return;
        }

        // The second argument is the villager level, from 1 (novice) to 5 (master). Small cuts
        // unlock at 2, medium cuts at 3 and 4, and large cuts at 5.
        addSmallTrade(event, 2, FossilsOriginsModItems.COMPSOGNATHUS_BITE);
        addSmallTrade(event, 2, FossilsOriginsModItems.DRYOSAURUS_CUTLET);
        addSmallTrade(event, 2, FossilsOriginsModItems.GALLIMIMUS_DRUMSTICK);
        addSmallTrade(event, 2, FossilsOriginsModItems.OVIRAPTOR_TENDERLOIN);
        addSmallTrade(event, 2, FossilsOriginsModItems.PTERANODON_WING);
        addSmallTrade(event, 2, FossilsOriginsModItems.VELOCIRAPTOR_STRIP);

        addMediumTrade(event, 3, FossilsOriginsModItems.ANKYLOSAURUS_SHANK);
        addMediumTrade(event, 3, FossilsOriginsModItems.CARNOTAURUS_CHOP);
        addMediumTrade(event, 3, FossilsOriginsModItems.DILOPHOSAURUS_STRIP);
        addMediumTrade(event, 3, FossilsOriginsModItems.PACHYCEPHALOSAURUS_ROAST);
        addMediumTrade(event, 3, FossilsOriginsModItems.PLESIOSAURUS_FILLET);
        addMediumTrade(event, 3, FossilsOriginsModItems.STEGOSAURUS_PLATE_ROAST);

        addMediumTrade(event, 4, FossilsOriginsModItems.SPINOSAURUS_FILLET);
        addMediumTrade(event, 4, FossilsOriginsModItems.THERIZINOSAURUS_CLAW_CUT);
        addMediumTrade(event, 4, FossilsOriginsModItems.TRICERATOPS_BRISKET);

        addLargeTrade(event, 5, FossilsOriginsModItems.BRACHIOSAURUS_ROAST);
        addLargeTrade(event, 5, FossilsOriginsModItems.MOSASAURUS_FILLET);
        addLargeTrade(event, 5, FossilsOriginsModItems.TYRANNOSAURUS_STEAK);
    }

    /**
     * Small tier: 3 small dinosaur meat and 1 emerald, 8 uses, 10 xp to the villager per trade.
     */
    private static void addSmallTrade(VillagerTradesEvent event, int villagerLevel, DeferredHolder<Item, Item> specialtyMeat) {
        addTrade(event, villagerLevel, FossilsOriginsModItems.SMALL_DINOSAUR_MEAT, SMALL_MEAT_COST, SMALL_EMERALD_COST,
                specialtyMeat, COMMON_MAX_USES, 10);
    }

    /**
     * Medium tier: 5 medium dinosaur meat and 2 emeralds, 8 uses, 15 xp.
     */
    private static void addMediumTrade(VillagerTradesEvent event, int villagerLevel, DeferredHolder<Item, Item> specialtyMeat) {
        addTrade(event, villagerLevel, FossilsOriginsModItems.MEDIUM_DINOSAUR_MEAT, MEDIUM_MEAT_COST, MEDIUM_EMERALD_COST,
                specialtyMeat, COMMON_MAX_USES, 15);
    }

    /**
     * Large tier: 8 large dinosaur meat and 4 emeralds, 5 uses, 25 xp.
     */
    private static void addLargeTrade(VillagerTradesEvent event, int villagerLevel, DeferredHolder<Item, Item> specialtyMeat) {
        addTrade(event, villagerLevel, FossilsOriginsModItems.LARGE_DINOSAUR_MEAT, LARGE_MEAT_COST, LARGE_EMERALD_COST,
                specialtyMeat, RARE_MAX_USES, 25);
    }

    private static void addTrade(VillagerTradesEvent event, int villagerLevel, DeferredHolder<Item, Item> baseMeat,
            int meatCost, int emeraldCost, DeferredHolder<Item, Item> specialtyMeat, int maxUses, int xp) {
        // Appends to the event's list for that level, so the vanilla butcher trades at the same
        // level remain in the pool.
        event.getTrades().get(villagerLevel)
                .add(new SpecialtyMeatTrade(baseMeat, meatCost, emeraldCost, specialtyMeat, maxUses, xp));
    }

    private record SpecialtyMeatTrade(DeferredHolder<Item, Item> baseMeat, int meatCost, int emeraldCost,
            DeferredHolder<Item, Item> specialtyMeat, int maxUses, int xp) implements VillagerTrades.ItemListing {

        @Override
        public @Nullable MerchantOffer getOffer(Entity trader, RandomSource random) {
            // The base meat is the first cost and emeralds are the optional second cost. The
            // holders are dereferenced here, so the items must be registered by the time a
            // villager rolls its offers.
            return new MerchantOffer(new ItemCost(baseMeat.get(), meatCost), Optional.of(new ItemCost(Items.EMERALD, emeraldCost)),
                    new ItemStack(specialtyMeat.get(), RESULT_COUNT), maxUses, xp, PRICE_MULTIPLIER);
        }
    }
}
