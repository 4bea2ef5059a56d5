package com.elnonix.jamesibm.block;

/**
 * Kylix vase variant with the same properties, placement and outline as KylixTuskanVase1Block.
 */
public class KylixTuskanVase3Block extends KylixTuskanVase1Block {
}
