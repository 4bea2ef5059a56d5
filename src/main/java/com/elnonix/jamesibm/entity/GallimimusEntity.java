/*
 * Gallimimus ground dinosaur with the same harmless melee override as other non-attacking species.
 * Spawn rules and attributes are delegated to the shared helpers by species key.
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

public class GallimimusEntity extends AbstractDinosaurEntity {

	public GallimimusEntity(EntityType<GallimimusEntity> type, Level world) {
		super(type, world);
	}

	public static void init(RegisterSpawnPlacementsEvent event) {
		// Applies the shared ground spawn rule to the registered type.
		registerDefaultGroundSpawn(event, FossilsOriginsModEntities.GALLIMIMUS.get());
	}

	public static AttributeSupplier.Builder createAttributes() {
		// Attributes are looked up under this exact string key.
		return DinosaurSpeciesBehaviorSystem.createAttributes("gallimimus");
	}

	// Prevents attacking other entities
	@Override
	public boolean doHurtTarget(Entity entity) {
		// The target is left untouched, and callers see the hit as failed.
		return false;
	}

}
