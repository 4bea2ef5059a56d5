/*
 * Tests drive a booted game client tick by tick and check three camera effects of the mounts and
 * roars. A Tyrannosaurus roar sways the first-person camera for a limited time, less with distance
 * and not at all past 30 blocks. Riding pushes the third-person camera further back but still
 * stops it at blocks. A rider is drawn tilted and shifted with the seat. Helpers spawn still or
 * tamed mobs, send roar packets and render one frame to measure either the sway (camera pitch
 * minus player pitch) or the camera's distance from the eyes. Each test boots its own game and
 * places its mobs at its own z (1000, 2000, 3000, 4000).
 */
package com.elnonix.jamesibm.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.entity.system.DinosaurRideSystem;
import com.elnonix.jamesibm.entity.system.DinosaurTamingSystem;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import com.elnonix.jamesibm.network.TyrannosaurusRoarMessage;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.junit.jupiter.api.Test;

class CameraSeatJobTest {

    @Test
    void aRoarSwaysTheCameraUntilItsTimeIsUp() {
        StandInLauncher game = StandInLauncher.boot(true);
        ServerPlayer player = game.clientPlayer;
        player.setPos(0.5D, 64.0D, 1000.5D);
        game.client.options.setCameraType(CameraType.FIRST_PERSON);
        Mob rex = FossilsOriginsModEntities.TYRANNOSAURUS.get().spawn(game.level, new BlockPos(10, 64, 1000), MobSpawnType.SPAWN_EGG);
        // The test expects this flag alone to start a roar on the following ticks, with no roar
        // message sent by hand.
        rex.getPersistentData().putBoolean("fossilsTyrannosaurusKillRoarPending", true);

        int tick = 0;
        // The sway is measured before tick++ is checked, so the loop ends on the first frame that
        // sways. With no sway it gives up after 40 ticks.
        while (sway(game) == 0.0F && tick++ < 40) {
            game.tick(1);
        }
        // AI is switched off only after the sway has begun, so the pending flag has already been
        // acted on.
        rex.setNoAi(true);
        float strongest = 0.0F;
        for (int frame = 0; frame < 40; frame++) {
            game.tick(1);
            strongest = Math.max(strongest, sway(game));
        }
        // getXRot is in degrees, so the peak must be a positive pitch difference of at most 2.5
        // degrees.
        assertTrue(strongest > 0.0F && strongest <= 2.5F, "sway " + strongest);
        // Up to 100 more ticks are allowed for the sway to end, stopping early on the first frame
        // without sway.
        for (int more = 0; more < 100 && sway(game) != 0.0F; more++) {
            game.tick(1);
        }
        assertEquals(0.0F, sway(game), "the sway ends with the roar");
    }

    @Test
    void aRoarSwaysLessWithDistanceAndNotAtAllBeyondThirtyBlocks() {
        StandInLauncher game = StandInLauncher.boot(true);
        ServerPlayer player = game.clientPlayer;
        player.setPos(0.5D, 64.0D, 2000.5D);
        game.client.options.setCameraType(CameraType.FIRST_PERSON);
        // Both mobs stand on the player's row at z 2000, about 5 and 20 blocks away along x. The
        // peak at 5 must be more than four times the peak at 20.
        float near = strongestSway(game, still(game, FossilsOriginsModEntities.TYRANNOSAURUS.get(), 5, 2000));
        float far = strongestSway(game, still(game, FossilsOriginsModEntities.TYRANNOSAURUS.get(), 20, 2000));
        assertTrue(far > 0.0F && near > 4.0F * far, near + " near, " + far + " far");
        // At about 35 blocks, beyond the 30-block reach, the peak sway must be exactly zero.
        assertEquals(0.0F, strongestSway(game, still(game, FossilsOriginsModEntities.TYRANNOSAURUS.get(), 35, 2000)));
        // No entity on the client has id -12345, so this 40-tick roar must change nothing.
        PacketDistributor.sendToPlayer(player, new TyrannosaurusRoarMessage(-12345, 40));
        game.tick(3);
        assertEquals(0.0F, sway(game), "a roar from an entity the client does not have is ignored");
    }

