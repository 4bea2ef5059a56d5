// Stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions: the host game is not available here.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
