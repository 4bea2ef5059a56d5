/*
 * Builds a wooden slab with exactly the properties of AncientWoodPlanksBlock, so the slab and
 * planks break, burn and sound alike.
 */
package com.elnonix.jamesibm.block;

import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

/**
 * Wooden slab with oak sound and strength.
 */
public class AncientSlabBlock extends SlabBlock {

	public AncientSlabBlock() {
		// Unlike the fence, no forceSolidOn is needed, since slab shapes count as solid on their
		// own.
		super(BlockBehaviour.Properties.of().sound(SoundType.WOOD).strength(2f, 3f).ignitedByLava().instrument(NoteBlockInstrument.BASS));
	}
}