    @Test
    void theThirdPersonCameraIsPushedBackOnAMountButNotThroughAWall() {
        StandInLauncher game = StandInLauncher.boot(true);
        ServerPlayer rider = game.clientPlayer;
        Mob rex = tamedRex(game, rider, 3000);
        game.client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        // With no vehicle, third person back keeps the camera 4 blocks from the eyes.
        assertEquals(4.0D, cameraDistance(game), 0.01D, "unmounted: the plain 4 blocks");

        rider.interactOn(rex, InteractionHand.MAIN_HAND);
        assertSame(rex, rider.getVehicle());
        // The mod's own recommended distance for this mount is what the frame must place the
        // camera at.
        double wanted = DinosaurRideSystem.recommendedThirdPersonCameraDistance(rex);
        assertTrue(wanted > 4.0D);
        assertEquals(wanted, cameraDistance(game), 0.01D);

        Camera camera = game.client.gameRenderer.getMainCamera();
        Vec3 eye = rider.getEyePosition(0.0F);
        Vec3 back = camera.getPosition().subtract(eye).normalize();
        // The wall is a 3×3×3 stone cube centred 7 blocks behind the eyes along the camera's line,
        // so the camera at the wanted distance would reach it.
        BlockPos wall = BlockPos.containing(eye.add(back.scale(7.0D)));
        for (BlockPos pos : BlockPos.betweenClosed(wall.offset(-1, -1, -1), wall.offset(1, 1, 1))) {
            game.level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        }
        double blocked = cameraDistance(game);
        // The camera must stay beyond the plain 4 blocks yet short of the cube centred at 7.
        assertTrue(blocked > 4.0D && blocked < 7.0D, "stopped before the wall: " + blocked);
        // A block close behind already pulls the plain camera in; the mount does not push it through.
        game.level.setBlock(BlockPos.containing(eye.add(back.scale(2.5D))), Blocks.STONE.defaultBlockState(), 3);
        assertTrue(cameraDistance(game) < 2.5D, "kept in front of the near block");

        game.client.options.setCameraType(CameraType.FIRST_PERSON);
        // First person puts the camera at the eyes even while mounted.
        assertEquals(0.0D, cameraDistance(game), 0.01D, "first person stays at the eyes");
        rider.stopRiding();
    }

