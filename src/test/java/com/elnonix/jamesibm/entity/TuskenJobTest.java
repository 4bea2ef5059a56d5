/*
 * Covers the Tusken mob and its sword in three tests, each at its own x so their entities stay
 * apart. First, a Tusken spawned from a spawn egg on a block must hold a rusted Tusken sword, and
 * within 400 ticks it must target and hurt a player about four blocks away. Second, a player
 * hitting with the Tusken sword must send a sweep-attack particle centred on the struck raptor.
 * Third, a tamed Tusken whose main hand was emptied must leave its nearby owner alone for 100
 * ticks and be holding a rusted sword again.
 */
package com.elnonix.jamesibm.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import com.elnonix.jamesibm.init.FossilsOriginsModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class TuskenJobTest {

    @Test
    void tuskenSpawnsArmedAndAttacksANearbyPlayer() {
        StandInLauncher game = StandInLauncher.boot(false);
        ServerPlayer victim = game.addPlayer("Victim");
        // The victim stands 4.5 blocks east of the ground block the egg is used on, so the new
        // Tusken is close to it.
        victim.setPos(104.5D, 64.0D, 0.5D);
        victim.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.TUSKEN_SPAWN_EGG.get()));
        BlockPos ground = new BlockPos(100, 63, 0);
        // Using the egg on the UP face of the block at y 63 puts the Tusken on top of that block.
        victim.gameMode.useItemOn(victim, game.level, victim.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false));
        // The search box is the ground block grown by 2 blocks; get(0) throws, failing the test,
        // if no Tusken appeared there.
        TuskenEntity tusken = game.level.getEntitiesOfClass(TuskenEntity.class, new AABB(ground).inflate(2.0D)).get(0);

        assertTrue(tusken.getMainHandItem().is(FossilsOriginsModItems.RUSTED_TUSKEN_SWORD.get()));
        float health = victim.getHealth();
        // The loop ends on the first tick the victim's health changes, or after 400 ticks.
        for (int tick = 0; tick < 400 && victim.getHealth() == health; tick++) {
            game.tick(1);
        }
        assertEquals(victim, tusken.getTarget());
        assertTrue(victim.getHealth() < health, "the Tusken hit the player");
    }

    @Test
    void tuskenSwordHitShowsTheSweepAtTheStruckEntity() {
        StandInLauncher game = StandInLauncher.boot(false);
        ServerPlayer player = game.addPlayer("Swordsman");
        player.setPos(200.5D, 64.0D, 0.5D);
        // The raptor is 1.5 blocks east of the player, within reach, and has no AI so it stays
        // where it is hit.
        Mob raptor = FossilsOriginsModEntities.VELOCIRAPTOR.get().spawn(game.level, new BlockPos(202, 64, 0), MobSpawnType.SPAWN_EGG);
        raptor.setNoAi(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.TUSKEN_SWORD.get()));
        // The list is cleared so the search below finds only particles from this attack.
        game.level.sentParticles.clear();

        player.attack(raptor);

        // orElseThrow fails the test if no sweep-attack particle was sent.
        ServerLevel.SentParticles sweep = game.level.sentParticles.stream()
                .filter(p -> p.particle() == ParticleTypes.SWEEP_ATTACK).findFirst().orElseThrow();
        assertEquals(raptor.getX(), sweep.x());
        assertEquals(raptor.getY() + raptor.getBbHeight() * 0.5D, sweep.y());
    }

    @Test
    void tamedTuskenLeavesPlayersAloneAndAnEmptyHandIsRearmed() {
        StandInLauncher game = StandInLauncher.boot(false);
        ServerPlayer owner = game.addPlayer("Owner");
        owner.setPos(304.5D, 64.0D, 0.5D);
        TuskenEntity tusken = FossilsOriginsModEntities.TUSKEN.get().spawn(game.level, new BlockPos(300, 64, 0), MobSpawnType.NATURAL);
        tusken.tame(owner);
        // The hand is emptied so the test can see whether the sword is given back.
        tusken.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);

        game.tick(100);

        // The owner is a player 4.5 blocks away, so a null target shows that taming stopped the
        // attack.
        assertNull(tusken.getTarget());
        assertTrue(tusken.getMainHandItem().is(FossilsOriginsModItems.RUSTED_TUSKEN_SWORD.get()));
    }
}
