/*
 * Gives twenty mod items a tint colour on the client. One handler registers a colour function for
 * each item with the colour handler event, and register builds each function from a fixed colour
 * value and the item.
 */
package com.elnonix.jamesibm.init;

import net.minecraft.util.FastColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

@EventBusSubscriber(modid = "fossils_origins", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class FossilsOriginsModItemColors {
	private FossilsOriginsModItemColors() {
	}

	@SubscribeEvent
	public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
		// Colour values are plain RGB integers. register adds full opacity, so the alpha bits need
		// not be included here.
		register(event, 14052008, FossilsOriginsModItems.MUSCLE_RELAXER.get());
		register(event, 15262675, FossilsOriginsModItems.SKELETAL_RESTORATION_SERUM.get());
		register(event, 12864845, FossilsOriginsModItems.DISINFECTANT.get());
		register(event, 15979610, FossilsOriginsModItems.RECOVERY_SPRAY.get());
		register(event, 6539186, FossilsOriginsModItems.CLEANSING_BREW.get());
		register(event, 6267771, FossilsOriginsModItems.DERMAL_ANTISEPTIC.get());
		register(event, 8018765, FossilsOriginsModItems.ANTIPARASITIC.get());
		register(event, 13875292, FossilsOriginsModItems.IMMUNITY_BOOSTER.get());
		register(event, 5083094, FossilsOriginsModItems.FEVER_ANTIDOTE.get());
		register(event, 15964702, FossilsOriginsModItems.BLAZING_HONEY.get());
		register(event, 5814410, FossilsOriginsModItems.COOLING_CACTI.get());
		register(event, 8159112, FossilsOriginsModItems.ASH_CLEANSER.get());
		register(event, 12676442, FossilsOriginsModItems.INSTINCT_STABILIZER.get());
		register(event, 9029592, FossilsOriginsModItems.BEHAVIORAL_SERUM.get());
		register(event, 11696086, FossilsOriginsModItems.HEADACHE_CLEANSER.get());
		register(event, 13195922, FossilsOriginsModItems.SOCIAL_EQUILIBRIUM_DRAUGHT.get());
		register(event, 7451741, FossilsOriginsModItems.OVULAR_ANTISEPTIC.get());
		register(event, 8118890, FossilsOriginsModItems.JUVENILE_VITALITY_SERUM.get());
		register(event, 15247041, FossilsOriginsModItems.HORMONE_STABILIZER.get());
		register(event, 10275681, FossilsOriginsModItems.GROWTH_REGULATOR.get());
	}

	// Tints only the first layer; other layers stay untinted
	private static void register(RegisterColorHandlersEvent.Item event, int color, Item item) {
		// opaque sets the alpha channel to full. For example, MUSCLE_RELAXER's layer 0 is
		// multiplied by opaque(14052008), while layer 1 gets -1, which has all bits set and leaves
		// the texture colour unchanged. Each call captures its own color, so every item gets a
		// separate lambda.
		event.register((stack, tintIndex) -> tintIndex == 0 ? FastColor.ARGB32.opaque(color) : -1, new ItemLike[]{item});
	}
}
