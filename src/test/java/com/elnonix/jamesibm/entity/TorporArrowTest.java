package com.elnonix.jamesibm.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.entity.system.DinosaurTorporSystem;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import com.elnonix.jamesibm.init.FossilsOriginsModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class TorporArrowTest {

    @Test
    void tranquilizerArrowAddsTorporAndStimulantArrowTakesItAway() {
        StandInLauncher game = StandInLauncher.boot(false);
        ServerPlayer archer = game.addPlayer("Archer");
        Mob raptor = FossilsOriginsModEntities.VELOCIRAPTOR.get().spawn(game.level, new BlockPos(20, 64, 20), MobSpawnType.SPAWN_EGG);
        raptor.setNoAi(true);
        float health = raptor.getHealth();

        shoot(game, new TranquilizerArrowProjectileEntity(FossilsOriginsModEntities.TRANQUILIZER_ARROW_PROJECTILE.get(), archer,
                game.level, new ItemStack(FossilsOriginsModItems.TRANQUILIZER_ARROW.get()), null), raptor);
        double torpor = raptor.getPersistentData().getDouble(DinosaurTorporSystem.DATA_TORPOR);
        assertTrue(torpor > 30.0D && torpor <= 40.0D, "torpor after the hit: " + torpor);
        assertEquals(health, raptor.getHealth());

        shoot(game, new StimulantArrowProjectileEntity(FossilsOriginsModEntities.STIMULANT_ARROW_PROJECTILE.get(), archer,
                game.level, new ItemStack(FossilsOriginsModItems.STIMULANT_ARROW.get()), null), raptor);
        assertEquals(0.0D, raptor.getPersistentData().getDouble(DinosaurTorporSystem.DATA_TORPOR));
        assertEquals(health, raptor.getHealth());
    }

    private static void shoot(StandInLauncher game, AbstractArrow arrow, Mob target) {
        arrow.setPos(target.getX() - 3.0D, target.getY() + target.getBbHeight() / 2.0D, target.getZ());
        arrow.setDeltaMovement(new Vec3(1.5D, 0.0D, 0.0D));
        game.level.addFreshEntity(arrow);
        for (int tick = 0; tick < 10 && !arrow.isRemoved(); tick++) {
            game.tick(1);
        }
        assertTrue(arrow.isRemoved(), "the arrow hit");
    }
}
