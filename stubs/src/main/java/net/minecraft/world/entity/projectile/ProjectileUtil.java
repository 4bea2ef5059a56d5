// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ProjectileUtil: the host game is not available here.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** The nearest entity in the box (other than the shooter) whose hitbox the segment crosses within maxDistanceSqr. */
    @Nullable
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB box,
            Predicate<Entity> filter, double maxDistanceSqr) {
        // Unlike the game, this stub treats an entity sharing the shooter's root vehicle like any
        // other; the game takes such an entity only when nothing else is hit.
        return nearest(shooter.level(), shooter, from, to, box, filter, maxDistanceSqr, 0.0D);
    }

    /** The entity a projectile moving from from to to hits first (hitboxes grown by 0.3). */
    @Nullable
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box,
            Predicate<Entity> filter) {
        return nearest(level, projectile, from, to, box, filter, Double.MAX_VALUE, 0.3D);
    }

    @Nullable
    private static EntityHitResult nearest(Level level, Entity source, Vec3 from, Vec3 to, AABB box,
            Predicate<Entity> filter, double maxDistanceSqr, double grow) {
        Entity best = null;
        Vec3 bestAt = null;
        double bestDistance = maxDistanceSqr;
        for (Entity entity : level.getEntities(source, box, filter)) {
            AABB hitbox = entity.getBoundingBox().inflate(entity.getPickRadius() + grow);
            if (hitbox.contains(from)) {
                if (bestDistance >= 0.0D) {
                    best = entity;
                    bestAt = from;
                    bestDistance = 0.0D;
                }
                continue;
            }
            Vec3 at = hitbox.clip(from, to).orElse(null);
            if (at != null) {
                double distance = from.distanceToSqr(at);
                if (distance < bestDistance) {
                    best = entity;
                    bestAt = at;
                    bestDistance = distance;
                }
            }
        }
        return best == null ? null : new EntityHitResult(best, bestAt);
    }
}
