/*
 * Dryosaurus ground dinosaur whose melee hits never land, because doHurtTarget is overridden.
 * Spawn rules and attributes come from the shared helpers.
 */
package com.elnonix.jamesibm.entity;

import com.elnonix.jamesibm.entity.base.AbstractDinosaurEntity;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesBehaviorSystem;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public class DryosaurusEntity extends AbstractDinosaurEntity {
	public DryosaurusEntity(EntityType<DryosaurusEntity> type, Level world) {
		super(type, world);
	}

	public static void init(RegisterSpawnPlacementsEvent event) {
		// Applies the shared ground spawn rule to the registered type.
		registerDefaultGroundSpawn(event, FossilsOriginsModEntities.DRYOSAURUS.get());
	}

	public static AttributeSupplier.Builder createAttributes() {
		// Attributes are looked up under this exact string key.
		return DinosaurSpeciesBehaviorSystem.createAttributes("dryosaurus");
	}

	@Override
	public boolean doHurtTarget(Entity entity) {
		// Returns false without touching the target, so any attack call deals no damage and
		// reports failure.
		return false;
	}
}
