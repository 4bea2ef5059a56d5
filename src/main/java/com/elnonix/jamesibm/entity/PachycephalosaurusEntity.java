/*
 * Pachycephalosaurus ground dinosaur: behaviour comes entirely from AbstractDinosaurEntity, and
 * only its spawn rule and attributes are bound here via the shared helpers.
 */
package com.elnonix.jamesibm.entity;

import com.elnonix.jamesibm.entity.base.AbstractDinosaurEntity;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesBehaviorSystem;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public class PachycephalosaurusEntity extends AbstractDinosaurEntity {

	public PachycephalosaurusEntity(EntityType<PachycephalosaurusEntity> type, Level world) {
		super(type, world);
	}

	public static void init(RegisterSpawnPlacementsEvent event) {
		// Called from spawn-placement registration; it applies the default ground rule to the
		// registered type.
		registerDefaultGroundSpawn(event, FossilsOriginsModEntities.PACHYCEPHALOSAURUS.get());
	}

	public static AttributeSupplier.Builder createAttributes() {
		// Attributes come from the behaviour system under this exact string key.
		return DinosaurSpeciesBehaviorSystem.createAttributes("pachycephalosaurus");
	}
}
