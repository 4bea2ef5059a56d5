/*
 * Checks species-specific behaviour in a client-enabled game booted per test. It covers the
 * tyrannosaurus threat and kill roars, which pause the decision brain and shake a nearby player's
 * camera; marine reptiles keeping to water; Pteranodon take-off, fishing and landing; carnotaurus
 * dominance contests; and ankylosaurus herds. State is read from, and sometimes written into, each
 * mob's persistent data, chiefly the "fossilsBrain" compound with its "current",
 * "nextDecisionTick", "Stamina" and "Hunger" fields. Shake is detected by rendering a client frame
 * and comparing the camera's rotation with the player's.
 */
package com.elnonix.jamesibm.entity.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.entity.PteranodonEntity;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Camera;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Cod;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class SpeciesBehaviourTest {
    private static final String ROARING = "fossilsTyrannosaurusThreatRoarActive";
    /**
     * JUnit builds a new instance for each test method, so each test boots its own game.
     */
    private final StandInLauncher game = StandInLauncher.boot(true);

    @Test
    void tyrannosaurusRoarsAtAThreatPausesItsDecisionsAndShakesTheScreenOfAPlayerNearby() {
        Mob rex = FossilsOriginsModEntities.TYRANNOSAURUS.get().spawn(game.level, new BlockPos(8, 64, 0), MobSpawnType.SPAWN_EGG);
        // Ten ticks without a threat bring neither a roar nor a shake, the baseline for what
        // follows.
        game.tick(10);
        assertFalse(rex.getPersistentData().getBoolean(ROARING));
        assertFalse(shaking());

        game.clientPlayer.attack(rex);
        game.tick(1);
        assertTrue(rex.getPersistentData().getBoolean(ROARING));
        // brain() returns the live compound, so a copy is needed to compare against after the
        // roar.
        CompoundTag brain = brain(rex).copy();
        int shakes = 0;
        for (int tick = 0; tick < 50; tick++) {
            game.tick(1);
            assertTrue(rex.getNavigation().isDone(), "it stands still while roaring");
            // Counts the frames of the 50 roaring ticks in which the camera was off the player's
            // rotation; more than 40 must be.
            shakes += shaking() ? 1 : 0;
        }
        assertEquals(brain.getString("current"), brain(rex).getString("current"), "no decision during the roar");
        assertEquals(brain.getLong("nextDecisionTick"), brain(rex).getLong("nextDecisionTick"));
        assertTrue(shakes > 40, "the player's camera shook: " + shakes);

        // Waits up to 60 more ticks for the roar to finish.
        for (int tick = 0; tick < 60 && rex.getPersistentData().getBoolean(ROARING); tick++) {
            game.tick(1);
        }
        assertFalse(rex.getPersistentData().getBoolean(ROARING));
        game.tick(40);
        assertFalse(shaking(), "the shake ends with the roar");
        // Decisions run again, and a second hit within the cooldown brings no second roar.
        assertTrue(brain(rex).getLong("nextDecisionTick") > brain.getLong("nextDecisionTick"));
        game.clientPlayer.attack(rex);
        game.tick(2);
        assertFalse(rex.getPersistentData().getBoolean(ROARING));
        rex.discard();
    }

    @Test
    void tyrannosaurusKillRoarReachesOnlyPlayersWithinThirtyBlocks() {
        Mob far = FossilsOriginsModEntities.TYRANNOSAURUS.get().spawn(game.level, new BlockPos(200, 64, 0), MobSpawnType.SPAWN_EGG);
        Mob near = FossilsOriginsModEntities.TYRANNOSAURUS.get().spawn(game.level, new BlockPos(0, 64, 20), MobSpawnType.SPAWN_EGG);
        near.setNoAi(true);
        game.tick(5);
        // The 20% chance on a kill came up: the roar waits in the animal's data.
        far.getPersistentData().putBoolean("fossilsTyrannosaurusKillRoarPending", true);
        near.getPersistentData().putBoolean("fossilsTyrannosaurusKillRoarPending", true);
        // One tick fires the waiting roar and clears the pending flag.
        game.tick(1);
        assertTrue(far.getPersistentData().getBoolean(ROARING));
        assertFalse(far.getPersistentData().contains("fossilsTyrannosaurusKillRoarPending"));
        assertFalse(shaking(), "200 blocks away nothing shakes");
        assertFalse(near.getPersistentData().getBoolean(ROARING), "an animal without AI does not roar");

        // The pending flag was kept while the AI was off, so turning the AI on lets the roar fire
        // on the next tick.
        near.setNoAi(false);
        game.tick(1);
        assertTrue(near.getPersistentData().getBoolean(ROARING));
        game.tick(5);
        assertTrue(shaking());
        for (int tick = 0; tick < 100 && near.getPersistentData().getBoolean(ROARING); tick++) {
            game.tick(1);
        }
        near.discard();
        far.discard();
        // The discarded animals and the 40 ticks leave no roar or shake running in this game.
        game.tick(40);
    }

    @Test
    void mosasaurusOnTheShoreGoesBackToWaterAndTheMarineReptilesStayInIt() {
        // A pool six deep (y 58 to 63) over x 990 to 1009. The mosasaurus spawns on land at x
        // 1015, five blocks east of the pool's edge, and the plesiosaurus spawns inside it.
        for (int x = 990; x < 1010; x++) {
            for (int z = -10; z < 10; z++) {
                for (int y = 58; y <= 63; y++) {
                    game.level.setBlock(new BlockPos(x, y, z), Blocks.WATER.defaultBlockState(), 3);
                }
            }
        }
        Mob swimming = FossilsOriginsModEntities.PLESIOSAURUS.get().spawn(game.level, new BlockPos(995, 60, 0), MobSpawnType.SPAWN_EGG);
        Mob beached = FossilsOriginsModEntities.MOSASAURUS.get().spawn(game.level, new BlockPos(1015, 64, 0), MobSpawnType.SPAWN_EGG);
        assertFalse(beached.isInWater());
        for (int tick = 0; tick < 100 && !beached.isInWater(); tick++) {
            game.tick(1);
        }
        assertTrue(beached.isInWater(), "it reached the water");
        // Every one of 600 ticks, both must still be in the water.
        for (int tick = 0; tick < 600; tick++) {
            game.tick(1);
            assertTrue(beached.isInWater() && swimming.isInWater(), "both keep to the water");
        }
        // Staying in the water keeps the mosasaurus at full air.
        assertEquals(beached.getMaxAirSupply(), beached.getAirSupply());
    }

    @Test
    void pteranodonTakesOffFliesAndLandsAgain() {
        PteranodonEntity pteranodon = (PteranodonEntity) FossilsOriginsModEntities.PTERANODON.get().spawn(game.level,
                new BlockPos(1100, 64, 0), MobSpawnType.SPAWN_EGG);
        // The condition is checked after each tick, for up to 1200 ticks.
        assertTrue(tickUntil(1200, pteranodon::isFlying), "took off");
        int stamina = brain(pteranodon).getInt("Stamina");
        assertTrue(tickUntil(100, () -> pteranodon.getY() > 66.0), "climbed");
        assertFalse(pteranodon.onGround());
        assertTrue(tickUntil(1500, () -> !pteranodon.isFlying() && pteranodon.onGround()), "landed");
        assertTrue(brain(pteranodon).getInt("Stamina") < stamina, "flight costs stamina");
        // It lands back at y 64, its spawn height, within 0.01.
        assertEquals(64.0, pteranodon.getY(), 0.01);
    }

    @Test
    void hungryPteranodonSwoopsOnAFishInShallowWaterButNotOnOneTooDeep() {
        for (int x = 1890; x < 1910; x++) {
            for (int z = -5; z < 10; z++) {
                // A pool 6 deep in the west part, a pond 1 deep in the east.
                for (int y = x < 1895 ? 58 : 63; y <= 63; y++) {
                    game.level.setBlock(new BlockPos(x, y, z), Blocks.WATER.defaultBlockState(), 3);
                }
            }
        }
        // The deep cod is at y 59, four blocks below the surface at 63.
        Cod deep = EntityType.COD.spawn(game.level, new BlockPos(1892, 59, 0), MobSpawnType.SPAWN_EGG);
        PteranodonEntity pteranodon = (PteranodonEntity) FossilsOriginsModEntities.PTERANODON.get().spawn(game.level,
                new BlockPos(1900, 64, 14), MobSpawnType.SPAWN_EGG);
        game.tick(1);
        // Written after one tick, when the brain compound already exists, so the write goes into
        // the stored tag.
        brain(pteranodon).putInt("Hunger", 20);
        // A new animal first settles a territory, then its hunger sends it fishing.
        assertTrue(tickUntil(1200, () -> "EAT".equals(brain(pteranodon).getString("current"))));
        // A fish more than 3 blocks below the surface, in plain sight from the shore, is dropped.
        pteranodon.setPos(1892.5, 64.0, 11.5);
        pteranodon.setTarget(deep);
        game.tick(1);
        assertTrue(pteranodon.getTarget() == null, "the deep fish is out of reach");

        // In the one-deep pond at the surface level, y 63.
        Cod shallow = EntityType.COD.spawn(game.level, new BlockPos(1905, 63, 7), MobSpawnType.SPAWN_EGG);
        assertTrue(tickUntil(300, () -> pteranodon.getTarget() == shallow), "it goes for the fish in the shallows");
        int hunger = brain(pteranodon).getInt("Hunger");
        assertTrue(tickUntil(600, () -> !shallow.isAlive()), "and catches it");
        assertTrue(pteranodon.isFlying(), "it strikes from the air");
        // The catch must raise hunger by at least 35.
        assertTrue(brain(pteranodon).getInt("Hunger") >= hunger + 35, "the catch feeds it");
        assertTrue(pteranodon.getTarget() == null);
        assertTrue(deep.isAlive());
    }

    @Test
    void carnotaurusGroupOfFourAdultsHoldsADominanceContestAndBanishesTheLoser() {
        List<Mob> carnotaurs = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            carnotaurs.add(FossilsOriginsModEntities.CARNOTAURUS.get().spawn(game.level, new BlockPos(1300 + i * 5, 64, 0), MobSpawnType.SPAWN_EGG));
        }
        // Within 200 ticks exactly two of the four carry the contest key, so only one pair is
        // contesting.
        assertTrue(tickUntil(200, () -> carnotaurs.stream().filter(c -> c.getPersistentData().contains("fossilsCarnoContestUntil")).count() == 2),
                "a fourth adult is challenged");
        assertTrue(tickUntil(800, () -> carnotaurs.stream().anyMatch(c -> c.getPersistentData().contains("fossilsCarnoBanishedUntil"))));
        Mob banished = carnotaurs.stream().filter(c -> c.getPersistentData().contains("fossilsCarnoBanishedUntil")).findFirst().orElseThrow();
        // Banishment ends 12,000 ticks after the current tick (ten minutes at 20 ticks per
        // second), with one tick of tolerance.
        assertEquals(game.level.getGameTime() + 12000L, banished.getPersistentData().getLong("fossilsCarnoBanishedUntil"), 1L);
        assertFalse(banished.getPersistentData().contains("fossilsCarnoContestUntil"), "its contest is over");
        UUID oldGroup = banished.getPersistentData().getUUID("fossilsCarnoBanishedFromGroup");
        assertFalse(oldGroup.equals(groupOf(banished, "fossilsCarnoGroupId")), "it leaves the group");
        // Some other carnotaurus still holds the group id the banished one left.
        assertTrue(carnotaurs.stream().anyMatch(c -> oldGroup.equals(groupOf(c, "fossilsCarnoGroupId"))), "the winner keeps it");
    }

    @Test
    void ankylosaurusHerdFormsAmongNeighbours() {
        List<Mob> herd = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Three ankylosaurs five blocks apart, at x 1500, 1505 and 1510. The loner at x 1700
            // is 190 blocks from the nearest.
            herd.add(FossilsOriginsModEntities.ANKYLOSAURUS.get().spawn(game.level, new BlockPos(1500 + i * 5, 64, 0), MobSpawnType.SPAWN_EGG));
        }
        Mob loner = FossilsOriginsModEntities.ANKYLOSAURUS.get().spawn(game.level, new BlockPos(1700, 64, 0), MobSpawnType.SPAWN_EGG);
        game.tick(60);
        UUID herdId = groupOf(herd.get(0), "fossilsAnkyHerdId");
        assertTrue(herd.stream().allMatch(anky -> herdId.equals(groupOf(anky, "fossilsAnkyHerdId"))));
        // The member list holds compound entries (type 10), one per herd member.
        assertEquals(3, herd.get(0).getPersistentData().getList("fossilsAnkyHerdMembers", 10).size());
        assertFalse(herdId.equals(groupOf(loner, "fossilsAnkyHerdId")));
    }

    private static UUID groupOf(Mob mob, String key) {
        // Returns null when no UUID is stored, so an equals against a mob without a group is false
        // rather than throwing.
        return mob.getPersistentData().hasUUID(key) ? mob.getPersistentData().getUUID(key) : null;
    }

    private boolean tickUntil(int ticks, java.util.function.BooleanSupplier condition) {
        // The condition is first checked after a tick, never before; the helper returns false once
        // the ticks run out.
        for (int tick = 0; tick < ticks; tick++) {
            game.tick(1);
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    private boolean shaking() {
        // Renders one frame so the camera takes its current rotation. A shake shows as a camera
        // yaw or pitch differing from the player's.
        game.client.renderFrame(0.0F);
        Camera camera = game.client.gameRenderer.getMainCamera();
        return camera.getYRot() != game.client.player.getYRot() || camera.getXRot() != game.client.player.getXRot();
    }

    private static CompoundTag brain(Mob mob) {
        // Returns the live stored compound, so writes into it change the mob's brain state.
        return mob.getPersistentData().getCompound("fossilsBrain");
    }
}
