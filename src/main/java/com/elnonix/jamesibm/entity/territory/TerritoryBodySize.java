/*
 * Four body-size classes that species territory profiles refer to.
 */
package com.elnonix.jamesibm.entity.territory;

public enum TerritoryBodySize {
    SMALL,
    MEDIUM,
    LARGE,
    GIANT
}
