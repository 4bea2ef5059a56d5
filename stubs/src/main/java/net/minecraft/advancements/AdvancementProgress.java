// Stand-in for Minecraft's net.minecraft.advancements.AdvancementProgress: the host game is not available here.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AdvancementProgress {
    private final List<List<String>> requirements;
    /**
     * Only the names of done criteria; the real progress also records when each was obtained.
     */
    private final Set<String> done = new LinkedHashSet<>();

    public AdvancementProgress(List<List<String>> requirements) {
        this.requirements = requirements;
    }

    /** Marks a criterion done; false when it is unknown or was already done. */
    public boolean grantProgress(String criterion) {
        for (List<String> group : requirements) {
            if (group.contains(criterion)) {
                return done.add(criterion);
            }
        }
        return false;
    }

    public boolean isDone() {
        if (requirements.isEmpty()) {
            return false;
        }
        for (List<String> group : requirements) {
            if (group.stream().noneMatch(done::contains)) {
                return false;
            }
        }
        return true;
    }

    public Iterable<String> getRemainingCriteria() {
        List<String> remaining = new ArrayList<>();
        for (List<String> group : requirements) {
            for (String criterion : group) {
                if (!done.contains(criterion) && !remaining.contains(criterion)) {
                    remaining.add(criterion);
                }
            }
        }
        return remaining;
    }
}
