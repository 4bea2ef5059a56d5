package com.elnonix.jamesibm.entity.territory;

/** Minimum chunk corner of a square territory. */
public record TerritoryBounds(
        int minimumChunkX,
        int minimumChunkZ
) {
}
