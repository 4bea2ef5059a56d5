// Stand-in for Minecraft's net.minecraft.core.particles.ParticleType: the host game is not available here.
package net.minecraft.core.particles;

/**
 * overrideLimiter is dropped here, while Minecraft's ParticleType stores it.
 */
public abstract class ParticleType<T extends ParticleOptions> {
    protected ParticleType(boolean overrideLimiter) {
    }
}
