/*
 * Declares every item of the fossils_origins namespace as an entry of one DeferredRegister, so
 * each field holds a DeferredHolder whose Item is built later by its supplier, not when the class
 * loads. Field initializers and the one static block run top to bottom on first class load, and
 * each call adds one named supplier. Block items go through the block helpers, which reuse the
 * block's registry path as the item name. Tusken scrolls go through registerTuskenScroll, which
 * also appends each holder to an ordered list that tuskenScrolls exposes read-only. Foods pass
 * nutrition, saturation and effect instances to DinosaurFoodItem.food.
 */
package com.elnonix.jamesibm.init;

import com.elnonix.jamesibm.item.AmphoraTuskanScrapItem;
import com.elnonix.jamesibm.item.AncientScarabItem;
import com.elnonix.jamesibm.item.AnkylosaurEggItem;
import com.elnonix.jamesibm.item.AnkylosaurusDNAItem;
import com.elnonix.jamesibm.item.ArchaeologyHandBookItem;
import com.elnonix.jamesibm.item.BottleOfSterileWaterItem;
import com.elnonix.jamesibm.item.BrachiosaurusDNAItem;
import com.elnonix.jamesibm.item.BrachiosaurusEggItem;
import com.elnonix.jamesibm.item.CarnotaurusArmorItem;
import com.elnonix.jamesibm.item.CarnotaurusDNAItem;
import com.elnonix.jamesibm.item.CarnotaurusEggItem;
import com.elnonix.jamesibm.item.CompsognathusDNAItem;
import com.elnonix.jamesibm.item.CompsognathusEggItem;
import com.elnonix.jamesibm.item.CupOfStimulantItem;
import com.elnonix.jamesibm.item.CupOfTranquilizerItem;
import com.elnonix.jamesibm.item.DilophosaurusArmorItem;
import com.elnonix.jamesibm.item.DilophosaurusDNAItem;
import com.elnonix.jamesibm.item.DilophosaurusEggItem;
import com.elnonix.jamesibm.item.DinopediaItem;
import com.elnonix.jamesibm.item.DinosaurFoodItem;
import com.elnonix.jamesibm.item.DryosaurusDNAItem;
import com.elnonix.jamesibm.item.DryosaurusEggItem;
import com.elnonix.jamesibm.item.EmptyCupItem;
import com.elnonix.jamesibm.item.FossilItem;
import com.elnonix.jamesibm.item.GallimimusDNAItem;
import com.elnonix.jamesibm.item.GallimimusEggItem;
import com.elnonix.jamesibm.item.KylixTuskanScrapItem;
import com.elnonix.jamesibm.item.MosasaurusArmorItem;
import com.elnonix.jamesibm.item.MosasaurusDNAItem;
import com.elnonix.jamesibm.item.MosasaurusEggItem;
import com.elnonix.jamesibm.item.OviraptorDNAItem;
import com.elnonix.jamesibm.item.OviraptorEggItem;
import com.elnonix.jamesibm.item.PachycephalosaurEggItem;
import com.elnonix.jamesibm.item.PachycephalosaurusArmorItem;
import com.elnonix.jamesibm.item.PachycephalosaurusDNAItem;
import com.elnonix.jamesibm.item.PlesiosaurusDNAItem;
import com.elnonix.jamesibm.item.PlesiosaurusEggItem;
import com.elnonix.jamesibm.item.PteranodonArmorItem;
import com.elnonix.jamesibm.item.PteranodonDNAItem;
import com.elnonix.jamesibm.item.PteranodonEggItem;
import com.elnonix.jamesibm.item.RustedTuskenSwordItem;
import com.elnonix.jamesibm.item.ScarabAxeItem;
import com.elnonix.jamesibm.item.ScarabHoeItem;
import com.elnonix.jamesibm.item.ScarabPickaxeItem;
import com.elnonix.jamesibm.item.ScarabShovelItem;
import com.elnonix.jamesibm.item.ScarabSwordItem;
import com.elnonix.jamesibm.item.SkullStaffItem;
import com.elnonix.jamesibm.item.SpinosaurusArmorItem;
import com.elnonix.jamesibm.item.SpinosaurusDNAItem;
import com.elnonix.jamesibm.item.SpinosaurusEggItem;
import com.elnonix.jamesibm.item.StegosaurusArmorItem;
import com.elnonix.jamesibm.item.StegosaurusDNAItem;
import com.elnonix.jamesibm.item.StegosaurusEggItem;
import com.elnonix.jamesibm.item.StimulantArrowItem;
import com.elnonix.jamesibm.item.TherizinosaurusArmorItem;
import com.elnonix.jamesibm.item.TherizinosaurusDNAItem;
import com.elnonix.jamesibm.item.TherizinosaurusEggItem;
import com.elnonix.jamesibm.item.TranquilizerArrowItem;
import com.elnonix.jamesibm.item.TriceratopsArmorItem;
import com.elnonix.jamesibm.item.TriceratopsDNAItem;
import com.elnonix.jamesibm.item.TriceratopsEggItem;
import com.elnonix.jamesibm.item.TuskenScrollItem;
import com.elnonix.jamesibm.item.TuskenScrollRegistry;
import com.elnonix.jamesibm.item.TuskenSwordItem;
import com.elnonix.jamesibm.item.TyrannosaurusArmorItem;
import com.elnonix.jamesibm.item.TyrannosaurusDNAItem;
import com.elnonix.jamesibm.item.TyrannosaurusEggItem;
import com.elnonix.jamesibm.item.UnfiredAmphoraVaseItem;
import com.elnonix.jamesibm.item.UnfiredKylixVaseItem;
import com.elnonix.jamesibm.item.UnfiredVoluteVaseItem;
import com.elnonix.jamesibm.item.VelociraptorArmorItem;
import com.elnonix.jamesibm.item.VelociraptorDNAItem;
import com.elnonix.jamesibm.item.VelociraptorEggItem;
import com.elnonix.jamesibm.item.VoluteTuskanScrapItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static state, and loading it is what queues the registrations. DeferredRegister
 * refuses new entries once the item registry event has fired, so this class must be initialized
 * before that point. The block-item fields read FossilsOriginsModBlocks during that same
 * initialization, which loads that class as well.
 */
