/*
 * Cancels incoming damage on the server when one mob attacks another and DinosaurDecisionSystem
 * does not allow that tamed-combat pairing; an attacker that is targeting the victim also drops
 * the target and halts navigation.
 */
package com.elnonix.jamesibm.entity.system;

import com.elnonix.jamesibm.entity.ai.DinosaurDecisionSystem;

import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "fossils_origins")
public final class DinosaurTamedCombatSystem {
    private DinosaurTamedCombatSystem() {
    }

    @SubscribeEvent
    public static void onLivingAttack(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide() || !(event.getEntity() instanceof Mob victim)
                || !(event.getSource().getEntity() instanceof Mob attacker)) {
            return;
        }
        if (!DinosaurDecisionSystem.isTamedCombatAllowed(attacker, victim)) {
            event.setCanceled(true);
            // Only the attacker's own hold on this victim is cleared, so a different target it is
            // pursuing is kept.
            if (attacker.getTarget() == victim) {
                attacker.setTarget(null);
                attacker.getNavigation().stop();
            }
        }
    }
}
