// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.GoalSelector: the host game is not available here.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Runs goals by priority: a goal starts when it can be used and no better running goal holds its flags. */
public class GoalSelector {
    private final List<WrappedGoal> availableGoals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public GoalSelector() {
    }

    /**
     * Goals are kept sorted by priority here, while Minecraft keeps insertion order and compares
     * priority only when one goal takes another's flags.
     */
    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
        availableGoals.sort((a, b) -> Integer.compare(a.getPriority(), b.getPriority()));
    }

    public void removeGoal(Goal goal) {
        removeAllGoals(g -> g == goal);
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        for (WrappedGoal wrapped : new ArrayList<>(availableGoals)) {
            if (filter.test(wrapped.getGoal())) {
                if (wrapped.isRunning()) {
                    wrapped.stop();
                    lockedFlags.values().removeIf(w -> w == wrapped);
                }
                availableGoals.remove(wrapped);
            }
        }
    }

    /**
     * No control flag is ever disabled here, while Minecraft also stops and skips goals whose
     * flags the mob has disabled.
     */
    public void tick() {
        // Stop running goals that can no longer continue.
        for (WrappedGoal wrapped : availableGoals) {
            if (wrapped.isRunning() && !wrapped.canContinueToUse()) {
                wrapped.stop();
            }
        }
        lockedFlags.values().removeIf(w -> !w.isRunning());
        // Start usable goals in priority order, taking over flags from worse interruptable goals.
        for (WrappedGoal wrapped : availableGoals) {
            if (!wrapped.isRunning() && flagsFree(wrapped) && wrapped.canUse()) {
                for (Goal.Flag flag : wrapped.getFlags()) {
                    WrappedGoal holder = lockedFlags.get(flag);
                    if (holder != null && holder != wrapped) {
                        holder.stop();
                        lockedFlags.values().removeIf(w -> w == holder);
                    }
                    lockedFlags.put(flag, wrapped);
                }
                wrapped.start();
            }
        }
        for (WrappedGoal wrapped : availableGoals) {
            if (wrapped.isRunning()) {
                wrapped.tick();
            }
        }
    }

    private boolean flagsFree(WrappedGoal goal) {
        for (Goal.Flag flag : goal.getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder != goal && !holder.canBeReplacedBy(goal)) {
                return false;
            }
        }
        return true;
    }
}
