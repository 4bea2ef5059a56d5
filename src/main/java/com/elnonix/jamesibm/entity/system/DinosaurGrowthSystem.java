/*
 * Tracks each mob's age in ticks through the custom AGE attribute and derives a life stage, a
 * growth scale and a visual size from it, and that size drives the hitbox. One of the initialize
 * methods sets the age once and records a flag in persistent data, so later initialize calls do
 * nothing, with the egg-born initializer as the exception. The server tick then advances the age
 * in steps scaled by the disease growth modifier, and holds it just below elder age until the mob
 * has made a lifetime breeding attempt. The entity tick event runs that step once every 20 ticks
 * per mob, staggered by entity id, and refreshes dimensions only when the quantized visual scale
 * changes. The size event then scales the type's base dimensions by the same visual scale.
 */
package com.elnonix.jamesibm.entity.system;

import com.elnonix.jamesibm.init.FossilsOriginsModAttributes;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "fossils_origins")
public final class DinosaurGrowthSystem {
    /**
     * Age at which a mob stops being a baby and its growth scale reaches 1.0; 24,000 ticks is one
     * Minecraft day.
     */
    public static final int FULL_GROWTH_AGE_TICKS = 24_000;
    /**
     * 48,000 ticks; it is both the elder threshold and the upper clamp for any stored age.
     */
    public static final int ELDER_AGE_TICKS = FULL_GROWTH_AGE_TICKS * 2;
    /**
     * Fraction of full growth where SUB_ADULT starts, i.e. 0.55 × 24,000 = 13,200 ticks.
     */
    public static final double SUBADULT_GROWTH_SCALE = 0.55D;

    /**
     * Age is advanced in 20-tick batches, so each step passes 20 elapsed ticks instead of ticking
     * every frame.
     */
    private static final int AGE_UPDATE_INTERVAL_TICKS = 20;
    /**
     * CHILD begins at 2,400 ticks and JUVENILE at 6,000 ticks (0.10 and 0.25 of full growth).
     */
    private static final double CHILD_GROWTH_SCALE = 0.10D;
    private static final double JUVENILE_GROWTH_SCALE = 0.25D;
    /**
     * Mth.nextInt picks from this range inclusively, so a fresh baby starts at 1,200 to 2,400
     * ticks; only exactly 2,400 already counts as CHILD.
     */
    private static final int MIN_INITIAL_AGE_TICKS = 1_200;
    private static final int MAX_INITIAL_AGE_TICKS = 2_400;
    /**
     * Keeps an age-0 mob at 5% size rather than a zero-sized hitbox.
     */
    private static final double MINIMUM_GROWTH_SCALE = 0.05D;
    /**
     * Set only by initializeWithAge; every initializer except initializeEggBornAge returns early
     * once it is true.
     */
    private static final String DATA_AGE_INIT = "fossilsAgeInit";
    private static final String DATA_BORN_FROM_EGG = "fossilsBornFromEgg";
    private static final String DATA_GROWTH_STOPPED = "fossilsGrowthStopped";
    private static final String DATA_LAST_DIMENSION_AGE = "fossilsLastDimensionAge";
    /**
     * Holds the last quantized visual scale, so onLivingTick can skip refreshDimensions while the
     * size is unchanged.
     */
    private static final String DATA_LAST_DIMENSION_SCALE = "fossilsLastDimensionScale";

    /**
     * Stages run from youngest to oldest, and getAgeStage picks one from the age ticks.
     */
    public enum AgeStage {
        BABY("Baby"),
        CHILD("Child"),
        JUVENILE("Juvenile"),
        SUB_ADULT("Sub Adult"),
        ADULT("Adult"),
        ELDER("Elder");

        private final String displayName;

        AgeStage(String displayName) {
            this.displayName = displayName;
        }

        public String displayName() {
            return this.displayName;
        }
    }

    private DinosaurGrowthSystem() {
    }

    /**
     * initializeFromLoadedData reads this flag to give a young random age, not an adult one, when
     * the saved age is zero or less.
     */
    public static void markBornFromEgg(Mob mob) {
        mob.getPersistentData().putBoolean(DATA_BORN_FROM_EGG, true);
    }

