/*
 * Declares the mod's entity types through a deferred register and wires up their startup hooks.
 * Each constant holds a lazily built EntityType: register wraps a configured builder in a supplier
 * that runs only when the entity type registry is populated, so the holders can be read only after
 * that. Two mod-bus handlers then use those holders. init hands the spawn placement event to each
 * creature class in turn, and registerAttributes pairs each creature type with the attribute map
 * its class builds. Nineteen creature types go through both handlers, while the two arrow
 * projectile types are registered but take part in neither.
 */
package com.elnonix.jamesibm.init;

import com.elnonix.jamesibm.entity.AnkylosaurusEntity;
import com.elnonix.jamesibm.entity.BrachiosaurusEntity;
import com.elnonix.jamesibm.entity.CarnotaurusEntity;
import com.elnonix.jamesibm.entity.CompsognathusEntity;
import com.elnonix.jamesibm.entity.DilophosaurusEntity;
import com.elnonix.jamesibm.entity.DryosaurusEntity;
import com.elnonix.jamesibm.entity.GallimimusEntity;
import com.elnonix.jamesibm.entity.MosasaurusEntity;
import com.elnonix.jamesibm.entity.OviraptorEntity;
import com.elnonix.jamesibm.entity.PachycephalosaurusEntity;
import com.elnonix.jamesibm.entity.PlesiosaurusEntity;
import com.elnonix.jamesibm.entity.PteranodonEntity;
import com.elnonix.jamesibm.entity.SpinosaurusEntity;
import com.elnonix.jamesibm.entity.StegosaurusEntity;
import com.elnonix.jamesibm.entity.StimulantArrowProjectileEntity;
import com.elnonix.jamesibm.entity.TherizinosaurusEntity;
import com.elnonix.jamesibm.entity.TranquilizerArrowProjectileEntity;
import com.elnonix.jamesibm.entity.TriceratopsEntity;
import com.elnonix.jamesibm.entity.TuskenEntity;
import com.elnonix.jamesibm.entity.TyrannosaurusEntity;
import com.elnonix.jamesibm.entity.VelociraptorEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Subscribes to the mod event bus, so the spawn placement and attribute handlers below fire once
 * while the game starts up.
 */
