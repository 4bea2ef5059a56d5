package com.elnonix.jamesibm.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The palaeoraphe wood blocks; each takes its properties from the acacia block it is registered
 * after.
 */
public final class PalaeorapheWoodBlocks {
	/**
	 * Only holds the nested block classes and is never instantiated.
	 */
	private PalaeorapheWoodBlocks() {
	}

	/**
	 * Used for both the log and the bark-covered wood; placed along the axis it is clicked on.
	 */
	public static class Log extends RotatedPillarBlock {
		public Log(BlockBehaviour.Properties properties) {
			super(properties);
		}
	}

	public static class Planks extends Block {
		/**
		 * All properties come from the caller.
		 */
		public Planks(BlockBehaviour.Properties properties) {
			super(properties);
		}
	}

	/**
	 * Decays when no log is near, as leaves do.
	 */
	public static class Leaves extends LeavesBlock {
		/**
		 * Decay counts the distance to blocks in the logs tag, so the logs must carry that tag.
		 */
		public Leaves(BlockBehaviour.Properties properties) {
			super(properties);
		}
	}
}
