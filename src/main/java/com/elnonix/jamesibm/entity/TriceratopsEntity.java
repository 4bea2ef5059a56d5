/*
 * Defines a dinosaur species with no behavior of its own: the constructor only delegates to the
 * shared base, spawning uses the base default ground rule, and attributes come from the shared
 * species table under its name.
 */
package com.elnonix.jamesibm.entity;

import com.elnonix.jamesibm.entity.base.AbstractDinosaurEntity;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesBehaviorSystem;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public class TriceratopsEntity extends AbstractDinosaurEntity
{
    public TriceratopsEntity(EntityType<TriceratopsEntity> type, Level level)
    {
        super(type, level);
    }

    public static void init(RegisterSpawnPlacementsEvent event)
    {
        // Spawn placement uses the base class's default ground registration for this entity type.
        registerDefaultGroundSpawn(event, FossilsOriginsModEntities.TRICERATOPS.get());
    }

    public static AttributeSupplier.Builder createAttributes()
    {
        return DinosaurSpeciesBehaviorSystem.createAttributes("triceratops");
    }
}
