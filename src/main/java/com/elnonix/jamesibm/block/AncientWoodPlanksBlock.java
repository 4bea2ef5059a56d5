package com.elnonix.jamesibm.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

/**
 * Plain full block of ancient wood planks, with the sound and strength of oak planks.
 */
public class AncientWoodPlanksBlock extends Block {
	public AncientWoodPlanksBlock() {
		// Hardness 2 and blast resistance 3 match the other ancient wood blocks. Lava can set the
		// planks alight.
		super(BlockBehaviour.Properties.of().sound(SoundType.WOOD).strength(2f, 3f).ignitedByLava().instrument(NoteBlockInstrument.BASS));
	}
}
