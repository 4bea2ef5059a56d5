/*
 * Tracks illnesses for the mobs that DinosaurSpeciesSystem supports, storing everything in each
 * mob's persistent NBT: a list of active diseases (id, severity 1–3, remaining ticks, source),
 * per-disease immunity expiry times, an ailment cooldown, a post-cure prevention window and
 * randomized check schedules. tickServer drives the per-tick work: it ages the diseases, refreshes
 * attribute modifiers, deals bleed damage and, on its own schedules, rolls exposure, contagion and
 * nest diseases. Damage events feed trauma rolls through onLivingHurt. Every acquisition path
 * funnels through maybeAdd or addDisease, which enforce immunity, cooldown and the three-slot cap.
 * Egg block entities use separate entry points for rot and hatching, and item use can cure or
 * diagnose.
 */
package com.elnonix.jamesibm.entity.system;

import com.elnonix.jamesibm.block.entity.DinosaurEggBlockEntity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * The bus subscription makes onLivingHurt receive every incoming-damage event; the rest of the
 * class is static helpers called by other systems.
 */
@EventBusSubscriber(modid = "fossils_origins")
public final class DinosaurDiseaseSystem {
    /**
     * Keys in the mob's persistent data; the *_UNTIL and NEXT_* keys hold absolute game times that
     * are compared against level.getGameTime(), so they stay valid across saves.
     */
    private static final String DATA_DISEASES = "fossilsDiseases";
    private static final String DATA_IMMUNITY = "fossilsDiseaseImmunity";
    private static final String DATA_AILMENT_COOLDOWN_UNTIL = "fossilsAilmentCooldownUntil";
    private static final String DATA_POST_CURE_DISEASE_PREVENTION_UNTIL = "fossilsPostCureDiseasePreventionUntil";
    private static final String DATA_NEXT_EXPOSURE_CHECK = "fossilsNextDiseaseExposureCheck";
    private static final String DATA_NEXT_NEST_CHECK = "fossilsNextDiseaseNestCheck";
    private static final String DATA_GROWTH_STAGE = "fossilsGrowthDiseaseStage";
    private static final String DATA_RECENT_HIT_COUNT = "fossilsDiseaseRecentHitCount";
    private static final String DATA_RECENT_HIT_UNTIL = "fossilsDiseaseRecentHitUntil";
    /**
     * Set only for the duration of the bleed self-hurt in tickServer, so onLivingHurt can tell
     * that damage apart and skip trauma rolls for it.
     */
    private static final String DATA_SELF_DAMAGE_GUARD = "fossilsDiseaseSelfDamageGuard";

    /**
     * Field names inside each compound of the DATA_DISEASES list, shared by loadDiseases and
     * saveDiseases.
     */
    private static final String DISEASE_ID_KEY = "id";
    private static final String DISEASE_SEVERITY_KEY = "severity";
    private static final String DISEASE_DURATION_KEY = "duration";
    private static final String DISEASE_SOURCE_KEY = "source";

    /**
     * Fixed ids let applyScaledModifier find and replace its own earlier modifier each tick
     * instead of stacking a new one.
     */
    private static final ResourceLocation MOVEMENT_MODIFIER_ID = modifierId("disease_movement");
    private static final ResourceLocation FLYING_SPEED_MODIFIER_ID = modifierId("disease_flying_speed");
    private static final ResourceLocation ATTACK_DAMAGE_MODIFIER_ID = modifierId("disease_attack_damage");

    private static final Set<Disease> MOVEMENT_BLOCKING_DISEASES = EnumSet.of(
            Disease.FRACTURED_LIMB,
            Disease.LIMPING_INJURY,
            Disease.COLD_SHOCK,
            Disease.HEAT_STRESS
    );

    private DinosaurDiseaseSystem() {
    }

    /**
     * Grouping tag carried by each Disease.
     */
    public enum DiseaseCategory {
        TRAUMA,
        INFECTIOUS,
        ENVIRONMENTAL,
        NEUROLOGICAL,
        REPRODUCTIVE
    }

    /**
     * Each constant fixes its effects. The movement, attack and defense penalties are fractional
     * reductions scaled by severityScale. The fear through confidence values are points summed
     * across diseases. The breeding, growth and torpor values are multipliers where 1.0 is
     * neutral. Spread radius in blocks and spread chance as a fraction are used only when
     * contagious is true. Example: FRACTURED_LIMB at severity 2 has a scale of 0.80, so its
     * movement factor is 1 − 0.45 × 0.80 = 0.64.
     */
    public enum Disease {
        LIMPING_INJURY("limping_injury", "Limping Injury", DiseaseCategory.TRAUMA, false, 0.0D, 0.0D, 0.18D, 0.05D, 0.04D, 14.0D, 8.0D, -4.0D, 7.0D, -10.0D, 0.96D, 0.98D, 0.92D, "muscle_relaxer", 12),
        FRACTURED_LIMB("fractured_limb", "Fractured Limb", DiseaseCategory.TRAUMA, false, 0.0D, 0.0D, 0.45D, 0.22D, 0.16D, 20.0D, 16.0D, -8.0D, 18.0D, -18.0D, 0.92D, 0.94D, 0.82D, "skeletal_restoration_serum", 12),
        BLEEDING_WOUND("bleeding_wound", "Bleeding Wound", DiseaseCategory.TRAUMA, false, 0.0D, 0.0D, 0.08D, 0.10D, 0.20D, 10.0D, 14.0D, -2.0D, 8.0D, -10.0D, 0.95D, 0.97D, 0.88D, "disinfectant", 12),
        CONCUSSION("concussion", "Concussion", DiseaseCategory.TRAUMA, false, 0.0D, 0.0D, 0.08D, 0.16D, 0.06D, 8.0D, 16.0D, -14.0D, 10.0D, -16.0D, 0.94D, 0.96D, 0.90D, "recovery_spray", 12),

        /**
         * Only these four have contagious set and a nonzero radius. Example: PACK_FLU's 0.12
         * becomes 12%, plus 4 for a same-type target, times the 0.25 contagion multiplier, which
         * gives 4% per target per check before genetics adjustment.
         */
        RESPIRATORY_INFECTION("respiratory_infection", "Respiratory Infection", DiseaseCategory.INFECTIOUS, true, 7.0D, 0.08D, 0.16D, 0.08D, 0.04D, 6.0D, 12.0D, -10.0D, 16.0D, -12.0D, 0.88D, 0.95D, 0.90D, "cleansing_brew", 12),
        SCALE_ROT("scale_rot", "Scale Rot", DiseaseCategory.INFECTIOUS, true, 6.0D, 0.08D, 0.08D, 0.08D, 0.18D, 4.0D, 12.0D, -6.0D, 9.0D, -12.0D, 0.82D, 0.94D, 0.92D, "dermal_antiseptic", 12),
        PARASITE_FEVER("parasite_fever", "Parasite Fever", DiseaseCategory.INFECTIOUS, true, 8.0D, 0.09D, 0.06D, 0.10D, 0.04D, 8.0D, 18.0D, -4.0D, 16.0D, -10.0D, 0.78D, 0.90D, 0.92D, "antiparasitic", 12),
        PACK_FLU("pack_flu", "Pack Flu", DiseaseCategory.INFECTIOUS, true, 9.0D, 0.12D, 0.14D, 0.08D, 0.04D, 7.0D, 14.0D, -6.0D, 16.0D, -12.0D, 0.84D, 0.92D, 0.90D, "immunity_booster", 4),

        SWAMP_FEVER("swamp_fever", "Swamp Fever", DiseaseCategory.ENVIRONMENTAL, false, 0.0D, 0.0D, 0.08D, 0.08D, 0.04D, 8.0D, 14.0D, -10.0D, 16.0D, -12.0D, 0.80D, 0.90D, 0.92D, "fever_antidote", 12),
        COLD_SHOCK("cold_shock", "Cold Shock", DiseaseCategory.ENVIRONMENTAL, false, 0.0D, 0.0D, 0.18D, 0.12D, 0.04D, 10.0D, 12.0D, -8.0D, 18.0D, -14.0D, 0.84D, 0.88D, 0.88D, "blazing_honey", 12),
        HEAT_STRESS("heat_stress", "Heat Stress", DiseaseCategory.ENVIRONMENTAL, false, 0.0D, 0.0D, 0.10D, 0.10D, 0.04D, 6.0D, 12.0D, -10.0D, 18.0D, -12.0D, 0.82D, 0.90D, 0.90D, "cooling_cacti", 12),
        ASH_LUNG("ash_lung", "Ash Lung", DiseaseCategory.ENVIRONMENTAL, false, 0.0D, 0.0D, 0.14D, 0.10D, 0.04D, 10.0D, 16.0D, -8.0D, 16.0D, -12.0D, 0.86D, 0.92D, 0.88D, "ash_cleanser", 12),

        PANIC_SICKNESS("panic_sickness", "Panic Sickness", DiseaseCategory.NEUROLOGICAL, false, 0.0D, 0.0D, 0.04D, 0.12D, 0.02D, 18.0D, 18.0D, -8.0D, 10.0D, -18.0D, 0.92D, 0.96D, 0.90D, "instinct_stabilizer", 4),
        /**
         * The only entry with a torpor multiplier above 1.0, so scaledMultiplier pushes torpor up
         * rather than down; its negative fear and positive aggression also offset other diseases
         * in the additive sums.
         */
        AGGRESSION_FEVER("aggression_fever", "Aggression Fever", DiseaseCategory.NEUROLOGICAL, false, 0.0D, 0.0D, 0.0D, 0.0D, 0.02D, -10.0D, 8.0D, 22.0D, 8.0D, -4.0D, 0.92D, 0.98D, 1.02D, "behavioral_serum", 13),
        DISORIENTATION("disorientation", "Disorientation", DiseaseCategory.NEUROLOGICAL, false, 0.0D, 0.0D, 0.10D, 0.12D, 0.02D, 8.0D, 14.0D, -10.0D, 10.0D, -14.0D, 0.94D, 0.96D, 0.92D, "headache_cleanser", 12),
        ISOLATION_STRESS("isolation_stress", "Isolation Stress", DiseaseCategory.NEUROLOGICAL, false, 0.0D, 0.0D, 0.03D, 0.08D, 0.0D, 14.0D, 18.0D, -6.0D, 8.0D, -18.0D, 0.92D, 0.98D, 0.95D, "social_equilibrium_draught", 4),