@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD)
public class FossilsOriginsModEntities {
	/**
	 * Deferred register for the fossils_origins namespace. None of the suppliers below run until
	 * this register is attached to the mod event bus, and no holder can be resolved with get()
	 * until the entity type registry has been filled.
	 */
	public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(Registries.ENTITY_TYPE, "fossils_origins");
	/**
	 * Every creature type shares the same settings apart from size. Each uses the MONSTER
	 * category, so it counts against the monster spawn cap, has velocity updates sent to clients,
	 * uses tracking range 64 and has its position updated every 3 ticks. sized takes width then
	 * height in blocks, so the ankylosaurus hitbox is a 3 by 3 cube.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<AnkylosaurusEntity>> ANKYLOSAURUS = register("ankylosaurus",
			EntityType.Builder.of(AnkylosaurusEntity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3).sized(3f, 3f));
	public static final DeferredHolder<EntityType<?>, EntityType<TuskenEntity>> TUSKEN = register("tusken",
			EntityType.Builder.of(TuskenEntity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3).sized(0.9f, 2f));
	/**
	 * The tallest hitbox here, 5 blocks wide and 8 tall.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<BrachiosaurusEntity>> BRACHIOSAURUS = register("brachiosaurus",
			EntityType.Builder.of(BrachiosaurusEntity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3).sized(5f, 8f));
	public static final DeferredHolder<EntityType<?>, EntityType<CarnotaurusEntity>> CARNOTAURUS = register("carnotaurus",
			EntityType.Builder.of(CarnotaurusEntity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3).sized(5f, 4f));
	public static final DeferredHolder<EntityType<?>, EntityType<DilophosaurusEntity>> DILOPHOSAURUS = register("dilophosaurus",
			EntityType.Builder.of(DilophosaurusEntity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3).sized(1.75f, 2.75f));
	public static final DeferredHolder<EntityType<?>, EntityType<DryosaurusEntity>> DRYOSAURUS = register("dryosaurus",
			EntityType.Builder.of(DryosaurusEntity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3).sized(0.9f, 1.4f));
	public static final DeferredHolder<EntityType<?>, EntityType<GallimimusEntity>> GALLIMIMUS = register("gallimimus",
			EntityType.Builder.of(GallimimusEntity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3).sized(2.25f, 4f));
	public static final DeferredHolder<EntityType<?>, EntityType<OviraptorEntity>> OVIRAPTOR = register("oviraptor",
			EntityType.Builder.of(OviraptorEntity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3).sized(1.25f, 2.5f));
	public static final DeferredHolder<EntityType<?>, EntityType<PteranodonEntity>> PTERANODON = register("pteranodon",
			EntityType.Builder.of(PteranodonEntity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3).sized(2.4f, 2.5f));
	public static final DeferredHolder<EntityType<?>, EntityType<SpinosaurusEntity>> SPINOSAURUS = register("spinosaurus",
			EntityType.Builder.of(SpinosaurusEntity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3).sized(3.1034484f, 4.6551723f));
	public static final DeferredHolder<EntityType<?>, EntityType<StegosaurusEntity>> STEGOSAURUS = register("stegosaurus",
			EntityType.Builder.of(StegosaurusEntity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3).sized(4f, 3f));
	public static final DeferredHolder<EntityType<?>, EntityType<TherizinosaurusEntity>> THERIZINOSAURUS = register("therizinosaurus",
			EntityType.Builder.of(TherizinosaurusEntity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3).sized(2.75f, 5.25f));
	public static final DeferredHolder<EntityType<?>, EntityType<TriceratopsEntity>> TRICERATOPS = register("triceratops",
			EntityType.Builder.of(TriceratopsEntity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3).sized(3f, 3f));
	public static final DeferredHolder<EntityType<?>, EntityType<TyrannosaurusEntity>> TYRANNOSAURUS = register("tyrannosaurus",
			EntityType.Builder.of(TyrannosaurusEntity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3).sized(4.5f, 6.75f));
	public static final DeferredHolder<EntityType<?>, EntityType<VelociraptorEntity>> VELOCIRAPTOR = register("velociraptor",
			EntityType.Builder.of(VelociraptorEntity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3).sized(1.5f, 2.4f));
	/**
	 * Width comes first, so this hitbox is 4.75 blocks across and only 1.95 tall. It is one of the
	 * few entries that is wider than it is tall.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<MosasaurusEntity>> MOSASAURUS = register("mosasaurus",
			EntityType.Builder.of(MosasaurusEntity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3).sized(4.75f, 1.95f));
	public static final DeferredHolder<EntityType<?>, EntityType<PlesiosaurusEntity>> PLESIOSAURUS = register("plesiosaurus",
			EntityType.Builder.of(PlesiosaurusEntity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3).sized(4.25f, 4f));
	public static final DeferredHolder<EntityType<?>, EntityType<CompsognathusEntity>> COMPSOGNATHUS = register("compsognathus",
			EntityType.Builder.of(CompsognathusEntity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3).sized(0.65f, 1.2f));
	public static final DeferredHolder<EntityType<?>, EntityType<PachycephalosaurusEntity>> PACHYCEPHALOSAURUS = register("pachycephalosaurus",
			EntityType.Builder.of(PachycephalosaurusEntity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3).sized(1.75f, 3f));
	/**
	 * The projectiles differ from the creatures. They use the MISC category, so they are not part
	 * of natural mob spawning. Their update interval of 1 syncs position every tick, and each has
	 * a half-block cube hitbox. The explicit type argument fixes the builder's entity type for the
	 * constructor reference.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<TranquilizerArrowProjectileEntity>> TRANQUILIZER_ARROW_PROJECTILE = register("tranquilizer_arrow_projectile",
			EntityType.Builder.<TranquilizerArrowProjectileEntity>of(TranquilizerArrowProjectileEntity::new, MobCategory.MISC).setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(1).sized(0.5f, 0.5f));
	public static final DeferredHolder<EntityType<?>, EntityType<StimulantArrowProjectileEntity>> STIMULANT_ARROW_PROJECTILE = register("stimulant_arrow_projectile",
			EntityType.Builder.<StimulantArrowProjectileEntity>of(StimulantArrowProjectileEntity::new, MobCategory.MISC).setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(1).sized(0.5f, 0.5f));

	/**
	 * Registers the builder under registryname inside a supplier, so build runs once, when the
	 * registry fires, rather than when the class loads. For example, register("tusken", ...)
	 * yields the id fossils_origins:tusken and a holder typed to TuskenEntity. Reusing a name
	 * makes the deferred register reject the second entry.
	 */
	private static <T extends Entity> DeferredHolder<EntityType<?>, EntityType<T>> register(String registryname, EntityType.Builder<T> entityTypeBuilder) {
		// The same name is used both as the registry path and as the argument to build.
		return REGISTRY.register(registryname, () -> entityTypeBuilder.build(registryname));
	}

