/*
 * Shakes the local camera when a roar message names an entity within 30 blocks of the player. Each
 * roar is stored in a map keyed by entity id with a start and end game tick. Every camera-angle
 * event sums a sine-based pitch, yaw and roll offset over the active shakes. Each offset is scaled
 * by distance and by a fade-in and fade-out, and shakes are removed once they end or their source
 * is gone.
 */
package com.elnonix.jamesibm.client;

import com.elnonix.jamesibm.network.TyrannosaurusRoarMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "fossils_origins", value = Dist.CLIENT)
public final class TyrannosaurusRoarClient {
    private static final double SHAKE_RADIUS = 30.0D;
    private static final float MAX_SHAKE_DEGREES = 2.5F;
    /**
     * Keyed by source entity id, so a new roar from the same entity replaces its running shake.
     */
    private static final Map<Integer, RoarShake> ACTIVE_SHAKES = new HashMap<>();

    private TyrannosaurusRoarClient() {
    }

    public static void accept(TyrannosaurusRoarMessage message) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        Player player = minecraft.player;

        if (level == null || player == null) {
            return;
        }

        Entity source = level.getEntity(message.entityId());
        if (source == null || player.distanceToSqr(source) > SHAKE_RADIUS * SHAKE_RADIUS) {
            return;
        }

        // Durations below one tick are raised to one.
        double startTick = level.getGameTime();
        ACTIVE_SHAKES.put(message.entityId(),
                new RoarShake(startTick, startTick + Math.max(1, message.durationTicks())));
    }

    @SubscribeEvent
    public static void shakeCamera(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        Player player = minecraft.player;
        if (level == null || player == null || ACTIVE_SHAKES.isEmpty()) {
            return;
        }

        // The partial tick makes the shake advance smoothly between game ticks.
        double now = level.getGameTime() + event.getPartialTick();
        float pitchOffset = 0.0F;
        float yawOffset = 0.0F;
        float rollOffset = 0.0F;
        Iterator<Map.Entry<Integer, RoarShake>> iterator = ACTIVE_SHAKES.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Integer, RoarShake> entry = iterator.next();
            RoarShake shake = entry.getValue();
            Entity source = level.getEntity(entry.getKey());

            // Removing through the iterator avoids a concurrent modification during the loop.
            if (source == null || now >= shake.endTick()) {
                iterator.remove();
                continue;
            }

            // A player who has moved out of range keeps the entry but gets no shake from it until
            // back within range or the shake ends.
            double distance = player.distanceTo(source);
            if (distance > SHAKE_RADIUS) {
                continue;
            }

            double duration = Math.max(1.0D, shake.endTick() - shake.startTick());
            double progress = (now - shake.startTick()) / duration;
            double distanceStrength = 1.0D - distance / SHAKE_RADIUS;
            // The strength ramps up over the first 10 percent of the duration and down over the
            // last 12.5 percent; at progress 0.05 the fade is 0.5.
            double fade = Math.min(1.0D, progress * 10.0D) * Math.min(1.0D, (1.0D - progress) * 8.0D);
            // Distance counts squared; at 15 blocks with full fade the peak is 2.5 × 0.25 = 0.625
            // degrees.
            double strength = MAX_SHAKE_DEGREES * distanceStrength * distanceStrength * fade;
            double phase = (now - shake.startTick()) * 1.85D;

            // Different frequencies, phase offsets and weights keep the three axes out of step,
            // and yaw and roll get smaller amplitudes.
            pitchOffset += (float) (Math.sin(phase * 1.13D) * strength);
            yawOffset += (float) (Math.sin(phase * 0.83D + 1.7D) * strength * 0.72D);
            rollOffset += (float) (Math.sin(phase * 1.37D + 0.4D) * strength * 0.38D);
        }

        event.setPitch(event.getPitch() + pitchOffset);
        event.setYaw(event.getYaw() + yawOffset);
        event.setRoll(event.getRoll() + rollOffset);
    }

    private record RoarShake(double startTick, double endTick) {
    }
}
