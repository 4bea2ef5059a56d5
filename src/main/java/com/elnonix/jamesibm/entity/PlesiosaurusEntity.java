/*
 * Plesiosaurus built on the aquatic dinosaur base instead of the ground one, so it uses the water
 * spawn rule. Attributes come from the behaviour system by species key.
 */
package com.elnonix.jamesibm.entity;

import com.elnonix.jamesibm.entity.base.AbstractAquaticDinosaurEntity;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesBehaviorSystem;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public class PlesiosaurusEntity extends AbstractAquaticDinosaurEntity {

	public PlesiosaurusEntity(EntityType<PlesiosaurusEntity> type, Level world) {
		super(type, world);
	}

	public static void init(RegisterSpawnPlacementsEvent event) {
		// Uses the water spawn helper, unlike the ground species, which call
		// registerDefaultGroundSpawn.
		registerDefaultWaterSpawn(event, FossilsOriginsModEntities.PLESIOSAURUS.get());
	}

	public static AttributeSupplier.Builder createAttributes() {
		// Attributes are looked up under this exact string key.
		return DinosaurSpeciesBehaviorSystem.createAttributes("plesiosaurus");
	}
}
