// Stand-in for Minecraft's net.minecraft.world.level.pathfinder.PathFinder: the host game is not available here.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** Plain path finder: the path goes straight to the target, as one node. */
public class PathFinder {
    private final NodeEvaluator nodeEvaluator;

    public PathFinder(NodeEvaluator nodeEvaluator, int maxVisitedNodes) {
        this.nodeEvaluator = nodeEvaluator;
    }

    public Path findPath(Level level, Mob mob, BlockPos target) {
        nodeEvaluator.prepare(level, mob);
        Node end = new Node(target.getX(), target.getY(), target.getZ());
        // Minecraft searches; this returns one reachable node.
        return new Path(List.of(end), target, true);
    }
}
