/*
 * Sets up gender, genetics and age for mobs whose entity type lives in the fossils_origins
 * namespace, through two NeoForge event hooks. FinalizeSpawnEvent covers newly spawned mobs and
 * passes the spawn type to the age setup. The server-side join hook covers every mob entering a
 * level, including those loaded from disk. A freshly spawned mob can pass through both hooks.
 */
package com.elnonix.jamesibm.entity.system;

import com.elnonix.jamesibm.init.FossilsOriginsModAttributes;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

@EventBusSubscriber(modid = "fossils_origins")
public final class DinosaurSpawnGenderHandler {

    private DinosaurSpawnGenderHandler() {
    }

    @SubscribeEvent
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        Mob entity = event.getEntity();
        if (!isModMob(entity)) {
            return;
        }

        // Gender is set only for types that have the gender attribute and age only for types with
        // the age attribute; genetics always run.
        if (entity.getAttributes().hasAttribute(FossilsOriginsModAttributes.GENDER)) {
            DinosaurGender.ensureAssigned(entity);
        }
        DinosaurGeneticsSystem.ensureInitialized(entity);
        if (entity.getAttributes().hasAttribute(FossilsOriginsModAttributes.AGE)) {
            DinosaurGrowthSystem.initializeSpawnAge(entity, event.getSpawnType());
        }
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Client levels and non-Mob entities are skipped.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof Mob entity)) {
            return;
        }
        if (!isModMob(entity)) {
            return;
        }

        if (entity.getAttributes().hasAttribute(FossilsOriginsModAttributes.GENDER)) {
            DinosaurGender.ensureAssigned(entity);
        }
        DinosaurGeneticsSystem.ensureInitialized(entity);
        // Mobs loaded from disk restore their stored age; others get a fallback age.
        if (entity.getAttributes().hasAttribute(FossilsOriginsModAttributes.AGE)) {
            if (event.loadedFromDisk()) {
                DinosaurGrowthSystem.initializeFromLoadedData(entity);
            } else {
                DinosaurGrowthSystem.initializeFallbackAge(entity);
            }
        }
    }

    /**
     * Returns false for unregistered types, which have no key.
     */
    private static boolean isModMob(Mob entity) {
        ResourceLocation typeId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return typeId != null && "fossils_origins".equals(typeId.getNamespace());
    }
}
