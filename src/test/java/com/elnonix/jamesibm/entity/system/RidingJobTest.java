/*
 * Exercises riding tamed dinosaurs in one game, with a client player, shared by all tests. It
 * covers mounting by interaction, the rider's seat, steering by the rider's forward input and yaw,
 * sprinting, swimming a mosasaurus through placed water, and Pteranodon flight. Flight is toggled
 * by a MountAttackMessage sent to the server and costs or regains stamina. The last test covers
 * the rules on who may ride. The tests set the rider's zza, rotation and sprint before each
 * GAME.tick, and reset them and dismount at the end, so the shared players carry no input into
 * later tests.
 */
package com.elnonix.jamesibm.entity.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.entity.PteranodonEntity;
import com.elnonix.jamesibm.entity.ai.DinosaurDecisionSystem;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import com.elnonix.jamesibm.network.MountAttackMessage;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class RidingJobTest {
    private static final StandInLauncher GAME = StandInLauncher.boot(true);

    @Test
    void theOwnerRidesATyrannosaurusOnItsSeatAndSteersAndSprintsIt() {
        ServerPlayer owner = GAME.addPlayer("RexRider");
        Mob rex = tamed(FossilsOriginsModEntities.TYRANNOSAURUS.get(), new BlockPos(0, 64, 100), owner);
        owner.moveTo(3.0D, 64.0D, 100.0D, 0.0F, 0.0F);

        // An empty-handed owner's click mounts the rex.
        assertTrue(owner.interactOn(rex, InteractionHand.MAIN_HAND).consumesAction());
        assertSame(rex, owner.getVehicle());
        GAME.tick(1);
        // The seat file's bone has no motion, so the rider sits on the static seat, grown and turned with the mount.
        Vec3 seat = DinosaurRideSystem.TYRANNOSAURUS_SEAT.offset().scale(DinosaurGrowthSystem.getVisualScale(rex))
                .xRot(rex.getXRot() * Mth.DEG_TO_RAD).yRot(-rex.getYRot() * Mth.DEG_TO_RAD);
        assertTrue(owner.position().distanceTo(rex.position().add(seat)) < 1.0E-6D, "rider on the seat: " + owner.position());

        float yaw = rex.getYRot();
        // Measured over the last 10 of 20 ticks, so speeding up from rest does not count toward
        // either distance.
        double walked = ride(owner, rex, yaw, false, 20);
        assertFalse(rex.isSprinting());
        assertEquals(1, DinosaurAnimationSystem.getCurrentAction(rex), "it walks");
        Vec3 start = rex.position();
        double sprinted = ride(owner, rex, yaw, true, 20);
        assertTrue(rex.isSprinting(), "the mount sprints with its rider");
        assertEquals(2, DinosaurAnimationSystem.getCurrentAction(rex), "it runs");
        assertTrue(sprinted > walked * 1.2D, "sprinting is faster: " + walked + " then " + sprinted);
        Vec3 moved = rex.position().subtract(start);
        Vec3 facing = Vec3.directionFromRotation(0.0F, yaw);
        // A dot product above 0.99 keeps the path within about 8 degrees of the rider's facing.
        assertTrue(moved.normalize().dot(facing) > 0.99D, "it went where the rider faces");

        // Clears the owner's input before dismounting so nothing keeps pushing once it is off the
        // mount.
        owner.zza = 0.0F;
        owner.setSprinting(false);
        owner.stopRiding();
    }

    @Test
    void theMosasaurusIsRiddenThroughWaterAndItsRiderBreathes() {
        // Fills a 60 by 60 area ten blocks deep (y 54 to 63) with water. Flag 3 updates neighbours
        // and sends the change to clients.
        for (int x = 60; x < 120; x++) {
            for (int z = 170; z < 230; z++) {
                for (int y = 54; y <= 63; y++) {
                    GAME.level.setBlock(new BlockPos(x, y, z), Blocks.WATER.defaultBlockState(), 3);
                }
            }
        }
        ServerPlayer owner = GAME.addPlayer("Diver");
        // Spawned at y 57, inside the water.
        Mob mosasaurus = tamed(FossilsOriginsModEntities.MOSASAURUS.get(), new BlockPos(90, 57, 200), owner);
        owner.moveTo(92.0D, 58.0D, 200.0D, 0.0F, 0.0F);
        assertTrue(owner.interactOn(mosasaurus, InteractionHand.MAIN_HAND).consumesAction());
        assertSame(mosasaurus, owner.getVehicle());

        Vec3 start = mosasaurus.position();
        float yaw = mosasaurus.getYRot();
        for (int tick = 0; tick < 40; tick++) {
            owner.zza = 1.0F;
            owner.setYRot(yaw);
            GAME.tick(1);
        }
        // More than 8 blocks in 40 ticks, which is over 0.2 blocks per tick.
        assertTrue(mosasaurus.position().subtract(start).horizontalDistance() > 8.0D, "it swam ahead: " + mosasaurus.position());
        assertTrue(owner.hasEffect(MobEffects.WATER_BREATHING));
        // Allows one point below full air.
        assertTrue(owner.getAirSupply() >= owner.getMaxAirSupply() - 1, "air " + owner.getAirSupply());
        owner.zza = 0.0F;
        owner.stopRiding();
    }

    @Test
    void thePteranodonTakesOffOnTheFlightKeySpendsStaminaAloftAndLandsOnTheNext() {
        // The client's own player, so that messages sent with sendToServer arrive from this rider.
        ServerPlayer rider = GAME.clientPlayer;
        PteranodonEntity pteranodon = (PteranodonEntity) tamed(FossilsOriginsModEntities.PTERANODON.get(), new BlockPos(0, 64, 300), rider);
        rider.moveTo(1.0D, 64.0D, 300.0D, 0.0F, 0.0F);
        assertTrue(rider.interactOn(pteranodon, InteractionHand.MAIN_HAND).consumesAction());
        GAME.tick(1);
        int stamina = pteranodon.getMountedFlightStamina();

        // The mount-attack key's message is the flight action for a Pteranodon.
        PacketDistributor.sendToServer(new MountAttackMessage(0, 0));
        // The send is handled at once: the flag and the stamina are read without a tick in
        // between.
        assertTrue(pteranodon.isFlying());
        assertEquals(stamina - 1, pteranodon.getMountedFlightStamina(), "the take-off costs 1");
        double groundY = pteranodon.getY();
        for (int tick = 0; tick < 80; tick++) {
            rider.zza = 1.0F;
            rider.setXRot(-30.0F);
            GAME.tick(1);
        }
        assertTrue(pteranodon.getY() > groundY + 5.0D, "it climbed: " + pteranodon.getY());
        // 80 ticks aloft at 1 per 40 ticks cost 2 more, for 3 in all with the take-off.
        assertEquals(stamina - 3, pteranodon.getMountedFlightStamina(), "1 more per 40 ticks aloft");

        PacketDistributor.sendToServer(new MountAttackMessage(0, 0));
        assertFalse(pteranodon.isMountedFlightEnabled(), "the second press starts the landing");
        double aloft = pteranodon.getY();
        GAME.tick(40);
        // The rider's input is still forward at a pitch of −30 from the loop, yet the landing
        // mount must not rise.
        assertTrue(pteranodon.getY() <= aloft, "landing, it no longer climbs with the rider's input");
        rider.zza = 0.0F;
        rider.setXRot(0.0F);
        rider.stopRiding();
    }

    @Test
    void pteranodonFlightNeedsStaminaAndEndsWhenItRunsOut() {
        ServerPlayer rider = GAME.clientPlayer;
        PteranodonEntity pteranodon = (PteranodonEntity) tamed(FossilsOriginsModEntities.PTERANODON.get(), new BlockPos(100, 64, 300), rider);
        rider.moveTo(101.0D, 64.0D, 300.0D, 0.0F, 0.0F);
        rider.interactOn(pteranodon, InteractionHand.MAIN_HAND);
        GAME.tick(1);

        // Drains the stamina down to exactly 2, one below the take-off minimum.
        DinosaurDecisionSystem.consumeStamina(pteranodon, pteranodon.getMountedFlightStamina() - 2);
        PacketDistributor.sendToServer(new MountAttackMessage(0, 0));
        assertFalse(pteranodon.isFlying(), "below 3 stamina it cannot take off");
        assertEquals(2, pteranodon.getMountedFlightStamina(), "a refused take-off costs nothing");
        for (int tick = 0; tick < 10; tick++) {
            GAME.tick(1);
        }
        // Ten grounded ticks raise it from 2 to 3, just enough to take off.
        assertEquals(3, pteranodon.getMountedFlightStamina(), "a grounded mount regains 1 per 10 ticks");

        PacketDistributor.sendToServer(new MountAttackMessage(0, 0));
        assertTrue(pteranodon.isFlying());
        // With 3 stamina, the take-off leaves 2 and two 40-tick costs bring it to 0 after about 80
        // ticks. The 200-tick cap leaves room for that.
        for (int tick = 0; tick < 200 && pteranodon.isFlying(); tick++) {
            rider.zza = 1.0F;
            rider.setXRot(-30.0F);
            GAME.tick(1);
        }
        assertFalse(pteranodon.isFlying(), "out of stamina it stops flying");
        assertEquals(0, pteranodon.getMountedFlightStamina());
        rider.zza = 0.0F;
        rider.setXRot(0.0F);
        rider.stopRiding();
    }

    @Test
    void onlyTheOwnerWithAnEmptyHandRidesAnAwakeMountableDinosaur() {
        ServerPlayer owner = GAME.addPlayer("Keeper");
        ServerPlayer stranger = GAME.addPlayer("Stranger");
        Mob triceratops = tamed(FossilsOriginsModEntities.TRICERATOPS.get(), new BlockPos(0, 64, 400), owner);
        stranger.moveTo(3.0D, 64.0D, 400.0D, 0.0F, 0.0F);
        owner.moveTo(-3.0D, 64.0D, 400.0D, 0.0F, 0.0F);

        assertTrue(stranger.interactOn(triceratops, InteractionHand.MAIN_HAND).consumesAction(), "the click is used up");
        assertNull(stranger.getVehicle());
        // A refused rider becomes the mount's target, and the ride system records it as the
        // unauthorised rider.
        assertSame(stranger, triceratops.getTarget(), "the would-be rider is attacked");
        assertSame(stranger, DinosaurRideSystem.getUnauthorizedRideTarget(GAME.level, triceratops));

        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STRING));
        owner.interactOn(triceratops, InteractionHand.MAIN_HAND);
        assertNull(owner.getVehicle(), "not with something in hand");
        owner.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

        // Sitting first shows that mounting switches the command mode back to FOLLOW.
        DinosaurTamingSystem.setCommandMode(triceratops, DinosaurTamingSystem.CommandMode.SIT);
        owner.interactOn(triceratops, InteractionHand.MAIN_HAND);
        assertSame(triceratops, owner.getVehicle());
        assertEquals(DinosaurTamingSystem.CommandMode.FOLLOW, DinosaurTamingSystem.getCommandMode(triceratops), "a sitting mount gets up");
        assertFalse(stranger.startRiding(triceratops, false), "one seat only");

        // Torpor 100 above the threshold is enough to throw the rider after one tick.
        DinosaurTorporSystem.addTorpor(triceratops, DinosaurTorporSystem.getThreshold(triceratops) + 100.0D);
        GAME.tick(1);
        assertNull(owner.getVehicle(), "torpor throws the rider off");
        owner.interactOn(triceratops, InteractionHand.MAIN_HAND);
        assertNull(owner.getVehicle(), "nor can it be mounted asleep");

        Mob wild = FossilsOriginsModEntities.TYRANNOSAURUS.get().spawn(GAME.level, new BlockPos(20, 64, 400), MobSpawnType.SPAWN_EGG);
        // The raptor is tamed by the owner, so refusing it shows that ownership is not the only
        // rule: its species cannot be ridden.
        Mob raptor = tamed(FossilsOriginsModEntities.VELOCIRAPTOR.get(), new BlockPos(40, 64, 400), owner);
        owner.interactOn(wild, InteractionHand.MAIN_HAND);
        owner.interactOn(raptor, InteractionHand.MAIN_HAND);
        assertNull(owner.getVehicle(), "neither a wild mount nor an unmountable species");
    }

    private static Mob tamed(EntityType<? extends Mob> type, BlockPos pos, ServerPlayer owner) {
        // Spawned, then tamed to the given owner; only an owner passes the riding checks above.
        Mob mob = type.spawn(GAME.level, pos, MobSpawnType.SPAWN_EGG);
        DinosaurTamingSystem.setTamed(mob, owner);
        return mob;
    }

    /** Rides straight on for the given ticks and returns the distance covered in the last half. */
    private static double ride(ServerPlayer rider, Mob mount, float yaw, boolean sprint, int ticks) {
        // Half is taken at tick ticks / 2, so ticks must be at least 1, otherwise it is still null
        // at the return.
        Vec3 half = null;
        for (int tick = 0; tick < ticks; tick++) {
            if (tick == ticks / 2) {
                half = mount.position();
            }
            rider.zza = 1.0F;
            rider.setYRot(yaw);
            rider.setSprinting(sprint);
            GAME.tick(1);
        }
        return mount.position().distanceTo(half);
    }
}
