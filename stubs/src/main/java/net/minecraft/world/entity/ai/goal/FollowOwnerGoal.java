// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.FollowOwnerGoal: the host game is not available here.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

public class FollowOwnerGoal extends Goal {
    private final TamableAnimal tamable;
    private final double speedModifier;
    private final float startDistance;
    private final float stopDistance;
    private LivingEntity owner;
    private int timeToRecalcPath;

    public FollowOwnerGoal(TamableAnimal tamable, double speedModifier, float startDistance, float stopDistance) {
        this.tamable = tamable;
        this.speedModifier = speedModifier;
        this.startDistance = startDistance;
        this.stopDistance = stopDistance;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity candidate = tamable.getOwner();
        if (candidate == null || candidate.isSpectator() || cannotMove()
                || tamable.distanceToSqr(candidate) < (double) (startDistance * startDistance)) {
            return false;
        }
        owner = candidate;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return !tamable.getNavigation().isDone() && !cannotMove()
                && tamable.distanceToSqr(owner) > (double) (stopDistance * stopDistance);
    }

    private boolean cannotMove() {
        return tamable.isOrderedToSit() || tamable.isPassenger() || tamable.isLeashed();
    }

    @Override
    public void start() {
        // Leaves the water path cost unchanged, where the game zeroes it on start and restores it
        // on stop.
        timeToRecalcPath = 0;
    }

    @Override
    public void stop() {
        owner = null;
        tamable.getNavigation().stop();
    }

    @Override
    public void tick() {
        tamable.getLookControl().setLookAt(owner, 10.0F, tamable.getMaxHeadXRot());
        if (--timeToRecalcPath <= 0) {
            timeToRecalcPath = adjustedTickDelay(10);
            // Teleports onto the owner's exact spot with no room check; the game tries nearby free
            // spots instead.
            if (tamable.distanceToSqr(owner) >= 144.0D) {
                // Too far behind: jump next to the owner.
                tamable.moveTo(owner.getX(), owner.getY(), owner.getZ(), tamable.getYRot(), tamable.getXRot());
                tamable.getNavigation().stop();
            } else {
                tamable.getNavigation().moveTo(owner, speedModifier);
            }
        }
    }
}
