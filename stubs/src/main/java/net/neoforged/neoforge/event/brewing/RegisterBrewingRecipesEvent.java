// Stand-in for NeoForge's net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent: the host game is not available here.
package net.neoforged.neoforge.event.brewing;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.brewing.BrewingRecipeRegistry;

public class RegisterBrewingRecipesEvent extends Event {
    private final BrewingRecipeRegistry builder;

    public RegisterBrewingRecipesEvent(BrewingRecipeRegistry builder) {
        this.builder = builder;
    }

    public BrewingRecipeRegistry getBuilder() {
        return builder;
    }
}
