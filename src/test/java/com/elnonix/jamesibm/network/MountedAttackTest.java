/*
 * Tests mounted attacks, started either by tapping the MOUNT_ATTACK key or by sending a
 * MountAttackMessage directly. All tests share one game and its client player as the rider. The
 * mount helper spawns a tamed dinosaur, boards it by interacting and holds the rider's yaw at 0
 * until the mount faces +z. Each test dismounts when done so the next mount can be boarded.
 * Outcomes are read from prey health, block states, the current animation action and the camera's
 * yaw.
 */
package com.elnonix.jamesibm.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.entity.system.DinosaurAnimationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurTamingSystem;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import com.elnonix.jamesibm.init.FossilsOriginsModKeyMappings;
import net.minecraft.client.Camera;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class MountedAttackTest {
    /**
     * Booted with true; this class reads GAME.client, GAME.clientPlayer and the main camera from
     * it.
     */
    private static final StandInLauncher GAME = StandInLauncher.boot(true);

    @Test
    void theMountAttackKeyMakesTheRiddenTyrannosaurusBiteAtMidAnimation() {
        // Each test uses its own x (0, 100, 200, 300) at z 500, so mounts and prey from different
        // tests stay apart.
        Mob rex = mount(FossilsOriginsModEntities.TYRANNOSAURUS.get(), 0);
        // Places the triceratops six blocks plus half the rex's width ahead on +z.
        Mob prey = inFront(rex, FossilsOriginsModEntities.TRICERATOPS.get(), 6.0D);
        float health = prey.getHealth();

        press();
        assertEquals(3, DinosaurAnimationSystem.getCurrentAction(rex), "the bite animation starts");
        // The bite animation is 58 ticks long, so the bite lands 29 ticks after the press.
        GAME.tick(28);
        assertEquals(health, prey.getHealth(), "no damage before mid-animation");
        GAME.tick(1);
        assertTrue(prey.getHealth() < health, "bitten at mid-animation");

        float bitten = prey.getHealth();
        // A second press right after the bite, followed by 40 ticks, must not hurt the prey again.
        press();
        GAME.tick(40);
        assertEquals(bitten, prey.getHealth(), "a press during the cooldown does nothing");
        // Dismounting frees the shared player for the next mount call.
        GAME.clientPlayer.stopRiding();
    }

    @Test
    void theAnkylosaurusMinesOreAndTheBrachiosaurusShakesNearbyScreens() {
        Mob ankylosaurus = mount(FossilsOriginsModEntities.ANKYLOSAURUS.get(), 100);
        // Targets a point straight ahead along the body yaw, half the body width plus 1.5 blocks
        // from the mount's centre.
        Vec3 front = ankylosaurus.position().add(Vec3.directionFromRotation(0.0F, ankylosaurus.yBodyRot)
                .scale(ankylosaurus.getBbWidth() * 0.5D + 1.5D));
        // Coal ore at foot height, iron ore above it and stone to its east, to check that only ore
        // around the target is removed.
        BlockPos ore = BlockPos.containing(front.x, ankylosaurus.getY(), front.z);
        GAME.level.setBlock(ore, Blocks.COAL_ORE.defaultBlockState(), 3);
        GAME.level.setBlock(ore.above(), Blocks.IRON_ORE.defaultBlockState(), 3);
        GAME.level.setBlock(ore.east(), Blocks.STONE.defaultBlockState(), 3);
        // Sent directly rather than through the key press.
        PacketDistributor.sendToServer(new MountAttackMessage(0, 0));
        GAME.tick(25);
        assertTrue(GAME.level.getBlockState(ore).isAir(), "the ore in front was mined");
        assertTrue(GAME.level.getBlockState(ore.above()).isAir(), "with the ores of the face around it");
        assertTrue(GAME.level.getBlockState(ore.east()).is(Blocks.STONE), "but no other block");
        GAME.clientPlayer.stopRiding();

        Mob brachiosaurus = mount(FossilsOriginsModEntities.BRACHIOSAURUS.get(), 200);
        PacketDistributor.sendToServer(new MountAttackMessage(0, 0));
        // After 31 ticks one frame is rendered at partial tick 0.5. The camera's yaw must then
        // differ from the player's by more than 0.05 degrees.
        GAME.tick(31);
        GAME.client.renderFrame(0.5F);
        Camera camera = GAME.client.gameRenderer.getMainCamera();
        assertNotEquals(GAME.clientPlayer.getYRot(), camera.getYRot(), 0.05F, "the heavy hit shakes the rider's view");
        GAME.clientPlayer.stopRiding();
        // After stopRiding, the brachiosaurus carries no passenger.
        assertFalse(brachiosaurus.isVehicle());
    }

    @Test
    void nothingHappensWithoutAMountAndTheBiteSparesPetsAndWhatIsBehind() {
        // With no mount, both the message and the key press must run without error and without
        // effect.
        PacketDistributor.sendToServer(new MountAttackMessage(0, 0));
        press();

        Mob rex = mount(FossilsOriginsModEntities.TYRANNOSAURUS.get(), 300);
        Mob pet = inFront(rex, FossilsOriginsModEntities.TRICERATOPS.get(), 6.0D);
        // The pet is tamed to the same player who rides the rex.
        DinosaurTamingSystem.setTamed(pet, GAME.clientPlayer);
        // A negative distance puts the stegosaurus 8 blocks plus half the rex's width behind it,
        // on -z.
        Mob behind = inFront(rex, FossilsOriginsModEntities.STEGOSAURUS.get(), -8.0D);
        float petHealth = pet.getHealth();
        float behindHealth = behind.getHealth();
        press();
        GAME.tick(30);
        assertEquals(petHealth, pet.getHealth(), "the rider's own pet is spared");
        assertEquals(behindHealth, behind.getHealth(), "what is behind is not hit");

        // A fresh, untamed triceratops spawned at the same spot ahead.
        Mob prey = inFront(rex, FossilsOriginsModEntities.TRICERATOPS.get(), 6.0D);
        float preyHealth = prey.getHealth();
        // Waits 40 ticks, presses, then dismounts 10 ticks later, before the 29-tick landing
        // point. The further 30 ticks pass that landing point.
        GAME.tick(40);
        press();
        GAME.tick(10);
        GAME.clientPlayer.stopRiding();
        GAME.tick(30);
        assertEquals(preyHealth, prey.getHealth(), "a bite pending when the rider gets off never lands");
    }

    /** A tamed mount of the client's player, ridden and turned to face +z. */
    private static Mob mount(EntityType<? extends Mob> type, int x) {
        // The rider is always the client's own player.
        ServerPlayer rider = GAME.clientPlayer;
        Mob mount = type.spawn(GAME.level, new BlockPos(x, 64, 500), MobSpawnType.SPAWN_EGG);
        DinosaurTamingSystem.setTamed(mount, rider);
        // Puts the rider 2 blocks east of the mount, with yaw and pitch 0, before the boarding
        // click.
        rider.moveTo(x + 2.0D, 64.0D, 500.0D, 0.0F, 0.0F);
        assertTrue(rider.interactOn(mount, InteractionHand.MAIN_HAND).consumesAction());
        // Resets the rider's yaw to 0 before every tick for 60 ticks, so the mount turns to match.
        // The assertion below checks the mount ended at yaw 0 within 0.001.
        for (int tick = 0; tick < 60; tick++) {
            rider.setYRot(0.0F);
            GAME.tick(1);
        }
        assertEquals(0.0F, mount.getYRot(), 1.0E-3F);
        return mount;
    }

    private static Mob inFront(Mob mount, EntityType<? extends Mob> type, double distance) {
        // Math.signum keeps the half-width offset on the same side as distance. For a mount 2
        // wide, 6 gives z + 7 and -8 gives z - 9.
        Vec3 pos = mount.position().add(0.0D, 0.0D, distance + Math.signum(distance) * mount.getBbWidth() * 0.5D);
        Mob mob = type.spawn(GAME.level, BlockPos.containing(pos), MobSpawnType.SPAWN_EGG);
        // With its AI off, the target stays in place and its health changes only through the
        // attack.
        mob.setNoAi(true);
        return mob;
    }

    private static void press() {
        // Sets the key down and up before the tick, so the tick sees a single tap rather than a
        // held key.
        FossilsOriginsModKeyMappings.MOUNT_ATTACK.setDown(true);
        FossilsOriginsModKeyMappings.MOUNT_ATTACK.setDown(false);
        GAME.tick(1);
    }
}