        /**
         * EGG_ROT is also what tryApplyNestDisease rolls for a nesting parent and what
         * initializeEggDiseases and applyHatchDiseases check on parents and hatchlings.
         */
        EGG_ROT("egg_rot", "Egg Rot", DiseaseCategory.REPRODUCTIVE, false, 0.0D, 0.0D, 0.0D, 0.0D, 0.04D, 6.0D, 12.0D, -2.0D, 6.0D, -10.0D, 0.65D, 0.92D, 0.94D, "ovular_antiseptic", 12),
        JUVENILE_WEAKNESS("juvenile_weakness", "Juvenile Weakness", DiseaseCategory.REPRODUCTIVE, false, 0.0D, 0.0D, 0.18D, 0.12D, 0.12D, 12.0D, 12.0D, -8.0D, 12.0D, -16.0D, 0.86D, 0.72D, 0.90D, "juvenile_vitality_serum", 12),
        BREEDING_FEVER("breeding_fever", "Breeding Fever", DiseaseCategory.REPRODUCTIVE, false, 0.0D, 0.0D, 0.02D, 0.04D, 0.0D, 4.0D, 12.0D, 18.0D, 8.0D, -8.0D, 0.72D, 0.98D, 0.96D, "hormone_stabilizer", 5),
        GROWTH_SICKNESS("growth_sickness", "Growth Sickness", DiseaseCategory.REPRODUCTIVE, false, 0.0D, 0.0D, 0.12D, 0.12D, 0.06D, 8.0D, 12.0D, -6.0D, 16.0D, -12.0D, 0.90D, 0.65D, 0.92D, "growth_regulator", 12);

        private final String id;
        private final String displayName;
        private final DiseaseCategory category;
        private final boolean contagious;
        private final double spreadRadius;
        private final double spreadChance;
        private final double movementPenalty;
        private final double attackPenalty;
        private final double defensePenalty;
        private final double fearModifier;
        private final double stressModifier;
        private final double aggressionModifier;
        private final double fatigueModifier;
        private final double confidenceModifier;
        private final double breedingModifier;
        private final double growthModifier;
        private final double torporModifier;
        /**
         * Item registry path, matched against items in the fossils_origins namespace by
         * tryCureWithItem and isKnownCureItem; each constant's path is distinct, so one item
         * treats one disease.
         */
        private final String cureItemId;
        /**
         * Action code returned by getVisibleActionHint for the most severe disease, compared there
         * against DinosaurAnimationSystem.ACTION_REST.
         */
        private final int visibleActionHint;

        Disease(
                String id, String displayName, DiseaseCategory category, boolean contagious, double spreadRadius, double spreadChance,
                double movementPenalty, double attackPenalty, double defensePenalty,
                double fearModifier, double stressModifier, double aggressionModifier, double fatigueModifier, double confidenceModifier,
                double breedingModifier, double growthModifier, double torporModifier,
                String cureItemId, int visibleActionHint
        ) {
            this.id = id;
            this.displayName = displayName;
            this.category = category;
            this.contagious = contagious;
            this.spreadRadius = spreadRadius;
            this.spreadChance = spreadChance;
            this.movementPenalty = movementPenalty;
            this.attackPenalty = attackPenalty;
            this.defensePenalty = defensePenalty;
            this.fearModifier = fearModifier;
            this.stressModifier = stressModifier;
            this.aggressionModifier = aggressionModifier;
            this.fatigueModifier = fatigueModifier;
            this.confidenceModifier = confidenceModifier;
            this.breedingModifier = breedingModifier;
            this.growthModifier = growthModifier;
            this.torporModifier = torporModifier;
            this.cureItemId = cureItemId;
            this.visibleActionHint = visibleActionHint;
        }
    }

    /**
     * Cap enforced in addDisease by evicting the weakest entry or refusing the new one.
     */
    private static final int MAX_ACTIVE_DISEASES = 3;
    /**
     * Every rolled acquisition chance is multiplied by this. Example: modifiers summing to 40 give
     * a 6% chance.
     */
    private static final double DISEASE_ACQUISITION_CHANCE_MULTIPLIER = 0.15D;
    private static final double CONTAGION_CHANCE_MULTIPLIER = 0.25D;
    /**
     * Compared against getDiseaseLoad. One severity-2 disease (0.80) already forces rest, one
     * severity-1 disease (0.45) does not, and two severity-1 diseases (0.90) do.
     */
    private static final double FORCE_REST_DISEASE_LOAD = 0.80D;
    /**
     * Starts when a new disease entry is added; during it further new diseases are refused, but
     * existing ones can still worsen.
     */
    private static final int AILMENT_COOLDOWN_TICKS = 12_000;
    public static final int POST_CURE_DISEASE_PREVENTION_TICKS = 12_000;
    /**
     * At 20 ticks per second this is 6000 ticks between exposure and contagion checks, before the
     * random jitter added in isScheduledDiseaseCheckReady.
     */
    private static final int EXPOSURE_CHECK_INTERVAL = 300 * 20;
    private static final int FIRST_EXPOSURE_CHECK_DELAY = 300 * 20;
    /**
     * 7200 ticks for nest checks, also jittered.
     */
    private static final int NEST_CHECK_INTERVAL = 360 * 20;
    private static final int FIRST_NEST_CHECK_DELAY = 360 * 20;
    /**
     * Bleed damage is dealt when mob.tickCount is a multiple of this.
     */
    private static final int BLEED_TICK_INTERVAL = 100;

    /**
     * Per-tick entry point. Durations drop by one per call, so durations are measured in calls to
     * this method. Aging, immunity pruning and attribute updates run on whichever side calls this,
     * while bleed damage and all random rolls run only on the server. Aging comes first so an
     * expired disease stops affecting the modifiers applied in the same call.
     */
    public static void tickServer(Mob mob) {
        if (!DinosaurSpeciesSystem.supports(mob)) {
            return;
        }

        tickDiseaseDurations(mob);
        pruneImmunity(mob);
        applyAttributeModifiers(mob);

        // Severity 1 bleeds 0.8 and severity 3 bleeds 1.4 per hit, and the health check keeps the
        // bleed itself from dropping health at or below 1. The guard is written before hurt and
        // removed after, because onLivingHurt fires inside hurt; the defense multiplier still
        // scales this damage, since onLivingHurt applies it before checking the guard.
        if (!mob.level().isClientSide() && hasDisease(mob, Disease.BLEEDING_WOUND) && mob.tickCount % BLEED_TICK_INTERVAL == 0 && mob.getHealth() > 1.0F) {
            mob.getPersistentData().putBoolean(DATA_SELF_DAMAGE_GUARD, true);
            mob.hurt(mob.damageSources().generic(), 0.5F + (0.3F * getDiseaseSeverity(mob, Disease.BLEEDING_WOUND)));
            mob.getPersistentData().remove(DATA_SELF_DAMAGE_GUARD);
        }

        // Exposure and contagion share one schedule; the first call for a mob only plants the
        // schedule, so nothing is rolled right after it first appears.
        if (!mob.level().isClientSide() && isScheduledDiseaseCheckReady(mob, DATA_NEXT_EXPOSURE_CHECK, FIRST_EXPOSURE_CHECK_DELAY, EXPOSURE_CHECK_INTERVAL)) {
            tryApplyExposureDisease(mob);
            spreadContagiousDiseases(mob);
        }

        if (!mob.level().isClientSide() && isScheduledDiseaseCheckReady(mob, DATA_NEXT_NEST_CHECK, FIRST_NEST_CHECK_DELAY, NEST_CHECK_INTERVAL)) {
            tryApplyNestDisease(mob);
        }
    }

    public static boolean hasDisease(Mob mob, Disease disease) {
        return getDiseaseSeverity(mob, disease) > 0;
    }

    /**
     * Records "unknown" as the source.
     */
    public static boolean addDisease(Mob mob, Disease disease, int severity, int durationTicks) {
        return addDisease(mob, disease, severity, durationTicks, "unknown");
    }

    /**
     * The gates run in order. An unsupported mob, active immunity or post-cure prevention refuses
     * everything. An existing entry then merges by taking the higher severity and longer duration
     * and overwriting the source; this path skips the cooldown and cap and still returns true when
     * nothing grew. Only a new entry faces the cooldown and cap, and it restarts the cooldown.
     */
    public static boolean addDisease(Mob mob, Disease disease, int severity, int durationTicks, String source) {
        if (!DinosaurSpeciesSystem.supports(mob) || isImmune(mob, disease) || isPostCureDiseasePreventionActive(mob)) {
            return false;
        }

        // Severity is clamped to 1–3 and duration to at least 40 ticks, so out-of-range callers
        // cannot store invalid values.
        severity = Mth.clamp(severity, 1, 3);
        durationTicks = Math.max(40, durationTicks);
        List<ActiveDisease> diseases = loadDiseases(mob);

        for (ActiveDisease active : diseases) {
            if (active.disease == disease) {
                active.severity = Math.max(active.severity, severity);
                active.durationTicks = Math.max(active.durationTicks, durationTicks);
                active.source = source;
                saveDiseases(mob, diseases);
                return true;
            }
        }

        if (isOnAilmentCooldown(mob)) {
            return false;
        }

        if (diseases.size() >= MAX_ACTIVE_DISEASES) {
            // The weakest entry is the one with the lowest severity × remaining ticks, and it is
            // evicted only if its severity does not exceed the newcomer's. Example: entries
            // scoring 1×5000, 2×3000 and 3×1000 make the severity-3 entry weakest (3000), so an
            // incoming severity-2 disease is refused.
            ActiveDisease weakest = diseases.stream().min((a, b) -> Integer.compare(a.severity * a.durationTicks, b.severity * b.durationTicks)).orElse(null);
            if (weakest == null || weakest.severity > severity) {
                return false;
            }
            diseases.remove(weakest);
        }

        diseases.add(new ActiveDisease(disease, severity, durationTicks, source));
        saveDiseases(mob, diseases);
        // The cooldown is set only here, so merges never extend it.
        mob.getPersistentData().putLong(DATA_AILMENT_COOLDOWN_UNTIL, mob.level().getGameTime() + AILMENT_COOLDOWN_TICKS);
        return true;
    }

