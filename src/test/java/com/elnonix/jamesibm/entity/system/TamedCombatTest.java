/*
 * Checks the rule that stops one tamed animal from damaging another, and the cases that get past
 * it. Each test spawns velociraptors in one row at separate x positions and tames them to a player
 * through tamedRaptor. It waits two ticks, then calls doHurtTarget directly. It asserts on the
 * return value, the victim's health and the attacker's remaining target. The starving case writes
 * Hunger 0 into the "fossilsBrain" compound before any hit is tried.
 */
package com.elnonix.jamesibm.entity.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class TamedCombatTest {
    /**
     * Static, so both tests share one level; distinct player names and x positions keep their mobs
     * apart.
     */
    private static final StandInLauncher GAME = StandInLauncher.boot(false);

    @Test
    void aTamedRaptorCannotHurtAnotherTamedOne() {
        ServerPlayer owner = GAME.addPlayer("Owner");
        Mob attacker = tamedRaptor(10, owner);
        Mob victim = tamedRaptor(12, owner);
        GAME.tick(2);
        float health = victim.getHealth();

        attacker.setTarget(victim);
        // A blocked hit between two tamed animals returns false, leaves the victim's health
        // unchanged and clears the attacker's target.
        assertFalse(attacker.doHurtTarget(victim));
        assertEquals(health, victim.getHealth());
        assertNull(attacker.getTarget(), "the attacker drops the victim");
    }

    @Test
    void starvingCarnivoresAndWildAttackersGetThrough() {
        ServerPlayer owner = GAME.addPlayer("Keeper");
        Mob hungry = tamedRaptor(110, owner);
        Mob victim = tamedRaptor(112, owner);
        Mob other = tamedRaptor(114, owner);
        Mob pet = tamedRaptor(118, owner);
        Mob wild = FossilsOriginsModEntities.VELOCIRAPTOR.get().spawn(GAME.level, new BlockPos(116, 64, 10), MobSpawnType.SPAWN_EGG);
        GAME.tick(2);
        starve(hungry);

        hungry.setTarget(other);
        // Starvation alone is not enough: the hit lands on victim while the target is other, so it
        // is refused, and because the refused hit was not on the current target, that target is
        // kept.
        assertFalse(hungry.doHurtTarget(victim), "starving, but hunting another");
        assertSame(other, hungry.getTarget(), "a blocked hit on another keeps the target");

        hungry.setTarget(victim);
        assertTrue(hungry.doHurtTarget(victim), "a starving carnivore may hunt its tamed prey");
        assertTrue(victim.doHurtTarget(hungry), "and the prey may fight back");
        assertTrue(wild.doHurtTarget(other), "a wild raptor hits a tamed one");
        float health = pet.getHealth();
        // owner.attack goes through the player's own attack path instead of doHurtTarget, so the
        // tamed-pair rule is expected not to apply.
        owner.attack(pet);
        assertTrue(pet.getHealth() < health, "a player's hit is no fight between tamed animals");
    }

    private static void starve(Mob mob) {
        // getCompound returns a new empty tag when the key is missing, so the tag is put back
        // afterwards to make sure Hunger 0 is stored.
        CompoundTag brain = mob.getPersistentData().getCompound("fossilsBrain");
        brain.putInt("Hunger", 0);
        mob.getPersistentData().put("fossilsBrain", brain);
    }

    private static Mob tamedRaptor(int x, ServerPlayer owner) {
        Mob raptor = FossilsOriginsModEntities.VELOCIRAPTOR.get().spawn(GAME.level, new BlockPos(x, 64, 10), MobSpawnType.SPAWN_EGG);
        // Tames directly through setTamed, skipping the sedate-and-feed flow.
        DinosaurTamingSystem.setTamed(raptor, owner);
        return raptor;
    }
}
