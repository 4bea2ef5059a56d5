/*
 * Defines one custom creative inventory tab for the fossils_origins namespace and also slots a
 * selection of the mod's items into four vanilla tabs. The tab is declared through a
 * DeferredRegister, so it is built lazily: its icon and its contents are both suppliers that
 * resolve item holders only when the game asks for them, after item registration has finished.
 * populateFossilsOriginsTab fixes the full display order through a single helper that unwraps each
 * holder. buildTabContentsVanilla reacts to NeoForge's tab-contents event and adds items according
 * to which vanilla tab is being built. Every member is static, so the class keeps no per-instance
 * state.
 */
package com.elnonix.jamesibm.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD)
public class FossilsOriginsModTabs {
	/**
	 * Holds the deferred entry for the tab under the fossils_origins namespace. By NeoForge's
	 * rules the tab only enters the game registry once this register has been attached to the mod
	 * event bus, and resolving FOSSILS_ORIGINS_TAB before that point fails.
	 */
	public static final DeferredRegister<CreativeModeTab> REGISTRY = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "fossils_origins");

	/**
	 * Registered as fossils_origins:fossils_origins_tab. The title is a translation key, so the
	 * visible name comes from the language files. The icon sits in its own supplier so FOSSIL is
	 * looked up only when the tab asks for its icon, not while this builder runs. displayItems
	 * ignores its parameters (enabled features, operator status) and always delegates to
	 * populateFossilsOriginsTab; withSearchBar gives the tab its own search field.
	 */
	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> FOSSILS_ORIGINS_TAB = REGISTRY.register("fossils_origins_tab",
			() -> CreativeModeTab.builder().title(Component.translatable("item_group.fossils_origins.fossils_origins_tab"))
					.icon(() -> new ItemStack(FossilsOriginsModItems.FOSSIL.get())).displayItems((parameters, tabData) -> populateFossilsOriginsTab(tabData)).withSearchBar()
					.build());

	/**
	 * Lists every entry of the custom tab. The tab shows items in exactly the order they are
	 * accepted here, so moving a line moves the item in the inventory screen. Each call resolves
	 * its holder at display time, which means every referenced item must already be registered
	 * when the tab contents are built, or the lookup fails.
	 */
	private static void populateFossilsOriginsTab(CreativeModeTab.Output tabData) {
		// Reference books and basic materials lead the tab, starting ahead of the same FOSSIL item
		// that supplies the tab icon.
		accept(tabData, FossilsOriginsModItems.DINOPEDIA);
		accept(tabData, FossilsOriginsModItems.ARCHAEOLOGY_HAND_BOOK);
		accept(tabData, FossilsOriginsModItems.QUILL);
		accept(tabData, FossilsOriginsModItems.FOSSIL);
		accept(tabData, FossilsOriginsModItems.BOTTLE_OF_STERILE_WATER);
		accept(tabData, FossilsOriginsModItems.ANCIENT_SCARAB);
		accept(tabData, FossilsOriginsModItems.BOTTLE_OF_GOO);
		accept(tabData, FossilsOriginsModItems.AMBER);
		accept(tabData, FossilsOriginsModItems.DINO_COIN);
		// DNA for eighteen species in alphabetical order; the egg, spawn-egg and species-cut
		// groups further down keep this same species order.
		accept(tabData, FossilsOriginsModItems.ANKYLOSAURUS_DNA);
		accept(tabData, FossilsOriginsModItems.BRACHIOSAURUS_DNA);
		accept(tabData, FossilsOriginsModItems.CARNOTAURUS_DNA);
		accept(tabData, FossilsOriginsModItems.COMPSOGNATHUS_DNA);
		accept(tabData, FossilsOriginsModItems.DILOPHOSAURUS_DNA);
		accept(tabData, FossilsOriginsModItems.DRYOSAURUS_DNA);
		accept(tabData, FossilsOriginsModItems.GALLIMIMUS_DNA);
		accept(tabData, FossilsOriginsModItems.MOSASAURUS_DNA);
		accept(tabData, FossilsOriginsModItems.OVIRAPTOR_DNA);
		accept(tabData, FossilsOriginsModItems.PACHYCEPHALOSAURUS_DNA);
		accept(tabData, FossilsOriginsModItems.PLESIOSAURUS_DNA);
		accept(tabData, FossilsOriginsModItems.PTERANODON_DNA);
		accept(tabData, FossilsOriginsModItems.SPINOSAURUS_DNA);
		accept(tabData, FossilsOriginsModItems.STEGOSAURUS_DNA);
		accept(tabData, FossilsOriginsModItems.THERIZINOSAURUS_DNA);
		accept(tabData, FossilsOriginsModItems.TRICERATOPS_DNA);
		accept(tabData, FossilsOriginsModItems.TYRANNOSAURUS_DNA);
		accept(tabData, FossilsOriginsModItems.VELOCIRAPTOR_DNA);
		accept(tabData, FossilsOriginsModItems.ANKYLOSAUR_EGG);
		accept(tabData, FossilsOriginsModItems.BRACHIOSAURUS_EGG);
		accept(tabData, FossilsOriginsModItems.CARNOTAURUS_EGG);
		accept(tabData, FossilsOriginsModItems.COMPSOGNATHUS_EGG);
		accept(tabData, FossilsOriginsModItems.DILOPHOSAURUS_EGG);
		accept(tabData, FossilsOriginsModItems.DRYOSAURUS_EGG);
		accept(tabData, FossilsOriginsModItems.GALLIMIMUS_EGG);
		accept(tabData, FossilsOriginsModItems.MOSASAURUS_EGG);
		accept(tabData, FossilsOriginsModItems.OVIRAPTOR_EGG);
		accept(tabData, FossilsOriginsModItems.PACHYCEPHALOSAUR_EGG);
		accept(tabData, FossilsOriginsModItems.PLESIOSAURUS_EGG);
		accept(tabData, FossilsOriginsModItems.PTERANODON_EGG);
		accept(tabData, FossilsOriginsModItems.SPINOSAURUS_EGG);
		accept(tabData, FossilsOriginsModItems.STEGOSAURUS_EGG);
		accept(tabData, FossilsOriginsModItems.THERIZINOSAURUS_EGG);
		accept(tabData, FossilsOriginsModItems.TRICERATOPS_EGG);
		accept(tabData, FossilsOriginsModItems.TYRANNOSAURUS_EGG);
		accept(tabData, FossilsOriginsModItems.VELOCIRAPTOR_EGG);
		// Egg by-products and the three synthetic egg sizes sit between the species eggs and the
		// spawn eggs.
		accept(tabData, FossilsOriginsModItems.EGGSHELL);
		accept(tabData, FossilsOriginsModItems.BOILED_EGG);
		accept(tabData, FossilsOriginsModItems.EGGY_MEAL);
		accept(tabData, FossilsOriginsModItems.SMALL_SYNTHETIC_EGG);
		accept(tabData, FossilsOriginsModItems.MEDIUM_SYNTHETIC_EGG);
		accept(tabData, FossilsOriginsModItems.LARGE_SYNTHETIC_EGG);
		// Species spawn eggs in the DNA order, followed by TUSKEN_SPAWN_EGG, which has no matching
		// DNA or egg entry. All nineteen are also added to the vanilla spawn-egg tab by
		// buildTabContentsVanilla, in a different order.
		accept(tabData, FossilsOriginsModItems.ANKYLOSAURUS_SPAWN_EGG);
		accept(tabData, FossilsOriginsModItems.BRACHIOSAURUS_SPAWN_EGG);
		accept(tabData, FossilsOriginsModItems.CARNOTAURUS_SPAWN_EGG);
		accept(tabData, FossilsOriginsModItems.COMPSOGNATHUS_SPAWN_EGG);
		accept(tabData, FossilsOriginsModItems.DILOPHOSAURUS_SPAWN_EGG);
		accept(tabData, FossilsOriginsModItems.DRYOSAURUS_SPAWN_EGG);
		accept(tabData, FossilsOriginsModItems.GALLIMIMUS_SPAWN_EGG);
		accept(tabData, FossilsOriginsModItems.MOSASAURUS_SPAWN_EGG);
		accept(tabData, FossilsOriginsModItems.OVIRAPTOR_SPAWN_EGG);
		accept(tabData, FossilsOriginsModItems.PACHYCEPHALOSAURUS_SPAWN_EGG);
		accept(tabData, FossilsOriginsModItems.PLESIOSAURUS_SPAWN_EGG);
		accept(tabData, FossilsOriginsModItems.PTERANODON_SPAWN_EGG);
		accept(tabData, FossilsOriginsModItems.SPINOSAURUS_SPAWN_EGG);
		accept(tabData, FossilsOriginsModItems.STEGOSAURUS_SPAWN_EGG);
		accept(tabData, FossilsOriginsModItems.THERIZINOSAURUS_SPAWN_EGG);
		accept(tabData, FossilsOriginsModItems.TRICERATOPS_SPAWN_EGG);
		accept(tabData, FossilsOriginsModItems.TYRANNOSAURUS_SPAWN_EGG);
		accept(tabData, FossilsOriginsModItems.VELOCIRAPTOR_SPAWN_EGG);
		accept(tabData, FossilsOriginsModItems.TUSKEN_SPAWN_EGG);
		// Building blocks are taken from FossilsOriginsModItems here, whereas the vanilla building
		// tab below reaches blocks of the same names through FossilsOriginsModBlocks and asItem().
		// Putting a new block in both tabs therefore means editing both lists.
		accept(tabData, FossilsOriginsModItems.ANCIENT_WOOD_PLANKS);
		accept(tabData, FossilsOriginsModItems.ANCIENT_STONE);
		accept(tabData, FossilsOriginsModItems.ANCIENT_STONE_STAIRS);
		accept(tabData, FossilsOriginsModItems.ANCIENT_STONE_SLAB);
		accept(tabData, FossilsOriginsModItems.ANCIENT_STONE_WALL);
		accept(tabData, FossilsOriginsModItems.ANCIENT_STONE_BRICKS);
		accept(tabData, FossilsOriginsModItems.ANCIENT_STONE_BRICK_STAIRS);
		accept(tabData, FossilsOriginsModItems.ANCIENT_STONE_BRICK_SLAB);
		accept(tabData, FossilsOriginsModItems.ANCIENT_STONE_BRICK_WALL);
		accept(tabData, FossilsOriginsModItems.ANCIENT_STAIRS);
		accept(tabData, FossilsOriginsModItems.ANCIENT_SLAB);
		accept(tabData, FossilsOriginsModItems.ANCIENT_FENCE);
		accept(tabData, FossilsOriginsModItems.ANCIENT_FENCE_GATE);
		accept(tabData, FossilsOriginsModItems.ANCIENT_PRESSURE_PLATE);
		accept(tabData, FossilsOriginsModItems.ANCIENT_BUTTON);
		accept(tabData, FossilsOriginsModItems.TIME_MACHINE);
		accept(tabData, FossilsOriginsModItems.AMBER_ORE);
		accept(tabData, FossilsOriginsModItems.ICED_STONE);
		accept(tabData, FossilsOriginsModItems.SLIGHTLY_ICED_STONE);
		accept(tabData, FossilsOriginsModItems.VOLCANIC_ASH);
		accept(tabData, FossilsOriginsModItems.PALAEORAPHE_LOG);
		accept(tabData, FossilsOriginsModItems.PALAEORAPHE_PLANKS);
		accept(tabData, FossilsOriginsModItems.PALAEORAPHE_WOOD);
		accept(tabData, FossilsOriginsModItems.PALAEORAPHE_STAIRS);
		accept(tabData, FossilsOriginsModItems.PALAEORAPHE_SLAB);
		accept(tabData, FossilsOriginsModItems.PALAEORAPHE_FENCE);
		accept(tabData, FossilsOriginsModItems.PALAEORAPHE_FENCE_GATE);
		accept(tabData, FossilsOriginsModItems.PALAEORAPHE_PRESSURE_PLATE);
		accept(tabData, FossilsOriginsModItems.PALAEORAPHE_BUTTON);
		accept(tabData, FossilsOriginsModItems.PALAEORAPHE_LEAVES);
		accept(tabData, FossilsOriginsModItems.PALAEORAPHE_SAPLING);
		accept(tabData, FossilsOriginsModItems.VOLCANIC_ROCK);
		accept(tabData, FossilsOriginsModItems.VOLCANIC_ROCK_STAIRS);
		accept(tabData, FossilsOriginsModItems.VOLCANIC_ROCK_SLAB);
		accept(tabData, FossilsOriginsModItems.VOLCANIC_ROCK_WALL);
		accept(tabData, FossilsOriginsModItems.VOLCANIC_BRICKS);
		accept(tabData, FossilsOriginsModItems.VOLCANIC_BRICK_STAIRS);
		accept(tabData, FossilsOriginsModItems.VOLCANIC_BRICK_SLAB);
		accept(tabData, FossilsOriginsModItems.VOLCANIC_BRICK_WALL);
		accept(tabData, FossilsOriginsModItems.SKULL);
		accept(tabData, FossilsOriginsModItems.SKULL_LANTERN);
		// Each vase shape appears as a base item followed by three numbered variants, grouped by
		// shape rather than by variant number; scraps and unfired vases follow in the same volute,
		// kylix, amphora order.
		accept(tabData, FossilsOriginsModItems.VOLUTE_TUSKAN_VASE);
		accept(tabData, FossilsOriginsModItems.VOLUTE_TUSKAN_VASE_1);
		accept(tabData, FossilsOriginsModItems.VOLUTE_TUSKAN_VASE_2);
		accept(tabData, FossilsOriginsModItems.VOLUTE_TUSKAN_VASE_3);
		accept(tabData, FossilsOriginsModItems.KYLIX_TUSKAN_VASE);
		accept(tabData, FossilsOriginsModItems.KYLIX_TUSKAN_VASE_1);
		accept(tabData, FossilsOriginsModItems.KYLIX_TUSKAN_VASE_2);
		accept(tabData, FossilsOriginsModItems.KYLIX_TUSKAN_VASE_3);
		accept(tabData, FossilsOriginsModItems.AMPHORA_TUSKAN_VASE);
		accept(tabData, FossilsOriginsModItems.AMPHORA_TUSKAN_VASE_1);
		accept(tabData, FossilsOriginsModItems.AMPHORA_TUSKAN_VASE_2);
		accept(tabData, FossilsOriginsModItems.AMPHORA_TUSKAN_VASE_3);
		accept(tabData, FossilsOriginsModItems.VOLUTE_TUSKAN_SCRAP);
		accept(tabData, FossilsOriginsModItems.KYLIX_TUSKAN_SCRAP);
		accept(tabData, FossilsOriginsModItems.AMPHORA_TUSKAN_SCRAP);
		accept(tabData, FossilsOriginsModItems.UNFIRED_VOLUTE_VASE);
		accept(tabData, FossilsOriginsModItems.UNFIRED_KYLIX_VASE);
		accept(tabData, FossilsOriginsModItems.UNFIRED_AMPHORA_VASE);
		// The scroll items come from a method rather than fixed fields, so how many appear, and in
		// what order, depends on the collection tuskenScrolls() returns. The loop keeps them
		// between the unfired vases and the scarab tools whatever their count, and adds nothing if
		// that collection is empty.
		for (DeferredHolder<Item, Item> scroll : FossilsOriginsModItems.tuskenScrolls()) {
			accept(tabData, scroll);
		}
		// The four scarab tools and the three swords are also routed to the vanilla tools and
		// combat tabs below; SKULL_STAFF appears only in this tab.
		accept(tabData, FossilsOriginsModItems.SCARAB_PICKAXE);
		accept(tabData, FossilsOriginsModItems.SCARAB_AXE);
		accept(tabData, FossilsOriginsModItems.SCARAB_SHOVEL);
		accept(tabData, FossilsOriginsModItems.SCARAB_HOE);
		accept(tabData, FossilsOriginsModItems.SCARAB_SWORD);
		accept(tabData, FossilsOriginsModItems.TUSKEN_SWORD);
		accept(tabData, FossilsOriginsModItems.RUSTED_TUSKEN_SWORD);
		accept(tabData, FossilsOriginsModItems.SKULL_STAFF);
		// Armor covers eleven of the eighteen species, still in alphabetical order.
		accept(tabData, FossilsOriginsModItems.CARNOTAURUS_ARMOR);
		accept(tabData, FossilsOriginsModItems.DILOPHOSAURUS_ARMOR);
		accept(tabData, FossilsOriginsModItems.MOSASAURUS_ARMOR);
		accept(tabData, FossilsOriginsModItems.PACHYCEPHALOSAURUS_ARMOR);
		accept(tabData, FossilsOriginsModItems.PTERANODON_ARMOR);
		accept(tabData, FossilsOriginsModItems.SPINOSAURUS_ARMOR);
		accept(tabData, FossilsOriginsModItems.STEGOSAURUS_ARMOR);
		accept(tabData, FossilsOriginsModItems.THERIZINOSAURUS_ARMOR);
		accept(tabData, FossilsOriginsModItems.TRICERATOPS_ARMOR);
		accept(tabData, FossilsOriginsModItems.TYRANNOSAURUS_ARMOR);
		accept(tabData, FossilsOriginsModItems.VELOCIRAPTOR_ARMOR);
		// Tranquilizer and stimulant come first as arrows and then as cups, after EMPTY_CUP,
		// followed by the run of brews and serums that ends at GROWTH_REGULATOR.
		accept(tabData, FossilsOriginsModItems.TRANQUILIZER_ARROW);
		accept(tabData, FossilsOriginsModItems.STIMULANT_ARROW);
		accept(tabData, FossilsOriginsModItems.EMPTY_CUP);
		accept(tabData, FossilsOriginsModItems.CUP_OF_TRANQUILIZER);
		accept(tabData, FossilsOriginsModItems.CUP_OF_STIMULANT);
		accept(tabData, FossilsOriginsModItems.MUSCLE_RELAXER);
		accept(tabData, FossilsOriginsModItems.SKELETAL_RESTORATION_SERUM);
		accept(tabData, FossilsOriginsModItems.DISINFECTANT);
		accept(tabData, FossilsOriginsModItems.RECOVERY_SPRAY);
		accept(tabData, FossilsOriginsModItems.CLEANSING_BREW);
		accept(tabData, FossilsOriginsModItems.DERMAL_ANTISEPTIC);
		accept(tabData, FossilsOriginsModItems.ANTIPARASITIC);
		accept(tabData, FossilsOriginsModItems.IMMUNITY_BOOSTER);
		accept(tabData, FossilsOriginsModItems.FEVER_ANTIDOTE);
		accept(tabData, FossilsOriginsModItems.BLAZING_HONEY);
		accept(tabData, FossilsOriginsModItems.COOLING_CACTI);
		accept(tabData, FossilsOriginsModItems.ASH_CLEANSER);
		accept(tabData, FossilsOriginsModItems.INSTINCT_STABILIZER);
		accept(tabData, FossilsOriginsModItems.BEHAVIORAL_SERUM);
		accept(tabData, FossilsOriginsModItems.HEADACHE_CLEANSER);
		accept(tabData, FossilsOriginsModItems.SOCIAL_EQUILIBRIUM_DRAUGHT);
		accept(tabData, FossilsOriginsModItems.OVULAR_ANTISEPTIC);
		accept(tabData, FossilsOriginsModItems.JUVENILE_VITALITY_SERUM);
		accept(tabData, FossilsOriginsModItems.HORMONE_STABILIZER);
		accept(tabData, FossilsOriginsModItems.GROWTH_REGULATOR);
		// Raw meat in three sizes precedes the cooked meat in the same size order, then one named
		// cut per species in the DNA order, which closes the tab.
		accept(tabData, FossilsOriginsModItems.SMALL_DINOSAUR_MEAT);
		accept(tabData, FossilsOriginsModItems.MEDIUM_DINOSAUR_MEAT);
		accept(tabData, FossilsOriginsModItems.LARGE_DINOSAUR_MEAT);
		accept(tabData, FossilsOriginsModItems.COOKED_SMALL_DINOSAUR_MEAT);
		accept(tabData, FossilsOriginsModItems.COOKED_MEDIUM_DINOSAUR_MEAT);
		accept(tabData, FossilsOriginsModItems.COOKED_LARGE_DINOSAUR_MEAT);
		accept(tabData, FossilsOriginsModItems.ANKYLOSAURUS_SHANK);
		accept(tabData, FossilsOriginsModItems.BRACHIOSAURUS_ROAST);
		accept(tabData, FossilsOriginsModItems.CARNOTAURUS_CHOP);
		accept(tabData, FossilsOriginsModItems.COMPSOGNATHUS_BITE);
		accept(tabData, FossilsOriginsModItems.DILOPHOSAURUS_STRIP);
		accept(tabData, FossilsOriginsModItems.DRYOSAURUS_CUTLET);
		accept(tabData, FossilsOriginsModItems.GALLIMIMUS_DRUMSTICK);
		accept(tabData, FossilsOriginsModItems.MOSASAURUS_FILLET);
		accept(tabData, FossilsOriginsModItems.OVIRAPTOR_TENDERLOIN);
		accept(tabData, FossilsOriginsModItems.PACHYCEPHALOSAURUS_ROAST);
		accept(tabData, FossilsOriginsModItems.PLESIOSAURUS_FILLET);
		accept(tabData, FossilsOriginsModItems.PTERANODON_WING);
		accept(tabData, FossilsOriginsModItems.SPINOSAURUS_FILLET);
		accept(tabData, FossilsOriginsModItems.STEGOSAURUS_PLATE_ROAST);
		accept(tabData, FossilsOriginsModItems.THERIZINOSAURUS_CLAW_CUT);
		accept(tabData, FossilsOriginsModItems.TRICERATOPS_BRISKET);
		accept(tabData, FossilsOriginsModItems.TYRANNOSAURUS_STEAK);
		accept(tabData, FossilsOriginsModItems.VELOCIRAPTOR_STRIP);
	}

	/**
	 * Unwraps a holder so each line above stays short. get() returns the registered item and only
	 * works once item registration has run, which holds here because this helper is called only
	 * from the displayItems callback while tab contents are being built.
	 */
	private static void accept(CreativeModeTab.Output tabData, DeferredHolder<Item, Item> item) {
		tabData.accept(item.get());
	}

	/**
	 * Called for each creative tab whose contents are built, this mod's own tab included. The
	 * if/else chain compares the event's tab key with vanilla keys by identity, which works
	 * because ResourceKey instances are interned; a tab matching none of the four keys receives
	 * nothing from this method.
	 */
	@SubscribeEvent
	public static void buildTabContentsVanilla(BuildCreativeModeTabContentsEvent tabData) {
		if (tabData.getTabKey() == CreativeModeTabs.SPAWN_EGGS) {
			// Nineteen spawn eggs: the eighteen species plus TUSKEN_SPAWN_EGG. The order differs
			// from the custom tab, with TUSKEN_SPAWN_EGG second and MOSASAURUS, PLESIOSAURUS,
			// COMPSOGNATHUS and PACHYCEPHALOSAURUS moved to the end, and this is the order the
			// vanilla tab shows.
			tabData.accept(FossilsOriginsModItems.ANKYLOSAURUS_SPAWN_EGG.get());
			tabData.accept(FossilsOriginsModItems.TUSKEN_SPAWN_EGG.get());
			tabData.accept(FossilsOriginsModItems.BRACHIOSAURUS_SPAWN_EGG.get());
			tabData.accept(FossilsOriginsModItems.CARNOTAURUS_SPAWN_EGG.get());
			tabData.accept(FossilsOriginsModItems.DILOPHOSAURUS_SPAWN_EGG.get());
			tabData.accept(FossilsOriginsModItems.DRYOSAURUS_SPAWN_EGG.get());
			tabData.accept(FossilsOriginsModItems.GALLIMIMUS_SPAWN_EGG.get());
			tabData.accept(FossilsOriginsModItems.OVIRAPTOR_SPAWN_EGG.get());
			tabData.accept(FossilsOriginsModItems.PTERANODON_SPAWN_EGG.get());
			tabData.accept(FossilsOriginsModItems.SPINOSAURUS_SPAWN_EGG.get());
			tabData.accept(FossilsOriginsModItems.STEGOSAURUS_SPAWN_EGG.get());
			tabData.accept(FossilsOriginsModItems.THERIZINOSAURUS_SPAWN_EGG.get());
			tabData.accept(FossilsOriginsModItems.TRICERATOPS_SPAWN_EGG.get());
			tabData.accept(FossilsOriginsModItems.TYRANNOSAURUS_SPAWN_EGG.get());
			tabData.accept(FossilsOriginsModItems.VELOCIRAPTOR_SPAWN_EGG.get());
			tabData.accept(FossilsOriginsModItems.MOSASAURUS_SPAWN_EGG.get());
			tabData.accept(FossilsOriginsModItems.PLESIOSAURUS_SPAWN_EGG.get());
			tabData.accept(FossilsOriginsModItems.COMPSOGNATHUS_SPAWN_EGG.get());
			tabData.accept(FossilsOriginsModItems.PACHYCEPHALOSAURUS_SPAWN_EGG.get());
		} else if (tabData.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
			// Only the four scarab digging and farming tools go to the tools tab; SCARAB_SWORD is
			// sent to the combat tab instead.
			tabData.accept(FossilsOriginsModItems.SCARAB_PICKAXE.get());
			tabData.accept(FossilsOriginsModItems.SCARAB_AXE.get());
			tabData.accept(FossilsOriginsModItems.SCARAB_SHOVEL.get());
			tabData.accept(FossilsOriginsModItems.SCARAB_HOE.get());
		} else if (tabData.getTabKey() == CreativeModeTabs.COMBAT) {
			// The three swords, in the same order they have in the custom tab.
			tabData.accept(FossilsOriginsModItems.SCARAB_SWORD.get());
			tabData.accept(FossilsOriginsModItems.TUSKEN_SWORD.get());
			tabData.accept(FossilsOriginsModItems.RUSTED_TUSKEN_SWORD.get());
		} else if (tabData.getTabKey() == CreativeModeTabs.BUILDING_BLOCKS) {
			// Thirteen entries, a subset of the custom tab's building blocks: the stone, brick and
			// volcanic rock stairs, slabs and walls, and the palaeoraphe blocks, do not appear
			// here. These holders are blocks, so asItem() turns each into the item that the tab
			// accepts.
			tabData.accept(FossilsOriginsModBlocks.ANCIENT_WOOD_PLANKS.get().asItem());
			tabData.accept(FossilsOriginsModBlocks.ANCIENT_STONE.get().asItem());
			tabData.accept(FossilsOriginsModBlocks.ANCIENT_STONE_BRICKS.get().asItem());
			tabData.accept(FossilsOriginsModBlocks.ANCIENT_STAIRS.get().asItem());
			tabData.accept(FossilsOriginsModBlocks.ANCIENT_SLAB.get().asItem());
			tabData.accept(FossilsOriginsModBlocks.ANCIENT_FENCE.get().asItem());
			tabData.accept(FossilsOriginsModBlocks.ANCIENT_FENCE_GATE.get().asItem());
			tabData.accept(FossilsOriginsModBlocks.ANCIENT_PRESSURE_PLATE.get().asItem());
			tabData.accept(FossilsOriginsModBlocks.ANCIENT_BUTTON.get().asItem());
			tabData.accept(FossilsOriginsModBlocks.VOLCANIC_ROCK.get().asItem());
			tabData.accept(FossilsOriginsModBlocks.VOLCANIC_BRICKS.get().asItem());
			tabData.accept(FossilsOriginsModBlocks.SKULL.get().asItem());
			tabData.accept(FossilsOriginsModBlocks.SKULL_LANTERN.get().asItem());
		}
	}
}