    /**
     * Only an actual removal has side effects: a 24,000-tick immunity to that disease, and
     * post-cure prevention once the list is empty. The immunity compound must be put back because
     * getCompound returns a detached new tag when the key is missing.
     */
    public static void removeDisease(Mob mob, Disease disease) {
        List<ActiveDisease> diseases = loadDiseases(mob);
        if (!diseases.removeIf(active -> active.disease == disease)) {
            return;
        }
        CompoundTag immunity = mob.getPersistentData().getCompound(DATA_IMMUNITY);
        immunity.putLong(disease.id, mob.level().getGameTime() + 24_000L);
        mob.getPersistentData().put(DATA_IMMUNITY, immunity);
        saveDiseases(mob, diseases);
        if (diseases.isEmpty()) {
            startPostCureDiseasePrevention(mob);
        }
    }

    /**
     * Unlike removeDisease, this wipes all immunity as well and grants none; prevention starts
     * only if something was actually cleared, and the ailment cooldown is left as it is.
     */
    public static void clearAllDiseases(Mob mob) {
        boolean hadDiseases = hasAnyDisease(mob);
        mob.getPersistentData().remove(DATA_DISEASES);
        mob.getPersistentData().remove(DATA_IMMUNITY);
        if (hadDiseases) {
            startPostCureDiseasePrevention(mob);
        }
    }

    /**
     * Returns 1–3 because loadDiseases clamps, and 0 when the disease is absent, which hasDisease
     * relies on.
     */
    public static int getDiseaseSeverity(Mob mob, Disease disease) {
        for (ActiveDisease active : loadDiseases(mob)) {
            if (active.disease == disease) {
                return active.severity;
            }
        }
        return 0;
    }

    public static boolean hasAnyDisease(Mob mob) {
        return !loadDiseases(mob).isEmpty();
    }

    public static boolean shouldForceIllnessRest(Mob mob) {
        return hasAnyDisease(mob) && getDiseaseLoad(mob) >= FORCE_REST_DISEASE_LOAD;
    }

    /**
     * Sums severityScale over entries, so the range is 0 to 3 × 1.15 = 3.45 with three severe
     * diseases.
     */
    public static double getDiseaseLoad(Mob mob) {
        double total = 0.0D;
        for (ActiveDisease active : loadDiseases(mob)) {
            total += severityScale(active.severity);
        }
        return total;
    }

    /**
     * Multiplies one factor per disease, each floored at 0.18, then clamps the product. Example:
     * FRACTURED_LIMB severity 3 gives 1 − 0.45 × 1.15 ≈ 0.48, and LIMPING_INJURY severity 1 gives
     * 1 − 0.18 × 0.45 ≈ 0.92, for a product of about 0.44.
     */
    public static double getMovementMultiplier(Mob mob) {
        double multiplier = 1.0D;
        for (ActiveDisease active : loadDiseases(mob)) {
            multiplier *= Math.max(0.18D, 1.0D - (active.disease.movementPenalty * severityScale(active.severity)));
        }
        return Mth.clamp(multiplier, 0.18D, 1.10D);
    }

    /**
     * Same scheme as movement with a floor of 0.20; applied to ATTACK_DAMAGE by
     * applyAttributeModifiers.
     */
    public static double getAttackMultiplier(Mob mob) {
        double multiplier = 1.0D;
        for (ActiveDisease active : loadDiseases(mob)) {
            multiplier *= Math.max(0.20D, 1.0D - (active.disease.attackPenalty * severityScale(active.severity)));
        }
        return Mth.clamp(multiplier, 0.20D, 1.10D);
    }

    /**
     * Floor 0.35, ceiling 1.0. onLivingHurt divides incoming damage by this value, so a multiplier
     * of 0.5 doubles the damage taken.
     */
    public static double getDefenseMultiplier(Mob mob) {
        double multiplier = 1.0D;
        for (ActiveDisease active : loadDiseases(mob)) {
            multiplier *= Math.max(0.35D, 1.0D - (active.disease.defensePenalty * severityScale(active.severity)));
        }
        return Mth.clamp(multiplier, 0.35D, 1.0D);
    }

    /**
     * This and the next four getters sum the per-disease value × severityScale with no clamp, so
     * values can be negative and diseases can cancel. Example: PANIC_SICKNESS at severity 2 adds
     * 18 × 0.80 = 14.4 fear.
     */
    public static double getFearModifier(Mob mob) {
        return additiveModifier(mob, disease -> disease.fearModifier);
    }

    public static double getStressModifier(Mob mob) {
        return additiveModifier(mob, disease -> disease.stressModifier);
    }

    public static double getAggressionModifier(Mob mob) {
        return additiveModifier(mob, disease -> disease.aggressionModifier);
    }

    public static double getFatigueModifier(Mob mob) {
        return additiveModifier(mob, disease -> disease.fatigueModifier);
    }

    public static double getConfidenceModifier(Mob mob) {
        return additiveModifier(mob, disease -> disease.confidenceModifier);
    }

    /**
     * This and the next two getters combine through multiplicativeModifier. Example: EGG_ROT at
     * severity 3 gives 1 − 0.35 × 1.15 ≈ 0.60 breeding.
     */
    public static double getBreedingModifier(Mob mob) {
        return multiplicativeModifier(mob, disease -> disease.breedingModifier);
    }

    public static double getGrowthModifier(Mob mob) {
        return multiplicativeModifier(mob, disease -> disease.growthModifier);
    }

    public static double getTorporModifier(Mob mob) {
        return multiplicativeModifier(mob, disease -> disease.torporModifier);
    }

