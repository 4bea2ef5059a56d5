package com.elnonix.jamesibm.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

/**
 * Plain full block of ancient stone bricks; mined with a pickaxe, like stone bricks.
 */
public class AncientStoneBricksBlock extends Block {
	public AncientStoneBricksBlock() {
		// Mining without the correct tool drops nothing. Which tool counts comes from block tags.
		super(BlockBehaviour.Properties.of().sound(SoundType.STONE).strength(1.5f, 6f).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM));
	}
}
