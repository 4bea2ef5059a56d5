/*
 * Builds a fence gate with the same properties as AncientFenceBlock, so the gate and fence match
 * in strength, lava ignition and note-block instrument.
 */
package com.elnonix.jamesibm.block;

import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.block.state.properties.WoodType;

/**
 * Wooden fence gate that uses oak sound and open and close sounds.
 */
public class AncientFenceGateBlock extends FenceGateBlock {

	public AncientFenceGateBlock() {
		// WoodType.OAK also supplies the gate's block set; hardness 2, blast resistance 3.
		super(WoodType.OAK, BlockBehaviour.Properties.of().sound(SoundType.WOOD).strength(2f, 3f).forceSolidOn().ignitedByLava()
				.instrument(NoteBlockInstrument.BASS));
	}
}
