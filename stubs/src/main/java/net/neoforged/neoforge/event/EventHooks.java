// Stand-in for NeoForge's net.neoforged.neoforge.event.EventHooks: the host game is not available here.
package net.neoforged.neoforge.event;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public final class EventHooks {
    private EventHooks() {
    }

    /** Whether the entity may change blocks: the mobGriefing game rule. */
    public static boolean canEntityGrief(Level level, @Nullable Entity entity) {
        // Posts no EntityMobGriefingEvent, unlike NeoForge.
        return level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
    }
}
