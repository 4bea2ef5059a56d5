/*
 * Defines a decorative vase block that faces one of four horizontal directions and also carries an
 * integer property, STATE, from 0 to 4. Placing the block turns its front toward the player and
 * sets STATE to 0. rotate and mirror keep FACING correct when the block is transformed. getShape
 * builds the outline from eleven pixel boxes: a foot, body, neck, hollow rim and two handles. The
 * handles sit on the X sides for north or south and on the Z sides for east or west.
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

public class VoluteTuskanVase2Block extends Block {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /**
     * Valid values are 0 through 4, and setValue with anything outside that range throws.
     */
    public static final IntegerProperty STATE = IntegerProperty.create("state",0,4);

    /**
     * Returning true lets skylight pass down through the vase to the blocks beneath.
     */
    public boolean propagatesSkylightDown(BlockState state, BlockGetter reader, BlockPos pos) {
        return true;
    }

    /**
     * Zero means light travelling through this block loses nothing.
     */
    public int getLightBlock(BlockState state, BlockGetter worldIn, BlockPos pos) {
        return 0;
    }

    public VoluteTuskanVase2Block() {
        // Hardness 1 and blast resistance 10; noOcclusion keeps neighbouring faces from being
        // culled against this partial shape.
        super(Properties.of().sound(SoundType.DECORATED_POT).strength(1f,10.0f)
                .noOcclusion().isRedstoneConductor((bs,br,bp) -> false));
        // FACING and STATE already exist in stateDefinition here, because
        // createBlockStateDefinition runs inside the Block constructor before this body.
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
        // Coordinates are sixteenths of a block. Every case shares a foot at y 0–1, a body at y
        // 1–8, a neck at y 8–13 and a rim at y 13–14 made of four strips around an open square
        // from 5 to 11; only the handles change.
        switch (state.getValue(FACING)) {
            case EAST:
                // EAST and WEST list the same boxes in a different order, so they give one shape:
                // handles at z 1–2 and 14–15 from y 7 to 14, with 2-pixel tips up to y 16.
                return Shapes.or(
                        box(3, 0, 3, 13, 1, 13),
                        box(2, 1, 2, 14, 8, 14),
                        box(3, 8, 3, 13, 13, 13),

                        box(11, 13, 2, 14, 14, 14),
                        box(2, 13, 2, 5, 14, 14),
                        box(5, 13, 11, 11, 14, 14),
                        box(5, 13, 2, 11, 14, 5),

                        box(7, 14, 1, 9, 16, 3),
                        box(7, 7, 1, 9, 14, 2),
                        box(7, 7, 14, 9, 14, 15),
                        box(7, 14, 13, 9, 16, 15) );
            case WEST:
                return Shapes.or(
                        box(3, 0, 3, 13, 1, 13),
                        box(2, 1, 2, 14, 8, 14),
                        box(3, 8, 3, 13, 13, 13),

                        box(2, 13, 2, 5, 14, 14),
                        box(11, 13, 2, 14, 14, 14),
                        box(5, 13, 2, 11, 14, 5),
                        box(5, 13, 11, 11, 14, 14),

                        box(7, 14, 13, 9, 16, 15),
                        box(7, 7, 14, 9, 14, 15),
                        box(7, 7, 1, 9, 14, 2),
                        box(7, 14, 1, 9, 16, 3) );
            // NORTH holds the same set of boxes as the default branch, so the handles are at x 1–2
            // and 14–15, with tips at x 1–3 and 13–15.
            case NORTH:
                return Shapes.or(
                        box(3, 0, 3, 13, 1, 13),
                        box(2, 1, 2, 14, 8, 14),
                        box(3, 8, 3, 13, 13, 13),

                        box(2, 13, 2, 14, 14, 5),
                        box(2, 13, 11, 14, 14, 14),
                        box(11, 13, 5, 14, 14, 11),
                        box(2, 13, 5, 5, 14, 11),

                        box(1, 14, 7, 3, 16, 9),
                        box(1, 7, 7, 2, 14, 9),
                        box(14, 7, 7, 15, 14, 9),
                        box(13, 14, 7, 15, 16, 9) );
            // Taken for SOUTH, since FACING holds only horizontal directions.
            default:
                return Shapes.or(
                        box(3, 0, 3, 13, 1, 13),
                        box(2, 1, 2, 14, 8, 14),
                        box(3, 8, 3, 13, 13, 13),

                        box(2, 13, 11, 14, 14, 14),
                        box(2, 13, 2, 14, 14, 5),
                        box(2, 13, 5, 5, 14, 11),
                        box(11, 13, 5, 14, 14, 11),

                        box(13, 14, 7, 15, 16, 9),
                        box(14, 7, 7, 15, 14, 9),
                        box(1, 7, 7, 2, 14, 9),
                        box(1, 14, 7, 3, 16, 9) );
        }

    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // Without these entries, the setValue calls in the constructor and in getStateForPlacement
        // would throw.
        builder.add(FACING, STATE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front faces back toward the placer, so a player looking north gets FACING south;
        // STATE starts at 0 on every placement.
        return super.getStateForPlacement(context)
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(STATE, 0);
    }

    public BlockState rotate(BlockState state, Rotation rot){
        // For example, CLOCKWISE_90 turns NORTH into EAST, which moves the handles from the X
        // sides to the Z sides in getShape.
        return state.setValue(FACING,rot.rotate(state.getValue(FACING)));
    }

    public BlockState mirror(BlockState state, Mirror mirrorIn) {
        // The mirror becomes a rotation for the current facing. For example, FRONT_BACK turns EAST
        // into WEST with a 180° turn and leaves NORTH unchanged. state.rotate then calls rotate
        // above.
        return state.rotate(mirrorIn.getRotation(state.getValue(FACING)));
    }
}
