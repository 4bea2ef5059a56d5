/*
 * Tints the dinosaur egg block on the client according to its species. When the client posts
 * RegisterColorHandlersEvent.Block, registerBlockColors installs eggShellColor as the block's
 * colour handler. For each tinted quad, the handler reads the egg's block entity, takes the path
 * of its species id and looks it up in a fixed colour table. Whenever any of these steps fails, it
 * falls back to a default shell colour.
 */
package com.elnonix.jamesibm.init;

import com.elnonix.jamesibm.block.entity.DinosaurEggBlockEntity;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

@EventBusSubscriber(modid = "fossils_origins", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class FossilsOriginsModBlockColors {
	/**
	 * Fallback RGB for unknown species, missing data and out-of-range tint indices.
	 */
	private static final int DEFAULT_SHELL_COLOR = 0xB96B3F;
	/**
	 * Keyed by id path only, so the namespace is ignored: any species id whose path is
	 * "triceratops" maps to 0x73A86B.
	 */
	private static final Map<String, Integer> EGG_SHELL_COLORS = Map.ofEntries(
			Map.entry("ankylosaurus", 0xB58A5A),
			Map.entry("brachiosaurus", 0x6FA6C8),
			Map.entry("carnotaurus", 0xC84E4E),
			Map.entry("compsognathus", 0x71B85A),
			Map.entry("dilophosaurus", 0xD7C447),
			Map.entry("dryosaurus", 0x91A84B),
			Map.entry("gallimimus", 0xD69A62),
			Map.entry("mosasaurus", 0x4E9D87),
			Map.entry("oviraptor", 0xC95A9B),
			Map.entry("pachycephalosaurus", 0xE6A34D),
			Map.entry("plesiosaurus", 0x9A6FC2),
			Map.entry("pteranodon", 0xC56EBC),
			Map.entry("spinosaurus", 0x669C5B),
			Map.entry("stegosaurus", 0xA8B85A),
			Map.entry("therizinosaurus", 0xE57C48),
			Map.entry("triceratops", 0x73A86B),
			Map.entry("tyrannosaurus", 0x8F6048),
			Map.entry("velociraptor", 0xC1A269));

	private FossilsOriginsModBlockColors() {
	}

	@SubscribeEvent
	public static void registerBlockColors(RegisterColorHandlersEvent.Block event) {
		event.register(FossilsOriginsModBlockColors::eggShellColor, FossilsOriginsModBlocks.DINOSAUR_EGG.get());
	}

	private static int eggShellColor(BlockState state, BlockAndTintGetter level, BlockPos pos, int tintIndex) {
		// Only tint indices 0 to 5 are coloured. Any other index, such as -1 or 6, and any null
		// level or position, returns the default.
		if (tintIndex < 0 || tintIndex >= 6 || level == null || pos == null) {
			return DEFAULT_SHELL_COLOR;
		}

		BlockEntity blockEntity = level.getBlockEntity(pos);
		// Any other block entity, or no block entity at all, falls through to the default.
		if (blockEntity instanceof DinosaurEggBlockEntity eggEntity) {
			ResourceLocation speciesId = eggEntity.getSpeciesId();
			if (speciesId == null) {
				return DEFAULT_SHELL_COLOR;
			}
			// All six tint indices get the same species colour, and a path missing from the table
			// gives the default.
			return EGG_SHELL_COLORS.getOrDefault(speciesId.getPath(), DEFAULT_SHELL_COLOR);
		}

		return DEFAULT_SHELL_COLOR;
	}
}
