package com.elnonix.jamesibm.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.material.PushReaction;

/**
 * Wooden button that uses oak sound and activation behaviour.
 */
public class AncientButtonBlock extends ButtonBlock {

	/**
	 * BlockSetType.OAK supplies the click sounds and lets arrows press the button.
	 */
	public AncientButtonBlock() {
		// 30 ticks pressed, as for wooden buttons; DESTROY makes pistons break it rather than push it.
		super(BlockSetType.OAK, 30,
				BlockBehaviour.Properties.of().sound(SoundType.WOOD).strength(0.5F).noCollission().pushReaction(PushReaction.DESTROY));
	}

	/**
	 * Lets light pass through the button fully.
	 */
	@Override
	public int getLightBlock(BlockState state, BlockGetter worldIn, BlockPos pos) {
		return 0;
	}
}
