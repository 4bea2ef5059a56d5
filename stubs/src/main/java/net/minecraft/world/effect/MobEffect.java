// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect: the host game is not available here.
package net.minecraft.world.effect;

/** An effect kind; what an effect does to an entity is not simulated here, only its presence and duration. */
public class MobEffect {
    protected MobEffect(MobEffectCategory category, int color) {
    }
}
