/*
 * Drags a leashed mob toward its holder on the server while the mob is held in torpor, rest or a
 * rest pose. Past 2.25 blocks of slack it adds velocity along the line between the two
 * bounding-box centers. The pull grows as the leash stretches and shrinks for wide mobs, and the
 * result is capped horizontally and vertically. The mob is moved directly when its AI is off.
 */
package com.elnonix.jamesibm.entity.system;

import com.elnonix.jamesibm.entity.ai.DinosaurDecisionSystem;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

public final class DinosaurLeashSystem {
    /**
     * Distance between bounding-box centers within which no pull is applied.
     */
    private static final double SLACK_DISTANCE = 2.25D;
    /**
     * Per-tick velocity caps; the horizontal cap limits x and z together.
     */
    private static final double MAX_HORIZONTAL_SPEED = 0.34D;
    private static final double MAX_VERTICAL_SPEED = 0.24D;

    private DinosaurLeashSystem() {
    }

    public static boolean canBeLeashed(Mob mob) {
        return mob.isAlive() && !mob.isPassenger();
    }

    public static void applyLockedLeashPull(Mob mob) {
        if (mob.level().isClientSide() || !mob.isLeashed() || !isStateLocked(mob)) {
            return;
        }

        Entity holder = mob.getLeashHolder();
        if (holder == null || !holder.isAlive() || holder.level() != mob.level()) {
            return;
        }

        Vec3 toHolder = holder.getBoundingBox().getCenter().subtract(mob.getBoundingBox().getCenter());
        double distance = toHolder.length();
        // The second test keeps the division in the normalization below away from a near-zero
        // distance.
        if (distance <= SLACK_DISTANCE || distance < 1.0E-5D) {
            return;
        }

        Vec3 pullDirection = toHolder.scale(1.0D / distance);
        // 0 at the slack distance, rising to 1 at 9.25 blocks and staying there.
        double stretchedRange = Mth.clamp((distance - SLACK_DISTANCE) / 7.0D, 0.0D, 1.0D);
        // Mobs up to 1.8 wide get the full pull, a 3.6-wide mob gets 0.5, and beyond about 4.74
        // wide the factor stays at 0.38.
        double massReduction = Mth.clamp(1.8D / Math.max(1.0D, mob.getBbWidth()), 0.38D, 1.0D);
        // Ranges from 0.025 to 0.1 per tick before mass reduction. Example: at 5.75 blocks with
        // width 3.6, (0.025 + 0.5 × 0.075) × 0.5 = 0.03125.
        double acceleration = (0.025D + stretchedRange * 0.075D) * massReduction;
        Vec3 velocity = mob.getDeltaMovement().add(pullDirection.scale(acceleration));
        double horizontalSpeed = Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z);
        if (horizontalSpeed > MAX_HORIZONTAL_SPEED) {
            // Scaling x and z by the same factor keeps the pull direction while capping its speed.
            double scale = MAX_HORIZONTAL_SPEED / horizontalSpeed;
            velocity = new Vec3(velocity.x * scale, velocity.y, velocity.z * scale);
        }
        double verticalVelocity = Mth.clamp(velocity.y, -MAX_VERTICAL_SPEED, MAX_VERTICAL_SPEED);
        if (mob.horizontalCollision && holder.getY() > mob.getY() + 0.5D) {
            // When blocked and the holder is above, give the mob an upward lift.
            verticalVelocity = Math.max(verticalVelocity, 0.12D * massReduction);
        }

        mob.setDeltaMovement(velocity.x, verticalVelocity, velocity.z);
        // Torpor turns the mob's AI off, and a mob without AI is not moved by its own motion, so
        // the pull moves it here.
        if (mob.isNoAi()) {
            mob.move(MoverType.SELF, mob.getDeltaMovement());
        }
        // Resets fall distance so being dragged off ledges builds no fall damage; hasImpulse marks
        // the new velocity to be sent to clients.
        mob.fallDistance = 0.0F;
        mob.hasImpulse = true;
    }

    private static boolean isStateLocked(Mob mob) {
        return DinosaurInteractionSystem.isTorporLocked(mob)
            || DinosaurDecisionSystem.isRestLocked(mob)
            || DinosaurAnimationSystem.isRestPoseMovementLocked(mob);
    }
}
