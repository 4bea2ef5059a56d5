/*
 * Defines a decorative block with a horizontal FACING state and a fixed three-box outline; the
 * three numbered variants inherit all of it. Placement sets FACING from the player's look, and
 * rotate and mirror remap it so structures keep the vase turned correctly.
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

/**
 * Decorative amphora that faces one of four horizontal directions. Its outline, a tall body with a
 * narrow neck, is the same for every facing.
 */
public class AmphoraTuskanVaseBlock extends Block {
	public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
	/**
	 * Units are sixteenths of a block: a 6×6 foot up to y 2, a 10×10 body from y 2 to 12, and a
	 * 4×4 neck to the top at 16.
	 */
	private static final VoxelShape SHAPE = Shapes.or(box(5, 0, 5, 11, 2, 11), box(3, 2, 3, 13, 12, 13), box(6, 12, 6, 10, 16, 10));

	public AmphoraTuskanVaseBlock() {
		// Hardness 1, blast resistance 10; noOcclusion stops neighbours from culling their faces
		// against the partial shape.
		super(BlockBehaviour.Properties.of().sound(SoundType.DECORATED_POT).strength(1f, 10f).noOcclusion()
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
		// Only the visual shape is empty; with no collision override, selection and collision both
		// use SHAPE.
		return Shapes.empty();
	}

	@Override
	public VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
		return SHAPE;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		super.createBlockStateDefinition(builder);
		// Without FACING in the definition, every setValue(FACING, …) in this class would throw.
		builder.add(FACING);
	}

	/**
	 * Example: a player looking north gives NORTH, so the vase is set to face SOUTH, toward them.
	 */
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// Faces the placer.
		return super.getStateForPlacement(context).setValue(FACING, context.getHorizontalDirection().getOpposite());
	}

	@Override
	public BlockState rotate(BlockState state, Rotation rot) {
		// Example: CLOCKWISE_90 turns NORTH into EAST.
		return state.setValue(FACING, rot.rotate(state.getValue(FACING)));
	}

	@Override
	public BlockState mirror(BlockState state, Mirror mirrorIn) {
		// Mirror.getRotation gives CLOCKWISE_180 only across the mirrored axis: FRONT_BACK turns
		// EAST to WEST but leaves NORTH as it is.
		return state.rotate(mirrorIn.getRotation(state.getValue(FACING)));
	}
}
