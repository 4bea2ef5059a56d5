/*
 * Grows a mob's territory as a set of 4×4-block cells by walking it to nearby unclaimed cells and
 * recording the cell it stands in on each call, then answers queries about that territory and
 * saves or restores it as NBT. buildTerritory drives the growth: it logs the current cell, picks a
 * candidate from a shuffled ring of offsets around the mob, chooses a standable block in it and
 * paths there, moving failures into the unreachable set. Three maps share one column key (cell x
 * and z, ignoring y): selected territory, cells currently targeted, and cells given up on. Changes
 * to the territory or completion flag bump territoryRevision and drop the cached snapshot, while
 * persistenceRevision also counts changes to targets, unreachable marks and start state.
 */
package com.elnonix.jamesibm.entity.ai;

import com.elnonix.jamesibm.entity.PteranodonEntity;
import com.elnonix.jamesibm.entity.territory.TerritoryCellPacker;
import com.elnonix.jamesibm.entity.territory.TerritoryDebugCounters;
import com.elnonix.jamesibm.entity.territory.TerritoryWorkScheduler;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DinosaurTerritoryBuilder {
    /**
     * Edge length of a cell in blocks; positions map to cells with floorDiv, so negative
     * coordinates round down (x = -1 is cell -1, not 0).
     */
    public static final int CELL_SIZE = 4;
    /**
     * Cells along one side of a 16-block chunk, so a chunk holds CELL_COUNT_PER_CHUNK = 16 cells
     * and each required chunk means 16 selected cells.
     */
    public static final int CELLS_PER_CHUNK = 4;
    public static final int CELL_COUNT_PER_CHUNK = CELLS_PER_CHUNK * CELLS_PER_CHUNK;
    /**
     * Caps how many ring offsets selectTargetCell inspects per call before returning null,
     * bounding per-call work.
     */
    public static final int MAX_CANDIDATES_PER_EXPANSION_UPDATE = 8;
    /**
     * Number of exhausted radius-2 rings before the search widens once to radius 3; see
     * advanceSearchRadius.
     */
    private static final int NEAR_SWEEPS_BEFORE_THIRD_CELL_FALLBACK = 2;
    /**
     * Full radius 1/2/3 cycles with no new candidate that buildTerritory takes as proof the
     * frontier is used up, marking the territory complete.
     */
    private static final int EXHAUSTED_FRONTIER_SWEEPS_BEFORE_COMPLETION = 4;
    /**
     * For a PteranodonEntity, selectHighTerritoryPosition stops after scanning this many block
     * columns and returns its best result so far.
     */
    private static final int PTERANODON_PERCH_COLUMN_BUDGET = 24;
    /**
     * For a PteranodonEntity, the most canReachElevatedLandingPosition checks
     * selectHighTerritoryPosition makes before returning its best so far.
     */
    private static final int PTERANODON_PERCH_REACHABILITY_BUDGET = 8;
    /**
     * Sentinel returned in place of a packed cell when the territory is empty.
     */
    public static final long NO_CENTRAL_CELL = Long.MIN_VALUE;

    // y of -2048 marks a cell whose height is unknown (loaded from legacy data)
    protected record TerritoryCell(int cellX, int y, int cellZ) {
    }

    /**
     * Remaining walk budget; buildTerritory subtracts 10 per call and, once it is zero or below,
     * refills it to maximumTicks and prunes stale targets.
     */
    protected int territoryWalkUntil;
    /**
     * Set on the first buildTerritory call, or by replaceTerritory when the replacement is
     * non-empty; guards the one-time initialisation.
     */
    protected boolean territoryStarted;
    /**
     * Once true, buildTerritory returns true at once without moving the mob.
     */
    protected boolean territoryComplete;
    /**
     * Selected cells keyed by columnKey, so at most one y is kept per column; putCanonicalCell
     * decides which y wins.
     */
    protected final Map<Long, TerritoryCell> territory = new HashMap<>();
    /**
     * Cells chosen as walk targets but not yet reached; selectTargetCell skips their columns so a
     * column is not picked twice.
     */
    protected final Map<Long, TerritoryCell> targetedCells = new HashMap<>();
    /**
     * Columns where no standable block or no reachable path was found; excluded from selection
     * until replaceTerritory clears them.
     */
    protected final Map<Long, TerritoryCell> unreachableCells = new HashMap<>();
    /**
     * Current ring radius in cells around the mob: 1, 2 or 3.
     */
    private int searchRadius = 1;
    /**
     * Next index into shuffledSearchOffsets.
     */
    private int searchCursor;
    /**
     * Radius-2 rings exhausted since the last radius-3 ring.
     */
    private int nearbyExhaustedSweeps;
    /**
     * Radius-3 rings exhausted since the last accepted candidate; compared with
     * EXHAUSTED_FRONTIER_SWEEPS_BEFORE_COMPLETION.
     */
    private int fullyExhaustedSweeps;
    /**
     * Offsets of the current ring in random order; an empty array makes ensureSearchOffsets
     * rebuild it.
     */
    private int[][] shuffledSearchOffsets = new int[0][0];
    /**
     * Bumped only by territoryChanged, so it tracks cell geometry and completion.
     */
    private long territoryRevision;
    /**
     * Bumped on every change save() would write, including target and unreachable bookkeeping;
     * load resets it to 0.
     */
    private long persistenceRevision;
    /**
     * Built lazily by snapshot() and cleared by territoryChanged.
     */
    private TerritorySnapshot cachedSnapshot;

    /**
     * Returns a fresh cell on the current ring around the mob's cell, or null when this call's
     * candidate budget runs out or the ring is exhausted. Offsets are applied to the mob's cell at
     * call time, so after moving the same offset names a different column. A returned cell is
     * recorded as targeted at the mob's current y, which buildTerritory may later replace with the
     * y of the chosen block.
     */
    protected TerritoryCell selectTargetCell(PathfinderMob entity) {
        BlockPos currentPosition = entity.blockPosition();
        int currentCellX = Math.floorDiv(currentPosition.getX(), CELL_SIZE);
        int currentCellZ = Math.floorDiv(currentPosition.getZ(), CELL_SIZE);

        for (int inspected = 0; inspected < MAX_CANDIDATES_PER_EXPANSION_UPDATE; inspected++) {
            // Rebuilds only when the array length differs from 8 × radius, for example after
            // advanceSearchRadius emptied it.
            ensureSearchOffsets(entity);
            // Ring used up: change the radius for the next call instead of continuing here, so
            // each call stays on one ring.
            if (searchCursor >= shuffledSearchOffsets.length) {
                advanceSearchRadius();
                return null;
            }

            int[] offset = shuffledSearchOffsets[searchCursor++];
            TerritoryDebugCounters.candidateInspected();
            TerritoryCell targetCell = new TerritoryCell(
                    currentCellX + offset[0],
                    currentPosition.getY(),
                    currentCellZ + offset[1]);
            // Acceptance is by column only, so a cell at another y than an existing entry still
            // counts as taken.
            if (!isCellSelected(targetCell)
                    && !containsColumn(targetedCells, targetCell)
                    && !containsColumn(unreachableCells, targetCell)) {
                putCanonicalCell(targetedCells, targetCell);
                persistenceRevision++;
                // A fresh candidate shows the frontier is not exhausted, so the completion counter
                // restarts.
                fullyExhaustedSweeps = 0;
                return targetCell;
            }
        }
        return null;
    }

    /**
     * Fills the ring of offsets at Chebyshev distance searchRadius, which has exactly 8 × radius
     * entries (radius 2: the 5×5 square's 25 offsets minus the inner 9 = 16), shuffles it with the
     * mob's random source and rewinds the cursor.
     */
    private void ensureSearchOffsets(PathfinderMob entity) {
        int expectedLength = searchRadius * 8;
        if (shuffledSearchOffsets.length == expectedLength) {
            return;
        }

        shuffledSearchOffsets = new int[expectedLength][2];
        int index = 0;
        for (int dx = -searchRadius; dx <= searchRadius; dx++) {
            for (int dz = -searchRadius; dz <= searchRadius; dz++) {
                // Keep only the square's border; inner offsets belong to smaller rings.
                if (Math.max(Math.abs(dx), Math.abs(dz)) != searchRadius) {
                    continue;
                }
                shuffledSearchOffsets[index][0] = dx;
                shuffledSearchOffsets[index][1] = dz;
                index++;
            }
        }
        // Fisher–Yates pass: each position swaps with a random index at or below it, giving every
        // order equal chance.
        for (int current = expectedLength - 1; current > 0; current--) {
            int swap = entity.getRandom().nextInt(current + 1);
            int[] value = shuffledSearchOffsets[current];
            shuffledSearchOffsets[current] = shuffledSearchOffsets[swap];
            shuffledSearchOffsets[swap] = value;
        }
        searchCursor = 0;
    }

    /**
     * Steps the radius through the cycle 1, 2, 1, 2, 3 and back to 1: with
     * NEAR_SWEEPS_BEFORE_THIRD_CELL_FALLBACK = 2, the second exhausted radius-2 ring moves to
     * radius 3, and each exhausted radius-3 ring counts one full sweep. Four full sweeps without a
     * new candidate let buildTerritory finish the territory.
     */
    private void advanceSearchRadius() {
        if (searchRadius == 1) {
            searchRadius = 2;
        } else if (searchRadius == 2) {
            nearbyExhaustedSweeps++;
            searchRadius = nearbyExhaustedSweeps >= NEAR_SWEEPS_BEFORE_THIRD_CELL_FALLBACK ? 3 : 1;
        } else {
            fullyExhaustedSweeps++;
            nearbyExhaustedSweeps = 0;
            searchRadius = 1;
        }
        // Emptying the array makes the next ensureSearchOffsets call build and shuffle the new
        // ring.
        shuffledSearchOffsets = new int[0][0];
        searchCursor = 0;
    }

    /**
     * Restarts the ring search at radius 1 with zeroed sweep counters, so sweeps that found
     * nothing before the territory grew do not count toward completion.
     */
    private void resetLocalSearch() {
        searchRadius = 1;
        searchCursor = 0;
        nearbyExhaustedSweeps = 0;
        fullyExhaustedSweeps = 0;
        shuffledSearchOffsets = new int[0][0];
    }

    /**
     * Picks one random block column inside the cell and searches in y from the cell's height (or
     * the mob's height for a legacy cell) in the order base, base+1, base-1, up to base+8 and
     * base-8, returning the first of those 17 positions where the mob fits and can stand. Returns
     * null when none fits; x and z are not re-rolled.
     */
    protected BlockPos selectTargetPosition(PathfinderMob entity, TerritoryCell targetCell) {
        // Example: cellX = -2 gives targetX in -8..-5.
        int targetX = targetCell.cellX() * CELL_SIZE + entity.getRandom().nextInt(CELL_SIZE);
        int targetZ = targetCell.cellZ() * CELL_SIZE + entity.getRandom().nextInt(CELL_SIZE);
        int baseY = targetCell.y() == TerritoryCellPacker.LEGACY_ANY_Y ? entity.blockPosition().getY() : targetCell.y();

        for (int distance = 0; distance <= 8; distance++) {
            int[] candidates = distance == 0 ? new int[] { baseY } : new int[] { baseY + distance, baseY - distance };
            for (int targetY : candidates) {
                BlockPos candidate = new BlockPos(targetX, targetY, targetZ);
                if (isSuitableTargetPosition(entity, candidate)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * True when the candidate's chunk is loaded, the mob's bounding box moved so its bottom centre
     * sits at the candidate's bottom centre collides with nothing, and the candidate holds fluid
     * for water-bound navigation or otherwise stands on a block with a sturdy top face.
     */
    private boolean isSuitableTargetPosition(PathfinderMob entity, BlockPos candidate) {
        if (!entity.level().hasChunkAt(candidate)) {
            return false;
        }
        Vec3 target = Vec3.atBottomCenterOf(candidate);
        Vec3 offset = target.subtract(entity.position());
        // Shrinking by 0.02 on each side keeps a box that only touches surrounding block faces
        // from counting as a collision.
        AABB targetBounds = entity.getBoundingBox().move(offset.x, offset.y, offset.z).deflate(0.02D);
        if (!entity.level().noCollision(entity, targetBounds)) {
            return false;
        }
        if (entity.getNavigation() instanceof WaterBoundPathNavigation) {
            return !entity.level().getFluidState(candidate).isEmpty();
        }
        BlockPos floor = candidate.below();
        return entity.level().getBlockState(floor).isFaceSturdy(entity.level(), floor, Direction.UP);
    }

    /**
     * Builds a path allowed to end within one block of the target and starts moving only when the
     * path reports it can reach its end; returns moveTo's result, or false for a null target or
     * unreachable path.
     */
    protected boolean pathToPosition(PathfinderMob entity, BlockPos targetPosition) {
        if (targetPosition == null) {
            return false;
        }
        TerritoryDebugCounters.pathAttempted();
        Path path = entity.getNavigation().createPath(targetPosition, 1);
        if (path != null && path.canReach()) {
            return entity.getNavigation().moveTo(path, 1.0D);
        }
        return false;
    }

    /**
     * Adds the mob's current cell, at its block y, to the territory and clears any target on that
     * column. Comparing territoryRevision before and after shows whether the cell was new or
     * upgraded a legacy height, and only then does the ring search restart.
     */
    protected void logCurrentCell(PathfinderMob entity) {
        BlockPos position = entity.blockPosition();
        long revisionBefore = territoryRevision;
        markCellSelected(new TerritoryCell(
                Math.floorDiv(position.getX(), CELL_SIZE),
                position.getY(),
                Math.floorDiv(position.getZ(), CELL_SIZE)));
        if (targetedCells.remove(columnKey(Math.floorDiv(position.getX(), CELL_SIZE), Math.floorDiv(position.getZ(), CELL_SIZE))) != null) {
            persistenceRevision++;
        }
        if (territoryRevision != revisionBefore) {
            resetLocalSearch();
        }
    }

    /**
     * Advances territory growth by one step and returns true once the territory is complete. The
     * walk budget maximumTicks is spent at 10 per call; requiredChunks becomes a cell count, so
     * requiredChunks = 2 needs 2 × 16 = 32 cells and values below 1 count as 1. Completion comes
     * either from enough selected cells or from four exhausted sweeps while navigation is idle.
     */
    public boolean buildTerritory(PathfinderMob entity, int maximumTicks, int requiredChunks) {
        if (territoryComplete) {
            return true;
        }
        // First call: start the budget and record the starting cell; the persistence bump marks
        // the started flag as needing a save.
        if (!territoryStarted) {
            territoryStarted = true;
            territoryWalkUntil = maximumTicks;
            persistenceRevision++;
            logCurrentCell(entity);
        }

        // Logged on every call, so cells the mob is in while walking toward a target join the
        // territory too.
        logCurrentCell(entity);
        territoryWalkUntil -= 10;
        int requiredCells = Math.max(1, requiredChunks) * CELL_COUNT_PER_CHUNK;
        if (getSelectedCellCount() >= requiredCells) {
            entity.getNavigation().stop();
            setTerritoryComplete(true);
            return true;
        }
        // Budget spent: refill it and drop targets whose column has since been selected by any
        // route.
        if (territoryWalkUntil <= 0) {
            territoryWalkUntil = maximumTicks;
            // Drop targets whose column has since become part of the territory
            boolean removedTargets = targetedCells.keySet().removeIf(territory::containsKey);
            if (getSelectedCellCount() == 0) {
                if (!unreachableCells.isEmpty()) {
                    persistenceRevision++;
                }
                unreachableCells.clear();
            }
            if (removedTargets) {
                persistenceRevision++;
            }
        }

        // A new target is chosen only when navigation is done, so a walk in progress continues.
        if (entity.getNavigation().isDone()) {
            TerritoryCell targetCell = selectTargetCell(entity);
            if (targetCell == null) {
                // No candidate this call: finish only after enough full sweeps, otherwise try
                // again on the next call.
                if (fullyExhaustedSweeps >= EXHAUSTED_FRONTIER_SWEEPS_BEFORE_COMPLETION) {
                    entity.getNavigation().stop();
                    setTerritoryComplete(true);
                    return true;
                }
                return false;
            }
            BlockPos targetPosition = selectTargetPosition(entity, targetCell);
            // The block found may lie up to 8 above or below the mob's height; re-key the target
            // with that y. Removing first is required because putCanonicalCell keeps an existing
            // exact y.
            if (targetPosition != null && targetPosition.getY() != targetCell.y()) {
                targetedCells.remove(columnKey(targetCell));
                targetCell = new TerritoryCell(targetCell.cellX(), targetPosition.getY(), targetCell.cellZ());
                putCanonicalCell(targetedCells, targetCell);
                persistenceRevision++;
            }
            // No standable block in the cell: give up on its column.
            if (targetPosition == null) {
                targetedCells.remove(columnKey(targetCell));
                putCanonicalCell(unreachableCells, targetCell);
                persistenceRevision++;
                return false;
            }
            // Without a path permit from TerritoryWorkScheduler, or outside a server level, the
            // target is dropped but not marked unreachable, so the column can be chosen again
            // later.
            if (!(entity.level() instanceof ServerLevel serverLevel)
                    || !TerritoryWorkScheduler.tryAcquirePath(serverLevel)) {
                targetedCells.remove(columnKey(targetCell));
                persistenceRevision++;
                return false;
            }
            // A failed path marks the column unreachable; a started one leaves it targeted until
            // logCurrentCell sees the mob there.
            if (!pathToPosition(entity, targetPosition)) {
                targetedCells.remove(columnKey(targetCell));
                putCanonicalCell(unreachableCells, targetCell);
                persistenceRevision++;
            }
        }
        return false;
    }

    /**
     * Groups cells by chunk into 16-bit sets with bit index localZ × 4 + localX, dropping heights.
     * Example: cell (-1, 5) lies in chunk (-1, 1) at local (3, 1), so bit 1 × 4 + 3 = 7 is set.
     */
    public Map<ChunkPos, BitSet> getTerritory() {
        Map<ChunkPos, BitSet> copy = new HashMap<>();
        for (TerritoryCell cell : territory.values()) {
            ChunkPos chunk = new ChunkPos(
                    Math.floorDiv(cell.cellX(), CELLS_PER_CHUNK),
                    Math.floorDiv(cell.cellZ(), CELLS_PER_CHUNK));
            int localCellX = Math.floorMod(cell.cellX(), CELLS_PER_CHUNK);
            int localCellZ = Math.floorMod(cell.cellZ(), CELLS_PER_CHUNK);
            copy.computeIfAbsent(chunk, ignored -> new BitSet(CELL_COUNT_PER_CHUNK))
                    .set(localCellZ * CELLS_PER_CHUNK + localCellX);
        }
        Map<ChunkPos, BitSet> immutable = new HashMap<>();
        copy.forEach((chunk, cells) -> immutable.put(chunk, (BitSet) cells.clone()));
        return Map.copyOf(immutable);
    }

    /**
     * Chunks holding at least one selected cell.
     */
    public Set<ChunkPos> getTerritoryChunks() {
        return Set.copyOf(getTerritory().keySet());
    }

    /**
     * Picks a cell uniformly by walking the map's iteration order to a random index, then a block
     * in it; returns null for an empty territory or when that one cell has no standable block,
     * without trying another.
     */
    public BlockPos selectTerritoryPosition(PathfinderMob entity) {
        int selectedCellCount = territory.size();
        if (selectedCellCount <= 0) {
            return null;
        }
        int selectedIndex = entity.getRandom().nextInt(selectedCellCount);
        for (TerritoryCell cell : territory.values()) {
            if (selectedIndex > 0) {
                selectedIndex--;
                continue;
            }
            return selectTargetPosition(entity, cell);
        }
        return null;
    }

    /**
     * Keeps the four closest cells by squared distance from the mob to each cell's centre, then
     * returns a standable block from the closest cell that has one, or null.
     */
    public BlockPos selectNearestTerritoryPosition(PathfinderMob entity) {
        TerritoryCell[] nearest = new TerritoryCell[4];
        double[] distances = { Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE };
        for (TerritoryCell cell : territory.values()) {
            // Cell centre: cellX = 3 gives 3 × 4 + 2.0 = 14.0.
            double centerX = cell.cellX() * CELL_SIZE + CELL_SIZE / 2.0D;
            double centerZ = cell.cellZ() * CELL_SIZE + CELL_SIZE / 2.0D;
            double dx = centerX - entity.getX();
            double dz = centerZ - entity.getZ();
            // Legacy cells have no height, so only horizontal distance counts for them.
            double dy = cell.y() == TerritoryCellPacker.LEGACY_ANY_Y ? 0.0D : cell.y() - entity.getY();
            double distance = dx * dx + dy * dy + dz * dz;
            // Insert into the first slot this distance beats, shifting worse entries down one; the
            // old fourth entry falls off.
            for (int index = 0; index < nearest.length; index++) {
                if (distance < distances[index]) {
                    for (int move = nearest.length - 1; move > index; move--) {
                        nearest[move] = nearest[move - 1];
                        distances[move] = distances[move - 1];
                    }
                    nearest[index] = cell;
                    distances[index] = distance;
                    break;
                }
            }
        }
        // Slots fill from the front, so the first null means fewer than four cells exist.
        for (TerritoryCell cell : nearest) {
            if (cell == null) {
                break;
            }
            BlockPos position = selectTargetPosition(entity, cell);
            if (position != null) {
                return position;
            }
        }
        return null;
    }

    /**
     * Mean height over cells with a known y; legacy cells are skipped, and fallback is returned
     * when none has a height.
     */
    public double averageTerritoryY(double fallback) {
        long total = 0L;
        int count = 0;
        for (TerritoryCell cell : territory.values()) {
            if (cell.y() != TerritoryCellPacker.LEGACY_ANY_Y) {
                total += cell.y();
                count++;
            }
        }
        return count == 0 ? fallback : total / (double) count;
    }

    /**
     * Finds the highest standable block across the territory's columns, breaking ties by
     * horizontal distance to the mob. Each column is scanned from the MOTION_BLOCKING heightmap
     * down to 16 below the lower of the cell's height and the mob's height, but not below the
     * world floor + 1. For a PteranodonEntity the work is capped by the column and reachability
     * budgets, and unreachable perches are skipped for lower blocks in the same column.
     */
    public BlockPos selectHighTerritoryPosition(PathfinderMob entity) {
        if (territory.isEmpty()) {
            return null;
        }
        BlockPos best = null;
        int bestHeight = Integer.MIN_VALUE;
        double bestDistanceSqr = Double.MAX_VALUE;
        int scannedColumns = 0;
        int reachabilityChecks = 0;
        PteranodonEntity pteranodon = entity instanceof PteranodonEntity flyer ? flyer : null;
        List<TerritoryCell> orderedCells = new ArrayList<>(territory.values());
        // Nearest cells first, so a budget-limited scan covers the cells closest to the mob.
        orderedCells.sort(Comparator.comparingDouble(cell -> Mth.square(cell.cellX() * CELL_SIZE + 2.0D - entity.getX())
                + Mth.square(cell.cellZ() * CELL_SIZE + 2.0D - entity.getZ())));
        // Offsets in the outer loops and cells inside: every cell's column at one offset is tried
        // before any cell's next offset, spreading a limited budget across many cells. With the
        // 24-column budget, the first pass covers up to 24 cells at offset (0, 0).
        for (int offsetX = 0; offsetX < CELL_SIZE; offsetX++) {
            for (int offsetZ = 0; offsetZ < CELL_SIZE; offsetZ++) {
                for (TerritoryCell cell : orderedCells) {
                    // Unloaded columns still count against this budget.
                    if (pteranodon != null && scannedColumns >= PTERANODON_PERCH_COLUMN_BUDGET) {
                        return best;
                    }
                    scannedColumns++;
                    int x = cell.cellX() * CELL_SIZE + offsetX;
                    int z = cell.cellZ() * CELL_SIZE + offsetZ;
                    BlockPos column = new BlockPos(x, entity.getBlockY(), z);
                    if (!entity.level().hasChunkAt(column)) {
                        continue;
                    }
                    int topY = entity.level().getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                    int recordedY = cell.y() == TerritoryCellPacker.LEGACY_ANY_Y ? entity.getBlockY() : cell.y();
                    // Example: cell y 70 and mob y 64 give lowerY = 64 - 16 = 48, unless the world
                    // floor is higher.
                    int lowerY = Math.max(entity.level().getMinBuildHeight() + 1, Math.min(recordedY, entity.getBlockY()) - 16);
                    for (int surfaceY = topY; surfaceY >= lowerY; surfaceY--) {
                        BlockPos candidate = new BlockPos(x, surfaceY, z);
                        if (!isSuitableTargetPosition(entity, candidate)) {
                            continue;
                        }
                        if (pteranodon != null) {
                            if (reachabilityChecks >= PTERANODON_PERCH_REACHABILITY_BUDGET) {
                                return best;
                            }
                            reachabilityChecks++;
                            // A perch the pteranodon cannot reach does not end this column; the
                            // scan continues to lower blocks.
                            if (!pteranodon.canReachElevatedLandingPosition(candidate)) {
                                continue;
                            }
                        }
                        double horizontalDistanceSqr = Mth.square(x + 0.5D - entity.getX())
                                + Mth.square(z + 0.5D - entity.getZ());
                        if (surfaceY > bestHeight
                                || (surfaceY == bestHeight && horizontalDistanceSqr < bestDistanceSqr)) {
                            bestHeight = surfaceY;
                            bestDistanceSqr = horizontalDistanceSqr;
                            best = candidate;
                        }
                        // Only the topmost accepted block in each column is compared.
                        break;
                    }
                }
            }
        }
        return best;
    }

    /**
     * True when the position's column is selected and its y is within one block of the cell's
     * height; legacy cells match any y. Example: a cell at y 64 accepts y 63 to 65.
     */
    public boolean isInsideTerritory(BlockPos position) {
        int cellX = Math.floorDiv(position.getX(), CELL_SIZE);
        int cellZ = Math.floorDiv(position.getZ(), CELL_SIZE);
        TerritoryCell cell = territory.get(columnKey(cellX, cellZ));
        return cell != null
                && (cell.y() == TerritoryCellPacker.LEGACY_ANY_Y || Math.abs(cell.y() - position.getY()) <= 1);
    }

    /**
     * Column-only variant that ignores height.
     */
    public boolean isInsideTerritoryColumn(BlockPos position) {
        int cellX = Math.floorDiv(position.getX(), CELL_SIZE);
        int cellZ = Math.floorDiv(position.getZ(), CELL_SIZE);
        return territory.containsKey(columnKey(cellX, cellZ));
    }

    /**
     * Squared horizontal distance from the point to the nearest cell's rectangle, 0 inside or on
     * its edge. Example: x = 10, z = 2 against the cell spanning 0..4 gives dx = 6, dz = 0, so 36.
     * Returns Double.MAX_VALUE for an empty territory.
     */
    public double distanceToTerritorySqr(double x, double z) {
        double nearest = Double.MAX_VALUE;
        for (TerritoryCell cell : territory.values()) {
            double minX = cell.cellX() * CELL_SIZE;
            double minZ = cell.cellZ() * CELL_SIZE;
            double maxX = minX + CELL_SIZE;
            double maxZ = minZ + CELL_SIZE;
            double dx = x < minX ? minX - x : x > maxX ? x - maxX : 0.0D;
            double dz = z < minZ ? minZ - z : z > maxZ ? z - maxZ : 0.0D;
            nearest = Math.min(nearest, dx * dx + dz * dz);
        }
        return nearest;
    }

    /**
     * Checks the column only, ignoring y.
     */
    protected boolean isCellSelected(TerritoryCell cell) {
        return territory.containsKey(columnKey(cell));
    }

    /**
     * Bumps revisions only when putCanonicalCell inserted or upgraded an entry, so re-logging the
     * same cell changes nothing.
     */
    protected void markCellSelected(TerritoryCell cell) {
        if (putCanonicalCell(territory, cell)) {
            territoryChanged();
        }
    }

    public int getSelectedCellCount() {
        return territory.size();
    }

    public boolean isTerritoryComplete() {
        return territoryComplete;
    }

    public long getTerritoryRevision() {
        return territoryRevision;
    }

    public long getPersistenceRevision() {
        return persistenceRevision;
    }

    /**
     * Read-only summary of the territory at one revision: its chunk bounding square, fill quality,
     * central cell, completion and packed cells.
     */
    public record TerritorySnapshot(long revision,
                                     int selectedCellCount,
                                     int minimumChunkX,
                                     int minimumChunkZ,
                                     int chunksPerSide,
                                     double quality,
                                     long centralCell,
                                     boolean complete,
                                     Set<Long> packedCells) {
    }

    /**
     * Returns the cached summary or rebuilds it. The square's side is the larger chunk extent in x
     * or z; quality is selected cells over the square's cell capacity, capped at 1. Example: 20
     * cells over chunks x 0..1 and z 0..0 give side 2, capacity 2 × 2 × 16 = 64, quality 20 / 64 =
     * 0.3125. The central cell is the one nearest the mean cell coordinates, ties going to the
     * smallest x, then z, then y.
     */
    public TerritorySnapshot snapshot() {
        if (cachedSnapshot != null) {
            return cachedSnapshot;
        }

        TerritoryDebugCounters.snapshotRebuilt();
        // An empty territory gets side 1, quality 0 and NO_CENTRAL_CELL.
        if (territory.isEmpty()) {
            cachedSnapshot = new TerritorySnapshot(
                    territoryRevision, 0, 0, 0, 1, 0.0D, NO_CENTRAL_CELL,
                    territoryComplete, Set.of());
            return cachedSnapshot;
        }

        Set<Long> packedCells = new HashSet<>(territory.size());
        int minimumChunkX = Integer.MAX_VALUE;
        int minimumChunkZ = Integer.MAX_VALUE;
        int maximumChunkX = Integer.MIN_VALUE;
        int maximumChunkZ = Integer.MIN_VALUE;
        long totalX = 0L;
        long totalZ = 0L;
        for (TerritoryCell cell : territory.values()) {
            packedCells.add(packCell(cell));
            int chunkX = Math.floorDiv(cell.cellX(), CELLS_PER_CHUNK);
            int chunkZ = Math.floorDiv(cell.cellZ(), CELLS_PER_CHUNK);
            minimumChunkX = Math.min(minimumChunkX, chunkX);
            minimumChunkZ = Math.min(minimumChunkZ, chunkZ);
            maximumChunkX = Math.max(maximumChunkX, chunkX);
            maximumChunkZ = Math.max(maximumChunkZ, chunkZ);
            totalX += cell.cellX();
            totalZ += cell.cellZ();
        }

        double averageX = totalX / (double) territory.size();
        double averageZ = totalZ / (double) territory.size();
        TerritoryCell central = null;
        double centralDistance = Double.MAX_VALUE;
        for (TerritoryCell cell : territory.values()) {
            double dx = cell.cellX() - averageX;
            double dz = cell.cellZ() - averageZ;
            double distance = dx * dx + dz * dz;
            if (central == null
                    || distance < centralDistance
                    || (distance == centralDistance && compareCells(cell, central) < 0)) {
                central = cell;
                centralDistance = distance;
            }
        }

        int side = Math.max(1, Math.max(maximumChunkX - minimumChunkX + 1, maximumChunkZ - minimumChunkZ + 1));
        int totalCells = side * side * CELL_COUNT_PER_CHUNK;
        double quality = Math.min(1.0D, territory.size() / (double) totalCells);
        cachedSnapshot = new TerritorySnapshot(
                territoryRevision, territory.size(), minimumChunkX, minimumChunkZ, side, quality,
                packCell(central), territoryComplete, Set.copyOf(packedCells));
        return cachedSnapshot;
    }

    /**
     * Null for an empty territory; otherwise a random standable block in the snapshot's central
     * cell, which may itself be null.
     */
    public BlockPos selectCentralTerritoryPosition(PathfinderMob entity) {
        long central = snapshot().centralCell();
        return central == NO_CENTRAL_CELL ? null : selectTargetPosition(entity, unpackCell(central));
    }

    /**
     * Reads the cached snapshot, so repeated calls between territory changes do not rescan the
     * cells.
     */
    public BlockPos centralTerritoryCellCenter(int fallbackY) {
        long central = snapshot().centralCell();
        return central == NO_CENTRAL_CELL ? null : TerritoryCellPacker.cellCenter(central, fallbackY);
    }

    /**
     * Uniform random cell by iteration index, packed with its y; NO_CENTRAL_CELL when empty.
     */
    public long selectRandomPackedCell(PathfinderMob entity) {
        if (territory.isEmpty()) {
            return NO_CENTRAL_CELL;
        }
        int selectedIndex = entity.getRandom().nextInt(territory.size());
        for (TerritoryCell cell : territory.values()) {
            // Post-decrement: index 0 returns the first cell, index 2 the third.
            if (selectedIndex-- == 0) {
                return packCell(cell);
            }
        }
        return NO_CENTRAL_CELL;
    }

    /**
     * Completion is part of the snapshot, so a real change goes through territoryChanged.
     */
    private void setTerritoryComplete(boolean complete) {
        if (territoryComplete != complete) {
            territoryComplete = complete;
            territoryChanged();
        }
    }

    /**
     * The point where the snapshot cache is cleared; geometry and completion changes in this class
     * go through here.
     */
    private void territoryChanged() {
        territoryRevision++;
        persistenceRevision++;
        cachedSnapshot = null;
    }

    /**
     * Total order by x, then z, then y, used to make the central-cell tie-break deterministic.
     */
    private static int compareCells(TerritoryCell first, TerritoryCell second) {
        int x = Integer.compare(first.cellX(), second.cellX());
        if (x != 0) {
            return x;
        }
        int z = Integer.compare(first.cellZ(), second.cellZ());
        if (z != 0) {
            return z;
        }
        return Integer.compare(first.y(), second.y());
    }

    /**
     * Writes format version 2: the walk state plus the three cell maps as packed long arrays that
     * include each cell's y.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("version", 2);
        tag.putInt("walkUntil", territoryWalkUntil);
        tag.putBoolean("started", territoryStarted);
        tag.putBoolean("complete", territoryComplete);
        tag.putLongArray("territory3d", packCells(territory));
        tag.putLongArray("targeted3d", packCells(targetedCells));
        tag.putLongArray("unreachable3d", packCells(unreachableCells));
        return tag;
    }

    /**
     * Rebuilds a builder from save() output or the older format. Version-2 data comes from the
     * territory3d, targeted3d and unreachable3d arrays; otherwise per-chunk bit sets and per-cell
     * compounds are read with unknown heights. Revisions and the ring search are reset afterwards
     * because the legacy path goes through markCellSelected, which bumps revisions, so a loaded
     * builder starts at revision 0 either way.
     */
    public static DinosaurTerritoryBuilder load(CompoundTag tag) {
        DinosaurTerritoryBuilder builder = new DinosaurTerritoryBuilder();
        if (tag == null || tag.isEmpty()) {
            return builder;
        }
        builder.territoryWalkUntil = tag.getInt("walkUntil");
        builder.territoryStarted = tag.getBoolean("started");
        builder.territoryComplete = tag.getBoolean("complete");
        // The presence of the territory3d long array selects the format; the version int is not
        // read.
        if (tag.contains("territory3d", CompoundTag.TAG_LONG_ARRAY)) {
            putCanonicalCells(builder.territory, tag.getLongArray("territory3d"));
            putCanonicalCells(builder.targetedCells, tag.getLongArray("targeted3d"));
            putCanonicalCells(builder.unreachableCells, tag.getLongArray("unreachable3d"));
        } else {
            builder.loadLegacyCells(tag.getList("territory", CompoundTag.TAG_COMPOUND));
            putCanonicalCells(builder.targetedCells, readLegacyCells(tag.getList("targeted", CompoundTag.TAG_COMPOUND)));
            putCanonicalCells(builder.unreachableCells, readLegacyCells(tag.getList("unreachable", CompoundTag.TAG_COMPOUND)));
        }
        builder.territoryRevision = 0L;
        builder.persistenceRevision = 0L;
        builder.cachedSnapshot = null;
        builder.resetLocalSearch();
        return builder;
    }

    /**
     * Checks for at least one selected cell directly on the tag, in either format, without
     * building a builder.
     */
    public static boolean hasSelectedCells(CompoundTag tag) {
        if (tag == null || tag.isEmpty()) {
            return false;
        }
        if (tag.contains("territory3d", CompoundTag.TAG_LONG_ARRAY)) {
            return tag.getLongArray("territory3d").length > 0;
        }
        ListTag legacyTerritory = tag.getList("territory", CompoundTag.TAG_COMPOUND);
        for (int index = 0; index < legacyTerritory.size(); index++) {
            // A legacy chunk entry may hold an all-clear bit set, so each entry is inspected
            // instead of relying on the list size.
            if (!BitSet.valueOf(legacyTerritory.getCompound(index).getLongArray("cells")).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Comes from the snapshot's unmodifiable set, rebuilt only after territory changes.
     */
    public Set<Long> getSelectedPackedCells() {
        return snapshot().packedCells();
    }

    public void markPackedCellSelected(long packedCell) {
        markCellSelected(unpackCell(packedCell));
    }

    /**
     * Replaces the territory with the given packed cells and completion flag, clearing targets,
     * unreachable marks and the walk budget; returns false and changes nothing when the result
     * would equal the current state. Completion is forced off for an empty replacement. Only a
     * geometry or completion change bumps territoryRevision; otherwise just persistenceRevision.
     */
    public boolean replaceTerritory(Set<Long> packedCells, boolean complete) {
        Map<Long, TerritoryCell> replacement = new HashMap<>();
        if (packedCells != null) {
            // Duplicate columns collapse through mergeLoadedCell, keeping an exact height over a
            // legacy one and the lower of two exact heights.
            for (long packedCell : packedCells) {
                mergeLoadedCell(replacement, unpackCell(packedCell));
            }
        }

        boolean replacementEmpty = replacement.isEmpty();
        boolean desiredComplete = !replacementEmpty && complete;
        // Record equality compares y too, so the same columns at other heights count as a change.
        boolean geometryChanged = !territory.equals(replacement) || territoryComplete != desiredComplete;
        boolean persistenceChanged = geometryChanged
                || !targetedCells.isEmpty()
                || !unreachableCells.isEmpty()
                || territoryStarted != !replacementEmpty
                || territoryWalkUntil != 0;
        if (!persistenceChanged) {
            return false;
        }

        territory.clear();
        territory.putAll(replacement);
        targetedCells.clear();
        unreachableCells.clear();
        territoryStarted = !replacementEmpty;
        territoryComplete = desiredComplete;
        // With territoryStarted true and the budget at 0, the next buildTerritory call on an
        // incomplete territory takes it to -10, then refills it and prunes targets at once.
        territoryWalkUntil = 0;
        resetLocalSearch();
        if (geometryChanged) {
            territoryChanged();
        } else {
            persistenceRevision++;
        }
        return true;
    }

    /**
     * Same behaviour as replaceTerritory.
     */
    public boolean synchronizeTerritory(Set<Long> packedCells, boolean complete) {
        return replaceTerritory(packedCells, complete);
    }

    /**
     * Legacy chunk bit sets use index localZ × 4 + localX, the layout getTerritory produces.
     * Example: chunk (2, -1) with bit 6 yields cell (2 × 4 + 2, -1 × 4 + 1) = (10, -3), with an
     * unknown height.
     */
    private void loadLegacyCells(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag chunkTag = list.getCompound(i);
            BitSet cells = BitSet.valueOf(chunkTag.getLongArray("cells"));
            int chunkX = chunkTag.getInt("chunkX");
            int chunkZ = chunkTag.getInt("chunkZ");
            for (int index = cells.nextSetBit(0); index >= 0; index = cells.nextSetBit(index + 1)) {
                markCellSelected(new TerritoryCell(
                        chunkX * CELLS_PER_CHUNK + index % CELLS_PER_CHUNK,
                        TerritoryCellPacker.LEGACY_ANY_Y,
                        chunkZ * CELLS_PER_CHUNK + index / CELLS_PER_CHUNK));
            }
        }
    }

    /**
     * Legacy targets and unreachable cells are stored as chunk plus local cell coordinates; the
     * resulting cells have unknown heights and are merged by the caller.
     */
    private static TerritoryCell[] readLegacyCells(ListTag list) {
        TerritoryCell[] cells = new TerritoryCell[list.size()];
        for (int i = 0; i < list.size(); i++) {
            CompoundTag cell = list.getCompound(i);
            cells[i] = new TerritoryCell(
                    cell.getInt("chunkX") * CELLS_PER_CHUNK + cell.getInt("cellX"),
                    TerritoryCellPacker.LEGACY_ANY_Y,
                    cell.getInt("chunkZ") * CELLS_PER_CHUNK + cell.getInt("cellZ"));
        }
        return cells;
    }

    /**
     * Array order follows the map's iteration order.
     */
    private static long[] packCells(Map<Long, TerritoryCell> cells) {
        long[] packed = new long[cells.size()];
        int index = 0;
        for (TerritoryCell cell : cells.values()) {
            packed[index++] = packCell(cell);
        }
        return packed;
    }

    /**
     * Inserts a cell if its column is free, or replaces a legacy entry once an exact height is
     * known; an existing exact height is kept even if the new cell has another. Returns whether
     * the map changed, which markCellSelected uses to decide on a revision bump.
     */
    private static boolean putCanonicalCell(Map<Long, TerritoryCell> cells, TerritoryCell cell) {
        long column = columnKey(cell);
        TerritoryCell existing = cells.get(column);
        if (existing == null) {
            cells.put(column, cell);
            return true;
        }
        if (existing.y() == TerritoryCellPacker.LEGACY_ANY_Y && cell.y() != TerritoryCellPacker.LEGACY_ANY_Y) {
            cells.put(column, cell);
            return true;
        }
        return false;
    }

    private static void putCanonicalCells(Map<Long, TerritoryCell> destination, long[] packedCells) {
        for (long packedCell : packedCells) {
            mergeLoadedCell(destination, unpackCell(packedCell));
        }
    }

    private static void putCanonicalCells(Map<Long, TerritoryCell> destination, TerritoryCell[] cells) {
        for (TerritoryCell cell : cells) {
            mergeLoadedCell(destination, cell);
        }
    }

    /**
     * Unlike putCanonicalCell, picks among duplicates through prefersLoadedCell independently of
     * arrival order, so the same data in any order yields the same map.
     */
    private static void mergeLoadedCell(Map<Long, TerritoryCell> destination, TerritoryCell candidate) {
        long column = columnKey(candidate);
        TerritoryCell existing = destination.get(column);
        if (existing == null || prefersLoadedCell(candidate, existing)) {
            destination.put(column, candidate);
        }
    }

    /**
     * Exact heights beat legacy ones; between two exact heights the lower wins (y 62 replaces y
     * 70); between two legacy cells the existing one stays.
     */
    private static boolean prefersLoadedCell(TerritoryCell candidate, TerritoryCell existing) {
        boolean candidateExact = candidate.y() != TerritoryCellPacker.LEGACY_ANY_Y;
        boolean existingExact = existing.y() != TerritoryCellPacker.LEGACY_ANY_Y;
        if (candidateExact != existingExact) {
            return candidateExact;
        }
        return candidateExact && candidate.y() < existing.y();
    }

    /**
     * Membership by column, ignoring y.
     */
    private static boolean containsColumn(Map<Long, TerritoryCell> cells, TerritoryCell target) {
        return cells.containsKey(columnKey(target));
    }

    /**
     * 2D key from x and z only, so each map holds one cell per column.
     */
    private static long columnKey(TerritoryCell cell) {
        return columnKey(cell.cellX(), cell.cellZ());
    }

    private static long columnKey(int cellX, int cellZ) {
        return TerritoryCellPacker.packCell(cellX, cellZ);
    }

    /**
     * 3D packing including y, used for saves and snapshots; distinct from columnKey.
     */
    private static long packCell(TerritoryCell cell) {
        return TerritoryCellPacker.packCell(cell.cellX(), cell.y(), cell.cellZ());
    }

    /**
     * Inverse of packCell.
     */
    private static TerritoryCell unpackCell(long packedCell) {
        return new TerritoryCell(
                TerritoryCellPacker.cellX(packedCell),
                TerritoryCellPacker.cellY(packedCell),
                TerritoryCellPacker.cellZ(packedCell));
    }
}
