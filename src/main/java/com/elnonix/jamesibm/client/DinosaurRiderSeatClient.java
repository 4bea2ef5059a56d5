/*
 * Adjusts how a player riding a mob is drawn, just before the player model renders. It shifts the
 * pose by a seat correction from the ride system and then tilts it by a seat pitch from the same
 * system. Both values use the frame's partial tick, so the rider follows the mount smoothly
 * between ticks.
 */
package com.elnonix.jamesibm.client;

import com.elnonix.jamesibm.entity.system.DinosaurRideSystem;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.joml.Quaternionf;

@EventBusSubscriber(modid = "fossils_origins", value = Dist.CLIENT)
public final class DinosaurRiderSeatClient {
    private DinosaurRiderSeatClient() {
    }

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        if (!(player.getVehicle() instanceof Mob dinosaur)) {
            return;
        }

        Vec3 correction = DinosaurRideSystem.renderSeatCorrection(dinosaur, player, event.getPartialTick());
        // A null correction or one with squared length under 1e-10 becomes zero, so the translate
        // below never sees null.
        if (correction == null || correction.lengthSqr() < 1.0E-10D) {
            correction = Vec3.ZERO;
        }

        event.getPoseStack().translate(correction.x, correction.y, correction.z);

        float seatPitch = DinosaurRideSystem.renderSeatPitchDegrees(dinosaur, event.getPartialTick());
        // Pitches within 0.01 degrees of zero skip the rotation entirely.
        if (Math.abs(seatPitch) > 0.01F) {
            float yaw = (float) Math.toRadians(-dinosaur.getViewYRot(event.getPartialTick()));
            // The tilt axis is horizontal and turns with the mount's interpolated yaw; at yaw 0 it
            // is (1, 0, 0).
            float axisX = (float) Math.cos(yaw);
            float axisZ = (float) -Math.sin(yaw);
            event.getPoseStack().mulPose(
                    new Quaternionf().rotationAxis((float) Math.toRadians(seatPitch), axisX, 0.0F, axisZ));
        }
    }
}
