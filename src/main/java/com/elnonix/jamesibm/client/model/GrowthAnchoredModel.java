package com.elnonix.jamesibm.client.model;

/**
 * Implemented by models that report where their growth root sits vertically.
 */
public interface GrowthAnchoredModel {

    /**
     * Returns the vertical offset of the model's growth root.
     */
    float getGrowthRootOffsetY();
}