public class FossilsOriginsModItems {
	/**
	 * Every holder below comes from this single register under the namespace fossils_origins, so
	 * the entry named fossil becomes fossils_origins:fossil. The holders are bound to real items
	 * only after the register has been attached to the mod event bus and the item registry event
	 * has run. Calling get() on one before that fails because it is still unbound.
	 */
	public static final DeferredRegister<Item> REGISTRY = DeferredRegister.create(Registries.ITEM, "fossils_origins");
	/**
	 * Collects scroll holders in the order registerTuskenScroll is called, so index k-1 holds
	 * scroll k: scrolls 1 to 19 come from the fields below, then 20 onward from the static block.
	 * It must stay declared above the first registerTuskenScroll call, because static fields
	 * initialize in textual order and an earlier call would find this list still null.
	 */
	private static final List<DeferredHolder<Item, Item>> TUSKEN_SCROLLS = new ArrayList<>();
	/**
	 * DeferredSpawnEggItem takes the entity holder as a supplier and resolves the entity type
	 * later, so the egg does not need that type to exist yet. The two -1 arguments are the egg's
	 * two tint colours, both given the same value. Every spawn egg in this file uses this same
	 * form with a fresh Item.Properties.
	 */
	public static final DeferredHolder<Item, Item> ANKYLOSAURUS_SPAWN_EGG = REGISTRY.register("ankylosaurus_spawn_egg",
			() -> new DeferredSpawnEggItem(FossilsOriginsModEntities.ANKYLOSAURUS, -1, -1, new Item.Properties()));
	public static final DeferredHolder<Item, Item> TUSKEN_SPAWN_EGG = REGISTRY.register("tusken_spawn_egg",
			() -> new DeferredSpawnEggItem(FossilsOriginsModEntities.TUSKEN, -1, -1, new Item.Properties()));
	/**
	 * A method reference serves as the supplier here: the register calls the no-argument
	 * constructor when it builds its entries. Because no properties are passed,
	 * BottleOfSterileWaterItem must set up its own Item.Properties inside that constructor.
	 */
	public static final DeferredHolder<Item, Item> BOTTLE_OF_STERILE_WATER = REGISTRY.register("bottle_of_sterile_water",
			BottleOfSterileWaterItem::new);
	/**
	 * Registered like the sterile water bottle, so anything that makes a fossil behave differently
	 * from a plain item is inside FossilItem, not here.
	 */
	public static final DeferredHolder<Item, Item> FOSSIL = REGISTRY.register("fossil",
			FossilItem::new);
	/**
	 * Each DNA item takes no arguments, so whatever distinguishes one species' DNA lives in its
	 * own class. Adding a species takes a class and one line in this form, with a registry name
	 * that must not collide with any other entry in REGISTRY.
	 */
	public static final DeferredHolder<Item, Item> ANKYLOSAURUS_DNA = REGISTRY.register("ankylosaurus_dna",
			AnkylosaurusDNAItem::new);
	public static final DeferredHolder<Item, Item> BRACHIOSAURUS_DNA = REGISTRY.register("brachiosaurus_dna",
			BrachiosaurusDNAItem::new);
	public static final DeferredHolder<Item, Item> CARNOTAURUS_DNA = REGISTRY.register("carnotaurus_dna",
			CarnotaurusDNAItem::new);
	public static final DeferredHolder<Item, Item> DILOPHOSAURUS_DNA = REGISTRY.register("dilophosaurus_dna",
			DilophosaurusDNAItem::new);
	public static final DeferredHolder<Item, Item> DRYOSAURUS_DNA = REGISTRY.register("dryosaurus_dna",
			DryosaurusDNAItem::new);
	public static final DeferredHolder<Item, Item> GALLIMIMUS_DNA = REGISTRY.register("gallimimus_dna",
			GallimimusDNAItem::new);
	public static final DeferredHolder<Item, Item> OVIRAPTOR_DNA = REGISTRY.register("oviraptor_dna",
			OviraptorDNAItem::new);
	public static final DeferredHolder<Item, Item> PTERANODON_DNA = REGISTRY.register("pteranodon_dna",
			PteranodonDNAItem::new);
	public static final DeferredHolder<Item, Item> SPINOSAURUS_DNA = REGISTRY.register("spinosaurus_dna",
			SpinosaurusDNAItem::new);
	public static final DeferredHolder<Item, Item> STEGOSAURUS_DNA = REGISTRY.register("stegosaurus_dna",
			StegosaurusDNAItem::new);
	public static final DeferredHolder<Item, Item> THERIZINOSAURUS_DNA = REGISTRY.register("therizinosaurus_dna",
			TherizinosaurusDNAItem::new);
	public static final DeferredHolder<Item, Item> TRICERATOPS_DNA = REGISTRY.register("triceratops_dna",
			TriceratopsDNAItem::new);
	public static final DeferredHolder<Item, Item> TYRANNOSAURUS_DNA = REGISTRY.register("tyrannosaurus_dna",
			TyrannosaurusDNAItem::new);
	public static final DeferredHolder<Item, Item> VELOCIRAPTOR_DNA = REGISTRY.register("velociraptor_dna",
			VelociraptorDNAItem::new);
	/**
	 * The lambda reads FossilsOriginsModEntities.BRACHIOSAURUS only when the supplier runs, not
	 * while this class loads. That entity field therefore only needs a value by the time the item
	 * registry event builds this egg, not at this field's initialization.
	 */
	public static final DeferredHolder<Item, Item> BRACHIOSAURUS_SPAWN_EGG = REGISTRY.register("brachiosaurus_spawn_egg",
			() -> new DeferredSpawnEggItem(FossilsOriginsModEntities.BRACHIOSAURUS, -1, -1, new Item.Properties()));
	public static final DeferredHolder<Item, Item> CARNOTAURUS_SPAWN_EGG = REGISTRY.register("carnotaurus_spawn_egg",
			() -> new DeferredSpawnEggItem(FossilsOriginsModEntities.CARNOTAURUS, -1, -1, new Item.Properties()));
	public static final DeferredHolder<Item, Item> DILOPHOSAURUS_SPAWN_EGG = REGISTRY.register("dilophosaurus_spawn_egg",
			() -> new DeferredSpawnEggItem(FossilsOriginsModEntities.DILOPHOSAURUS, -1, -1, new Item.Properties()));
	public static final DeferredHolder<Item, Item> DRYOSAURUS_SPAWN_EGG = REGISTRY.register("dryosaurus_spawn_egg",
			() -> new DeferredSpawnEggItem(FossilsOriginsModEntities.DRYOSAURUS, -1, -1, new Item.Properties()));
	public static final DeferredHolder<Item, Item> GALLIMIMUS_SPAWN_EGG = REGISTRY.register("gallimimus_spawn_egg",
			() -> new DeferredSpawnEggItem(FossilsOriginsModEntities.GALLIMIMUS, -1, -1, new Item.Properties()));
	public static final DeferredHolder<Item, Item> OVIRAPTOR_SPAWN_EGG = REGISTRY.register("oviraptor_spawn_egg",
			() -> new DeferredSpawnEggItem(FossilsOriginsModEntities.OVIRAPTOR, -1, -1, new Item.Properties()));
	public static final DeferredHolder<Item, Item> PTERANODON_SPAWN_EGG = REGISTRY.register("pteranodon_spawn_egg",
			() -> new DeferredSpawnEggItem(FossilsOriginsModEntities.PTERANODON, -1, -1, new Item.Properties()));
	public static final DeferredHolder<Item, Item> SPINOSAURUS_SPAWN_EGG = REGISTRY.register("spinosaurus_spawn_egg",
			() -> new DeferredSpawnEggItem(FossilsOriginsModEntities.SPINOSAURUS, -1, -1, new Item.Properties()));
	public static final DeferredHolder<Item, Item> STEGOSAURUS_SPAWN_EGG = REGISTRY.register("stegosaurus_spawn_egg",
			() -> new DeferredSpawnEggItem(FossilsOriginsModEntities.STEGOSAURUS, -1, -1, new Item.Properties()));
	public static final DeferredHolder<Item, Item> THERIZINOSAURUS_SPAWN_EGG = REGISTRY.register("therizinosaurus_spawn_egg",
			() -> new DeferredSpawnEggItem(FossilsOriginsModEntities.THERIZINOSAURUS, -1, -1, new Item.Properties()));
	public static final DeferredHolder<Item, Item> TRICERATOPS_SPAWN_EGG = REGISTRY.register("triceratops_spawn_egg",
			() -> new DeferredSpawnEggItem(FossilsOriginsModEntities.TRICERATOPS, -1, -1, new Item.Properties()));
	public static final DeferredHolder<Item, Item> TYRANNOSAURUS_SPAWN_EGG = REGISTRY.register("tyrannosaurus_spawn_egg",
			() -> new DeferredSpawnEggItem(FossilsOriginsModEntities.TYRANNOSAURUS, -1, -1, new Item.Properties()));
	public static final DeferredHolder<Item, Item> VELOCIRAPTOR_SPAWN_EGG = REGISTRY.register("velociraptor_spawn_egg",
			() -> new DeferredSpawnEggItem(FossilsOriginsModEntities.VELOCIRAPTOR, -1, -1, new Item.Properties()));
	/**
	 * Scroll 1 is the first registerTuskenScroll call during class initialization, so it lands at
	 * index 0 of TUSKEN_SCROLLS. Fields 1 to 19 must keep ascending order for
	 * tuskenScrolls().get(k - 1) to return scroll k.
	 */
	public static final DeferredHolder<Item, Item> TUSKEN_SCROLL_1 = registerTuskenScroll(1);
	public static final DeferredHolder<Item, Item> TUSKEN_SCROLL_2 = registerTuskenScroll(2);
	public static final DeferredHolder<Item, Item> TUSKEN_SCROLL_3 = registerTuskenScroll(3);
	public static final DeferredHolder<Item, Item> TUSKEN_SCROLL_4 = registerTuskenScroll(4);
	public static final DeferredHolder<Item, Item> TUSKEN_SCROLL_5 = registerTuskenScroll(5);
	public static final DeferredHolder<Item, Item> TUSKEN_SCROLL_6 = registerTuskenScroll(6);
	public static final DeferredHolder<Item, Item> TUSKEN_SCROLL_7 = registerTuskenScroll(7);
	public static final DeferredHolder<Item, Item> TUSKEN_SCROLL_8 = registerTuskenScroll(8);
	public static final DeferredHolder<Item, Item> TUSKEN_SCROLL_9 = registerTuskenScroll(9);
	public static final DeferredHolder<Item, Item> TUSKEN_SCROLL_10 = registerTuskenScroll(10);
	public static final DeferredHolder<Item, Item> TUSKEN_SCROLL_11 = registerTuskenScroll(11);
	public static final DeferredHolder<Item, Item> TUSKEN_SCROLL_12 = registerTuskenScroll(12);
	public static final DeferredHolder<Item, Item> TUSKEN_SCROLL_13 = registerTuskenScroll(13);
	public static final DeferredHolder<Item, Item> TUSKEN_SCROLL_14 = registerTuskenScroll(14);
	public static final DeferredHolder<Item, Item> TUSKEN_SCROLL_15 = registerTuskenScroll(15);
	public static final DeferredHolder<Item, Item> TUSKEN_SCROLL_16 = registerTuskenScroll(16);
	public static final DeferredHolder<Item, Item> TUSKEN_SCROLL_17 = registerTuskenScroll(17);
	public static final DeferredHolder<Item, Item> TUSKEN_SCROLL_18 = registerTuskenScroll(18);
	/**
	 * Scroll 19 is the last number with its own field, and the static block below starts at 20. If
	 * a field is added or removed, that start value must move with it. Otherwise a number is
	 * registered twice, which DeferredRegister rejects, or a number is skipped and never
	 * registered.
	 */
	public static final DeferredHolder<Item, Item> TUSKEN_SCROLL_19 = registerTuskenScroll(19);

