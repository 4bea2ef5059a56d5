/*
 * Adds one trade to the cleric villager's level 4 pool through the NeoForge villager trades event:
 * amber sold for emeralds. The handler returns at once unless the profession is cleric, so no
 * other villager gets the trade.
 */
package com.elnonix.jamesibm.entity.system;

import com.elnonix.jamesibm.init.FossilsOriginsModItems;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;

@EventBusSubscriber(modid = "fossils_origins")
public final class FossilClericTradeSystem {
    private static final int VILLAGER_LEVEL = 4;
    private static final int EMERALD_COST = 10;
    private static final int AMBER_COUNT = 1;
    private static final int MAX_USES = 6;
    private static final int XP = 15;
    private static final float PRICE_MULTIPLIER = 0.02F;

    private FossilClericTradeSystem() {
    }

    @SubscribeEvent
    public static void onVillagerTrades(VillagerTradesEvent event) {
        if (event.getType() != VillagerProfession.CLERIC) return;
        // Trades are keyed by villager level, and the level 4 list is changed in place.
        List<VillagerTrades.ItemListing> expertTrades = event.getTrades().get(VILLAGER_LEVEL);
        expertTrades.add(new AmberForEmeraldsTrade());
    }

    /**
     * Holds no state; each call builds a new offer of 1 amber for 10 emeralds, usable 6 times,
     * giving 15 villager XP with a 0.02 price multiplier.
     */
    private record AmberForEmeraldsTrade() implements VillagerTrades.ItemListing {
        @Nullable
        @Override
        public MerchantOffer getOffer(Entity trader, RandomSource random) {
            return new MerchantOffer(
                    new ItemCost(Items.EMERALD, EMERALD_COST),
                    new ItemStack(FossilsOriginsModItems.AMBER.get(), AMBER_COUNT),
                    MAX_USES,
                    XP,
                    PRICE_MULTIPLIER
            );
        }
    }
}
