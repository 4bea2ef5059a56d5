/*
 * Fires a tranquilizer arrow and then a stimulant arrow from a bow at a velociraptor that has no
 * AI, and checks the torpor value kept in its persistent data. The first shot must raise torpor
 * above 30 and no higher than 40, and the second must bring it back to 0, with neither shot
 * costing health. Both shots go through shoot, so the aim set up at the start has to hit the
 * raptor twice.
 */
package com.elnonix.jamesibm.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.entity.system.DinosaurTorporSystem;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import com.elnonix.jamesibm.init.FossilsOriginsModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class TorporArrowTest {

    @Test
    void tranquilizerArrowAddsTorporAndStimulantArrowTakesItAway() {
        StandInLauncher game = StandInLauncher.boot(false);
        ServerPlayer archer = game.addPlayer("Archer");
        Mob raptor = FossilsOriginsModEntities.VELOCIRAPTOR.get().spawn(game.level, new BlockPos(20, 64, 20), MobSpawnType.SPAWN_EGG);
        // With no AI the raptor cannot move, so the fixed aim hits it on both shots.
        raptor.setNoAi(true);
        // The health is kept so the test can show that neither arrow does damage.
        float health = raptor.getHealth();
        // The archer stands 6 blocks west of the raptor and looks at its middle.
        archer.setPos(raptor.getX() - 6.0D, raptor.getY(), raptor.getZ());
        // This is the height from the archer's eyes to the middle of the raptor's box, over a
        // 6-block run; for a rise of -0.5 the next line gives atan2(-0.5, 6) ≈ -4.76°, so xRot ≈
        // 4.76 and the archer looks slightly down.
        double rise = raptor.getY() + raptor.getBbHeight() / 2.0D - archer.getEyeY();
        archer.setXRot((float) -Math.toDegrees(Math.atan2(rise, 6.0D)));
        // A yaw of -90 faces positive X, which points at the raptor 6 blocks east.
        archer.setYRot(-90.0F);
        archer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));

        ItemStack tranquilizers = shoot(game, archer, FossilsOriginsModItems.TRANQUILIZER_ARROW.get(), raptor, true);
        double torpor = raptor.getPersistentData().getDouble(DinosaurTorporSystem.DATA_TORPOR);
        assertTrue(torpor > 30.0D && torpor <= 40.0D, "torpor after the hit: " + torpor);
        assertEquals(health, raptor.getHealth());
        assertTrue(tranquilizers.isEmpty(), "the bow used the arrow");

        // raisesTorpor is false here, so shoot stops as soon as torpor is no longer above 0.
        shoot(game, archer, FossilsOriginsModItems.STIMULANT_ARROW.get(), raptor, false);
        assertEquals(0.0D, raptor.getPersistentData().getDouble(DinosaurTorporSystem.DATA_TORPOR));
        assertEquals(health, raptor.getHealth());
    }

    /** Puts one arrow in the archer's inventory, draws the bow fully, lets go and waits for the hit. */
    private static ItemStack shoot(StandInLauncher game, ServerPlayer archer, Item arrowItem, Mob target, boolean raisesTorpor) {
        ItemStack arrows = new ItemStack(arrowItem);
        // Slot 1 is used so the bow in slot 0 (the selected hotbar slot) is left in place.
        archer.getInventory().items.set(1, arrows);
        archer.gameMode.useItem(archer, game.level, archer.getMainHandItem(), InteractionHand.MAIN_HAND);
        // 20 ticks is a full draw, so the arrow leaves at full power.
        game.tick(20);
        archer.releaseUsingItem();
        for (int tick = 0; tick < 10; tick++) {
            game.tick(1);
            // The loop stops once "torpor > 0" matches raisesTorpor: as soon as torpor is positive
            // for the tranquilizer, or as soon as it is zero for the stimulant; otherwise it gives
            // up after 10 ticks and the caller's asserts fail.
            if (raisesTorpor == target.getPersistentData().getDouble(DinosaurTorporSystem.DATA_TORPOR) > 0.0D) {
                break;
            }
        }
        // The same stack object that was put in the inventory is returned, so the caller can see
        // whether the bow used it up.
        return arrows;
    }
}