	// Further scrolls have no field of their own; they are reached through tuskenScrolls()
	static {
		// Runs from 20 up to and including SCROLL_COUNT. If the count is 19 or less, the body
		// never runs and only the 19 field scrolls exist, since the fields register 1 to 19
		// whatever the count. A count of 25, for example, adds scrolls 20 to 25 and leaves
		// TUSKEN_SCROLLS with 25 entries.
		for (int number = 20; number <= TuskenScrollRegistry.SCROLL_COUNT; number++) {
			// The returned holder is dropped. The item stays reachable through tuskenScrolls() and
			// by its registry name tusken_scroll_<number>.
			registerTuskenScroll(number);
		}
	}

	/**
	 * The scarab items take no arguments, so tier, damage, speed and any other tool values are set
	 * inside each class. This file fixes only their registry names and the order in which they
	 * join REGISTRY.
	 */
	public static final DeferredHolder<Item, Item> ANCIENT_SCARAB = REGISTRY.register("ancient_scarab", AncientScarabItem::new);
	public static final DeferredHolder<Item, Item> SCARAB_PICKAXE = REGISTRY.register("scarab_pickaxe", ScarabPickaxeItem::new);
	public static final DeferredHolder<Item, Item> SCARAB_AXE = REGISTRY.register("scarab_axe", ScarabAxeItem::new);
	public static final DeferredHolder<Item, Item> SCARAB_SWORD = REGISTRY.register("scarab_sword", ScarabSwordItem::new);
	public static final DeferredHolder<Item, Item> SCARAB_SHOVEL = REGISTRY.register("scarab_shovel", ScarabShovelItem::new);
	public static final DeferredHolder<Item, Item> SCARAB_HOE = REGISTRY.register("scarab_hoe", ScarabHoeItem::new);
	/**
	 * block() calls getId() on the block holder immediately, during this class's initialization,
	 * so FossilsOriginsModBlocks.VOLUTE_TUSKAN_VASE must already be non-null here. The block
	 * itself is fetched with get() only later, when the BlockItem supplier runs. The same applies
	 * to every block() field below.
	 */
	public static final DeferredHolder<Item, Item> VOLUTE_TUSKAN_VASE = block(FossilsOriginsModBlocks.VOLUTE_TUSKAN_VASE);
	public static final DeferredHolder<Item, Item> VOLUTE_TUSKAN_VASE_1 = block(FossilsOriginsModBlocks.VOLUTE_TUSKAN_VASE_1);
	public static final DeferredHolder<Item, Item> VOLUTE_TUSKAN_VASE_2 = block(FossilsOriginsModBlocks.VOLUTE_TUSKAN_VASE_2);
	public static final DeferredHolder<Item, Item> VOLUTE_TUSKAN_VASE_3 = block(FossilsOriginsModBlocks.VOLUTE_TUSKAN_VASE_3);
	public static final DeferredHolder<Item, Item> KYLIX_TUSKAN_VASE = block(FossilsOriginsModBlocks.KYLIX_TUSKAN_VASE);
	public static final DeferredHolder<Item, Item> KYLIX_TUSKAN_VASE_1 = block(FossilsOriginsModBlocks.KYLIX_TUSKAN_VASE_1);
	public static final DeferredHolder<Item, Item> KYLIX_TUSKAN_VASE_2 = block(FossilsOriginsModBlocks.KYLIX_TUSKAN_VASE_2);
	public static final DeferredHolder<Item, Item> KYLIX_TUSKAN_VASE_3 = block(FossilsOriginsModBlocks.KYLIX_TUSKAN_VASE_3);
	public static final DeferredHolder<Item, Item> AMPHORA_TUSKAN_VASE = block(FossilsOriginsModBlocks.AMPHORA_TUSKAN_VASE);
	public static final DeferredHolder<Item, Item> AMPHORA_TUSKAN_VASE_1 = block(FossilsOriginsModBlocks.AMPHORA_TUSKAN_VASE_1);
	public static final DeferredHolder<Item, Item> AMPHORA_TUSKAN_VASE_2 = block(FossilsOriginsModBlocks.AMPHORA_TUSKAN_VASE_2);
	public static final DeferredHolder<Item, Item> AMPHORA_TUSKAN_VASE_3 = block(FossilsOriginsModBlocks.AMPHORA_TUSKAN_VASE_3);
	/**
	 * Each of these scrap items is its own no-argument class, registered independently of the vase
	 * block items above. Nothing in this file links a scrap to a vase block.
	 */
	public static final DeferredHolder<Item, Item> VOLUTE_TUSKAN_SCRAP = REGISTRY.register("volute_tuskan_scrap", VoluteTuskanScrapItem::new);
	public static final DeferredHolder<Item, Item> KYLIX_TUSKAN_SCRAP = REGISTRY.register("kylix_tuskan_scrap", KylixTuskanScrapItem::new);
	public static final DeferredHolder<Item, Item> AMPHORA_TUSKAN_SCRAP = REGISTRY.register("amphora_tuskan_scrap", AmphoraTuskanScrapItem::new);
	/**
	 * The unfired vases are ordinary item registrations, not block items. Unlike the fired vase
	 * entries above, they do not go through block() and do not take their names from
	 * FossilsOriginsModBlocks.
	 */
	public static final DeferredHolder<Item, Item> UNFIRED_VOLUTE_VASE = REGISTRY.register("unfired_volute_vase", UnfiredVoluteVaseItem::new);
	public static final DeferredHolder<Item, Item> UNFIRED_KYLIX_VASE = REGISTRY.register("unfired_kylix_vase", UnfiredKylixVaseItem::new);
	public static final DeferredHolder<Item, Item> UNFIRED_AMPHORA_VASE = REGISTRY.register("unfired_amphora_vase", UnfiredAmphoraVaseItem::new);
	public static final DeferredHolder<Item, Item> TUSKEN_SWORD = REGISTRY.register("tusken_sword", TuskenSwordItem::new);
	public static final DeferredHolder<Item, Item> RUSTED_TUSKEN_SWORD = REGISTRY.register("rusted_tusken_sword", RustedTuskenSwordItem::new);
	/**
	 * One item per species. Whatever makes each piece armor, such as material or slot, is decided
	 * inside its class, since only a constructor reference is passed.
	 */
	public static final DeferredHolder<Item, Item> CARNOTAURUS_ARMOR = REGISTRY.register("carnotaurus_armor", CarnotaurusArmorItem::new);
	public static final DeferredHolder<Item, Item> DILOPHOSAURUS_ARMOR = REGISTRY.register("dilophosaurus_armor", DilophosaurusArmorItem::new);
	public static final DeferredHolder<Item, Item> MOSASAURUS_ARMOR = REGISTRY.register("mosasaurus_armor", MosasaurusArmorItem::new);
	public static final DeferredHolder<Item, Item> PTERANODON_ARMOR = REGISTRY.register("pteranodon_armor", PteranodonArmorItem::new);
	public static final DeferredHolder<Item, Item> SPINOSAURUS_ARMOR = REGISTRY.register("spinosaurus_armor", SpinosaurusArmorItem::new);
	public static final DeferredHolder<Item, Item> STEGOSAURUS_ARMOR = REGISTRY.register("stegosaurus_armor", StegosaurusArmorItem::new);
	public static final DeferredHolder<Item, Item> THERIZINOSAURUS_ARMOR = REGISTRY.register("therizinosaurus_armor", TherizinosaurusArmorItem::new);
	public static final DeferredHolder<Item, Item> TRICERATOPS_ARMOR = REGISTRY.register("triceratops_armor", TriceratopsArmorItem::new);
	public static final DeferredHolder<Item, Item> TYRANNOSAURUS_ARMOR = REGISTRY.register("tyrannosaurus_armor", TyrannosaurusArmorItem::new);
	public static final DeferredHolder<Item, Item> VELOCIRAPTOR_ARMOR = REGISTRY.register("velociraptor_armor", VelociraptorArmorItem::new);
	/**
	 * Both book items come from their own classes. Their registry names dinopedia and
	 * archaeology_hand_book are the only thing this file sets for them.
	 */
	public static final DeferredHolder<Item, Item> DINOPEDIA = REGISTRY.register("dinopedia", DinopediaItem::new);
	public static final DeferredHolder<Item, Item> ARCHAEOLOGY_HAND_BOOK = REGISTRY.register("archaeology_hand_book", ArchaeologyHandBookItem::new);
	/**
	 * A plain Item with no class of its own. stacksTo(1) keeps each quill in its own slot, unlike
	 * the plain items further down that keep the default stack size of 64.
	 */
	public static final DeferredHolder<Item, Item> QUILL = REGISTRY.register("quill", () -> new Item(new Item.Properties().stacksTo(1)));
	public static final DeferredHolder<Item, Item> MOSASAURUS_SPAWN_EGG = REGISTRY.register("mosasaurus_spawn_egg",
			() -> new DeferredSpawnEggItem(FossilsOriginsModEntities.MOSASAURUS, -1, -1, new Item.Properties()));
	/**
	 * These DNA entries follow the same no-argument form as the first DNA group. Their position
	 * later in the file only changes where they fall in REGISTRY's order, not how they are built.
	 */
	public static final DeferredHolder<Item, Item> MOSASAURUS_DNA = REGISTRY.register("mosasaurus_dna",
			MosasaurusDNAItem::new);
	public static final DeferredHolder<Item, Item> PLESIOSAURUS_DNA = REGISTRY.register("plesiosaurus_dna",
			PlesiosaurusDNAItem::new);
	public static final DeferredHolder<Item, Item> COMPSOGNATHUS_DNA = REGISTRY.register("compsognathus_dna",
			CompsognathusDNAItem::new);
	public static final DeferredHolder<Item, Item> PACHYCEPHALOSAURUS_DNA = REGISTRY.register("pachycephalosaurus_dna",
			PachycephalosaurusDNAItem::new);
	/**
	 * Same deferred-entity form and -1 colours as the earlier eggs. Each lambda reads its entity
	 * field only when the egg is built.
	 */
	public static final DeferredHolder<Item, Item> PLESIOSAURUS_SPAWN_EGG = REGISTRY.register("plesiosaurus_spawn_egg",
			() -> new DeferredSpawnEggItem(FossilsOriginsModEntities.PLESIOSAURUS, -1, -1, new Item.Properties()));
	public static final DeferredHolder<Item, Item> COMPSOGNATHUS_SPAWN_EGG = REGISTRY.register("compsognathus_spawn_egg",
			() -> new DeferredSpawnEggItem(FossilsOriginsModEntities.COMPSOGNATHUS, -1, -1, new Item.Properties()));
	public static final DeferredHolder<Item, Item> PACHYCEPHALOSAURUS_SPAWN_EGG = REGISTRY.register("pachycephalosaurus_spawn_egg",
			() -> new DeferredSpawnEggItem(FossilsOriginsModEntities.PACHYCEPHALOSAURUS, -1, -1, new Item.Properties()));
	/**
	 * Block items for the volcanic family. Each name is the block's registry path, so renaming a
	 * block in FossilsOriginsModBlocks also renames its item here without any change to this line.
	 */
	public static final DeferredHolder<Item, Item> VOLCANIC_ROCK = block(FossilsOriginsModBlocks.VOLCANIC_ROCK);
	public static final DeferredHolder<Item, Item> VOLCANIC_BRICKS = block(FossilsOriginsModBlocks.VOLCANIC_BRICKS);
	public static final DeferredHolder<Item, Item> VOLCANIC_ROCK_STAIRS = block(FossilsOriginsModBlocks.VOLCANIC_ROCK_STAIRS);
	public static final DeferredHolder<Item, Item> VOLCANIC_ROCK_SLAB = block(FossilsOriginsModBlocks.VOLCANIC_ROCK_SLAB);
	public static final DeferredHolder<Item, Item> VOLCANIC_ROCK_WALL = block(FossilsOriginsModBlocks.VOLCANIC_ROCK_WALL);
	public static final DeferredHolder<Item, Item> VOLCANIC_BRICK_STAIRS = block(FossilsOriginsModBlocks.VOLCANIC_BRICK_STAIRS);
	public static final DeferredHolder<Item, Item> VOLCANIC_BRICK_SLAB = block(FossilsOriginsModBlocks.VOLCANIC_BRICK_SLAB);
	public static final DeferredHolder<Item, Item> VOLCANIC_BRICK_WALL = block(FossilsOriginsModBlocks.VOLCANIC_BRICK_WALL);
	/**
	 * The skull and skull lantern get plain block items with default properties, the same as every
	 * other block() call in this file.
	 */
	public static final DeferredHolder<Item, Item> SKULL = block(FossilsOriginsModBlocks.SKULL);
	public static final DeferredHolder<Item, Item> SKULL_LANTERN = block(FossilsOriginsModBlocks.SKULL_LANTERN);
	/**
	 * The ancient wood and stone families. Each variant (stairs, slab, wall, fence, gate, plate,
	 * button) needs its own BlockItem to exist as an item that can be held and placed.
	 */
	public static final DeferredHolder<Item, Item> ANCIENT_WOOD_PLANKS = block(FossilsOriginsModBlocks.ANCIENT_WOOD_PLANKS);
	public static final DeferredHolder<Item, Item> ANCIENT_STONE = block(FossilsOriginsModBlocks.ANCIENT_STONE);
	public static final DeferredHolder<Item, Item> ANCIENT_STONE_BRICKS = block(FossilsOriginsModBlocks.ANCIENT_STONE_BRICKS);
	public static final DeferredHolder<Item, Item> ANCIENT_STONE_STAIRS = block(FossilsOriginsModBlocks.ANCIENT_STONE_STAIRS);
	public static final DeferredHolder<Item, Item> ANCIENT_STONE_SLAB = block(FossilsOriginsModBlocks.ANCIENT_STONE_SLAB);
	public static final DeferredHolder<Item, Item> ANCIENT_STONE_WALL = block(FossilsOriginsModBlocks.ANCIENT_STONE_WALL);
	public static final DeferredHolder<Item, Item> ANCIENT_STONE_BRICK_STAIRS = block(FossilsOriginsModBlocks.ANCIENT_STONE_BRICK_STAIRS);
	public static final DeferredHolder<Item, Item> ANCIENT_STONE_BRICK_SLAB = block(FossilsOriginsModBlocks.ANCIENT_STONE_BRICK_SLAB);
	public static final DeferredHolder<Item, Item> ANCIENT_STONE_BRICK_WALL = block(FossilsOriginsModBlocks.ANCIENT_STONE_BRICK_WALL);
	public static final DeferredHolder<Item, Item> ANCIENT_STAIRS = block(FossilsOriginsModBlocks.ANCIENT_STAIRS);
	public static final DeferredHolder<Item, Item> ANCIENT_SLAB = block(FossilsOriginsModBlocks.ANCIENT_SLAB);
	public static final DeferredHolder<Item, Item> ANCIENT_FENCE = block(FossilsOriginsModBlocks.ANCIENT_FENCE);
	public static final DeferredHolder<Item, Item> ANCIENT_FENCE_GATE = block(FossilsOriginsModBlocks.ANCIENT_FENCE_GATE);
	public static final DeferredHolder<Item, Item> ANCIENT_PRESSURE_PLATE = block(FossilsOriginsModBlocks.ANCIENT_PRESSURE_PLATE);
	public static final DeferredHolder<Item, Item> ANCIENT_BUTTON = block(FossilsOriginsModBlocks.ANCIENT_BUTTON);
	/**
	 * Arrow items built by their own classes. The tranquilizer and stimulant names recur in the
	 * cups below, but those are separate registrations with separate holders.
	 */
	public static final DeferredHolder<Item, Item> TRANQUILIZER_ARROW = REGISTRY.register("tranquilizer_arrow", TranquilizerArrowItem::new);
	public static final DeferredHolder<Item, Item> STIMULANT_ARROW = REGISTRY.register("stimulant_arrow", StimulantArrowItem::new);
	/**
	 * Cup items, each a no-argument class. Any link between the empty cup and the filled cups is
	 * not expressed in this file.
	 */
	public static final DeferredHolder<Item, Item> EMPTY_CUP = REGISTRY.register("empty_cup", EmptyCupItem::new);
	public static final DeferredHolder<Item, Item> CUP_OF_TRANQUILIZER = REGISTRY.register("cup_of_tranquilizer", CupOfTranquilizerItem::new);
	public static final DeferredHolder<Item, Item> CUP_OF_STIMULANT = REGISTRY.register("cup_of_stimulant", CupOfStimulantItem::new);
	/**
	 * SKULL_STAFF and the pachycephalosaurus armor use their own classes. They sit between the
	 * cups and the eggs only in REGISTRY's entry order.
	 */
	public static final DeferredHolder<Item, Item> SKULL_STAFF = REGISTRY.register("skull_staff", SkullStaffItem::new);
	public static final DeferredHolder<Item, Item> PACHYCEPHALOSAURUS_ARMOR = REGISTRY.register("pachycephalosaurus_armor", PachycephalosaurusArmorItem::new);
	/**
	 * Species egg items, each its own class. The registered ids are used as written:
	 * ankylosaur_egg and pachycephalosaur_egg are the names, not the longer species spellings used
	 * by the DNA and spawn egg entries.
	 */
	public static final DeferredHolder<Item, Item> CARNOTAURUS_EGG = REGISTRY.register("carnotaurus_egg", CarnotaurusEggItem::new);
	public static final DeferredHolder<Item, Item> ANKYLOSAUR_EGG = REGISTRY.register("ankylosaur_egg", AnkylosaurEggItem::new);
	public static final DeferredHolder<Item, Item> BRACHIOSAURUS_EGG = REGISTRY.register("brachiosaurus_egg", BrachiosaurusEggItem::new);
	public static final DeferredHolder<Item, Item> DRYOSAURUS_EGG = REGISTRY.register("dryosaurus_egg", DryosaurusEggItem::new);
	public static final DeferredHolder<Item, Item> GALLIMIMUS_EGG = REGISTRY.register("gallimimus_egg", GallimimusEggItem::new);
	public static final DeferredHolder<Item, Item> OVIRAPTOR_EGG = REGISTRY.register("oviraptor_egg", OviraptorEggItem::new);
	public static final DeferredHolder<Item, Item> TRICERATOPS_EGG = REGISTRY.register("triceratops_egg", TriceratopsEggItem::new);
	public static final DeferredHolder<Item, Item> PACHYCEPHALOSAUR_EGG = REGISTRY.register("pachycephalosaur_egg", PachycephalosaurEggItem::new);
	public static final DeferredHolder<Item, Item> STEGOSAURUS_EGG = REGISTRY.register("stegosaurus_egg", StegosaurusEggItem::new);
	public static final DeferredHolder<Item, Item> COMPSOGNATHUS_EGG = REGISTRY.register("compsognathus_egg", CompsognathusEggItem::new);
	public static final DeferredHolder<Item, Item> VELOCIRAPTOR_EGG = REGISTRY.register("velociraptor_egg", VelociraptorEggItem::new);
	public static final DeferredHolder<Item, Item> DILOPHOSAURUS_EGG = REGISTRY.register("dilophosaurus_egg", DilophosaurusEggItem::new);
	public static final DeferredHolder<Item, Item> SPINOSAURUS_EGG = REGISTRY.register("spinosaurus_egg", SpinosaurusEggItem::new);
	public static final DeferredHolder<Item, Item> THERIZINOSAURUS_EGG = REGISTRY.register("therizinosaurus_egg", TherizinosaurusEggItem::new);
	public static final DeferredHolder<Item, Item> TYRANNOSAURUS_EGG = REGISTRY.register("tyrannosaurus_egg", TyrannosaurusEggItem::new);
	public static final DeferredHolder<Item, Item> PTERANODON_EGG = REGISTRY.register("pteranodon_egg", PteranodonEggItem::new);
	public static final DeferredHolder<Item, Item> MOSASAURUS_EGG = REGISTRY.register("mosasaurus_egg", MosasaurusEggItem::new);
	public static final DeferredHolder<Item, Item> PLESIOSAURUS_EGG = REGISTRY.register("plesiosaurus_egg", PlesiosaurusEggItem::new);
	/**
	 * From TIME_MACHINE through PALAEORAPHE_SAPLING, every entry uses the one-argument block
	 * helper, so each gets a fresh default Item.Properties.
	 */
	public static final DeferredHolder<Item, Item> TIME_MACHINE = block(FossilsOriginsModBlocks.TIME_MACHINE);
	public static final DeferredHolder<Item, Item> AMBER_ORE = block(FossilsOriginsModBlocks.AMBER_ORE);
	public static final DeferredHolder<Item, Item> ICED_STONE = block(FossilsOriginsModBlocks.ICED_STONE);
	public static final DeferredHolder<Item, Item> SLIGHTLY_ICED_STONE = block(FossilsOriginsModBlocks.SLIGHTLY_ICED_STONE);
	public static final DeferredHolder<Item, Item> VOLCANIC_ASH = block(FossilsOriginsModBlocks.VOLCANIC_ASH);
	/**
	 * The palaeoraphe set mirrors the ancient wood set with log, wood, leaves and sapling added.
	 * Each block item takes its block's path as its name.
	 */
	public static final DeferredHolder<Item, Item> PALAEORAPHE_LOG = block(FossilsOriginsModBlocks.PALAEORAPHE_LOG);
	public static final DeferredHolder<Item, Item> PALAEORAPHE_PLANKS = block(FossilsOriginsModBlocks.PALAEORAPHE_PLANKS);
	public static final DeferredHolder<Item, Item> PALAEORAPHE_WOOD = block(FossilsOriginsModBlocks.PALAEORAPHE_WOOD);
	public static final DeferredHolder<Item, Item> PALAEORAPHE_STAIRS = block(FossilsOriginsModBlocks.PALAEORAPHE_STAIRS);
	public static final DeferredHolder<Item, Item> PALAEORAPHE_SLAB = block(FossilsOriginsModBlocks.PALAEORAPHE_SLAB);
	public static final DeferredHolder<Item, Item> PALAEORAPHE_FENCE = block(FossilsOriginsModBlocks.PALAEORAPHE_FENCE);
	public static final DeferredHolder<Item, Item> PALAEORAPHE_FENCE_GATE = block(FossilsOriginsModBlocks.PALAEORAPHE_FENCE_GATE);
	public static final DeferredHolder<Item, Item> PALAEORAPHE_PRESSURE_PLATE = block(FossilsOriginsModBlocks.PALAEORAPHE_PRESSURE_PLATE);
	public static final DeferredHolder<Item, Item> PALAEORAPHE_BUTTON = block(FossilsOriginsModBlocks.PALAEORAPHE_BUTTON);
	public static final DeferredHolder<Item, Item> PALAEORAPHE_LEAVES = block(FossilsOriginsModBlocks.PALAEORAPHE_LEAVES);
	public static final DeferredHolder<Item, Item> PALAEORAPHE_SAPLING = block(FossilsOriginsModBlocks.PALAEORAPHE_SAPLING);
	/**
	 * The only plain item besides the quill with a custom stack size: up to 16 per slot instead of
	 * the default 64.
	 */
	public static final DeferredHolder<Item, Item> BOTTLE_OF_GOO = REGISTRY.register("bottle_of_goo", () -> new Item(new Item.Properties().stacksTo(16)));
	/**
	 * Plain Item instances with default properties and no food. Nothing in this file gives them
	 * behaviour beyond that of an ordinary item.
	 */
	public static final DeferredHolder<Item, Item> AMBER = REGISTRY.register("amber", () -> new Item(new Item.Properties()));
	public static final DeferredHolder<Item, Item> DINO_COIN = REGISTRY.register("dino_coin", () -> new Item(new Item.Properties()));
	public static final DeferredHolder<Item, Item> EGGSHELL = REGISTRY.register("eggshell", () -> new Item(new Item.Properties()));
	/**
	 * Built directly with FoodProperties.Builder: nutrition 4 and saturation modifier 0.4, with no
	 * effects. It is a plain Item, so it gets no DinosaurFoodItem translation key.
	 */
	public static final DeferredHolder<Item, Item> BOILED_EGG = REGISTRY.register("boiled_egg", () -> new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.4f).build())));
	/**
	 * DinosaurFoodItem.food(7, 0.7f) receives nutrition and saturation with no effect instances. A
	 * translation key is still passed here, whereas the raw and cooked meats below pass null.
	 */
	public static final DeferredHolder<Item, Item> EGGY_MEAL = REGISTRY.register("eggy_meal",
			() -> new DinosaurFoodItem(DinosaurFoodItem.food(7, 0.7f), "item.fossils_origins.eggy_meal.effect"));
	/**
	 * Three sizes of synthetic egg, all plain items with default properties and nothing
	 * distinguishing them but their registry names.
	 */
	public static final DeferredHolder<Item, Item> SMALL_SYNTHETIC_EGG = REGISTRY.register("small_synthetic_egg", () -> new Item(new Item.Properties()));
	public static final DeferredHolder<Item, Item> MEDIUM_SYNTHETIC_EGG = REGISTRY.register("medium_synthetic_egg", () -> new Item(new Item.Properties()));
	public static final DeferredHolder<Item, Item> LARGE_SYNTHETIC_EGG = REGISTRY.register("large_synthetic_egg", () -> new Item(new Item.Properties()));
	/**
	 * From MUSCLE_RELAXER to GROWTH_REGULATOR, each entry is a plain Item with default properties
	 * and no food component. This file gives them nothing to do on use.
	 */
	public static final DeferredHolder<Item, Item> MUSCLE_RELAXER = REGISTRY.register("muscle_relaxer", () -> new Item(new Item.Properties()));
	public static final DeferredHolder<Item, Item> SKELETAL_RESTORATION_SERUM = REGISTRY.register("skeletal_restoration_serum", () -> new Item(new Item.Properties()));
	public static final DeferredHolder<Item, Item> DISINFECTANT = REGISTRY.register("disinfectant", () -> new Item(new Item.Properties()));
	public static final DeferredHolder<Item, Item> RECOVERY_SPRAY = REGISTRY.register("recovery_spray", () -> new Item(new Item.Properties()));
	public static final DeferredHolder<Item, Item> CLEANSING_BREW = REGISTRY.register("cleansing_brew", () -> new Item(new Item.Properties()));
	public static final DeferredHolder<Item, Item> DERMAL_ANTISEPTIC = REGISTRY.register("dermal_antiseptic", () -> new Item(new Item.Properties()));
	public static final DeferredHolder<Item, Item> ANTIPARASITIC = REGISTRY.register("antiparasitic", () -> new Item(new Item.Properties()));
	public static final DeferredHolder<Item, Item> IMMUNITY_BOOSTER = REGISTRY.register("immunity_booster", () -> new Item(new Item.Properties()));
	public static final DeferredHolder<Item, Item> FEVER_ANTIDOTE = REGISTRY.register("fever_antidote", () -> new Item(new Item.Properties()));
	public static final DeferredHolder<Item, Item> BLAZING_HONEY = REGISTRY.register("blazing_honey", () -> new Item(new Item.Properties()));
	public static final DeferredHolder<Item, Item> COOLING_CACTI = REGISTRY.register("cooling_cacti", () -> new Item(new Item.Properties()));
	public static final DeferredHolder<Item, Item> ASH_CLEANSER = REGISTRY.register("ash_cleanser", () -> new Item(new Item.Properties()));
	public static final DeferredHolder<Item, Item> INSTINCT_STABILIZER = REGISTRY.register("instinct_stabilizer", () -> new Item(new Item.Properties()));
	public static final DeferredHolder<Item, Item> BEHAVIORAL_SERUM = REGISTRY.register("behavioral_serum", () -> new Item(new Item.Properties()));
	public static final DeferredHolder<Item, Item> HEADACHE_CLEANSER = REGISTRY.register("headache_cleanser", () -> new Item(new Item.Properties()));
	public static final DeferredHolder<Item, Item> SOCIAL_EQUILIBRIUM_DRAUGHT = REGISTRY.register("social_equilibrium_draught", () -> new Item(new Item.Properties()));
	public static final DeferredHolder<Item, Item> OVULAR_ANTISEPTIC = REGISTRY.register("ovular_antiseptic", () -> new Item(new Item.Properties()));
	public static final DeferredHolder<Item, Item> JUVENILE_VITALITY_SERUM = REGISTRY.register("juvenile_vitality_serum", () -> new Item(new Item.Properties()));
	public static final DeferredHolder<Item, Item> HORMONE_STABILIZER = REGISTRY.register("hormone_stabilizer", () -> new Item(new Item.Properties()));
	public static final DeferredHolder<Item, Item> GROWTH_REGULATOR = REGISTRY.register("growth_regulator", () -> new Item(new Item.Properties()));
	/**
	 * Raw meats pass only nutrition and saturation to DinosaurFoodItem.food, with null where the
	 * effect foods pass a translation key. Small is 2 and 0.2, medium 4 and 0.35, large 6 and
	 * 0.45.
	 */
	public static final DeferredHolder<Item, Item> SMALL_DINOSAUR_MEAT = REGISTRY.register("small_dinosaur_meat",
			() -> new DinosaurFoodItem(DinosaurFoodItem.food(2, 0.2f), null));
	public static final DeferredHolder<Item, Item> MEDIUM_DINOSAUR_MEAT = REGISTRY.register("medium_dinosaur_meat",
			() -> new DinosaurFoodItem(DinosaurFoodItem.food(4, 0.35f), null));
	public static final DeferredHolder<Item, Item> LARGE_DINOSAUR_MEAT = REGISTRY.register("large_dinosaur_meat",
			() -> new DinosaurFoodItem(DinosaurFoodItem.food(6, 0.45f), null));
	/**
	 * Cooking raises each size's values (nutrition, saturation modifier): small goes from 2, 0.2
	 * to 5, 0.6; medium from 4, 0.35 to 8, 0.8; large from 6, 0.45 to 11, 1.0.
	 */
	public static final DeferredHolder<Item, Item> COOKED_SMALL_DINOSAUR_MEAT = REGISTRY.register("cooked_small_dinosaur_meat",
			() -> new DinosaurFoodItem(DinosaurFoodItem.food(5, 0.6f), null));
	public static final DeferredHolder<Item, Item> COOKED_MEDIUM_DINOSAUR_MEAT = REGISTRY.register("cooked_medium_dinosaur_meat",
			() -> new DinosaurFoodItem(DinosaurFoodItem.food(8, 0.8f), null));
	public static final DeferredHolder<Item, Item> COOKED_LARGE_DINOSAUR_MEAT = REGISTRY.register("cooked_large_dinosaur_meat",
			() -> new DinosaurFoodItem(DinosaurFoodItem.food(11, 1.0f), null));
	/**
	 * Each MobEffectInstance is built as (effect, duration in ticks, zero-based amplifier), at 20
	 * ticks per second. So 400 ticks at amplifier 1 is Resistance II for 20 seconds. The instance
	 * is passed to DinosaurFoodItem.food with nutrition 8 and saturation modifier 0.8.
	 */
	public static final DeferredHolder<Item, Item> ANKYLOSAURUS_SHANK = REGISTRY.register("ankylosaurus_shank",
			() -> new DinosaurFoodItem(
					DinosaurFoodItem.food(8, 0.8f, new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 400, 1)),
					"item.fossils_origins.ankylosaurus_shank.effect"));
	public static final DeferredHolder<Item, Item> BRACHIOSAURUS_ROAST = REGISTRY.register("brachiosaurus_roast",
			() -> new DinosaurFoodItem(
					DinosaurFoodItem.food(11, 0.95f, new MobEffectInstance(MobEffects.HEALTH_BOOST, 1200, 1),
							new MobEffectInstance(MobEffects.REGENERATION, 200, 0)),
					"item.fossils_origins.brachiosaurus_roast.effect"));
	/**
	 * Both effects last 400 ticks, which is 20 seconds, at level I (amplifier 0).
	 */
	public static final DeferredHolder<Item, Item> CARNOTAURUS_CHOP = REGISTRY.register("carnotaurus_chop",
			() -> new DinosaurFoodItem(
					DinosaurFoodItem.food(8, 0.8f, new MobEffectInstance(MobEffects.DAMAGE_BOOST, 400, 0),
							new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 400, 0)),
					"item.fossils_origins.carnotaurus_chop.effect"));
	/**
	 * JUMP for 900 ticks at amplifier 1 is Jump Boost II for 45 seconds, on nutrition 6.
	 */
	public static final DeferredHolder<Item, Item> COMPSOGNATHUS_BITE = REGISTRY.register("compsognathus_bite",
			() -> new DinosaurFoodItem(
					DinosaurFoodItem.food(6, 0.6f, new MobEffectInstance(MobEffects.JUMP, 900, 1)),
					"item.fossils_origins.compsognathus_bite.effect"));
	/**
	 * NIGHT_VISION for 2400 ticks lasts two minutes, far longer than the 300-tick, 15-second speed
	 * effect passed with it.
	 */
	public static final DeferredHolder<Item, Item> DILOPHOSAURUS_STRIP = REGISTRY.register("dilophosaurus_strip",
			() -> new DinosaurFoodItem(
					DinosaurFoodItem.food(8, 0.75f, new MobEffectInstance(MobEffects.NIGHT_VISION, 2400, 0),
							new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 300, 0)),
					"item.fossils_origins.dilophosaurus_strip.effect"));
	public static final DeferredHolder<Item, Item> DRYOSAURUS_CUTLET = REGISTRY.register("dryosaurus_cutlet",
			() -> new DinosaurFoodItem(
					DinosaurFoodItem.food(6, 0.65f, new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 900, 0)),
					"item.fossils_origins.dryosaurus_cutlet.effect"));
	public static final DeferredHolder<Item, Item> GALLIMIMUS_DRUMSTICK = REGISTRY.register("gallimimus_drumstick",
			() -> new DinosaurFoodItem(
					DinosaurFoodItem.food(6, 0.65f, new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 700, 1),
							new MobEffectInstance(MobEffects.JUMP, 400, 0)),
					"item.fossils_origins.gallimimus_drumstick.effect"));
	public static final DeferredHolder<Item, Item> OVIRAPTOR_TENDERLOIN = REGISTRY.register("oviraptor_tenderloin",
			() -> new DinosaurFoodItem(DinosaurFoodItem.food(6, 0.6f, new MobEffectInstance(MobEffects.LUCK, 2400, 0)),
					"item.fossils_origins.oviraptor_tenderloin.effect"));
	public static final DeferredHolder<Item, Item> PACHYCEPHALOSAURUS_ROAST = REGISTRY.register("pachycephalosaurus_roast",
			() -> new DinosaurFoodItem(
					DinosaurFoodItem.food(8, 0.8f, new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 400, 0),
							new MobEffectInstance(MobEffects.DIG_SPEED, 900, 0)),
					"item.fossils_origins.pachycephalosaurus_roast.effect"));
	/**
	 * WATER_BREATHING for 1800 ticks lasts 90 seconds, twice the 900 ticks on the spinosaurus
	 * fillet.
	 */
	public static final DeferredHolder<Item, Item> PLESIOSAURUS_FILLET = REGISTRY.register("plesiosaurus_fillet",
			() -> new DinosaurFoodItem(
					DinosaurFoodItem.food(8, 0.75f, new MobEffectInstance(MobEffects.WATER_BREATHING, 1800, 0)),
					"item.fossils_origins.plesiosaurus_fillet.effect"));
	public static final DeferredHolder<Item, Item> PTERANODON_WING = REGISTRY.register("pteranodon_wing",
			() -> new DinosaurFoodItem(DinosaurFoodItem.food(6, 0.6f, new MobEffectInstance(MobEffects.SLOW_FALLING, 2400, 0)),
					"item.fossils_origins.pteranodon_wing.effect"));
	/**
	 * WATER_BREATHING and DOLPHINS_GRACE each run 900 ticks, 45 seconds, at level I.
	 */
	public static final DeferredHolder<Item, Item> SPINOSAURUS_FILLET = REGISTRY.register("spinosaurus_fillet",
			() -> new DinosaurFoodItem(
					DinosaurFoodItem.food(8, 0.85f, new MobEffectInstance(MobEffects.WATER_BREATHING, 900, 0),
							new MobEffectInstance(MobEffects.DOLPHINS_GRACE, 900, 0)),
					"item.fossils_origins.spinosaurus_fillet.effect"));
	/**
	 * ABSORPTION for 1800 ticks at amplifier 1 is Absorption II for 90 seconds.
	 */
	public static final DeferredHolder<Item, Item> STEGOSAURUS_PLATE_ROAST = REGISTRY.register("stegosaurus_plate_roast",
			() -> new DinosaurFoodItem(
					DinosaurFoodItem.food(8, 0.85f, new MobEffectInstance(MobEffects.ABSORPTION, 1800, 1)),
					"item.fossils_origins.stegosaurus_plate_roast.effect"));
	/**
	 * DIG_SPEED for 700 ticks at amplifier 1 is Haste II for 35 seconds.
	 */
	public static final DeferredHolder<Item, Item> THERIZINOSAURUS_CLAW_CUT = REGISTRY.register("therizinosaurus_claw_cut",
			() -> new DinosaurFoodItem(
					DinosaurFoodItem.food(8, 0.8f, new MobEffectInstance(MobEffects.DIG_SPEED, 700, 1)),
					"item.fossils_origins.therizinosaurus_claw_cut.effect"));
	/**
	 * Same 1800-tick absorption as the stegosaurus roast but at amplifier 0, plus 20 seconds of
	 * Resistance I, on nutrition 9.
	 */
	public static final DeferredHolder<Item, Item> TRICERATOPS_BRISKET = REGISTRY.register("triceratops_brisket",
			() -> new DinosaurFoodItem(
					DinosaurFoodItem.food(9, 0.9f, new MobEffectInstance(MobEffects.ABSORPTION, 1800, 0),
							new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 400, 0)),
					"item.fossils_origins.triceratops_brisket.effect"));
	public static final DeferredHolder<Item, Item> TYRANNOSAURUS_STEAK = REGISTRY.register("tyrannosaurus_steak",
			() -> new DinosaurFoodItem(
					DinosaurFoodItem.food(12, 1.0f, new MobEffectInstance(MobEffects.DAMAGE_BOOST, 600, 1),
							new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 400, 0)),
					"item.fossils_origins.tyrannosaurus_steak.effect"));
	public static final DeferredHolder<Item, Item> VELOCIRAPTOR_STRIP = REGISTRY.register("velociraptor_strip",
			() -> new DinosaurFoodItem(
					DinosaurFoodItem.food(6, 0.7f, new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 500, 1),
							new MobEffectInstance(MobEffects.DAMAGE_BOOST, 200, 0)),
					"item.fossils_origins.velociraptor_strip.effect"));
	public static final DeferredHolder<Item, Item> MOSASAURUS_FILLET = REGISTRY.register("mosasaurus_fillet",
			() -> new DinosaurFoodItem(
					DinosaurFoodItem.food(12, 1.0f, new MobEffectInstance(MobEffects.CONDUIT_POWER, 900, 0)),
					"item.fossils_origins.mosasaurus_fillet.effect"));

	/**
	 * The overload every block item in this file goes through. Each call builds a new
	 * Item.Properties, so no two block items share a properties object.
	 */
	private static DeferredHolder<Item, Item> block(DeferredHolder<Block, Block> block) {
		return block(block, new Item.Properties());
	}

	/**
	 * getId() is read immediately, so the holder must be non-null when this class initializes.
	 * block.get() runs only inside the supplier, when the item registry is filled; blocks are
	 * registered before items, so the block is bound by then.
	 */
	private static DeferredHolder<Item, Item> block(DeferredHolder<Block, Block> block, Item.Properties properties) {
		// Only the path of the block id is used, and the namespace comes from REGISTRY, so a block
		// ns:name yields the item fossils_origins:name. The properties object is captured by the
		// lambda and handed to exactly one BlockItem.
		return REGISTRY.register(block.getId().getPath(), () -> new BlockItem(block.get(), properties));
	}

	/**
	 * Called only during class initialization, by the 19 scroll fields and then the static loop.
	 * As a result, TUSKEN_SCROLLS is complete once the class has finished loading.
	 */
	private static DeferredHolder<Item, Item> registerTuskenScroll(int number) {
		// The lambda captures number, so scroll 7 is built as new TuskenScrollItem(7) under the
		// name tusken_scroll_7. If the same number is registered twice, DeferredRegister throws
		// here, before the list is touched.
		DeferredHolder<Item, Item> scroll = REGISTRY.register("tusken_scroll_" + number, () -> new TuskenScrollItem(number));
		// The holder is appended only after the register call returns, so the list never holds a
		// holder whose registration threw.
		TUSKEN_SCROLLS.add(scroll);
		return scroll;
	}

	/**
	 * Returns every scroll in ascending number order. Its size is 19 plus however many scrolls the
	 * static loop added.
	 */
	public static List<DeferredHolder<Item, Item>> tuskenScrolls() {
		// unmodifiableList wraps the list rather than copying it, so callers see the list as class
		// initialization filled it. Any add or remove through the returned view throws
		// UnsupportedOperationException.
		return Collections.unmodifiableList(TUSKEN_SCROLLS);
	}
}
