// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation: the host game is not available here.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.Vec3;

/**
 * Plain navigation: a path runs straight to its target; each tick the mob's move control is
 * pointed at the next node at the speed modifier. A mob that makes almost no headway for 100
 * ticks is flagged stuck and its path dropped.
 */
public abstract class PathNavigation {
    private static final int STUCK_CHECK_TICKS = 100;

    protected final Mob mob;
    protected final Level level;
    @Nullable
    protected Path path;
    protected double speedModifier;
    protected int tick;
    protected NodeEvaluator nodeEvaluator;
    private final PathFinder pathFinder;
    @Nullable
    private BlockPos targetPos;
    private int reachRange;
    private boolean isStuck;
    private int lastStuckCheck;
    private Vec3 lastStuckCheckPos = Vec3.ZERO;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
        // The search budget is a fixed 256 nodes, whereas Minecraft sizes it from the mob's follow
        // range at 16 nodes per block.
        this.pathFinder = createPathFinder(256);
    }

    protected abstract PathFinder createPathFinder(int maxVisitedNodes);

    /** Whether reaching a node needs the height to match too (swimmers and fliers), not only x and z. */
    protected boolean checksHeight() {
        return false;
    }

    @Nullable
    public Path createPath(double x, double y, double z, int accuracy) {
        return createPath(BlockPos.containing(x, y, z), accuracy);
    }

    @Nullable
    public Path createPath(Entity entity, int accuracy) {
        return createPath(entity.blockPosition(), accuracy);
    }

    @Nullable
    public Path createPath(BlockPos pos, int accuracy) {
        if (pos == null) {
            return null;
        }
        targetPos = pos;
        reachRange = accuracy;
        // This always searches anew, whereas Minecraft returns the current path when it is
        // unfinished and already aims at the same position.
        return pathFinder.findPath(level, mob, pos);
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        return moveTo(createPath(x, y, z, 1), speedModifier);
    }

    public boolean moveTo(Entity entity, double speedModifier) {
        return moveTo(createPath(entity, 1), speedModifier);
    }

    public boolean moveTo(@Nullable Path newPath, double speedModifier) {
        if (newPath == null) {
            path = null;
            return false;
        }
        if (isDone()) {
            // A fresh start: stuck checking counts from here. Re-pathing while moving keeps the count.
            lastStuckCheck = tick;
            lastStuckCheckPos = mob.position();
        }
        path = newPath;
        targetPos = newPath.getTarget();
        if (isDone()) {
            return false;
        }
        this.speedModifier = speedModifier;
        isStuck = false;
        return true;
    }

    @Nullable
    public Path getPath() {
        return path;
    }

    @Nullable
    public BlockPos getTargetPos() {
        return targetPos;
    }

    public void recomputePath() {
        if (targetPos != null) {
            path = createPath(targetPos, reachRange);
        }
    }

    public void tick() {
        tick++;
        if (isDone()) {
            return;
        }
        // Nodes are followed every tick, even mid-air; Minecraft's ground navigation follows the
        // path only when the mob is on the ground, in liquid or riding.
        Vec3 next = path.getNextEntityPos(mob);
        double dx = next.x - mob.getX();
        double dz = next.z - mob.getZ();
        double dy = next.y - mob.getY();
        double reach = Math.max(mob.getBbWidth() > 0.75F ? mob.getBbWidth() / 2.0F : 0.75F - mob.getBbWidth() / 2.0F,
                path.getNextNodeIndex() == path.getNodeCount() - 1 ? reachRange : 0);
        if (dx * dx + dz * dz < reach * reach && (!checksHeight() || Math.abs(dy) < 1.0D)) {
            path.advance();
        }
        doStuckDetection();
        if (!isDone()) {
            next = path.getNextEntityPos(mob);
            mob.getMoveControl().setWantedPosition(next.x, next.y, next.z, speedModifier);
        }
    }

    private void doStuckDetection() {
        if (tick - lastStuckCheck < STUCK_CHECK_TICKS) {
            return;
        }
        Vec3 pos = mob.position();
        isStuck = pos.distanceToSqr(lastStuckCheckPos) < 1.0D;
        if (isStuck) {
            stop();
        }
        lastStuckCheck = tick;
        lastStuckCheckPos = pos;
    }

    public boolean isDone() {
        return path == null || path.isDone();
    }

    public boolean isInProgress() {
        return !isDone();
    }

    public boolean isStuck() {
        return isStuck;
    }

    public void stop() {
        path = null;
    }

    public void setCanFloat(boolean canFloat) {
        nodeEvaluator.setCanFloat(canFloat);
    }
}
