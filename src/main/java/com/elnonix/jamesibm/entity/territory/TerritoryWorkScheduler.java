/*
 * Caps territory path attempts at three per server tick, shared by all levels of one server.
 * Callers ask tryAcquirePath and skip pathing on false. The budget refills by itself once the tick
 * count changes.
 */
package com.elnonix.jamesibm.entity.territory;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * Lightweight shared throttle for territory pathfinding attempts.  Pathing is
 * budgeted by server tick.
 */
public final class TerritoryWorkScheduler {
    public static final int EXPANSION_INTERVAL_MIN_TICKS = 10;
    public static final int EXPANSION_INTERVAL_VARIANTS = 5;
    public static final int MAX_TERRITORY_PATHS_PER_SERVER_TICK = 3;

    private static final Map<MinecraftServer, PathBudget> PATH_BUDGETS = new WeakHashMap<>();

    private TerritoryWorkScheduler() {
    }

    public static boolean tryAcquirePath(ServerLevel level) {
        MinecraftServer server = level.getServer();
        int serverTick = server.getTickCount();
        synchronized (PATH_BUDGETS) {
            // Weak keys let a stopped server's budget be collected. The lock guards both the map
            // and the counters.
            PathBudget budget = PATH_BUDGETS.computeIfAbsent(server, ignored -> new PathBudget());
            if (budget.serverTick != serverTick) {
                budget.serverTick = serverTick;
                budget.pathsUsed = 0;
            }
            if (budget.pathsUsed >= MAX_TERRITORY_PATHS_PER_SERVER_TICK) {
                return false;
            }
            budget.pathsUsed++;
            return true;
        }
    }

    private static final class PathBudget {
        /**
         * Starts at MIN_VALUE so the first call sees a different tick and resets the count.
         */
        private int serverTick = Integer.MIN_VALUE;
        private int pathsUsed;
    }
}
