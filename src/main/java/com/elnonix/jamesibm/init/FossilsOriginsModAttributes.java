/*
 * Registers the mod's custom entity attributes and attaches them, along with a step height base
 * value, to its creature entity types. Each attribute is a synced RangedAttribute created lazily
 * through one DeferredRegister, so the holders only resolve after that register has run. When
 * NeoForge posts EntityAttributeModificationEvent, addAttributes builds lists of entity types and
 * keeps those that already have a default attribute supplier. It then adds each attribute to every
 * type that remains. Most attributes go to the same eighteen types that dinosaurEntities lists;
 * action also reaches TUSKEN, chest goes only to stegosaurus, and pteranodon stamina only to the
 * pteranodon.
 */
package com.elnonix.jamesibm.init;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Subscribes on the mod bus, where EntityAttributeModificationEvent is posted; the
 * DeferredRegister still needs registering on the mod bus elsewhere for these holders to resolve.
 */
@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD)
public class FossilsOriginsModAttributes {
	/**
	 * Every holder below is registered in the fossils_origins namespace, so each attribute id is
	 * fossils_origins:<name> and its translation key follows the pattern
	 * attribute.fossils_origins.<name>.
	 */
	public static final DeferredRegister<Attribute> REGISTRY = DeferredRegister.create(Registries.ATTRIBUTE, "fossils_origins");
	/**
	 * Each RangedAttribute takes a description key, a default, a minimum and a maximum, and values
	 * outside the range are clamped to it. setSyncable(true) marks the value to be sent to clients
	 * tracking the entity. Age starts at 24000 within 0 to 48000, which is the midpoint of its
	 * range.
	 */
	public static final DeferredHolder<Attribute, Attribute> AGE = REGISTRY.register("age",
			() -> new RangedAttribute("attribute.fossils_origins.age", 24000D, 0D, 48000D).setSyncable(true));
	/**
	 * Gender defaults to 0 and can take values from 0 to 2.
	 */
	public static final DeferredHolder<Attribute, Attribute> GENDER = REGISTRY.register("gender",
			() -> new RangedAttribute("attribute.fossils_origins.gender", 0D, 0D, 2D).setSyncable(true));
	/**
	 * Action defaults to 0 within 0 to 32.
	 */
	public static final DeferredHolder<Attribute, Attribute> ACTION = REGISTRY.register("action",
			() -> new RangedAttribute("attribute.fossils_origins.action", 0D, 0D, 32D).setSyncable(true));
	/**
	 * The upper bound 1.6777215E7 is 16,777,215; the value starts at 0.
	 */
	public static final DeferredHolder<Attribute, Attribute> ACTION_SEQUENCE = REGISTRY.register("action_sequence",
			() -> new RangedAttribute("attribute.fossils_origins.action_sequence", 0D, 0D, 1.6777215E7D).setSyncable(true));
	/**
	 * Armor and chest share a 0 to 1 range with a default of 0.
	 */
	public static final DeferredHolder<Attribute, Attribute> ARMOR = REGISTRY.register("armor",
			() -> new RangedAttribute("attribute.fossils_origins.armor", 0D, 0D, 1D).setSyncable(true));
	public static final DeferredHolder<Attribute, Attribute> CHEST = REGISTRY.register("chest",
			() -> new RangedAttribute("attribute.fossils_origins.chest", 0D, 0D, 1D).setSyncable(true));
	/**
	 * Each of the five general genes starts at 50, the middle of its 0 to 100 range.
	 */
	public static final DeferredHolder<Attribute, Attribute> GENE_ATTACK = REGISTRY.register("gene_attack",
			() -> new RangedAttribute("attribute.fossils_origins.gene_attack", 50D, 0D, 100D).setSyncable(true));
	public static final DeferredHolder<Attribute, Attribute> GENE_SPEED = REGISTRY.register("gene_speed",
			() -> new RangedAttribute("attribute.fossils_origins.gene_speed", 50D, 0D, 100D).setSyncable(true));
	public static final DeferredHolder<Attribute, Attribute> GENE_HEALTH = REGISTRY.register("gene_health",
			() -> new RangedAttribute("attribute.fossils_origins.gene_health", 50D, 0D, 100D).setSyncable(true));
	public static final DeferredHolder<Attribute, Attribute> GENE_DISEASE_RESISTANCE = REGISTRY.register("gene_disease_resistance",
			() -> new RangedAttribute("attribute.fossils_origins.gene_disease_resistance", 50D, 0D, 100D).setSyncable(true));
	public static final DeferredHolder<Attribute, Attribute> GENE_SIZE = REGISTRY.register("gene_size",
			() -> new RangedAttribute("attribute.fossils_origins.gene_size", 50D, 0D, 100D).setSyncable(true));
	/**
	 * The range runs from negative to positive Double.MAX_VALUE, so clamping never changes a
	 * finite stamina value; it starts at 0.
	 */
	public static final DeferredHolder<Attribute, Attribute> GENE_PTERANODON_STAMINA = REGISTRY.register("gene_pteranodon_stamina",
			() -> new RangedAttribute("attribute.fossils_origins.gene_pteranodon_stamina", 0D, -Double.MAX_VALUE, Double.MAX_VALUE).setSyncable(true));
	/**
	 * Colour genes go through colorGene, which fixes every default at -1. Family genes range from
	 * -1 to 15, hue and shade genes from -1 to 100, and the coat variant from -1 to 2.
	 */
	public static final DeferredHolder<Attribute, Attribute> GENE_COLOR_BODY_FAMILY = colorGene("color_body_family", -1D, 15D);
	public static final DeferredHolder<Attribute, Attribute> GENE_COLOR_MARKING_FAMILY = colorGene("color_marking_family", -1D, 15D);
	public static final DeferredHolder<Attribute, Attribute> GENE_COLOR_BELLY_FAMILY = colorGene("color_belly_family", -1D, 15D);
	public static final DeferredHolder<Attribute, Attribute> GENE_COLOR_ACCENT_FAMILY = colorGene("color_accent_family", -1D, 15D);
	public static final DeferredHolder<Attribute, Attribute> GENE_COLOR_BODY_HUE = colorGene("color_body_hue", -1D, 100D);
	public static final DeferredHolder<Attribute, Attribute> GENE_COLOR_MARKING_HUE = colorGene("color_marking_hue", -1D, 100D);
	public static final DeferredHolder<Attribute, Attribute> GENE_COLOR_BELLY_HUE = colorGene("color_belly_hue", -1D, 100D);
	public static final DeferredHolder<Attribute, Attribute> GENE_COLOR_ACCENT_HUE = colorGene("color_accent_hue", -1D, 100D);
	public static final DeferredHolder<Attribute, Attribute> GENE_COLOR_SHADE = colorGene("color_shade", -1D, 100D);
	public static final DeferredHolder<Attribute, Attribute> GENE_COAT_VARIANT = colorGene("coat_variant", -1D, 2D);