	/**
	 * Hands the spawn placement event to each creature class's static init, in the same order as
	 * the declarations above. The two projectile types are not called.
	 */
	@SubscribeEvent
	public static void init(RegisterSpawnPlacementsEvent event) {
		AnkylosaurusEntity.init(event);
		TuskenEntity.init(event);
		BrachiosaurusEntity.init(event);
		CarnotaurusEntity.init(event);
		DilophosaurusEntity.init(event);
		DryosaurusEntity.init(event);
		GallimimusEntity.init(event);
		OviraptorEntity.init(event);
		PteranodonEntity.init(event);
		SpinosaurusEntity.init(event);
		StegosaurusEntity.init(event);
		TherizinosaurusEntity.init(event);
		TriceratopsEntity.init(event);
		TyrannosaurusEntity.init(event);
		VelociraptorEntity.init(event);
		MosasaurusEntity.init(event);
		PlesiosaurusEntity.init(event);
		CompsognathusEntity.init(event);
		PachycephalosaurusEntity.init(event);
	}

	/**
	 * Builds one attribute map per creature type from that class's createAttributes and registers
	 * it against the resolved type. The holders can be read here because this event fires after
	 * entity types are registered. Adding a creature type means adding a matching line here and in
	 * init.
	 */
	@SubscribeEvent
	public static void registerAttributes(EntityAttributeCreationEvent event) {
		// createAttributes returns a builder, and build() turns it into the AttributeSupplier that
		// the event stores for this type.
		event.put(ANKYLOSAURUS.get(), AnkylosaurusEntity.createAttributes().build());
		event.put(TUSKEN.get(), TuskenEntity.createAttributes().build());
		event.put(BRACHIOSAURUS.get(), BrachiosaurusEntity.createAttributes().build());
		event.put(CARNOTAURUS.get(), CarnotaurusEntity.createAttributes().build());
		event.put(DILOPHOSAURUS.get(), DilophosaurusEntity.createAttributes().build());
		event.put(DRYOSAURUS.get(), DryosaurusEntity.createAttributes().build());
		event.put(GALLIMIMUS.get(), GallimimusEntity.createAttributes().build());
		event.put(OVIRAPTOR.get(), OviraptorEntity.createAttributes().build());
		event.put(PTERANODON.get(), PteranodonEntity.createAttributes().build());
		event.put(SPINOSAURUS.get(), SpinosaurusEntity.createAttributes().build());
		event.put(STEGOSAURUS.get(), StegosaurusEntity.createAttributes().build());
		event.put(THERIZINOSAURUS.get(), TherizinosaurusEntity.createAttributes().build());
		event.put(TRICERATOPS.get(), TriceratopsEntity.createAttributes().build());
		event.put(TYRANNOSAURUS.get(), TyrannosaurusEntity.createAttributes().build());
		event.put(VELOCIRAPTOR.get(), VelociraptorEntity.createAttributes().build());
		event.put(MOSASAURUS.get(), MosasaurusEntity.createAttributes().build());
		event.put(PLESIOSAURUS.get(), PlesiosaurusEntity.createAttributes().build());
		event.put(COMPSOGNATHUS.get(), CompsognathusEntity.createAttributes().build());
		event.put(PACHYCEPHALOSAURUS.get(), PachycephalosaurusEntity.createAttributes().build());
	}
}
