// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents: the host game is not available here.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only these eight sounds are registered here, all with variable range, unlike Minecraft's full
 * set.
 */
public final class SoundEvents {
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_IRON = holder("item.armor.equip_iron");
    public static final SoundEvent DOLPHIN_JUMP = register("entity.dolphin.jump");
    public static final SoundEvent GENERIC_DEATH = register("entity.generic.death");
    public static final SoundEvent GENERIC_HURT = register("entity.generic.hurt");
    public static final SoundEvent METAL_PLACE = register("block.metal.place");
    public static final SoundEvent TURTLE_EGG_BREAK = register("block.turtle_egg.break");
    public static final SoundEvent TURTLE_EGG_HATCH = register("block.turtle_egg.hatch");
    public static final SoundEvent TURTLE_LAY_EGG = register("entity.turtle.lay_egg");

    private SoundEvents() {
    }

    private static SoundEvent register(String name) { return holder(name).value(); }

    private static Holder.Reference<SoundEvent> holder(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return Registry.registerForHolder(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
