/*
 * Snapshot of one territory: its size, corner, build state, packed reachable cells, central cell,
 * quality and revision.
 */
package com.elnonix.jamesibm.entity.territory;

import java.util.Set;

/** Immutable view of one square territory and its reachable cells. */
public record TerritoryRecord(
        long territoryId,
        TerritorySize size,
        TerritoryBounds bounds,
        TerritoryBuildState buildState,
        Set<Long> reachableCells,
        long centralCell,
        double quality,
        long revision
) {
    /**
     * Copies reachableCells into an unmodifiable set, which throws on a null set or element.
     * Clamps quality to the 0..1 range, so 1.4 becomes 1.0.
     */
    public TerritoryRecord {
        reachableCells = Set.copyOf(reachableCells);
        quality = Math.max(0.0, Math.min(1.0, quality));
    }

    public boolean isReachableCell(long cell) {
        if (reachableCells.contains(cell)) {
            return true;
        }

        // Falls back to matching X and Z only and ignoring Y. A legacy any-level cell therefore
        // matches a stored cell with a real level, and the reverse also holds; this fallback scans
        // every cell.
        int cellX = TerritoryCellPacker.cellX(cell);
        int cellZ = TerritoryCellPacker.cellZ(cell);
        for (long reachable : reachableCells) {
            if (TerritoryCellPacker.cellX(reachable) == cellX
                    && TerritoryCellPacker.cellZ(reachable) == cellZ) {
                return true;
            }
        }
        return false;
    }
}
