package com.elnonix.jamesibm.block;

/**
 * Volute vase variant with the same properties, placement and outline as VoluteTuskanVaseBlock.
 */
public class VoluteTuskanVase1Block extends VoluteTuskanVaseBlock {
}
