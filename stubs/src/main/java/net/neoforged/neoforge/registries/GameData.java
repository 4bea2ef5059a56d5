// Stand-in for NeoForge's net.neoforged.neoforge.registries.GameData: the host game is not available here.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.IEventBus;

public final class GameData {
    private GameData() {
    }

    // The loader's registration phase: one RegisterEvent per registry, in BuiltInRegistries order.
    @SuppressWarnings("unchecked")
    public static void postRegisterEvents(IEventBus modBus) {
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            modBus.post(new RegisterEvent((ResourceKey<? extends Registry<?>>) registry.key(), registry));
        }
    }
}