    /**
     * Unlike the other initializers this ignores the init flag, so it always resets the mob to a
     * fresh baby age.
     */
    public static void initializeEggBornAge(Mob mob) {
        markBornFromEgg(mob);
        initializeWithAge(mob, randomInitialAge(mob));
    }

    /**
     * Spawn-egg spawns start fully grown at 24,000 ticks; every other spawn type, null included,
     * starts at a random baby age.
     */
    public static void initializeSpawnAge(Mob mob, @Nullable MobSpawnType spawnType) {
        if (isAgeInitialized(mob)) {
            return;
        }
        initializeWithAge(mob, spawnType == MobSpawnType.SPAWN_EGG
            ? FULL_GROWTH_AGE_TICKS
            : randomInitialAge(mob));
    }

    /**
     * A positive loaded age is kept as is; only a zero or negative age is replaced. Without an AGE
     * attribute nothing is stored and the flag stays unset.
     */
    public static void initializeFromLoadedData(Mob mob) {
        if (isAgeInitialized(mob)) {
            return;
        }
        double age = getCurrentAge(mob);
        if (age <= 0.0D) {
            age = mob.getPersistentData().getBoolean(DATA_BORN_FROM_EGG)
                ? randomInitialAge(mob)
                : FULL_GROWTH_AGE_TICKS;
        }
        initializeWithAge(mob, age);
    }

    /**
     * Used by tickServer when no other initializer has run for this mob.
     */
    public static void initializeFallbackAge(Mob mob) {
        if (isAgeInitialized(mob)) {
            return;
        }
        initializeWithAge(mob, randomInitialAge(mob));
    }

    /**
     * The flag is permanent within this class: nothing here clears it, and while it is set
     * tickServer no longer adds age.
     */
    public static void stopGrowth(Mob mob) {
        mob.getPersistentData().putBoolean(DATA_GROWTH_STOPPED, true);
    }

    public static boolean isGrowthStopped(LivingEntity entity) {
        return entity.getPersistentData().getBoolean(DATA_GROWTH_STOPPED);
    }

    public static void tickServer(Mob mob) {
        tickServer(mob, 1);
    }

    /**
     * elapsedTicks is the number of ticks the step stands for; onLivingTick passes 20 and the
     * public overload passes 1.
     */
    private static void tickServer(Mob mob, int elapsedTicks) {
        AttributeInstance age = mob.getAttribute(FossilsOriginsModAttributes.AGE);
        if (age == null) {
            return;
        }
        // Ensures a mob that skipped the spawn and load paths still gets a baby age before its
        // first step.
        if (!isAgeInitialized(mob)) {
            initializeFallbackAge(mob);
        }
        double currentAge = age.getValue();
        // Without a lifetime breeding attempt an elder-aged mob is pulled back to 47,999 ticks,
        // keeping it ADULT so canBreed stays true.
        if (currentAge >= ELDER_AGE_TICKS && !DinosaurBreedingInteractionSystem.hasLifetimeBreedingAttempt(mob)) {
            currentAge = ELDER_AGE_TICKS - 1D;
            age.setBaseValue(currentAge);
        }
        if (currentAge < ELDER_AGE_TICKS && !isGrowthStopped(mob)) {
            // The modifier is floored at 0.1, so growth never fully halts from disease. Example:
            // modifier 0.5 over 20 ticks adds 10 ticks; modifier 0 still adds 2.
            double growthStep = Math.max(0.1D, DinosaurDiseaseSystem.getGrowthModifier(mob)) * Math.max(1, elapsedTicks);
            double newAge = Math.min(ELDER_AGE_TICKS, currentAge + growthStep);
            if (newAge >= ELDER_AGE_TICKS && !DinosaurBreedingInteractionSystem.hasLifetimeBreedingAttempt(mob)) {
                newAge = ELDER_AGE_TICKS - 1D;
            }
            age.setBaseValue(newAge);
            // The disease roll covers only the pre-adult part of the step, e.g. 23,990 to 24,010
            // is checked as 23,990 to 24,000.
            if (currentAge < FULL_GROWTH_AGE_TICKS) {
                DinosaurDiseaseSystem.tryApplyGrowthDisease(mob, currentAge, Math.min(FULL_GROWTH_AGE_TICKS, newAge));
            }
        }
        // The vanilla baby flag follows the attribute's effective value, so it turns off exactly
        // at 24,000 ticks.
        mob.setBaby(age.getValue() < FULL_GROWTH_AGE_TICKS);
    }

