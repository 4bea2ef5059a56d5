package com.elnonix.jamesibm.entity.base;

/**
 * Marker type with no members, implemented by the dinosaur base class.
 */
public interface TorporVulnerable {
}
