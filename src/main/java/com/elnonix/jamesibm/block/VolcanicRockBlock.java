package com.elnonix.jamesibm.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

/**
 * Plain full block of volcanic rock; mined with a pickaxe, like stone.
 */
public class VolcanicRockBlock extends Block {
	public VolcanicRockBlock() {
		// Mining without the correct tool drops nothing. Which tool counts comes from block tags.
		super(BlockBehaviour.Properties.of().sound(SoundType.STONE).strength(1.5f, 6f).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
	}
}