    public static double getGrowthScale(LivingEntity entity) {
        return getGrowthScale(entity, 0.0F);
    }

    public static boolean isPreSubadult(LivingEntity entity) {
        AgeStage stage = getAgeStage(entity);
        return stage == AgeStage.BABY || stage == AgeStage.CHILD || stage == AgeStage.JUVENILE;
    }

    public static boolean isPhysicallyMature(LivingEntity entity) {
        AgeStage stage = getAgeStage(entity);
        return stage == AgeStage.ADULT || stage == AgeStage.ELDER;
    }

    /**
     * Only ADULT counts, so elders cannot breed; with the clamp in tickServer, a mob becomes elder
     * only after a lifetime breeding attempt.
     */
    public static boolean canBreed(LivingEntity entity) {
        return getAgeStage(entity) == AgeStage.ADULT;
    }

    /**
     * Example: 13,200 ticks gives SUB_ADULT, 6,000 gives JUVENILE and 2,399 gives BABY (0.09996 <
     * 0.10). A mob without the attribute reads as ADULT.
     */
    public static AgeStage getAgeStage(LivingEntity entity) {
        double ageTicks = getCurrentAge(entity);
        if (ageTicks >= ELDER_AGE_TICKS) {
            return AgeStage.ELDER;
        }
        if (ageTicks >= FULL_GROWTH_AGE_TICKS) {
            return AgeStage.ADULT;
        }
        double growthProgress = Mth.clamp(ageTicks / FULL_GROWTH_AGE_TICKS, 0.0D, 1.0D);
        if (growthProgress >= SUBADULT_GROWTH_SCALE) {
            return AgeStage.SUB_ADULT;
        }
        if (growthProgress >= JUVENILE_GROWTH_SCALE) {
            return AgeStage.JUVENILE;
        }
        if (growthProgress >= CHILD_GROWTH_SCALE) {
            return AgeStage.CHILD;
        }
        return AgeStage.BABY;
    }

    public static double getAgeTicks(LivingEntity entity) {
        return getCurrentAge(entity);
    }

    /**
     * partialTick adds up to one tick of age for smooth rendering between ticks. Example: 12,000
     * ticks gives 0.5, 0 ticks gives 0.05, and a missing attribute gives full size 1.0.
     */
    public static double getGrowthScale(LivingEntity entity, float partialTick) {
        AttributeInstance age = entity.getAttribute(FossilsOriginsModAttributes.AGE);
        if (age == null) {
            return 1.0D;
        }
        double interpolatedAge = age.getValue();
        // No interpolation once full-grown or stopped, so the scale cannot creep past what the
        // stored age gives.
        if (partialTick > 0.0F && interpolatedAge < FULL_GROWTH_AGE_TICKS && !isGrowthStopped(entity)) {
            interpolatedAge = Math.min(FULL_GROWTH_AGE_TICKS, interpolatedAge + partialTick);
        }
        return Mth.clamp(interpolatedAge / FULL_GROWTH_AGE_TICKS, MINIMUM_GROWTH_SCALE, 1.0D);
    }

    public static double getVisualScale(LivingEntity entity) {
        return getVisualScale(entity, 0.0F);
    }

    /**
     * Multiplies growth, genetics and a per-species factor; a half-grown spinosaurus with a
     * genetic multiplier of 1.0 gets 0.5 × 1.45 = 0.725.
     */
    public static double getVisualScale(LivingEntity entity, float partialTick) {
        double speciesScale;
        if (entity.getType() == FossilsOriginsModEntities.MOSASAURUS.get()) {
            speciesScale = 2.0D;
        } else if (entity.getType() == FossilsOriginsModEntities.SPINOSAURUS.get()) {
            speciesScale = 1.45D;
        } else if (entity.getType() == FossilsOriginsModEntities.BRACHIOSAURUS.get()) {
            speciesScale = 1.6D;
        } else {
            speciesScale = 1.0D;
        }
        return getGrowthScale(entity, partialTick) * DinosaurGeneticsSystem.getVisualSizeMultiplier(entity) * speciesScale;
    }

