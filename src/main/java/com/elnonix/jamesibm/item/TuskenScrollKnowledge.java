/*
 * Stores each player's study progress for each scroll number as an integer from 0 to 100. The
 * values sit in one root compound inside the PlayerPersisted compound of the player's persistent
 * data, under keys such as Scroll3.
 */
package com.elnonix.jamesibm.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

public final class TuskenScrollKnowledge {
    private static final String ROOT_KEY = "FossilsOriginsTuskenKnowledge";
    private static final String SCROLL_PREFIX = "Scroll";

    private TuskenScrollKnowledge() {}

    public static int get(Player player, int scrollNumber) {
        CompoundTag persisted = player.getPersistentData().getCompound("PlayerPersisted");
        // A missing tag reads as 0, and the clamp makes any stored value outside 0 to 100 read as
        // its nearest bound.
        return Mth.clamp(persisted.getCompound(ROOT_KEY).getInt(SCROLL_PREFIX + scrollNumber), 0, 100);
    }

    public static StudyResult study(ServerPlayer player, int scrollNumber) {
        int previous = get(player, scrollNumber);
        if (previous >= 100) return new StudyResult(0, 100, true);

        // The roll gives a gain of 5 to 20 inclusive. For example, with previous 90 and a gain of
        // 15, total is capped at 100 and gained is 10.
        int attemptedGain = 5 + player.getRandom().nextInt(16);
        int total = Math.min(100, previous + attemptedGain);
        int gained = total - previous;
        CompoundTag persisted = player.getPersistentData().getCompound("PlayerPersisted");
        CompoundTag knowledge = persisted.getCompound(ROOT_KEY);
        knowledge.putInt(SCROLL_PREFIX + scrollNumber, total);
        // Each compound is put back into its parent, so that an empty one made for a missing key
        // becomes attached and the new value is stored.
        persisted.put(ROOT_KEY, knowledge);
        player.getPersistentData().put("PlayerPersisted", persisted);
        return new StudyResult(gained, total, false);
    }

    public record StudyResult(int gained, int total, boolean alreadyComplete) {}
}
