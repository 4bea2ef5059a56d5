package com.elnonix.jamesibm.entity.base;

/**
 * Implemented by the dinosaur base classes and the Tusken: a mob whose torpor can be raised or
 * lowered and that can be knocked out by it.
 */
public interface TorporVulnerable {
    /**
     * Adds the amount to the mob's torpor; a negative amount lowers it.
     */
    void addTorpor(double amount);

    /**
     * True while the mob is asleep from torpor or still waking up from it.
     */
    boolean isTorporLocked();
}
