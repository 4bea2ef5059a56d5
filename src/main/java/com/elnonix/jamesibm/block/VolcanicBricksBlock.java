package com.elnonix.jamesibm.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

/**
 * Plain full block of volcanic bricks; mined with a pickaxe, like stone bricks.
 */
public class VolcanicBricksBlock extends Block {
	public VolcanicBricksBlock() {
		// Hardness 2 makes it harder than volcanic rock at 1.5. It drops only when mined with the
		// correct tool.
		super(BlockBehaviour.Properties.of().sound(SoundType.STONE).strength(2f, 6f).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
	}
}