    /**
     * Called from onLivingHurt with the amount already scaled by defense. Six independent rolls
     * follow, each through maybeAdd. Once one of them adds a new disease, the cooldown it starts
     * refuses the later new ones in the same call, and only already-present diseases can still
     * merge, so earlier rolls in this list take priority.
     */
    public static void tryApplyDamageDisease(Mob mob, DamageSource source, @Nullable LivingEntity attacker, float amount) {
        if (!DinosaurSpeciesSystem.supports(mob) || amount <= 0.0F) {
            return;
        }

        // Runs before the flags so this hit counts toward repeatedHits.
        trackRecentHits(mob);
        // Health is projected after this hit, since the damage has not been applied yet; lowHealth
        // means at most 40% of max remains.
        boolean lowHealth = mob.getHealth() - amount <= mob.getMaxHealth() * 0.40F;
        boolean veryLowHealth = mob.getHealth() - amount <= mob.getMaxHealth() * 0.30F;
        boolean stressed = mob.getTarget() != null;
        // True either with any target or while the mob plays the fast-move action.
        boolean chasing = mob.getTarget() != null || DinosaurAnimationSystem.getCurrentAction(mob) == DinosaurAnimationSystem.ACTION_FAST_MOVE;
        boolean repeatedHits = mob.getPersistentData().getInt(DATA_RECENT_HIT_COUNT) >= 3;
        boolean largeAttacker = isLargeAttacker(attacker, mob);
        boolean fall = source.is(DamageTypes.FALL);
        // Matches by damage type or by the lowercased message id, so any source whose id contains
        // the text also counts.
        boolean cactus = source.is(DamageTypes.CACTUS) || msg(source).contains("cactus");
        boolean berryBush = msg(source).contains("berry") || msg(source).contains("sweet_berry");
        boolean wallHit = source.is(DamageTypes.FLY_INTO_WALL) || mob.horizontalCollision;
        // At least 4 damage or 18% of max health, whichever is larger. Example: with a max health
        // of 50 a hit needs 9.
        boolean heavyHit = amount >= Math.max(4.0F, mob.getMaxHealth() * 0.18F);
        boolean melee = attacker != null;
        // hurtTime above zero with horizontal speed squared over 0.1 (about 0.32 blocks per tick)
        // stands in for being knocked back.
        boolean knockbackLike = mob.hurtTime > 0 && mob.getDeltaMovement().horizontalDistanceSqr() > 0.1D;
        boolean headbuttImpact = attacker instanceof Mob attackerMob && DinosaurAnimationSystem.getCurrentAction(attackerMob) == DinosaurAnimationSystem.ACTION_HEADBUTT;

        // The zero base plus the terms that apply form the chance. Example: melee, low health and
        // a target give 8 + 10 + 8 = 26, which is 3.9% after the 0.15 multiplier; a large attacker
        // also raises severity to 2.
        maybeAdd(mob, Disease.LIMPING_INJURY, chance(
                0.0D,
                melee ? 8.0D : 0.0D,
                largeAttacker ? 12.0D : 0.0D,
                fall ? 15.0D : 0.0D,
                wallHit ? 18.0D : 0.0D,
                chasing ? 6.0D : 0.0D,
                cactus ? 5.0D : 0.0D,
                berryBush ? 4.0D : 0.0D,
                lowHealth ? 10.0D : 0.0D,
                stressed ? 8.0D : 0.0D
        ), 1 + (largeAttacker ? 1 : 0), 12_000, "damage");
        // Always severity 2. An existing limp combined with a heavy hit adds 12, so it can worsen
        // into a fracture.
        maybeAdd(mob, Disease.FRACTURED_LIMB, chance(
                0.0D,
                fall && heavyHit ? 8.0D : 0.0D,
                largeAttacker ? 10.0D : 0.0D,
                knockbackLike ? 12.0D : 0.0D,
                wallHit ? 14.0D : 0.0D,
                chasing && heavyHit ? 8.0D : 0.0D,
                hasDisease(mob, Disease.LIMPING_INJURY) && heavyHit ? 12.0D : 0.0D,
                veryLowHealth ? 15.0D : 0.0D,
                GrowthSystemBridge.isJuvenile(mob) ? 10.0D : 0.0D
        ), 2, 18_000, "damage");
        // A large attacker and a merely wider attacker are separate terms, so both can apply; the
        // last term adds 8 only when the attacker is a supported carnivore.
        maybeAdd(mob, Disease.BLEEDING_WOUND, chance(
                0.0D,
                melee ? 10.0D : 0.0D,
                largeAttacker ? 16.0D : 0.0D,
                lowHealth ? 14.0D : 0.0D,
                repeatedHits ? 8.0D : 0.0D,
                cactus ? 5.0D : 0.0D,
                berryBush ? 4.0D : 0.0D,
                hasDisease(mob, Disease.LIMPING_INJURY) || hasDisease(mob, Disease.FRACTURED_LIMB) ? 12.0D : 0.0D,
                attacker != null && attacker.getBbWidth() > mob.getBbWidth() ? 10.0D : 0.0D,
                attacker instanceof Mob carnivore && DinosaurSpeciesSystem.supports(carnivore) && DinosaurSpeciesSystem.isCarnivore(carnivore) ? 8.0D : 0.0D
        ), 1 + (largeAttacker ? 1 : 0), 14_000, "damage");
        // The shortest trauma duration here. Headbutt impact requires the attacker to be a Mob
        // currently playing the headbutt action.
        maybeAdd(mob, Disease.CONCUSSION, chance(
                0.0D,
                headbuttImpact ? 12.0D : 0.0D,
                melee && heavyHit ? 10.0D : 0.0D,
                wallHit ? 14.0D : 0.0D,
                fall ? 8.0D : 0.0D,
                knockbackLike ? 10.0D : 0.0D,
                repeatedHits ? 7.0D : 0.0D,
                largeAttacker && lowHealth ? 18.0D : 0.0D,
                stressed ? 10.0D : 0.0D,
                lowHealth ? 8.0D : 0.0D
        ), 1, 6_000, "impact");
        // The zero terms add nothing. The isolation term needs no target and no visible same-type
        // mob within 10 blocks.
        maybeAdd(mob, Disease.PANIC_SICKNESS, chance(
                0.0D,
                largeAttacker ? 8.0D : 0.0D,
                heavyHit ? 10.0D : 0.0D,
                0.0D,
                0.0D,
                mob.getTarget() == null && getNearbySameSpeciesCount(mob, 10.0D) == 0 ? 9.0D : 0.0D,
                GrowthSystemBridge.isJuvenile(mob) ? 8.0D : 0.0D,
                hasDisease(mob, Disease.ISOLATION_STRESS) ? 6.0D : 0.0D
        ), 1, 9_000, "fear");
        // An existing concussion adds 12, so concussion tends to lead into disorientation.
        maybeAdd(mob, Disease.DISORIENTATION, chance(
                0.0D,
                hasDisease(mob, Disease.CONCUSSION) ? 12.0D : 0.0D,
                knockbackLike ? 8.0D : 0.0D,
                0.0D,
                wallHit ? 10.0D : 0.0D,
                0.0D,
                GrowthSystemBridge.isJuvenile(mob) ? 5.0D : 0.0D
        ), 1, 7_000, "impact");
    }

    /**
     * Called from tickServer on the exposure schedule. Biome tests match substrings of the biome
     * registry path, with "plains" as the fallback. As in the damage rolls, the first new disease
     * started here blocks later new ones through the cooldown, so list order sets priority.
     */
    public static void tryApplyExposureDisease(Mob mob) {
        if (!DinosaurSpeciesSystem.supports(mob)) {
            return;
        }

        Level level = mob.level();
        BlockPos pos = mob.blockPosition();
        String biome = biomePath(level, pos);
        // The OR with level.isRaining() makes this true whenever it rains anywhere in the level,
        // not only at this spot.
        boolean raining = level.isRainingAt(pos.above()) || level.isRaining();
        boolean coldBiome = isColdBiome(level, pos, biome);
        boolean swampBiome = biome.contains("swamp");
        boolean mangrove = biome.contains("mangrove");
        boolean jungle = biome.contains("jungle");
        boolean desert = biome.contains("desert");
        boolean badlands = biome.contains("badlands");
        boolean savanna = biome.contains("savanna");
        // The substring "volcan" also matches longer biome names that contain it.
        boolean hotBiome = desert || badlands || savanna || biome.contains("volcan") || biome.contains("nether");
        // isInWaterRainOrBubble includes standing in rain, so freezingWater is also true for rain
        // in a cold biome.
        boolean wet = mob.isInWaterRainOrBubble();
        boolean freezingWater = wet && coldBiome;
        // Each isNearBlock call scans a 7×7×7 cube (343 block reads), so nearLava costs up to two
        // scans and nearFire up to four.
        boolean nearLava = isNearBlock(level, pos, Blocks.LAVA, 3) || isNearBlock(level, pos, Blocks.MAGMA_BLOCK, 3);
        boolean nearFire = isNearBlock(level, pos, Blocks.FIRE, 3) || isNearBlock(level, pos, Blocks.SOUL_FIRE, 3)
                || isNearBlock(level, pos, Blocks.CAMPFIRE, 3) || isNearBlock(level, pos, Blocks.SOUL_CAMPFIRE, 3);
        // Counts only mobs of the same type that this mob can see, inside its bounding box
        // inflated by 10, which makes the area a box rather than a sphere.
        int sameSpeciesCount = getNearbySameSpeciesCount(mob, 10.0D);
        int infectedNearby = getNearbyInfectedCount(mob, 8.0D);
        // Six or more visible same-type mobs.
        boolean overcrowded = sameSpeciesCount >= 6;
        boolean juvenile = GrowthSystemBridge.isJuvenile(mob);
        boolean fatigued = false;
        boolean isolated = sameSpeciesCount == 0;
        // Infected mobs within 1.5 blocks of the bounding box count as touching.
        boolean infectedTouching = getNearbyInfectedCount(mob, 1.5D) > 0;
        boolean recentDeath = false;
        // Cold biome above Y 110.
        boolean highYCold = coldBiome && pos.getY() > 110;

        maybeAdd(mob, Disease.RESPIRATORY_INFECTION, chance(
                0.0D,
                raining ? 3.0D : 0.0D,
                coldBiome ? 4.0D : 0.0D,
                wet && !mob.isInWater() ? 5.0D : 0.0D,
                infectedNearby > 0 ? 6.0D : 0.0D,
                0.0D,
                overcrowded ? 4.0D : 0.0D,
                swampBiome || mangrove ? 5.0D : 0.0D,
                fatigued ? 6.0D : 0.0D,
                juvenile ? 5.0D : 0.0D
        ), 1, 18_000, "exposure");

        // An existing bleeding wound can count three times: 10 in water, 8 in rain and 8 always,
        // so 26 with all three.
        maybeAdd(mob, Disease.SCALE_ROT, chance(
                0.0D,
                swampBiome ? 4.0D : 0.0D,
                mangrove ? 5.0D : 0.0D,
                jungle && raining ? 3.0D : 0.0D,
                mob.isInWater() ? 4.0D : 0.0D,
                hasDisease(mob, Disease.BLEEDING_WOUND) && mob.isInWater() ? 10.0D : 0.0D,
                hasDisease(mob, Disease.BLEEDING_WOUND) && raining ? 8.0D : 0.0D,
                infectedNearby > 0 ? 6.0D : 0.0D,
                overcrowded ? 4.0D : 0.0D,
                hasDisease(mob, Disease.BLEEDING_WOUND) ? 8.0D : 0.0D
        ), 1, 20_000, "exposure");

        // Overcrowding appears twice, for 4 + 6 = 10.
        maybeAdd(mob, Disease.PARASITE_FEVER, chance(
                0.0D,
                overcrowded ? 4.0D : 0.0D,
                infectedNearby > 0 ? 6.0D : 0.0D,
                recentDeath ? 5.0D : 0.0D,
                swampBiome || jungle ? 4.0D : 0.0D,
                0.0D,
                0.0D,
                hasDisease(mob, Disease.BLEEDING_WOUND) ? 3.0D : 0.0D,
                overcrowded ? 6.0D : 0.0D,
                juvenile ? 5.0D : 0.0D
        ), 1, 22_000, "exposure");

        // sameSpeciesCount >= 6 is the same test as overcrowded, so a crowd adds 5 + 6 = 11.
        maybeAdd(mob, Disease.PACK_FLU, chance(
                0.0D,
                sameSpeciesCount >= 6 ? 5.0D : 0.0D,
                infectedNearby > 0 ? 7.0D : 0.0D,
                infectedTouching ? 10.0D : 0.0D,
                juvenile && infectedNearby > 0 ? 8.0D : 0.0D,
                0.0D,
                0.0D,
                overcrowded ? 6.0D : 0.0D,
                raining ? 5.0D : 0.0D
        ), 1, 20_000, "contact");

        // Bleeding only adds when the mob is also in a swamp or mangrove.
        maybeAdd(mob, Disease.SWAMP_FEVER, chance(
                0.0D,
                swampBiome ? 5.0D : 0.0D,
                mangrove ? 6.0D : 0.0D,
                (swampBiome || mangrove) && mob.isInWater() ? 7.0D : 0.0D,
                0.0D,
                0.0D,
                hasDisease(mob, Disease.BLEEDING_WOUND) && (swampBiome || mangrove) ? 10.0D : 0.0D,
                infectedNearby > 0 && (swampBiome || mangrove) ? 5.0D : 0.0D,
                juvenile ? 6.0D : 0.0D,
                fatigued ? 5.0D : 0.0D
        ), 1, 22_000, "swamp");

        // COLD_SHOCK rolls after RESPIRATORY_INFECTION, so its two respiratory terms count an
        // infection from an earlier pass; one that is new in this pass has already started the
        // cooldown that refuses COLD_SHOCK.
        maybeAdd(mob, Disease.COLD_SHOCK, chance(
                0.0D,
                coldBiome ? 5.0D : 0.0D,
                isInPowderedSnow(level, pos) ? 10.0D : 0.0D,
                freezingWater ? 8.0D : 0.0D,
                highYCold ? 4.0D : 0.0D,
                hasDisease(mob, Disease.RESPIRATORY_INFECTION) && (raining || coldBiome) ? 8.0D : 0.0D,
                juvenile && getNearbyAdultCount(mob, 12.0D) == 0 && coldBiome ? 7.0D : 0.0D,
                hasDisease(mob, Disease.RESPIRATORY_INFECTION) ? 6.0D : 0.0D,
                0.0D
        ), 1, 16_000, "cold");

        // Fast movement only adds in a hot biome; the action is read from DinosaurAnimationSystem.
        maybeAdd(mob, Disease.HEAT_STRESS, chance(
                0.0D,
                desert ? 4.0D : 0.0D,
                badlands ? 4.0D : 0.0D,
                savanna ? 3.0D : 0.0D,
                nearLava ? 8.0D : 0.0D,
                nearFire ? 7.0D : 0.0D,
                hotBiome && DinosaurAnimationSystem.getCurrentAction(mob) == DinosaurAnimationSystem.ACTION_FAST_MOVE ? 8.0D : 0.0D,
                juvenile ? 6.0D : 0.0D,
                fatigued ? 5.0D : 0.0D
        ), 1, 16_000, "heat");

        // Campfires also count inside nearFire and magma inside nearLava, so those blocks add
        // twice.
        maybeAdd(mob, Disease.ASH_LUNG, chance(
                0.0D,
                nearLava ? 7.0D : 0.0D,
                nearFire ? 6.0D : 0.0D,
                isNearBlock(level, pos, Blocks.CAMPFIRE, 3) ? 5.0D : 0.0D,
                isNearBlock(level, pos, Blocks.MAGMA_BLOCK, 3) ? 8.0D : 0.0D,
                hotBiome && biome.contains("basalt") ? 6.0D : 0.0D,
                hotBiome && mob.getTarget() != null ? 9.0D : 0.0D,
                hasDisease(mob, Disease.RESPIRATORY_INFECTION) ? 6.0D : 0.0D,
                0.0D
        ), 1, 18_000, "ash");

        // A rival is any other living, supported mob of a different type in view within 12 blocks,
        // regardless of behaviour.
        maybeAdd(mob, Disease.AGGRESSION_FEVER, chance(
                0.0D,
                mob.getTarget() != null ? 6.0D : 0.0D,
                findNearbyRival(mob, 12.0D) != null ? 8.0D : 0.0D,
                0.0D,
                0.0D,
                0.0D,
                0.0D,
                0.0D,
                !GrowthSystemBridge.isJuvenile(mob) && DinosaurGender.isMale(mob) ? 8.0D : 0.0D,
                hasDisease(mob, Disease.BREEDING_FEVER) ? 6.0D : 0.0D
        ), 1, 14_000, "instability");

        // Isolation is counted twice, for 10; pack species add 8 even when not isolated.
        maybeAdd(mob, Disease.ISOLATION_STRESS, chance(
                0.0D,
                isolated ? 5.0D : 0.0D,
                juvenile && getNearbyAdultCount(mob, 14.0D) == 0 ? 8.0D : 0.0D,
                0.0D,
                0.0D,
                0.0D,
                isolated ? 5.0D : 0.0D,
                DinosaurSpeciesSystem.isPack(mob) ? 8.0D : 0.0D,
                juvenile ? 6.0D : 0.0D
        ), 1, 16_000, "isolation");

        // Adult uses isPhysicallyMature, while the male term uses "not juvenile", so the two
        // stages can differ.
        maybeAdd(mob, Disease.BREEDING_FEVER, chance(
                0.0D,
                0.0D,
                sameSpeciesCount >= 4 && GrowthSystemBridge.isAdult(mob) ? 6.0D : 0.0D,
                findNearbyRival(mob, 12.0D) != null ? 8.0D : 0.0D,
                0.0D,
                0.0D,
                0.0D,
                !GrowthSystemBridge.isJuvenile(mob) && DinosaurGender.isMale(mob) ? 6.0D : 0.0D,
                hasDisease(mob, Disease.PARASITE_FEVER) || hasDisease(mob, Disease.PACK_FLU) ? 8.0D : 0.0D
        ), 1, 14_000, "breeding");
    }

