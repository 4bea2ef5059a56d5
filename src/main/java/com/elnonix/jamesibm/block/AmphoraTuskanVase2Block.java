package com.elnonix.jamesibm.block;

/**
 * Amphora variant with the same properties, placement and outline as AmphoraTuskanVaseBlock.
 */
public class AmphoraTuskanVase2Block extends AmphoraTuskanVaseBlock {
}
