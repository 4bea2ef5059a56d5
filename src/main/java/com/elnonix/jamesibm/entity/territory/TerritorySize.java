package com.elnonix.jamesibm.entity.territory;

/**
 * Square territory extent in Minecraft chunks.
 * @param chunksPerSide number of chunks on each side of the territory square, at least 1
 */

public record TerritorySize(int chunksPerSide) {
    /**
     * A size below 1 becomes 1, so a territory is at least one chunk square.
     */
    public TerritorySize {
        chunksPerSide = Math.max(1, chunksPerSide);
    }
}