    /**
     * Server-only. The environment is read at the mob's active nest rather than at the mob, but
     * the resulting EGG_ROT is added to this mob itself, through the same gates as any disease.
     */
    public static void tryApplyNestDisease(Mob mob) {
        if (!(mob.level() instanceof ServerLevel level)) {
            return;
        }
        BlockPos nest = DinosaurFamilySystem.activeNest(mob);
        if (nest == null) {
            return;
        }

        String biome = biomePath(level, nest);
        // Counts fluid in the nest block or the block above it.
        boolean wet = !level.getFluidState(nest).isEmpty() || !level.getFluidState(nest.above()).isEmpty();
        boolean swamp = biome.contains("swamp") || biome.contains("mangrove");
        boolean hot = biome.contains("desert") || biome.contains("badlands") || biome.contains("savanna");
        boolean cold = isColdBiome(level, nest, biome);
        boolean rainyNest = level.isRainingAt(nest.above()) || level.isRaining();
        // Checks only the four horizontal neighbours.
        boolean nearWater = !level.getFluidState(nest.north()).isEmpty() || !level.getFluidState(nest.south()).isEmpty() || !level.getFluidState(nest.east()).isEmpty() || !level.getFluidState(nest.west()).isEmpty();
        boolean nearHeat = isNearBlock(level, nest, Blocks.LAVA, 3) || isNearBlock(level, nest, Blocks.FIRE, 3) || isNearBlock(level, nest, Blocks.MAGMA_BLOCK, 3);
        boolean parentSick = hasAnyDisease(mob);
        // The search has no line-of-sight test and does not exclude this mob, so a sick parent
        // standing at its nest counts both here and in parentSick.
        boolean infectedAdults = getNearbyInfectedCountAt(level, nest, 8.0D) > 0;

        maybeAdd(mob, Disease.EGG_ROT, chance(
                0.0D,
                swamp ? 6.0D : 0.0D,
                rainyNest ? 5.0D : 0.0D,
                wet ? 8.0D : 0.0D,
                nearWater ? 5.0D : 0.0D,
                nearHeat ? 8.0D : 0.0D,
                cold ? 5.0D : 0.0D,
                hot ? 5.0D : 0.0D,
                0.0D,
                infectedAdults ? 10.0D : 0.0D,
                parentSick ? 12.0D : 0.0D
        ), 1, 22_000, "nest");
    }

    /**
     * Rolls only when age crosses into a higher stage, once per call even if several stages are
     * skipped, and uses the new stage. Example: progress going from 0.70 to 0.76 reaches stage 3
     * with base 10; add 10 for health under 70% and 7 for a swamp to get 27, which is 4.05% and
     * severity 2.
     */
    public static void tryApplyGrowthDisease(Mob mob, double previousAge, double newAge) {
        if (!DinosaurSpeciesSystem.supports(mob)) {
            return;
        }

        int previousStage = growthStage(previousAge);
        int newStage = growthStage(newAge);
        if (newStage <= previousStage) {
            return;
        }
        mob.getPersistentData().putInt(DATA_GROWTH_STAGE, newStage);

        // newStage is at least 1 here because it exceeds previousStage, so default only covers
        // stage 4.
        double baseChance = switch (newStage) {
            case 1 -> 6.0D;
            case 2 -> 8.0D;
            case 3 -> 10.0D;
            default -> 12.0D;
        };
        if (hasDisease(mob, Disease.JUVENILE_WEAKNESS)) {
            baseChance += 6.0D;
        }
        if (hasDisease(mob, Disease.EGG_ROT)) {
            baseChance += 4.0D;
        }
        if (mob.getHealth() < mob.getMaxHealth() * 0.7F) {
            baseChance += 10.0D;
        }
        String biome = biomePath(mob.level(), mob.blockPosition());
        if (biome.contains("swamp") || biome.contains("desert") || biome.contains("badlands") || isColdBiome(mob.level(), mob.blockPosition(), biome)) {
            baseChance += 7.0D;
        }

        maybeAdd(mob, Disease.GROWTH_SICKNESS, baseChance, 1 + (newStage >= 3 ? 1 : 0), 12_000, "growth_stage");
    }

    /**
     * With an empty hand and a torpor state present, the server sends a diagnosis and the client
     * returns success. Otherwise only items in the fossils_origins namespace proceed; the empty
     * stack is air in another namespace, so it passes. The client returns success without changing
     * state, and the server removes the first disease whose cure path matches, then consumes the
     * item.
     */
    public static InteractionResult tryCureWithItem(Mob mob, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty() && DinosaurTorporSystem.hasState(mob.getPersistentData())) {
            if (mob.level().isClientSide()) {
                return InteractionResult.sidedSuccess(true);
            }
            sendDiagnosisToPlayer(player, mob);
            return InteractionResult.sidedSuccess(false);
        }
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (itemId == null || !"fossils_origins".equals(itemId.getNamespace())) {
            return InteractionResult.PASS;
        }

