/*
 * Provides a horizontally facing decorative vase block with an integer STATE property limited to
 * 0–4. Placing the block sets FACING opposite to where the player looks and sets STATE to 0, and
 * rotate and mirror update FACING under transforms. getShape joins eleven boxes into a footed vase
 * with a hollow rim and two side handles. The handles lie along X for north and south and along Z
 * for east and west. The block passes light, does not occlude neighbours and is not a redstone
 * conductor.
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

public class VoluteTuskanVase3Block extends Block {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /**
     * setValue rejects any STATE value outside 0–4 with an exception.
     */
    public static final IntegerProperty STATE = IntegerProperty.create("state",0,4);

    /**
     * Returning true keeps skylight flowing down through the vase.
     */
    public boolean propagatesSkylightDown(BlockState state, BlockGetter reader, BlockPos pos) {
        return true;
    }

    /**
     * Zero means no light is absorbed when passing through.
     */
    public int getLightBlock(BlockState state, BlockGetter worldIn, BlockPos pos) {
        return 0;
    }

    public VoluteTuskanVase3Block() {
        // Sets hardness 1, blast resistance 10 and decorated pot sounds. noOcclusion stops
        // adjacent faces from being hidden behind the open outline.
        super(Properties.of().sound(SoundType.DECORATED_POT).strength(1f,10.0f)
                .noOcclusion().isRedstoneConductor((bs,br,bp) -> false));
        // Both properties are usable here because the Block constructor has already called
        // createBlockStateDefinition.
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
        // Units are pixels out of 16. All branches share a foot (y 0–1), body (y 1–8), neck (y
        // 8–13) and a one-pixel rim of four strips around a 6×6 gap from 5 to 11; the cases differ
        // only in where the handles go.
        switch (state.getValue(FACING)) {
            case EAST:
                // EAST and WEST contain identical boxes, so both put handles at z 1–2 and 14–15
                // over y 7–14, topped by tips reaching y 16.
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
            // NORTH's boxes match the default branch, placing handles at x 1–2 and 14–15 with tips
            // at x 1–3 and 13–15.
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
            // Covers SOUTH, the one horizontal value left.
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
        // The constructor and getStateForPlacement set both properties, and setValue would throw
        // if they were not registered.
        builder.add(FACING, STATE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Facing is the opposite of the player's look direction, so looking east gives FACING
        // west; STATE is set to 0 here on every placement.
        return super.getStateForPlacement(context)
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(STATE, 0);
    }

    public BlockState rotate(BlockState state, Rotation rot){
        // For example, COUNTERCLOCKWISE_90 turns EAST into NORTH, moving the handles from the Z
        // sides to the X sides.
        return state.setValue(FACING,rot.rotate(state.getValue(FACING)));
    }

    public BlockState mirror(BlockState state, Mirror mirrorIn) {
        // The mirror is turned into a rotation for the current facing, then applied through
        // rotate. For example, LEFT_RIGHT flips SOUTH to NORTH and leaves EAST as is.
        return state.rotate(mirrorIn.getRotation(state.getValue(FACING)));
    }
}
