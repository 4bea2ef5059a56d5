// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.TargetGoal: the host game is not available here.
package net.minecraft.world.entity.ai.goal.target;

import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected final boolean mustSee;
    @Nullable
    protected LivingEntity targetMob;
    protected int unseenMemoryTicks = 60;
    private int unseenTicks;

    public TargetGoal(Mob mob, boolean mustSee) {
        this.mob = mob;
        this.mustSee = mustSee;
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        if (target == null) {
            target = targetMob;
        }
        if (target == null || !isValidTarget(target, false)) {
            return false;
        }
        double follow = getFollowDistance();
        if (mob.distanceToSqr(target) > follow * follow) {
            return false;
        }
        if (mustSee) {
            if (mob.hasLineOfSight(target)) {
                unseenTicks = 0;
            } else if (++unseenTicks > unseenMemoryTicks) {
                return false;
            }
        }
        mob.setTarget(target);
        return true;
    }

    protected double getFollowDistance() {
        return mob.getAttributeValue(Attributes.FOLLOW_RANGE);
    }

    @Override
    public void start() {
        unseenTicks = 0;
    }

    @Override
    public void stop() {
        mob.setTarget(null);
        targetMob = null;
    }

    /** Alive, attackable, not the mob itself, its owner or an untouchable player; seen when required. */
    protected boolean isValidTarget(@Nullable LivingEntity target, boolean checkSight) {
        // Unlike Minecraft, a target on the mob's own team or outside its home restriction is
        // still valid here; Minecraft drops a same-team target while tracking and refuses one
        // outside the restriction.
        if (target == null || target == mob || !target.isAlive() || !mob.canAttack(target)) {
            return false;
        }
        if (target instanceof Player player && (player.isCreative() || player.isSpectator())) {
            return false;
        }
        if (mob instanceof TamableAnimal tamable && tamable.isTame() && tamable.getOwner() == target) {
            return false;
        }
        return !checkSight || !mustSee || mob.hasLineOfSight(target);
    }
}