        for (ActiveDisease active : loadDiseases(mob)) {
            if (active.disease.cureItemId.equals(itemId.getPath())) {
                if (mob.level().isClientSide()) {
                    return InteractionResult.sidedSuccess(true);
                }
                removeDisease(mob, active.disease);
                consumeTreatmentItem(player, hand, stack);
                // The true flag shows this in the action bar rather than chat.
                player.displayClientMessage(Component.literal("Treated " + active.disease.displayName + "."), true);
                return InteractionResult.sidedSuccess(false);
            }
        }

        // A known cure with no matching disease is still consumed as an interaction but keeps the
        // item; any other item passes so other interactions can run.
        if (isKnownCureItem(itemId.getPath())) {
            if (mob.level().isClientSide()) {
                return InteractionResult.sidedSuccess(true);
            }
            player.displayClientMessage(Component.literal("No matching ailment."), true);
            return InteractionResult.sidedSuccess(false);
        }

        return InteractionResult.PASS;
    }

    /**
     * Returns 0 when no disease is active.
     */
    public static int getVisibleActionHint(Mob mob) {
        if (shouldForceIllnessRest(mob)) {
            // Forced rest shows ACTION_LAY_MID when the species has an animation for it, otherwise ACTION_REST.
            return DinosaurAnimationSystem.getLengthTicks(mob.getType(), DinosaurAnimationSystem.ACTION_LAY_MID) > 0
                    ? DinosaurAnimationSystem.ACTION_LAY_MID
                    : DinosaurAnimationSystem.ACTION_REST;
        }

        int severestPriority = 0;
        int hint = 0;
        for (ActiveDisease active : loadDiseases(mob)) {
            // Because of >=, the last entry among those with the highest severity wins, so ties
            // follow list order, which is insertion order.
            if (active.severity >= severestPriority) {
                severestPriority = active.severity;
                hint = active.disease.visibleActionHint;
            }
        }

        // Prefer ACTION_LAY_MID over ACTION_REST when the species has an animation for it
        if (hint == DinosaurAnimationSystem.ACTION_REST && DinosaurAnimationSystem.getLengthTicks(mob.getType(), DinosaurAnimationSystem.ACTION_LAY_MID) > 0) {
            return DinosaurAnimationSystem.ACTION_LAY_MID;
        }
        return hint;
    }

    /**
     * Takes a snapshot of each disease at call time; durationTicks is the remaining time, and the
     * returned list is immutable.
     */
    public static List<DiseaseSummary> getActiveDiseaseSummaries(Mob mob) {
        List<DiseaseSummary> summaries = new ArrayList<>();
        for (ActiveDisease active : loadDiseases(mob)) {
            summaries.add(new DiseaseSummary(
                    active.disease.displayName,
                    severityLabel(active.severity),
                    active.disease.cureItemId,
                    active.durationTicks
            ));
        }
        return List.copyOf(summaries);
    }

    /**
     * Sends to chat rather than the action bar, with one line per disease coloured by severity.
     */
    private static void sendDiagnosisToPlayer(Player player, Mob mob) {
        List<ActiveDisease> diseases = loadDiseases(mob);
        if (diseases.isEmpty()) {
            player.displayClientMessage(Component.literal("Diagnosis: no apparent illness.").withStyle(net.minecraft.ChatFormatting.GRAY), false);
            return;
        }

        player.displayClientMessage(Component.literal("Diagnosis:").withStyle(net.minecraft.ChatFormatting.GOLD), false);
        for (ActiveDisease active : diseases) {
            player.displayClientMessage(Component.literal(" - ").withStyle(net.minecraft.ChatFormatting.DARK_GRAY)
                    .append(Component.literal(active.disease.displayName).withStyle(net.minecraft.ChatFormatting.RED))
                    .append(Component.literal(" [" + severityLabel(active.severity) + "]").withStyle(severityColor(active.severity))), false);
        }
    }

    /**
     * Values are clamped first, so anything below 1 reads Mild and anything above 3 reads Severe.
     */
    private static String severityLabel(int severity) {
        return switch (Mth.clamp(severity, 1, 3)) {
            case 1 -> "Mild";
            case 2 -> "Moderate";
            default -> "Severe";
        };
    }

    private static net.minecraft.ChatFormatting severityColor(int severity) {
        return switch (Mth.clamp(severity, 1, 3)) {
            case 1 -> net.minecraft.ChatFormatting.YELLOW;
            case 2 -> net.minecraft.ChatFormatting.GOLD;
            default -> net.minecraft.ChatFormatting.RED;
        };
    }

    /**
     * && binds tighter than ||, so each parent is null-checked on its own. A parent with egg rot
     * adds 2 and also counts as sick, adding 1 more. The incubation penalty is 1200 ticks per
     * point of the unclamped total. Example: one parent with EGG_ROT in a swamp gives 2 + 1 + 1 =
     * 4, stored as severity 3 with a penalty of 4800.
     */
    public static void initializeEggDiseases(ServerLevel level, BlockPos pos, DinosaurEggBlockEntity eggEntity, @Nullable Mob parentA, @Nullable Mob parentB) {
        int rotSeverity = 0;
        if (parentA != null && hasDisease(parentA, Disease.EGG_ROT) || parentB != null && hasDisease(parentB, Disease.EGG_ROT)) {
            rotSeverity += 2;
        }
        if (parentA != null && hasAnyDisease(parentA) || parentB != null && hasAnyDisease(parentB)) {
            rotSeverity++;
        }
        String biome = biomePath(level, pos);
        if (biome.contains("swamp") || biome.contains("mangrove") || biome.contains("desert") || biome.contains("badlands") || isColdBiome(level, pos, biome)) {
            rotSeverity++;
        }

        eggEntity.setEggRotSeverity(Mth.clamp(rotSeverity, 0, 3));
        if (rotSeverity > 0) {
            eggEntity.addIncubationPenalty(20 * 60 * rotSeverity);
        }
    }

    /**
     * One roll per call using the level's random and the 0.15 multiplier; there is no genetics
     * adjustment because no mob is involved. Example: existing severity 1 in a rainy swamp with
     * fluid in the egg block gives 8 + 6 + 5 + 8 = 27, which is 4.05%; success raises severity to
     * 2 and adds 900 + 450 = 1350 ticks. At severity 3 a success keeps 3 and adds 2250.
     */
    public static void tickNestDisease(ServerLevel level, BlockPos pos, DinosaurEggBlockEntity eggEntity) {
        int severity = eggEntity.getEggRotSeverity();
        String biome = biomePath(level, pos);
        double chance = chance(
                0.0D,
                biome.contains("swamp") ? 6.0D : 0.0D,
                biome.contains("mangrove") ? 6.0D : 0.0D,
                level.isRainingAt(pos.above()) || level.isRaining() ? 5.0D : 0.0D,
                !level.getFluidState(pos).isEmpty() ? 8.0D : 0.0D,
                nearWater(level, pos) ? 5.0D : 0.0D,
                isNearBlock(level, pos, Blocks.LAVA, 3) || isNearBlock(level, pos, Blocks.FIRE, 3) ? 8.0D : 0.0D,
                isColdBiome(level, pos, biome) ? 5.0D : 0.0D,
                biome.contains("desert") || biome.contains("badlands") ? 5.0D : 0.0D,
                getNearbyInfectedCountAt(level, pos, 8.0D) > 0 ? 10.0D : 0.0D,
                severity > 0 ? 8.0D : 0.0D
        );
        if (roll(level.random.nextFloat() * 100.0D, adjustedAcquisitionChance(chance))) {
            eggEntity.setEggRotSeverity(Mth.clamp(severity + 1, 0, 3));
            eggEntity.addIncubationPenalty(900 + (450 * severity));
        }
    }

    /**
     * The 4-point term is itself a 4% sub-roll. Example: an egg rot severity of 2 in a swamp gives
     * 18 + 10 + 6 = 34, which is 5.1% for severity 2 weakness.
     */
    public static void applyHatchDiseases(Mob mob, ServerLevel level, BlockPos pos, int eggRotSeverity) {
        String biome = biomePath(level, pos);
        maybeAdd(mob, Disease.JUVENILE_WEAKNESS, chance(
                eggRotSeverity > 0 ? 18.0D : 0.0D,
                hasDisease(mob, Disease.EGG_ROT) ? 12.0D : 0.0D,
                isColdBiome(level, pos, biome) ? 8.0D : 0.0D,
                biome.contains("desert") || biome.contains("badlands") || biome.contains("savanna") ? 8.0D : 0.0D,
                biome.contains("swamp") || biome.contains("mangrove") ? 10.0D : 0.0D,
                roll(level.random.nextFloat() * 100.0D, 4.0D) ? 4.0D : 0.0D,
                eggRotSeverity > 0 ? 6.0D : 0.0D,
                getNearbyInfectedCountAt(level, pos, 8.0D) > 0 ? 5.0D : 0.0D
        ), 1 + (eggRotSeverity >= 2 ? 1 : 0), 16_000, "hatch");
    }

    /**
     * Server-only, and only for supported mobs.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }

        if (!(event.getEntity() instanceof Mob mob) || !DinosaurSpeciesSystem.supports(mob)) {
            return;
        }

        double multiplier = getDefenseMultiplier(mob);
        // Dividing by the defense multiplier raises damage: 0.35 makes a 7-damage hit deal 20. The
        // 0.001 tolerance avoids rewriting the amount for a healthy mob.
        if (Math.abs(multiplier - 1.0D) > 0.001D) {
            event.setAmount((float) (event.getAmount() / multiplier));
        }

        // Bleed self-damage carries the guard flag, so it never rolls trauma; the scaled amount is
        // what drives the heavy-hit and low-health checks.
        if (!mob.getPersistentData().getBoolean(DATA_SELF_DAMAGE_GUARD)) {
            LivingEntity attacker = event.getSource().getEntity() instanceof LivingEntity living ? living : null;
            tryApplyDamageDisease(mob, event.getSource(), attacker, event.getAmount());
        }
    }

    /**
     * Candidates come from a box inflated by the spread radius, then center distance is checked so
     * box corners beyond the radius are skipped. The target's own addDisease gates still apply, so
     * immune, cooling-down or full targets resist. Example: a severity-3 PACK_FLU carrier gives a
     * same-type target (12 + 4) × 0.25 = 4% before genetics, for severity 2 lasting 19,000 ticks.
     */
    private static void spreadContagiousDiseases(Mob mob) {
        for (ActiveDisease active : loadDiseases(mob)) {
            if (!active.disease.contagious) {
                continue;
            }

            List<Mob> targets = mob.level().getEntitiesOfClass(Mob.class, mob.getBoundingBox().inflate(active.disease.spreadRadius), other -> other != mob
                    && DinosaurSpeciesSystem.supports(other)
                    && mob.hasLineOfSight(other));
            for (Mob target : targets) {
                if (target.distanceToSqr(mob) > active.disease.spreadRadius * active.disease.spreadRadius) {
                    continue;
                }
                double bonus = target.getType() == mob.getType() ? 4.0D : 0.0D;
                double chance = DinosaurGeneticsSystem.adjustDiseaseChance(target, ((active.disease.spreadChance * 100.0D) + bonus) * CONTAGION_CHANCE_MULTIPLIER);
                if (roll(target.getRandom().nextFloat() * 100.0D, chance)) {
                    addDisease(target, active.disease, Math.max(1, active.severity - 1), 10_000 + (active.severity * 3_000), "contagion");
                }
            }
        }
    }

    /**
     * Iterates backwards so removing by index does not skip the next entry. Every surviving entry
     * is decremented, so the list is rewritten on each call while any disease is active.
     * loadDiseases guarantees a duration of at least 1, so a stored 1 expires on the next call.
     */
    private static void tickDiseaseDurations(Mob mob) {
        List<ActiveDisease> diseases = loadDiseases(mob);
        boolean changed = false;
        for (int i = diseases.size() - 1; i >= 0; i--) {
            ActiveDisease active = diseases.get(i);
            active.durationTicks--;
            if (active.durationTicks <= 0) {
                diseases.remove(i);
                changed = true;
            } else {
                changed = true;
            }
        }
        if (changed) {
            saveDiseases(mob, diseases);
        }
    }

    /**
     * Iterates over a copy of the key set so entries can be removed during the loop; the compound
     * is put back because getCompound returns a detached new tag when the key is missing.
     */
    private static void pruneImmunity(Mob mob) {
        CompoundTag immunity = mob.getPersistentData().getCompound(DATA_IMMUNITY);
        long now = mob.level().getGameTime();
        for (String key : new ArrayList<>(immunity.getAllKeys())) {
            if (immunity.getLong(key) <= now) {
                immunity.remove(key);
            }
        }
        mob.getPersistentData().put(DATA_IMMUNITY, immunity);
    }

    /**
     * A missing id reads as 0, so it counts as not immune.
     */
    private static boolean isImmune(Mob mob, Disease disease) {
        CompoundTag immunity = mob.getPersistentData().getCompound(DATA_IMMUNITY);
        return immunity.getLong(disease.id) > mob.level().getGameTime();
    }

    private static boolean isOnAilmentCooldown(Mob mob) {
        return mob.getPersistentData().getLong(DATA_AILMENT_COOLDOWN_UNTIL) > mob.level().getGameTime();
    }

    private static boolean isPostCureDiseasePreventionActive(Mob mob) {
        return mob.getPersistentData().getLong(DATA_POST_CURE_DISEASE_PREVENTION_UNTIL) > mob.level().getGameTime();
    }

    /**
     * A stored 0 means never scheduled: the first due time is set to now + initialDelay +
     * random[0, interval) and the call returns false. After that, each due call reschedules to now
     * + interval + random[0, interval/2). Example: exposure first fires 6000–11,999 ticks after it
     * is scheduled, then every 6000–8999.
     */
    private static boolean isScheduledDiseaseCheckReady(Mob mob, String key, int initialDelayTicks, int intervalTicks) {
        CompoundTag data = mob.getPersistentData();
        long now = mob.level().getGameTime();
        long nextCheck = data.getLong(key);
        if (nextCheck <= 0L) {
            data.putLong(key, now + initialDelayTicks + mob.getRandom().nextInt(Math.max(1, intervalTicks)));
            return false;
        }
        if (nextCheck > now) {
            return false;
        }
        data.putLong(key, now + intervalTicks + mob.getRandom().nextInt(Math.max(1, intervalTicks / 2)));
        return true;
    }

    private static void startPostCureDiseasePrevention(Mob mob) {
        mob.getPersistentData().putLong(DATA_POST_CURE_DISEASE_PREVENTION_UNTIL, mob.level().getGameTime() + POST_CURE_DISEASE_PREVENTION_TICKS);
    }

    /**
     * The movement multiplier drives both walking and flying speed; an attribute the mob lacks is
     * skipped.
     */
    private static void applyAttributeModifiers(Mob mob) {
        applyScaledModifier(mob.getAttribute(Attributes.MOVEMENT_SPEED), MOVEMENT_MODIFIER_ID, "fossils_disease_move", getMovementMultiplier(mob));
        applyScaledModifier(mob.getAttribute(Attributes.FLYING_SPEED), FLYING_SPEED_MODIFIER_ID, "fossils_disease_fly", getMovementMultiplier(mob));
        applyScaledModifier(mob.getAttribute(Attributes.ATTACK_DAMAGE), ATTACK_DAMAGE_MODIFIER_ID, "fossils_disease_attack", getAttackMultiplier(mob));
    }

    /**
     * ADD_MULTIPLIED_TOTAL with amount target − 1 multiplies the final attribute value by target,
     * so 0.64 becomes −0.36. A matching modifier is left alone, and a stale one is removed before
     * any replacement. A multiplier within 0.001 of neutral leaves no modifier. Transient
     * modifiers are not saved, so the tick re-applies them after a reload.
     */
    private static void applyScaledModifier(@Nullable AttributeInstance attribute, ResourceLocation id, String name, double target) {
        if (attribute == null) {
            return;
        }

        double desired = target - 1.0D;
        AttributeModifier existing = attribute.getModifier(id);
        if (existing != null && Math.abs(existing.amount() - desired) <= 1.0E-6D && existing.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) {
            return;
        }
        if (existing == null && Math.abs(desired) <= 0.001D) {
            return;
        }
        if (existing != null) {
            attribute.removeModifier(existing);
        }
        if (Math.abs(desired) > 0.001D) {
            attribute.addTransientModifier(new AttributeModifier(id, desired, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    private static ResourceLocation modifierId(String path) {
        return ResourceLocation.fromNamespaceAndPath("fossils_origins", path);
    }

    /**
     * Each hit extends the window to 100 ticks from now, so the count resets only after 100 ticks
     * without a hit; the third hit inside that chain sets repeatedHits.
     */
    private static void trackRecentHits(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        long now = mob.level().getGameTime();
        if (data.getLong(DATA_RECENT_HIT_UNTIL) < now) {
            data.putInt(DATA_RECENT_HIT_COUNT, 0);
        }
        data.putInt(DATA_RECENT_HIT_COUNT, data.getInt(DATA_RECENT_HIT_COUNT) + 1);
        data.putLong(DATA_RECENT_HIT_UNTIL, now + 100L);
    }

    /**
     * Per-disease value × severityScale, summed without a clamp.
     */
    private static double additiveModifier(Mob mob, ValueExtractor extractor) {
        double value = 0.0D;
        for (ActiveDisease active : loadDiseases(mob)) {
            value += extractor.extract(active.disease) * severityScale(active.severity);
        }
        return value;
    }

    /**
     * Product of per-disease scaled multipliers, clamped to 0.15–1.10; with no disease it returns
     * 1.0.
     */
    private static double multiplicativeModifier(Mob mob, ValueExtractor extractor) {
        double value = 1.0D;
        for (ActiveDisease active : loadDiseases(mob)) {
            value *= scaledMultiplier(extractor.extract(active.disease), severityScale(active.severity));
        }
        return Mth.clamp(value, 0.15D, 1.10D);
    }

    /**
     * Moves the base away from 1.0 in proportion to scale on whichever side it lies. Example: 0.65
     * at scale 0.45 gives 1 − 0.35 × 0.45 = 0.8425, and 1.02 at scale 1.15 gives 1.023.
     */
    private static double scaledMultiplier(double base, double scale) {
        return base >= 1.0D ? 1.0D + ((base - 1.0D) * scale) : 1.0D - ((1.0D - base) * scale);
    }

    /**
     * Pipeline: raw sum → × 0.15 → genetics adjustment for this mob → compared against a uniform
     * draw in [0, 100). On success severity and duration still pass through addDisease's clamps
     * and gates.
     */
    private static void maybeAdd(Mob mob, Disease disease, double chance, int severity, int durationTicks, String source) {
        if (roll(mob.getRandom().nextFloat() * 100.0D, DinosaurGeneticsSystem.adjustDiseaseChance(mob, adjustedAcquisitionChance(chance)))) {
            addDisease(mob, disease, severity, durationTicks, source);
        }
    }

    private static double adjustedAcquisitionChance(double chance) {
        return Math.max(0.0D, chance * DISEASE_ACQUISITION_CHANCE_MULTIPLIER);
    }

    /**
     * Adds the modifiers to the base; the zero entries callers pass add nothing.
     */
    private static double chance(double base, double... modifiers) {
        double value = base;
        for (double modifier : modifiers) {
            value += modifier;
        }
        return value;
    }

    /**
     * A chance of zero or less never succeeds, and one of 100 or more always does, since the roll
     * stays below 100.
     */
    private static boolean roll(double roll, double chancePercent) {
        return chancePercent > 0.0D && roll < chancePercent;
    }

    /**
     * The attacker counts as large if it is more than 15% wider or has more than 25% more max
     * health. Example: against a defender of width 1.0 and 40 health, width 1.2 or 51 health
     * qualifies.
     */
    private static boolean isLargeAttacker(@Nullable LivingEntity attacker, Mob defender) {
        return attacker != null && (attacker.getBbWidth() > defender.getBbWidth() * 1.15F || attacker.getMaxHealth() > defender.getMaxHealth() * 1.25F);
    }

    private static String msg(DamageSource source) {
        return source.getMsgId().toLowerCase(Locale.ROOT);
    }

    /**
     * Stages by fraction of DinosaurGrowthSystem.FULL_GROWTH_AGE_TICKS: below 0.25 is 0, then 1, 2
     * and 3 at 0.25, 0.50 and 0.75, and 4 from 0.95; age is clamped so out-of-range values stay
     * within 0–4.
     */
    private static int growthStage(double age) {
        double progress = Mth.clamp(age / DinosaurGrowthSystem.FULL_GROWTH_AGE_TICKS, 0.0D, 1.0D);
        if (progress >= 0.95D) {
            return 4;
        }
        if (progress >= 0.75D) {
            return 3;
        }
        if (progress >= 0.50D) {
            return 2;
        }
        if (progress >= 0.25D) {
            return 1;
        }
        return 0;
    }

    /**
     * Keeps only the path and drops the namespace, so biomes from any namespace match by
     * substring; a biome holder without a registry key reads as "plains".
     */
    private static String biomePath(Level level, BlockPos pos) {
        Optional<ResourceLocation> key = level.getBiome(pos).unwrapKey().map(ResourceKey::location);
        return key.map(ResourceLocation::getPath).orElse("plains");
    }

    /**
     * Cold if the name contains one of the listed words or the biome's base temperature is at most
     * 0.15.
     */
    private static boolean isColdBiome(Level level, BlockPos pos, String biome) {
        return biome.contains("snow") || biome.contains("frozen") || biome.contains("ice") || biome.contains("cold")
                || level.getBiome(pos).value().getBaseTemperature() <= 0.15F;
    }

    /**
     * Scans a cube of side 2 × radius + 1 and returns on the first match, so the worst case for
     * radius 3 is 343 reads.
     */
    private static boolean isNearBlock(Level level, BlockPos center, Block block, int radius) {
        BlockPos min = center.offset(-radius, -radius, -radius);
        BlockPos max = center.offset(radius, radius, radius);
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (level.getBlockState(pos).is(block)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the block the mob occupies and the one below it.
     */
    private static boolean isInPowderedSnow(Level level, BlockPos pos) {
        return level.getBlockState(pos).is(Blocks.POWDER_SNOW) || level.getBlockState(pos.below()).is(Blocks.POWDER_SNOW);
    }

    /**
     * A 3×3×3 cube that includes the position itself.
     */
    private static boolean nearWater(Level level, BlockPos pos) {
        for (BlockPos check : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, 1, 1))) {
            if (!level.getFluidState(check).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The search area is the bounding box inflated by radius, not a sphere, and only mobs in line
     * of sight count.
     */
    private static int getNearbySameSpeciesCount(Mob mob, double radius) {
        return mob.level().getEntitiesOfClass(Mob.class, mob.getBoundingBox().inflate(radius), other -> other != mob
                && other.getType() == mob.getType()
                && DinosaurSpeciesSystem.supports(other)
                && mob.hasLineOfSight(other)).size();
    }

    /**
     * Same search as the species count, but only mobs that GrowthSystemBridge.isAdult accepts are
     * counted.
     */
    private static int getNearbyAdultCount(Mob mob, double radius) {
        int count = 0;
        for (Mob other : mob.level().getEntitiesOfClass(Mob.class, mob.getBoundingBox().inflate(radius), target -> target != mob
                && target.getType() == mob.getType()
                && DinosaurSpeciesSystem.supports(target)
                && mob.hasLineOfSight(target))) {
            if (GrowthSystemBridge.isAdult(other)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts any supported species in view, not only the same type.
     */
    private static int getNearbyInfectedCount(Mob mob, double radius) {
        int count = 0;
        for (Mob other : mob.level().getEntitiesOfClass(Mob.class, mob.getBoundingBox().inflate(radius), target -> target != mob
                && DinosaurSpeciesSystem.supports(target)
                && mob.hasLineOfSight(target))) {
            if (hasAnyDisease(other)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Uses a one-block box at the position inflated by radius, with no line-of-sight test and no
     * mob excluded.
     */
    private static int getNearbyInfectedCountAt(ServerLevel level, BlockPos pos, double radius) {
        int count = 0;
        AABB area = new AABB(pos).inflate(radius);
        for (Mob other : level.getEntitiesOfClass(Mob.class, area, DinosaurSpeciesSystem::supports)) {
            if (hasAnyDisease(other)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns whichever match the entity search yields first, or null.
     */
    @Nullable
    private static LivingEntity findNearbyRival(Mob mob, double radius) {
        return mob.level().getEntitiesOfClass(LivingEntity.class, mob.getBoundingBox().inflate(radius), other -> other != mob
                && other.isAlive()
                && other instanceof Mob otherMob
                && DinosaurSpeciesSystem.supports(otherMob)
                && other.getType() != mob.getType()
                && mob.hasLineOfSight(other)).stream().findFirst().orElse(null);
    }

    private static boolean isKnownCureItem(String itemPath) {
        for (Disease disease : Disease.values()) {
            if (disease.cureItemId.equals(itemPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creative players (instabuild) keep the item; otherwise one is removed, and an emptied stack
     * is replaced with ItemStack.EMPTY in that hand.
     */
    private static void consumeTreatmentItem(Player player, InteractionHand hand, ItemStack stack) {
        if (player.getAbilities().instabuild) {
            return;
        }
        stack.shrink(1);
        if (stack.isEmpty()) {
            player.setItemInHand(hand, ItemStack.EMPTY);
        }
    }

    /**
     * Builds fresh objects on every call, so edits are lost unless saveDiseases is called. Unknown
     * ids are skipped and vanish at the next save. Severity is clamped to 1–3 and duration floored
     * at 1. A missing list or one of another type reads as empty.
     */
    private static List<ActiveDisease> loadDiseases(Mob mob) {
        List<ActiveDisease> diseases = new ArrayList<>();
        ListTag listTag = mob.getPersistentData().getList(DATA_DISEASES, Tag.TAG_COMPOUND);
        for (Tag tag : listTag) {
            CompoundTag compound = (CompoundTag) tag;
            Disease disease = byId(compound.getString(DISEASE_ID_KEY));
            if (disease == null) {
                continue;
            }
            diseases.add(new ActiveDisease(
                    disease,
                    Mth.clamp(compound.getInt(DISEASE_SEVERITY_KEY), 1, 3),
                    Math.max(1, compound.getInt(DISEASE_DURATION_KEY)),
                    compound.getString(DISEASE_SOURCE_KEY)
            ));
        }
        return diseases;
    }

    /**
     * Replaces the whole stored list; an empty list is stored as an empty tag rather than removed.
     */
    private static void saveDiseases(Mob mob, List<ActiveDisease> diseases) {
        ListTag listTag = new ListTag();
        for (ActiveDisease active : diseases) {
            CompoundTag compound = new CompoundTag();
            compound.putString(DISEASE_ID_KEY, active.disease.id);
            compound.putInt(DISEASE_SEVERITY_KEY, active.severity);
            compound.putInt(DISEASE_DURATION_KEY, active.durationTicks);
            compound.putString(DISEASE_SOURCE_KEY, active.source);
            listTag.add(compound);
        }
        mob.getPersistentData().put(DATA_DISEASES, listTag);
    }

    /**
     * Linear lookup by stored id; returns null for unknown ids.
     */
    @Nullable
    private static Disease byId(String id) {
        for (Disease disease : Disease.values()) {
            if (disease.id.equals(id)) {
                return disease;
            }
        }
        return null;
    }

    /**
     * Severity 1 → 0.45, 2 → 0.80, 3 → 1.15; every penalty, modifier and the disease load scale
     * through this.
     */
    private static double severityScale(int severity) {
        return Mth.clamp(0.45D + ((severity - 1) * 0.35D), 0.45D, 1.15D);
    }

    /**
     * Picks one per-disease value so the additive and multiplicative helpers can be shared across
     * getters.
     */
    @FunctionalInterface
    private interface ValueExtractor {
        double extract(Disease disease);
    }

    /**
     * A mutable working copy of one NBT entry; changes matter only once saveDiseases writes the
     * list back.
     */
    private static final class ActiveDisease {
        private final Disease disease;
        private int severity;
        private int durationTicks;
        private String source;

        private ActiveDisease(Disease disease, int severity, int durationTicks, String source) {
            this.disease = disease;
            this.severity = severity;
            this.durationTicks = durationTicks;
            this.source = source;
        }
    }

    /**
     * Maps juvenile to DinosaurGrowthSystem.isPreSubadult and adult to isPhysicallyMature for the
     * rolls above.
     */
    private static final class GrowthSystemBridge {
        private static boolean isJuvenile(Mob mob) {
            return DinosaurGrowthSystem.isPreSubadult(mob);
        }

        private static boolean isAdult(Mob mob) {
            return DinosaurGrowthSystem.isPhysicallyMature(mob);
        }
    }

    /**
     * A read-only view for display; durationTicks is the remaining time when the summary was
     * taken.
     */
    public record DiseaseSummary(String displayName, String severityLabel, String cureItemId, int durationTicks) {
    }

    public static final String EGG_ROT_SEVERITY_KEY = "EggRotSeverity";
}