    @Test
    void theRiderIsTiltedWithTheSeatAndAPlayerOnFootIsNot() {
        StandInLauncher game = StandInLauncher.boot(true);
        ServerPlayer rider = game.addPlayer("Rider");
        ServerPlayer walker = game.addPlayer("Walker");
        walker.setPos(20.5D, 64.0D, 4000.5D);
        Mob rex = tamedRex(game, rider, 4000);
        // The Ankylosaurus is tamed to the walker but not yet ridden, so the walker is first
        // rendered on foot.
        Mob ankylosaurus = still(game, FossilsOriginsModEntities.ANKYLOSAURUS.get(), 40, 4000);
        DinosaurTamingSystem.setTamed(ankylosaurus, walker);
        rider.interactOn(rex, InteractionHand.MAIN_HAND);
        game.tick(2);

        Map<Player, Matrix4f> before = new HashMap<>();
        Map<Player, Matrix4f> delta = new HashMap<>();
        // This HIGHEST listener copies the player's pose before other listeners run. The LOWEST
        // one multiplies its inverse by the final pose, leaving only the transform added in
        // between. Both listeners stay on the global bus after the test.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, RenderPlayerEvent.Pre.class,
                event -> before.put(event.getEntity(), new Matrix4f(event.getPoseStack().last().pose())));
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, RenderPlayerEvent.Pre.class,
                event -> delta.put(event.getEntity(), new Matrix4f(before.get(event.getEntity())).invert().mul(event.getPoseStack().last().pose())));
        // The correction uses the same partial tick, 0.5, as the frame below, so it can be
        // compared with the translation that frame applied.
        Vec3 correction = DinosaurRideSystem.renderSeatCorrection(rex, rider, 0.5F);
        game.client.renderFrame(0.5F);

        // The Tyrannosaurus seat leans 22.5 degrees about a level axis across the mount's facing,
        // after the rider is moved by the seat correction.
        Quaternionf tilt = delta.get(rider).getNormalizedRotation(new Quaternionf());
        // For a unit quaternion the rotation angle is 2·acos(|w|). A 22.5-degree lean gives |w| =
        // cos(11.25°) ≈ 0.981.
        assertEquals(22.5D, Math.toDegrees(2.0D * Math.acos(Math.abs(tilt.w))), 0.01D);
        Vec3 facing = Vec3.directionFromRotation(0.0F, rex.getViewYRot(0.5F));
        // A zero y component keeps the rotation axis level, and a zero dot product of its x and z
        // with the horizontal facing puts it across that facing.
        assertEquals(0.0D, tilt.y, 1.0E-4D);
        assertEquals(0.0D, tilt.x * facing.x + tilt.z * facing.z, 1.0E-4D);
        assertNotNull(correction);
        // m30 and m31 are the x and y of the matrix's translation column; the correction's z is
        // not compared.
        assertEquals(correction.x, delta.get(rider).m30(), 1.0E-4D);
        assertEquals(correction.y, delta.get(rider).m31(), 1.0E-4D);

        // The walker's added transform must be the identity matrix within 1e-6.
        assertTrue(delta.get(walker).equals(new Matrix4f(), 1.0E-6F), "on foot nothing changes");
        walker.interactOn(ankylosaurus, InteractionHand.MAIN_HAND);
        assertSame(ankylosaurus, walker.getVehicle());
        game.tick(2);
        game.client.renderFrame(0.5F);
        // |w| of 1 means a rotation angle of zero.
        assertEquals(1.0D, Math.abs(delta.get(walker).getNormalizedRotation(new Quaternionf()).w), 1.0E-6D, "a level seat does not tilt");
        rider.stopRiding();
        walker.stopRiding();
    }

    /**
     * Spawns at y 64 with AI off so the mob stays where it was placed.
     */
    private static Mob still(StandInLauncher game, EntityType<? extends Mob> type, int x, int z) {
        Mob mob = type.spawn(game.level, new BlockPos(x, 64, z), MobSpawnType.SPAWN_EGG);
        mob.setNoAi(true);
        return mob;
    }

    /**
     * The owner is put 3 blocks from the Tyrannosaurus, near enough that the tests' interactOn
     * mounts it.
     */
    private static Mob tamedRex(StandInLauncher game, ServerPlayer owner, int z) {
        Mob rex = still(game, FossilsOriginsModEntities.TYRANNOSAURUS.get(), 0, z);
        DinosaurTamingSystem.setTamed(rex, owner);
        owner.setPos(3.5D, 64.0D, z + 0.5D);
        return rex;
    }

    /** Sends the roar the server would send and returns the largest sway over the next 30 ticks. */
    private static float strongestSway(StandInLauncher game, Mob rex) {
        // The roar lasts 40 ticks. Sampling 30 ticks and then running 20 more (50 in all) lets the
        // next call start with no sway left.
        PacketDistributor.sendToPlayer(game.clientPlayer, new TyrannosaurusRoarMessage(rex.getId(), 40));
        float strongest = 0.0F;
        for (int tick = 0; tick < 30; tick++) {
            game.tick(1);
            strongest = Math.max(strongest, sway(game));
        }
        game.tick(20);
        return strongest;
    }

    /** How far a frame tilts the camera away from where the player looks. */
    private static float sway(StandInLauncher game) {
        // The frame is rendered at partial tick 0.5. The absolute difference of the two pitches,
        // in degrees, is zero when no roar is acting.
        game.client.renderFrame(0.5F);
        Camera camera = game.client.gameRenderer.getMainCamera();
        Player player = game.client.player;
        return Math.abs(camera.getXRot() - player.getXRot());
    }

    private static double cameraDistance(StandInLauncher game) {
        // Both the camera and the eye position are taken at partial tick 0 so they match the same
        // interpolation point.
        game.client.renderFrame(0.0F);
        return game.client.gameRenderer.getMainCamera().getPosition().distanceTo(game.client.player.getEyePosition(0.0F));
    }
}