    /**
     * Runs on both sides: only the server advances age, while both sides compare the scale and
     * refresh dimensions.
     */
    @SubscribeEvent
    public static void onLivingTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity entity)) {
            return;
        }
        if (entity.getAttribute(FossilsOriginsModAttributes.AGE) == null) {
            return;
        }
        // Each mob steps when tickCount mod 20 equals its id mod 20, e.g. id 43 steps at tickCount
        // 3, 23, 43…, which spreads mobs across ticks; floorMod keeps negative values in 0..19.
        if (!entity.level().isClientSide() && entity instanceof Mob mob
            && Math.floorMod(mob.tickCount, AGE_UPDATE_INTERVAL_TICKS)
                == Math.floorMod(mob.getId(), AGE_UPDATE_INTERVAL_TICKS)) {
            tickServer(mob, AGE_UPDATE_INTERVAL_TICKS);
        }
        CompoundTag data = entity.getPersistentData();
        // Scale clamped to 0..4 and kept to four decimals, e.g. 0.72534 becomes 7253, so changes
        // below 0.0001 do not trigger a refresh.
        int quantizedScale = Mth.floor(Mth.clamp(getVisualScale(entity), 0.0D, 4.0D) * 10_000.0D);
        if (data.contains(DATA_LAST_DIMENSION_SCALE) && data.getInt(DATA_LAST_DIMENSION_SCALE) == quantizedScale) {
            return;
        }
        data.putInt(DATA_LAST_DIMENSION_SCALE, quantizedScale);
        entity.refreshDimensions();
    }

    @SubscribeEvent
    public static void onEntitySize(EntityEvent.Size event) {
        if (!(event.getEntity() instanceof LivingEntity entity) || entity.getAttributes() == null) {
            return;
        }
        AttributeInstance age = entity.getAttribute(FossilsOriginsModAttributes.AGE);
        if (age == null) {
            return;
        }
        // Starts from the type's base dimensions rather than the event's current size, so repeated
        // refreshes never compound the scale.
        float scale = (float) getVisualScale(entity);
        EntityDimensions definedBaseSize = entity.getType().getDimensions();
        event.setNewSize(definedBaseSize.scale(scale));
    }

    /**
     * Clamps to 0..48,000 ticks, sets the init flag and drops the cached scale and dimension age.
     * The next tick then stores a fresh scale even when it matches the old one.
     */
    private static void initializeWithAge(Mob mob, double ageTicks) {
        AttributeInstance age = mob.getAttribute(FossilsOriginsModAttributes.AGE);
        if (age == null) {
            return;
        }
        CompoundTag data = mob.getPersistentData();
        age.setBaseValue(Mth.clamp(ageTicks, 0.0D, ELDER_AGE_TICKS));
        mob.setBaby(age.getValue() < FULL_GROWTH_AGE_TICKS);
        data.putBoolean(DATA_AGE_INIT, true);
        data.remove(DATA_LAST_DIMENSION_AGE);
        data.remove(DATA_LAST_DIMENSION_SCALE);
        mob.refreshDimensions();
    }

    private static boolean isAgeInitialized(Mob mob) {
        return mob.getPersistentData().getBoolean(DATA_AGE_INIT);
    }

    /**
     * A missing AGE attribute is read as a full-grown adult.
     */
    private static double getCurrentAge(LivingEntity entity) {
        AttributeInstance age = entity.getAttribute(FossilsOriginsModAttributes.AGE);
        return age == null ? FULL_GROWTH_AGE_TICKS : age.getValue();
    }

    private static int randomInitialAge(Mob mob) {
        return Mth.nextInt(mob.getRandom(), MIN_INITIAL_AGE_TICKS, MAX_INITIAL_AGE_TICKS);
    }
}
