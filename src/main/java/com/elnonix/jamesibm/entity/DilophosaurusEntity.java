/*
 * Dilophosaurus ground dinosaur that swaps in a crowd-aware move control with a per-tick turn cap
 * and target smoothing. Spawn rules and attributes are delegated to the shared helpers.
 */
package com.elnonix.jamesibm.entity;

import com.elnonix.jamesibm.entity.base.AbstractDinosaurEntity;
import com.elnonix.jamesibm.entity.base.CrowdAwareMoveControl;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesBehaviorSystem;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public class DilophosaurusEntity extends AbstractDinosaurEntity {
	/// Rotation is capped to 24 degrees per tick
	private static final float MAX_TURN_DEGREES_PER_TICK = 24.0F;

	private static final double TURN_TARGET_SMOOTHING = 0.25;

	public DilophosaurusEntity(EntityType<DilophosaurusEntity> type, Level world) {
		super(type, world);
		// Assigned after super so it replaces whatever move control the base constructor
		// installed; both tuning constants are handed straight to CrowdAwareMoveControl.
		this.moveControl = new CrowdAwareMoveControl(this, MAX_TURN_DEGREES_PER_TICK, TURN_TARGET_SMOOTHING);
	}

	public static void init(RegisterSpawnPlacementsEvent event) {
		// Uses the shared ground spawn rule with the type read from the registry holder.
		registerDefaultGroundSpawn(event, FossilsOriginsModEntities.DILOPHOSAURUS.get());
	}

	public static AttributeSupplier.Builder createAttributes() {
		// Attributes are looked up under this exact string key.
		return DinosaurSpeciesBehaviorSystem.createAttributes("dilophosaurus");
	}
}
