// Stand-in for Minecraft's net.minecraft.world.level.pathfinder.NodeEvaluator: the host game is not available here.
package net.minecraft.world.level.pathfinder;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class NodeEvaluator {
    protected Mob mob;
    protected Level level;
    protected boolean canPassDoors;
    protected boolean canFloat;

    /**
     * Minecraft passes a PathNavigationRegion, not the Level.
     */
    public void prepare(Level level, Mob mob) {
        this.level = level;
        this.mob = mob;
    }

    /** Fills neighbors with the nodes reachable in one step from current and returns how many. */
    public abstract int getNeighbors(Node[] neighbors, Node current);

    public void setCanPassDoors(boolean canPassDoors) {
        this.canPassDoors = canPassDoors;
    }

    public void setCanFloat(boolean canFloat) {
        this.canFloat = canFloat;
    }
}
