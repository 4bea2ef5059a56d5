/*
 * Holds one species' territorial traits: diet, default owner type, body size, territory width in
 * chunks, nest requirement for breeding and maximum group size.
 */
package com.elnonix.jamesibm.entity.territory;

import com.elnonix.jamesibm.entity.system.DinosaurSpeciesSystem;

/** Territorial behavior for one dinosaur species. */
public record SpeciesTerritoryProfile(
        DinosaurSpeciesSystem.Diet diet,
        TerritoryOwnerType defaultOwnerType,
        TerritoryBodySize bodySize,
        int territoryChunks,
        boolean breedingRequiresNest,
        int maxGroupSize
) {
    /**
     * Raises territoryChunks and maxGroupSize to at least 1, so a 0 or -3 becomes 1.
     */
    public SpeciesTerritoryProfile {
        territoryChunks = Math.max(1, territoryChunks);
        maxGroupSize = Math.max(1, maxGroupSize);
    }
}
