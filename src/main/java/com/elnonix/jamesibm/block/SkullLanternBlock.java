package com.elnonix.jamesibm.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A skull with a light inside: the skull block that gives light level 15.
 */
public class SkullLanternBlock extends SkullBlock {
	public SkullLanternBlock() {
		// Every state gives light 15, whatever the facing.
		super(BlockBehaviour.Properties.of().lightLevel(state -> 15));
	}
}
