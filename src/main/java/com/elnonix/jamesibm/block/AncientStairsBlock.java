package com.elnonix.jamesibm.block;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

/**
 * Wooden stairs with oak sound and strength; the oak planks state stands in as the base block.
 */
public class AncientStairsBlock extends StairBlock {

	public AncientStairsBlock() {
		// Strength and sound are its own. The oak state is used only where StairBlock defers to
		// its base state.
		super(Blocks.OAK_PLANKS.defaultBlockState(),
				BlockBehaviour.Properties.of().sound(SoundType.WOOD).strength(2f, 3f).ignitedByLava().instrument(NoteBlockInstrument.BASS));
	}
}
