// Stand-in for Minecraft's net.minecraft.world.level.gameevent.GameEvent: the host game is not available here.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;

/** Game events are only handed to the level, which drops them (no vibration listeners here). */
public record GameEvent(int notificationRadius) {
    public static final Holder<GameEvent> BLOCK_PLACE = Holder.direct(new GameEvent(16));
    public static final Holder<GameEvent> BLOCK_DESTROY = Holder.direct(new GameEvent(16));
    public static final Holder<GameEvent> ENTITY_PLACE = Holder.direct(new GameEvent(16));
}
