/*
 * Builds a plain full block with metal sound.
 */
package com.elnonix.jamesibm.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Plain full block with metal sound.
 */
public class TimeMachineBlock extends Block {
	public TimeMachineBlock() {
		// Hardness 5, blast resistance 6; unlike the stone blocks, no requiresCorrectToolForDrops
		// is set.
		super(BlockBehaviour.Properties.of().sound(SoundType.METAL).strength(5f, 6f));
	}
}
