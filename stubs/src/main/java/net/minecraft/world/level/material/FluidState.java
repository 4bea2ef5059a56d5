// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState: the host game is not available here.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public class FluidState {
    private final Fluid type;

    FluidState(Fluid type) {
        this.type = type;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public boolean isSource() {
        return type.isSource(this);
    }

    public boolean is(TagKey<Fluid> tag) {
        return type.is(tag);
    }
}
