/*
 * Adds a client-only, rebindable key (R by default) for a mounted attack: registerKeyMappings
 * gives it to the game during key registration, and the nested listener checks it after every
 * client tick. No presses are handled while a screen is open; otherwise each press starts the
 * attack on the local player and sends a message to the server.
 */
package com.elnonix.jamesibm.init;

import com.elnonix.jamesibm.entity.system.DinosaurRideSystem;
import com.elnonix.jamesibm.network.MountAttackMessage;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class FossilsOriginsModKeyMappings {
    public static final KeyMapping MOUNT_ATTACK = new KeyMapping(
            "key.fossils_origins.mount_attack",
            GLFW.GLFW_KEY_R,
            "key.categories.gameplay"
    );

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(MOUNT_ATTACK);
    }

    @EventBusSubscriber(Dist.CLIENT)
    public static class KeyEventListener {
        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            if (Minecraft.getInstance().screen != null) return;
            // The while loop drains every press counted since the last tick, so two quick taps in
            // one tick give two attacks and two messages.
            while (MOUNT_ATTACK.consumeClick()) {
                DinosaurRideSystem.startMountedAttack(Minecraft.getInstance().player);
                PacketDistributor.sendToServer(new MountAttackMessage(0, 0));
            }
        }
    }
}
