/*
 * How far a territory's build has progressed, from not started to complete.
 */
package com.elnonix.jamesibm.entity.territory;

public enum TerritoryBuildState {
    NOT_STARTED,
    BUILDING,
    COMPLETE
}
