/*
 * Defines a half-block-high skull with a horizontal FACING state set toward the placer and
 * remapped by rotate and mirror. The public constructor starts from fresh properties, and the
 * protected one lets SkullLanternBlock pass its own light level in first.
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
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Decorative skull that faces one of four horizontal directions; its outline is the same for every
 * facing.
 */
public class SkullBlock extends Block {
	public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
	/**
	 * An 8×8×8 sixteenths cube centred on the floor, half a block tall; with no collision override
	 * it is also the collision box.
	 */
	private static final VoxelShape SHAPE = box(4, 0, 4, 12, 8, 12);

	public SkullBlock() {
		this(BlockBehaviour.Properties.of());
	}

	/**
	 * Adds the skull's sound, strength and outline rules to the given properties, so the lantern
	 * variant can start from its own.
	 */
	protected SkullBlock(BlockBehaviour.Properties properties) {
		// The given properties are extended, not replaced, so a lantern's lightLevel survives;
		// strength(1f) sets hardness and blast resistance both to 1.
		super(properties.sound(SoundType.BONE_BLOCK).strength(1f).noOcclusion());
		// NORTH is the state used wherever the block is created without a placement context.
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
	public VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
		return SHAPE;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		super.createBlockStateDefinition(builder);
		// FACING must be added here, or setValue(FACING, …) below would throw.
		builder.add(FACING);
	}

	/**
	 * Example: a player looking east gives EAST, so the skull faces WEST, toward them.
	 */
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// Faces the placer.
		return super.getStateForPlacement(context).setValue(FACING, context.getHorizontalDirection().getOpposite());
	}

	@Override
	public BlockState rotate(BlockState state, Rotation rot) {
		return state.setValue(FACING, rot.rotate(state.getValue(FACING)));
	}

	@Override
	public BlockState mirror(BlockState state, Mirror mirrorIn) {
		// Example: LEFT_RIGHT mirrors a NORTH-facing skull to SOUTH and leaves EAST unchanged.
		return state.rotate(mirrorIn.getRotation(state.getValue(FACING)));
	}
}
