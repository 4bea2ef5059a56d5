/*
 * Implements a decorative vase block with a horizontal FACING and an integer STATE property from 0
 * to 4. On placement the front turns toward the player and STATE is set to 0. rotate and mirror
 * keep FACING in step with structure transforms. getShape unions eleven pixel boxes into a footed
 * vase with a hollow rim and two handles. The handles lie on the X sides for north and south and
 * on the Z sides for east and west. Light passes through, and the block neither occludes
 * neighbours nor conducts redstone.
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class VoluteTuskanVaseBlock extends Block {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /**
     * Only 0 to 4 are accepted; setValue with another value throws.
     */
    public static final IntegerProperty STATE = IntegerProperty.create("state",0,4);

    /**
     * Returning true lets skylight continue downward past the vase.
     */
    public boolean propagatesSkylightDown(BlockState state, BlockGetter reader, BlockPos pos) {
        return true;
    }

    /**
     * Zero means light loses no strength passing through.
     */
    public int getLightBlock(BlockState state, BlockGetter worldIn, BlockPos pos) {
        return 0;
    }

    public VoluteTuskanVaseBlock() {
        // Hardness 1, blast resistance 10, decorated pot sounds; noOcclusion keeps neighbour faces
        // from being culled against the partial outline.
        super(Properties.of().sound(SoundType.DECORATED_POT).strength(1f,10.0f)
                .noOcclusion().isRedstoneConductor((bs,br,bp) -> false));
        // This works because createBlockStateDefinition already ran during the Block constructor,
        // adding FACING and STATE.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(STATE, 0)
        );
    }

    @Override
    public VoxelShape getVisualShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        // Measured in sixteenths of a block. Each branch has the body (y 1–8), neck (y 8–13), a
        // rim at y 13–14 of four strips around an open 5–11 square, and the foot (y 0–1); only the
        // handles differ.
        switch (state.getValue(FACING)) {
            case SOUTH:
                // Handles run along x 1–2 and 14–15 from y 7 to 14, with tips at x 1–3 and 13–15
                // rising to y 16.
                return Shapes.or(
                        box(2,1,2,14,8,14),
                        box(3,8,3,13,13,13),
                        box(2,13,11,14,14,14),
                        box(2,13,2,14,14,5),
                        box(2,13,5,5,14,11),
                        box(11,13,5,14,14,11),
                        box(3,0,3,13,1,13),
                        box(13,14,7,15,16,9),
                        box(14,7,7,15,14,9),
                        box(1,7,7,2,14,9),
                        box(1,14,7,3,16,9) );
            case EAST:
                // EAST and WEST hold the same boxes, placing handles at z 1–2 and 14–15 instead.
                return Shapes.or(
                        box(2,1,2,14,8,14),
                        box(3,8,3,13,13,13),
                        box(11,13,2,14,14,14),
                        box(2,13,2,5,14,14),
                        box(5,13,11,11,14,14),
                        box(5,13,2,11,14,5),
                        box(3,0,3,13,1,13),
                        box(7,14,1,9,16,3),
                        box(7,7,1,9,14,2),
                        box(7,7,14,9,14,15),
                        box(7,14,13,9,16,15) );
            case WEST:
                return Shapes.or(
                        box(2,1,2,14,8,14),
                        box(3,8,3,13,13,13),
                        box(2,13,2,5,14,14),
                        box(11,13,2,14,14,14),
                        box(5,13,2,11,14,5),
                        box(5,13,11,11,14,14),
                        box(3,0,3,13,1,13),
                        box(7,14,13,9,16,15),
                        box(7,7,14,9,14,15),
                        box(7,7,1,9,14,2),
                        box(7,14,1,9,16,3) );
            // Reached for NORTH and gives the same boxes as SOUTH.
            default:
                return Shapes.or(
                        box(2,1,2,14,8,14),
                        box(3,8,3,13,13,13),
                        box(2,13,11,14,14,14),
                        box(2,13,2,14,14,5),
                        box(2,13,5,5,14,11),
                        box(11,13,5,14,14,11),
                        box(3,0,3,13,1,13),
                        box(13,14,7,15,16,9),
                        box(14,7,7,15,14,9),
                        box(1,7,7,2,14,9),
                        box(1,14,7,3,16,9) );
        }

    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // Both properties must be registered, or the setValue calls in the constructor and in
        // placement would throw.
        builder.add(FACING, STATE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // A player looking west places the vase with FACING east, so the front faces them; STATE
        // starts at 0.
        return super.getStateForPlacement(context)
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(STATE, 0);
    }

    public BlockState rotate(BlockState state, Rotation rot){
        // For example, CLOCKWISE_180 turns SOUTH into NORTH, which leaves the handles on the X
        // sides.
        return state.setValue(FACING,rot.rotate(state.getValue(FACING)));
    }

    public BlockState mirror(BlockState state, Mirror mirrorIn) {
        // The mirror becomes a rotation for the current facing, applied through rotate. For
        // example, FRONT_BACK maps WEST to EAST and leaves SOUTH unchanged.
        return state.rotate(mirrorIn.getRotation(state.getValue(FACING)));
    }
}
