/*
 * Pushes the detached third-person camera further back while a player rides a mob that the ride
 * system gives a seat sync position. The handler checks several early-exit conditions and asks the
 * ride system for a target distance. It extends only the gap between where the camera already is
 * and that target. Before moving the camera, it shortens that gap with eight block ray casts from
 * a small box around the camera, so the camera stops short of walls.
 */
package com.elnonix.jamesibm.client;

import com.elnonix.jamesibm.entity.system.DinosaurRideSystem;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "fossils_origins", value = Dist.CLIENT)
public final class DinosaurMountedCameraClient {
    /**
     * Distance the game's own third-person camera uses; smaller target distances are left alone.
     */
    private static final double VANILLA_CAMERA_DISTANCE = 4.0D;
    /**
     * A camera already closer than this (3.75) has been pulled in by a wall, so it is not
     * extended.
     */
    private static final double VANILLA_CLEAR_DISTANCE = VANILLA_CAMERA_DISTANCE - 0.25D;
    /**
     * Gap kept between the camera and any block a ray hits.
     */
    private static final double COLLISION_PADDING = 0.05D;

    private DinosaurMountedCameraClient() {
    }

    /**
     * Lowest priority runs this after other handlers, so it reads the camera position they leave
     * behind.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void resizeMountedCamera(ViewportEvent.ComputeCameraAngles event) {
        Camera camera = event.getCamera();
        if (!camera.isDetached() || !(camera.getEntity() instanceof Player player)
                || !(player.getVehicle() instanceof Mob dinosaur)
                || DinosaurRideSystem.seatSyncPosition(dinosaur) == null) {
            return;
        }

        double targetDistance = DinosaurRideSystem.recommendedThirdPersonCameraDistance(dinosaur);

        if (targetDistance <= VANILLA_CAMERA_DISTANCE) {
            return;
        }

        float partialTick = (float) event.getPartialTick();
        double currentDistance = camera.getPosition().distanceTo(player.getEyePosition(partialTick));
        // Keeps the game's wall-collision pull-in intact: extending a blocked camera would push it
        // into the wall.
        if (currentDistance < VANILLA_CLEAR_DISTANCE) {
            return;
        }

        // Only the missing part is added; for example, a target of 7.0 with the camera at 4.0 asks
        // for 3.0.
        double extension = targetDistance - currentDistance;

        if (extension <= 0.0D) {
            return;
        }

        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }

        double safeExtension = collisionLimitedExtension(camera, level, player, extension);
        if (safeExtension > 0.0D) {
            // A negative first argument moves the camera backward along its view direction, the
            // same direction the rays were cast.
            camera.move((float) -safeExtension, 0.0F, 0.0F);
        }
    }

    // Casts a ray backwards from each corner of a small box around the camera and keeps the shortest clear distance.
    private static double collisionLimitedExtension(Camera camera, ClientLevel level, Player player,
            double requestedDistance) {
        Vec3 cameraPosition = camera.getPosition();
        // The ray runs opposite the look vector for the full requested length.
        Vec3 extension = new Vec3(camera.getLookVector()).scale(-requestedDistance);
        double allowedDistance = requestedDistance;

        // The three low bits of the counter pick the sign on each axis, giving all eight corners
        // of a 0.2-block cube.
        for (int corner = 0; corner < 8; corner++) {
            double x = (corner & 1) == 0 ? -0.1D : 0.1D;
            double y = (corner & 2) == 0 ? -0.1D : 0.1D;
            double z = (corner & 4) == 0 ? -0.1D : 0.1D;
            Vec3 start = cameraPosition.add(x, y, z);
            Vec3 end = start.add(extension);
            HitResult hit = level.clip(new ClipContext(start, end, ClipContext.Block.VISUAL,
                    ClipContext.Fluid.NONE, player));

            // A hit caps the result at its distance minus padding, never below zero; with 3.0
            // requested and a hit at 2.0, the allowed distance becomes 1.95.
            if (hit.getType() != HitResult.Type.MISS) {
                allowedDistance = Math.min(allowedDistance,
                        Math.max(0.0D, hit.getLocation().distanceTo(start) - COLLISION_PADDING));
            }
        }

        return allowedDistance;
    }
}
