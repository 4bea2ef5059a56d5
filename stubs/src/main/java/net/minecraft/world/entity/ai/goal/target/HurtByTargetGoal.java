// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal: the host game is not available here.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Arrays;
import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.AABB;

public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnoreDamage;
    private boolean alertSameType;
    private int timestamp;
    private Class<?>[] alertTypes = new Class<?>[0];

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        if (attacker == null || mob.getLastHurtByMobTimestamp() == timestamp) {
            return false;
        }
        for (Class<?> ignored : toIgnoreDamage) {
            if (ignored.isInstance(attacker)) {
                return false;
            }
        }
        return isValidTarget(attacker, false);
    }

    /** Also sets the attacker as target of nearby idle mobs of this mob's class and of the given classes. */
    public HurtByTargetGoal setAlertOthers(Class<?>... types) {
        alertSameType = true;
        alertTypes = types;
        return this;
    }

    @Override
    public void start() {
        LivingEntity attacker = mob.getLastHurtByMob();
        mob.setTarget(attacker);
        targetMob = attacker;
        timestamp = mob.getLastHurtByMobTimestamp();
        unseenMemoryTicks = 300;
        if (alertSameType && attacker != null) {
            alertOthers(attacker);
        }
        super.start();
    }

    protected void alertOthers(LivingEntity attacker) {
        double follow = getFollowDistance();
        AABB box = AABB.unitCubeFromLowerCorner(mob.position()).inflate(follow, 10.0D, follow);
        for (Mob other : mob.level().getEntitiesOfClass(Mob.class, box, e -> e != mob && e.getTarget() == null)) {
            // In Minecraft only mobs of this mob's exact class are alerted, and the classes passed
            // to setAlertOthers are the ones left out; this stub alerts those classes as well.
            boolean sameKind = other.getClass() == mob.getClass()
                    || Arrays.stream(alertTypes).anyMatch(type -> type.isInstance(other));
            if (sameKind && !other.isAlliedTo(attacker) && other != attacker) {
                other.setTarget(attacker);
            }
        }
    }
}
