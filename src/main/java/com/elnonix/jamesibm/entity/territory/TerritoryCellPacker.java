package com.elnonix.jamesibm.entity.territory;

import net.minecraft.core.BlockPos;

/**
 * Compact cell IDs built on Minecraft's existing packed block-position encoder.
 */
public final class TerritoryCellPacker {
    /**
     * Sentinel Y marking a cell with no vertical level; hasVerticalLevel and cellCenter test for
     * it.
     */
    public static final int LEGACY_ANY_Y = -2048;

    private TerritoryCellPacker() {
    }

    public static long packCell(int cellX, int cellZ) {
        return packCell(cellX, LEGACY_ANY_Y, cellZ);
    }

    /**
     * Reuses BlockPos packing, so each coordinate must fit its range or it wraps.
     */
    public static long packCell(int cellX, int y, int cellZ) {
        return BlockPos.asLong(cellX, y, cellZ);
    }

    public static int cellX(long cell) {
        return BlockPos.getX(cell);
    }

    public static int cellY(long cell) {
        return BlockPos.getY(cell);
    }

    public static int cellZ(long cell) {
        return BlockPos.getZ(cell);
    }

    /**
     * False only for cells packed with the sentinel Y, such as those from the two-argument
     * packCell.
     */
    public static boolean hasVerticalLevel(long cell) {
        return cellY(cell) != LEGACY_ANY_Y;
    }

    // Cells are 4 blocks wide; the center is offset by 2 blocks from the cell origin.
    public static BlockPos cellCenter(long cell, int y) {
        // A sentinel Y takes the caller's y; any other stored Y overrides it. Cell (3, 5) centers
        // at block X 14, Z 22.
        int cellY = cellY(cell);
        return new BlockPos(
                cellX(cell) * 4 + 2,
                cellY == LEGACY_ANY_Y ? y : cellY,
                cellZ(cell) * 4 + 2
        );
    }
}
