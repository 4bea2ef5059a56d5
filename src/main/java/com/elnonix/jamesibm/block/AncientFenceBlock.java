package com.elnonix.jamesibm.block;

import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

/**
 * Wooden fence with oak sound and strength.
 */
public class AncientFenceBlock extends FenceBlock {

	/**
	 * Lava can set the fence alight, and a note block on top of it plays bass, as on other wood.
	 */
	public AncientFenceBlock() {
		// forceSolidOn keeps the thin fence counted as solid for support, as wooden fences are.
		super(BlockBehaviour.Properties.of().sound(SoundType.WOOD).strength(2f, 3f).forceSolidOn().ignitedByLava()
				.instrument(NoteBlockInstrument.BASS));
	}
}
