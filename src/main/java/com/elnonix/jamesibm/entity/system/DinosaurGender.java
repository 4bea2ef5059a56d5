/*
 * Stores a mob's sex as the value of a custom attribute: 0 is unassigned, 1 is female and 2 is
 * male. Readers compare against the midpoints 0.5 and 1.5 rather than exact values. Writes take
 * effect only on the server and only when the entity has the attribute. ensureAssigned picks a
 * random sex on the first server call and marks the mob persistent.
 */
package com.elnonix.jamesibm.entity.system;

import com.elnonix.jamesibm.init.FossilsOriginsModAttributes;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

public final class DinosaurGender {

    public static final double UNASSIGNED = 0.0D;
    public static final double FEMALE = 1.0D;
    public static final double MALE = 2.0D;

    private DinosaurGender() {
    }

    public static boolean isAssigned(LivingEntity entity) {
        // Entities without the attribute read as 0, so they are never assigned.
        return value(entity) >= 0.5D;
    }

    public static boolean isFemale(LivingEntity entity) {
        double value = value(entity);
        return value >= 0.5D && value < 1.5D;
    }

    public static boolean isMale(LivingEntity entity) {
        return value(entity) >= 1.5D;
    }

    public static boolean ensureAssigned(Mob mob) {
        if (mob == null) {
            return false;
        }
        if (isAssigned(mob)) {
            return true;
        }
        // The client cannot assign a sex, because it must come from the server's attribute.
        if (mob.level().isClientSide()) {
            return false;
        }

        // Male or female with even odds.
        setMale(mob, mob.getRandom().nextBoolean());
        // Keeps the mob from despawning once it has a sex.
        mob.setPersistenceRequired();
        return true;
    }

    public static void setMale(LivingEntity entity, boolean male) {
        setValue(entity, male ? MALE : FEMALE);
    }

    public static void setFemale(LivingEntity entity, boolean female) {
        setValue(entity, female ? FEMALE : MALE);
    }

    /**
     * Only fills in an unassigned value and never overrides an existing sex.
     */
    public static void syncMaleFlag(Mob mob, boolean male) {
        if (!isAssigned(mob)) {
            setMale(mob, male);
        }
    }

    public static double value(LivingEntity entity) {
        AttributeInstance gender = attribute(entity);
        return gender == null ? UNASSIGNED : gender.getValue();
    }

    private static void setValue(LivingEntity entity, double value) {
        AttributeInstance gender = attribute(entity);
        // Calls on the client, or on entities without the attribute, are ignored.
        if (gender != null && !entity.level().isClientSide()) {
            gender.setBaseValue(value);
        }
    }

    private static AttributeInstance attribute(LivingEntity entity) {
        if (entity == null || !entity.getAttributes().hasAttribute(FossilsOriginsModAttributes.GENDER)) {
            return null;
        }
        return entity.getAttribute(FossilsOriginsModAttributes.GENDER);
    }
}
