// Stand-in for Minecraft's net.minecraft.world.entity.ai.util.DefaultRandomPos: the host game is not available here.
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** Random wander targets around a mob, at its own height (the plain world is flat). */
public class DefaultRandomPos {
    @Nullable
    public static Vec3 getPos(PathfinderMob mob, int horizontalRange, int verticalRange) {
        RandomSource random = mob.getRandom();
        double angle = random.nextDouble() * Math.PI * 2.0D;
        // Minecraft tries up to ten spots, checks each, and may give null; this stub always
        // returns one unchecked.
        return at(mob, angle, horizontalRange, verticalRange);
    }

    /** A random spot on the side of the mob facing away from the given point. */
    @Nullable
    public static Vec3 getPosAway(PathfinderMob mob, int horizontalRange, int verticalRange, Vec3 awayFrom) {
        double dx = mob.getX() - awayFrom.x;
        double dz = mob.getZ() - awayFrom.z;
        RandomSource random = mob.getRandom();
        double base = dx * dx + dz * dz < 1.0E-6D ? random.nextDouble() * Math.PI * 2.0D : Math.atan2(dz, dx);
        double angle = base + (random.nextDouble() - 0.5D) * Math.PI / 2.0D;
        return at(mob, angle, horizontalRange, verticalRange);
    }

    private static Vec3 at(PathfinderMob mob, double angle, int horizontalRange, int verticalRange) {
        RandomSource random = mob.getRandom();
        double distance = Math.max(1.0D, horizontalRange * Math.sqrt(random.nextDouble()));
        // Swimmers and fliers may also pick a different height; walkers stay on the ground.
        double y = mob.getBlockY();
        if ((mob.isInWater() || !mob.onGround()) && verticalRange > 0) {
            y += random.nextInt(2 * verticalRange + 1) - verticalRange;
        }
        return new Vec3(Math.floor(mob.getX() + Math.cos(angle) * distance) + 0.5D, y,
                Math.floor(mob.getZ() + Math.sin(angle) * distance) + 0.5D);
    }
}
