// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid: the host game is not available here.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

/** A fluid kind; its one state is enough for the flat world (no flow levels). */
public class Fluid {
    private final boolean source;
    private final FluidState defaultState;

    public Fluid(boolean source) {
        this.source = source;
        this.defaultState = new FluidState(this);
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }

    public boolean isSource(FluidState state) {
        return source;
    }

    public boolean is(TagKey<Fluid> tag) {
        return BuiltInRegistries.FLUID.wrapAsHolder(this).is(tag);
    }
}