	/**
	 * Prefixes name with gene_ in both the registry path and the translation key. For example,
	 * color_shade becomes fossils_origins:gene_color_shade with key
	 * attribute.fossils_origins.gene_color_shade. The default is always -1, which is the minimum
	 * in every call here, so a new caller needs a minimum of -1 or less to keep the default inside
	 * its range.
	 */
	private static DeferredHolder<Attribute, Attribute> colorGene(String name, double minimum, double maximum) {
		return REGISTRY.register("gene_" + name, () -> new RangedAttribute("attribute.fossils_origins.gene_" + name, -1D, minimum, maximum).setSyncable(true));
	}

	/**
	 * Resolves each entity holder with get() on every call, so it can only be called once entity
	 * types are registered, as during the attribute event. Types without a default attribute
	 * supplier are dropped. Because of generic erasure the cast is unchecked, so it relies on
	 * every listed type producing a LivingEntity.
	 */
	private static List<EntityType<? extends LivingEntity>> dinosaurEntities() {
		return List.of(
				FossilsOriginsModEntities.ANKYLOSAURUS.get(),
				FossilsOriginsModEntities.BRACHIOSAURUS.get(),
				FossilsOriginsModEntities.CARNOTAURUS.get(),
				FossilsOriginsModEntities.COMPSOGNATHUS.get(),
				FossilsOriginsModEntities.DILOPHOSAURUS.get(),
				FossilsOriginsModEntities.DRYOSAURUS.get(),
				FossilsOriginsModEntities.GALLIMIMUS.get(),
				FossilsOriginsModEntities.MOSASAURUS.get(),
				FossilsOriginsModEntities.OVIRAPTOR.get(),
				FossilsOriginsModEntities.PACHYCEPHALOSAURUS.get(),
				FossilsOriginsModEntities.PLESIOSAURUS.get(),
				FossilsOriginsModEntities.PTERANODON.get(),
				FossilsOriginsModEntities.SPINOSAURUS.get(),
				FossilsOriginsModEntities.STEGOSAURUS.get(),
				FossilsOriginsModEntities.THERIZINOSAURUS.get(),
				FossilsOriginsModEntities.TRICERATOPS.get(),
				FossilsOriginsModEntities.TYRANNOSAURUS.get(),
				FossilsOriginsModEntities.VELOCIRAPTOR.get())
				.stream().filter(DefaultAttributes::hasSupplier).map(entityType -> (EntityType<? extends LivingEntity>) entityType).collect(Collectors.toList());
	}

