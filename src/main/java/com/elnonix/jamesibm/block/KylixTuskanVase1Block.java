/*
 * A decorative vase block that faces one of four horizontal directions, turned toward the player
 * who places it. Its multi-box outline changes with the facing. It lets light and skylight
 * through, and rotate and mirror keep the facing in step when the block is rotated or mirrored.
 */
package com.elnonix.jamesibm.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class KylixTuskanVase1Block extends Block {
	/**
	 * Reuses the standard horizontal facing property, so only NORTH, SOUTH, EAST and WEST occur.
	 */
	public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

	public KylixTuskanVase1Block() {
		// Drops only with the correct tool; noOcclusion and the false redstone-conductor predicate
		// keep it from hiding neighbouring faces or conducting power.
		super(BlockBehaviour.Properties.of().sound(SoundType.DECORATED_POT_CRACKED).strength(1f, 10f).requiresCorrectToolForDrops().noOcclusion()
			.isRedstoneConductor((bs, br, bp) -> false));
		this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
	}

	@Override
	public boolean propagatesSkylightDown(BlockState state, BlockGetter reader, BlockPos pos) {
		return true;
	}

	@Override
	public int getLightBlock(BlockState state, BlockGetter worldIn, BlockPos pos) {
		return 0;
	}

	@Override
	public VoxelShape getVisualShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
		return Shapes.empty();
	}

	@Override
	public VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
		// The default branch serves SOUTH and uses the same boxes as NORTH, because the vase is
		// symmetric front to back. Each shape has a 4-wide foot, a thin stem up to height 6, an
		// 8-wide bowl, and a rim at height 7 to 8 with two handles. EAST and WEST swap the rim
		// walls and move the handles from the x sides to the z sides.
		return switch (state.getValue(FACING)) {
			default -> Shapes.or(box(6, 0, 6, 10, 1, 10), box(7, 1, 7, 9, 6, 9), box(4, 6, 4, 12, 7, 12), box(11, 7, 4, 12, 8, 12),
				box(4, 7, 4, 5, 8, 12), box(5, 7, 11, 11, 8, 12), box(5, 7, 4, 11, 8, 5), box(12, 7, 7, 14, 8, 9), box(2, 7, 7, 4, 8, 9));
			case NORTH -> Shapes.or(box(6, 0, 6, 10, 1, 10), box(7, 1, 7, 9, 6, 9), box(4, 6, 4, 12, 7, 12), box(4, 7, 4, 5, 8, 12),
				box(11, 7, 4, 12, 8, 12), box(5, 7, 4, 11, 8, 5), box(5, 7, 11, 11, 8, 12), box(2, 7, 7, 4, 8, 9), box(12, 7, 7, 14, 8, 9));
			case EAST -> Shapes.or(box(6, 0, 6, 10, 1, 10), box(7, 1, 7, 9, 6, 9), box(4, 6, 4, 12, 7, 12), box(4, 7, 4, 12, 8, 5),
				box(4, 7, 11, 12, 8, 12), box(11, 7, 5, 12, 8, 11), box(4, 7, 5, 5, 8, 11), box(7, 7, 2, 9, 8, 4), box(7, 7, 12, 9, 8, 14));
			case WEST -> Shapes.or(box(6, 0, 6, 10, 1, 10), box(7, 1, 7, 9, 6, 9), box(4, 6, 4, 12, 7, 12), box(4, 7, 11, 12, 8, 12),
				box(4, 7, 4, 12, 8, 5), box(4, 7, 5, 5, 8, 11), box(11, 7, 5, 12, 8, 11), box(7, 7, 12, 9, 8, 14), box(7, 7, 2, 9, 8, 4));
		};
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		super.createBlockStateDefinition(builder);
		builder.add(FACING);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// Faces back toward the placing player: a player looking north places a vase facing south.
		return super.getStateForPlacement(context).setValue(FACING, context.getHorizontalDirection().getOpposite());
	}

	@Override
	public BlockState rotate(BlockState state, Rotation rot) {
		return state.setValue(FACING, rot.rotate(state.getValue(FACING)));
	}

	@Override
	public BlockState mirror(BlockState state, Mirror mirrorIn) {
		// Mirroring is done as the rotation that the mirror applies to the current facing.
		return state.rotate(mirrorIn.getRotation(state.getValue(FACING)));
	}

}
