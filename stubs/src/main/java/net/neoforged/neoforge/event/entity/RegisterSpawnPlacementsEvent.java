// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent: the host game is not available here.
package net.neoforged.neoforge.event.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterSpawnPlacementsEvent extends Event implements IModBusEvent {
    public enum Operation {
        OR,
        AND,
        REPLACE
    }

    /** What was registered for one entity type. */
    public record Placement(@Nullable SpawnPlacementType placementType, @Nullable Heightmap.Types heightmap,
            SpawnPlacements.SpawnPredicate<?> predicate) {
    }

    /**
     * Registrations stay in this map and nothing hands them to SpawnPlacements, whereas NeoForge
     * applies the collected placements to the game once the event has been posted.
     */
    private final Map<EntityType<?>, Placement> placements = new LinkedHashMap<>();

    public <T extends Entity> void register(EntityType<T> type, @Nullable SpawnPlacementType placementType,
            @Nullable Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        Placement old = placements.get(type);
        if (old == null || operation == Operation.REPLACE) {
            placements.put(type, new Placement(placementType, heightmap, predicate));
            return;
        }
        @SuppressWarnings("unchecked")
        SpawnPlacements.SpawnPredicate<T> before = (SpawnPlacements.SpawnPredicate<T>) old.predicate();
        SpawnPlacements.SpawnPredicate<T> combined = operation == Operation.AND
                ? (t, level, reason, pos, random) -> before.test(t, level, reason, pos, random) && predicate.test(t, level, reason, pos, random)
                : (t, level, reason, pos, random) -> before.test(t, level, reason, pos, random) || predicate.test(t, level, reason, pos, random);
        placements.put(type, new Placement(old.placementType(), old.heightmap(), combined));
    }

    public Map<EntityType<?>, Placement> getPlacements() {
        return Collections.unmodifiableMap(placements);
    }
}