	/**
	 * Returns exactly the dinosaurEntities list, so the colour genes reach the same types as the
	 * general genes.
	 */
	private static List<EntityType<? extends LivingEntity>> colorGeneticDinosaurEntities() {
		return dinosaurEntities();
	}

	/**
	 * The two-argument event.add uses the attribute's own default as the base value. Only step
	 * height is given an explicit base.
	 */
	@SubscribeEvent
	public static void addAttributes(EntityAttributeModificationEvent event) {
		// Age and gender use inline copies of the same eighteen types. Filtering by
		// DefaultAttributes.hasSupplier skips any type that lacks a default attribute supplier
		// before it reaches event.add.
		List.of(
				FossilsOriginsModEntities.ANKYLOSAURUS.get(),
				FossilsOriginsModEntities.BRACHIOSAURUS.get(),
				FossilsOriginsModEntities.CARNOTAURUS.get(),
				FossilsOriginsModEntities.COMPSOGNATHUS.get(),
				FossilsOriginsModEntities.DILOPHOSAURUS.get(),
				FossilsOriginsModEntities.DRYOSAURUS.get(),
				FossilsOriginsModEntities.GALLIMIMUS.get(),
				FossilsOriginsModEntities.MOSASAURUS.get(),
				FossilsOriginsModEntities.OVIRAPTOR.get(),
				FossilsOriginsModEntities.PACHYCEPHALOSAURUS.get(),
				FossilsOriginsModEntities.PLESIOSAURUS.get(),
				FossilsOriginsModEntities.PTERANODON.get(),
				FossilsOriginsModEntities.SPINOSAURUS.get(),
				FossilsOriginsModEntities.STEGOSAURUS.get(),
				FossilsOriginsModEntities.THERIZINOSAURUS.get(),
				FossilsOriginsModEntities.TRICERATOPS.get(),
				FossilsOriginsModEntities.TYRANNOSAURUS.get(),
				FossilsOriginsModEntities.VELOCIRAPTOR.get())
				.stream().filter(DefaultAttributes::hasSupplier).map(entityType -> (EntityType<LivingEntity>) (EntityType<?>) entityType).collect(Collectors.toList())
				.forEach(entity -> event.add(entity, AGE));
		List.of(
				FossilsOriginsModEntities.ANKYLOSAURUS.get(),
				FossilsOriginsModEntities.BRACHIOSAURUS.get(),
				FossilsOriginsModEntities.CARNOTAURUS.get(),
				FossilsOriginsModEntities.COMPSOGNATHUS.get(),
				FossilsOriginsModEntities.DILOPHOSAURUS.get(),
				FossilsOriginsModEntities.DRYOSAURUS.get(),
				FossilsOriginsModEntities.GALLIMIMUS.get(),
				FossilsOriginsModEntities.MOSASAURUS.get(),
				FossilsOriginsModEntities.OVIRAPTOR.get(),
				FossilsOriginsModEntities.PACHYCEPHALOSAURUS.get(),
				FossilsOriginsModEntities.PLESIOSAURUS.get(),
				FossilsOriginsModEntities.PTERANODON.get(),
				FossilsOriginsModEntities.SPINOSAURUS.get(),
				FossilsOriginsModEntities.STEGOSAURUS.get(),
				FossilsOriginsModEntities.THERIZINOSAURUS.get(),
				FossilsOriginsModEntities.TRICERATOPS.get(),
				FossilsOriginsModEntities.TYRANNOSAURUS.get(),
				FossilsOriginsModEntities.VELOCIRAPTOR.get())
				.stream().filter(DefaultAttributes::hasSupplier).map(entityType -> (EntityType<LivingEntity>) (EntityType<?>) entityType).collect(Collectors.toList())
				.forEach(entity -> event.add(entity, GENDER));
		// The action list is the eighteen dinosaurs plus TUSKEN, the only other type given an
		// attribute in this method.
		List.of(
				FossilsOriginsModEntities.ANKYLOSAURUS.get(),
				FossilsOriginsModEntities.BRACHIOSAURUS.get(),
				FossilsOriginsModEntities.CARNOTAURUS.get(),
				FossilsOriginsModEntities.COMPSOGNATHUS.get(),
				FossilsOriginsModEntities.DILOPHOSAURUS.get(),
				FossilsOriginsModEntities.DRYOSAURUS.get(),
				FossilsOriginsModEntities.GALLIMIMUS.get(),
				FossilsOriginsModEntities.MOSASAURUS.get(),
				FossilsOriginsModEntities.OVIRAPTOR.get(),
				FossilsOriginsModEntities.PACHYCEPHALOSAURUS.get(),
				FossilsOriginsModEntities.PLESIOSAURUS.get(),
				FossilsOriginsModEntities.PTERANODON.get(),
				FossilsOriginsModEntities.SPINOSAURUS.get(),
				FossilsOriginsModEntities.STEGOSAURUS.get(),
				FossilsOriginsModEntities.THERIZINOSAURUS.get(),
				FossilsOriginsModEntities.TRICERATOPS.get(),
				FossilsOriginsModEntities.TYRANNOSAURUS.get(),
				FossilsOriginsModEntities.VELOCIRAPTOR.get(),
				FossilsOriginsModEntities.TUSKEN.get())
				.stream().filter(DefaultAttributes::hasSupplier).map(entityType -> (EntityType<LivingEntity>) (EntityType<?>) entityType).collect(Collectors.toList())
				.forEach(entity -> event.add(entity, ACTION));
		dinosaurEntities().forEach(entity -> event.add(entity, ACTION_SEQUENCE));
		// Armor goes to the same eighteen types, listed in a different order.
		List.of(
				FossilsOriginsModEntities.ANKYLOSAURUS.get(),
				FossilsOriginsModEntities.BRACHIOSAURUS.get(),
				FossilsOriginsModEntities.CARNOTAURUS.get(),
				FossilsOriginsModEntities.DILOPHOSAURUS.get(),
				FossilsOriginsModEntities.DRYOSAURUS.get(),
				FossilsOriginsModEntities.GALLIMIMUS.get(),
				FossilsOriginsModEntities.OVIRAPTOR.get(),
				FossilsOriginsModEntities.PTERANODON.get(),
				FossilsOriginsModEntities.SPINOSAURUS.get(),
				FossilsOriginsModEntities.STEGOSAURUS.get(),
				FossilsOriginsModEntities.THERIZINOSAURUS.get(),
				FossilsOriginsModEntities.TRICERATOPS.get(),
				FossilsOriginsModEntities.TYRANNOSAURUS.get(),
				FossilsOriginsModEntities.VELOCIRAPTOR.get(),
				FossilsOriginsModEntities.MOSASAURUS.get(),
				FossilsOriginsModEntities.PLESIOSAURUS.get(),
				FossilsOriginsModEntities.COMPSOGNATHUS.get(),
				FossilsOriginsModEntities.PACHYCEPHALOSAURUS.get())
				.stream().filter(DefaultAttributes::hasSupplier).map(entityType -> (EntityType<LivingEntity>) (EntityType<?>) entityType).collect(Collectors.toList())
				.forEach(entity -> event.add(entity, ARMOR));
		// Chest is attached only to stegosaurus, and only if that type has a default supplier.
		List.of(FossilsOriginsModEntities.STEGOSAURUS.get())
				.stream().filter(DefaultAttributes::hasSupplier).map(entityType -> (EntityType<LivingEntity>) (EntityType<?>) entityType).collect(Collectors.toList())
				.forEach(entity -> event.add(entity, CHEST));
		dinosaurEntities().forEach(entity -> event.add(entity, GENE_ATTACK));
		dinosaurEntities().forEach(entity -> event.add(entity, GENE_SPEED));
		dinosaurEntities().forEach(entity -> event.add(entity, GENE_HEALTH));
		dinosaurEntities().forEach(entity -> event.add(entity, GENE_DISEASE_RESISTANCE));
		dinosaurEntities().forEach(entity -> event.add(entity, GENE_SIZE));
		// Pteranodon stamina is added directly, without the hasSupplier filter used for the other
		// attributes.
		event.add(FossilsOriginsModEntities.PTERANODON.get(), GENE_PTERANODON_STAMINA);
		// Step height is a vanilla attribute that a type may already carry. The has check keeps
		// any existing entry, so only types lacking it get a base of 1.1. For example, a dinosaur
		// with no step height entry ends up with base step height 1.1.
		dinosaurEntities().stream().filter(entity -> !event.has(entity, Attributes.STEP_HEIGHT))
				.forEach(entity -> event.add(entity, Attributes.STEP_HEIGHT, 1.1));
		// The ten colour genes, each starting at -1, are attached to every type from
		// colorGeneticDinosaurEntities.
		colorGeneticDinosaurEntities().forEach(entity -> event.add(entity, GENE_COLOR_BODY_FAMILY));
		colorGeneticDinosaurEntities().forEach(entity -> event.add(entity, GENE_COLOR_MARKING_FAMILY));
		colorGeneticDinosaurEntities().forEach(entity -> event.add(entity, GENE_COLOR_BELLY_FAMILY));
		colorGeneticDinosaurEntities().forEach(entity -> event.add(entity, GENE_COLOR_ACCENT_FAMILY));
		colorGeneticDinosaurEntities().forEach(entity -> event.add(entity, GENE_COLOR_BODY_HUE));
		colorGeneticDinosaurEntities().forEach(entity -> event.add(entity, GENE_COLOR_MARKING_HUE));
		colorGeneticDinosaurEntities().forEach(entity -> event.add(entity, GENE_COLOR_BELLY_HUE));
		colorGeneticDinosaurEntities().forEach(entity -> event.add(entity, GENE_COLOR_ACCENT_HUE));
		colorGeneticDinosaurEntities().forEach(entity -> event.add(entity, GENE_COLOR_SHADE));
		colorGeneticDinosaurEntities().forEach(entity -> event.add(entity, GENE_COAT_VARIANT));
	}
}
