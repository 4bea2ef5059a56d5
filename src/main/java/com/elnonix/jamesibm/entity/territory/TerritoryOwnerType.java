/*
 * Social ownership styles, each with a fixed territorial and protective bias. Solitary has the
 * highest territorial bias (8), and herd the highest protective bias (8).
 */
package com.elnonix.jamesibm.entity.territory;

public enum TerritoryOwnerType {
    SOLITARY(8, 4),
    PAIR(5, 6),
    PACK(6, 7),
    HERD(4, 8),
    GROUP(5, 5),
    COLONY(4, 7);

    private final int territorialBias;
    private final int protectiveBias;

    TerritoryOwnerType(int territorialBias, int protectiveBias) {
        this.territorialBias = territorialBias;
        this.protectiveBias = protectiveBias;
    }

    public int territorialBias() {
        return territorialBias;
    }

    public int protectiveBias() {
        return protectiveBias;
    }
}
