/*
 * Keeps seven process-wide running totals of territory work. Each total has its own static
 * increment method, and snapshot() reads them all together. LongAdder lets many threads increment
 * without a lock. The fields are private and nothing here resets them, so the totals only grow
 * while the class is loaded.
 */
package com.elnonix.jamesibm.entity.territory;

import java.util.concurrent.atomic.LongAdder;

/** Thread-safe counters for territory work. */
public final class TerritoryDebugCounters {
    private static final LongAdder SCHEDULED_UPDATES = new LongAdder();
    private static final LongAdder CANDIDATES_INSPECTED = new LongAdder();
    private static final LongAdder PATHS_ATTEMPTED = new LongAdder();
    private static final LongAdder GROUP_SEARCHES = new LongAdder();
    private static final LongAdder GROUP_SYNCHRONIZATIONS = new LongAdder();
    private static final LongAdder SNAPSHOTS_REBUILT = new LongAdder();
    private static final LongAdder NEST_SEARCHES = new LongAdder();

    private TerritoryDebugCounters() {
    }

    public static void scheduledUpdate() { SCHEDULED_UPDATES.increment(); }
    public static void candidateInspected() { CANDIDATES_INSPECTED.increment(); }
    public static void pathAttempted() { PATHS_ATTEMPTED.increment(); }
    public static void groupSearch() { GROUP_SEARCHES.increment(); }
    public static void groupSynchronization() { GROUP_SYNCHRONIZATIONS.increment(); }
    public static void snapshotRebuilt() { SNAPSHOTS_REBUILT.increment(); }
    public static void nestSearch() { NEST_SEARCHES.increment(); }

    /**
     * Sums each adder separately, so a snapshot taken while other threads are incrementing is not
     * one atomic cut. One field may include an increment that another field misses.
     */
    public static Snapshot snapshot() {
        return new Snapshot(
                SCHEDULED_UPDATES.sum(),
                CANDIDATES_INSPECTED.sum(),
                PATHS_ATTEMPTED.sum(),
                GROUP_SEARCHES.sum(),
                GROUP_SYNCHRONIZATIONS.sum(),
                SNAPSHOTS_REBUILT.sum(),
                NEST_SEARCHES.sum()
        );
    }

    /**
     * Value copy of the totals at the moment snapshot() ran; later increments do not change it.
     */
    public record Snapshot(
            long scheduledUpdates,
            long candidatesInspected,
            long pathsAttempted,
            long groupSearches,
            long groupSynchronizations,
            long snapshotsRebuilt,
            long nestSearches
    ) {
    }
}
