// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.LeapAtTargetGoal: the host game is not available here.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LeapAtTargetGoal extends Goal {
    private final Mob mob;
    private LivingEntity target;
    private final float yd;

    public LeapAtTargetGoal(Mob mob, float yd) {
        this.mob = mob;
        this.yd = yd;
        setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.isVehicle()) {
            return false;
        }
        target = mob.getTarget();
        if (target == null || !mob.onGround()) {
            return false;
        }
        // Leaps only from 2 to 4 blocks away, now and then.
        double distance = mob.distanceToSqr(target);
        // reducedTickDelay keeps 5 here, where the game halves it to 3, so leaps start less often
        // than in the game.
        return distance >= 4.0D && distance <= 16.0D && mob.getRandom().nextInt(reducedTickDelay(5)) == 0;
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.onGround();
    }

    @Override
    public void start() {
        Vec3 motion = mob.getDeltaMovement();
        Vec3 leap = new Vec3(target.getX() - mob.getX(), 0.0D, target.getZ() - mob.getZ());
        if (leap.lengthSqr() > 1.0E-7D) {
            leap = leap.normalize().scale(0.4D).add(motion.scale(0.2D));
        }
        mob.setDeltaMovement(leap.x, yd, leap.z);
    }
}
