/*
 * Holds per-species tuning and behaviour for dinosaur mobs, keyed by the species id string from
 * DinosaurSpeciesSystem.speciesId. Static tables map each species to a behaviour profile, a social
 * style and physical attribute values, and lookups fall back to defaults for unlisted ids.
 * Decision code calls these static methods to bias action scores, choose between fleeing and
 * defending, filter and rank prey, steer pursuit and escape, run warning displays and on-hit
 * effects, and do special feeding. Feeding and warning state lives in a caller-supplied
 * CompoundTag memory. Profile lookups and same-type group counts are cached in static maps shared
 * by all mobs.
 */
package com.elnonix.jamesibm.entity.system;

import com.elnonix.jamesibm.entity.ai.DinosaurBaseClass;
import com.elnonix.jamesibm.entity.ai.DinosaurDecisionSystem;
import com.elnonix.jamesibm.entity.ai.DinosaurTerritoryBuilder;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.AbstractFish;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import static java.util.Map.entry;

/**
 * Holds only static state and methods; the private constructor prevents instances.
 */
public final class DinosaurSpeciesBehaviorSystem {
    /**
     * The food style selects the special feeding path. STANDARD and RIVER_HUNTER have none in
     * tryPerformSpecialFeeding, and RIVER_HUNTER only changes prey ranking in preyPriority.
     */
    public enum FoodStyle {
        STANDARD, HIGH_BROWSER, MIXED_BROWSER, SCAVENGER, GROUND_FORAGER, RIVER_HUNTER
    }

    /**
     * The combat style drives threat responses, prey filters, hunting support, reach, cooldown,
     * pursuit and escape steering, warning displays and on-hit effects.
     */
    public enum CombatStyle {
        PURSUIT, ESCAPE, HERD_GUARD, SWARM, AMBUSH, NEST_GUARD, HEADBUTT, TAIL_SWEEP, WARNING_SLASH, CHARGE,
        PACK_FLANK, AQUATIC
    }

    /**
     * Within this class, a social style is only consulted by usesGroupSocialSession; other callers
     * read it through socialStyle.
     */
    public enum SocialStyle {
        HERD_GATHER, HERD_CHORUS, HERD_RACE, PACK_PLAY, PAIR_BOND, PAIR_DISPLAY, HERD_SPAR, AQUATIC_SYNC,
        COLONY_DISPLAY, FAMILY_ONLY
    }

    /**
     * walkSpeed and runSpeed are the speed arguments passed to navigation. The two offsets are
     * handed out unchanged. Each bias is added to one action score by adjustActionScores.
     */
    public record BehaviorProfile(FoodStyle foodStyle, CombatStyle combatStyle, double walkSpeed,
            double runSpeed, int feedingThresholdOffset, int restThresholdOffset, double eatBias,
            double restBias, double socialBias, double breedBias, double parentingBias,
            double exploreBias, double territoryBias, double defendBias, boolean rivalDisplays,
            boolean juvenilePlay) {
    }

    /**
     * These are keys in the caller's memory tag for the current special-food target. KIND holds
     * "block" or "entity", which decides whether the X/Y/Z keys or the ENTITY UUID is read.
     */
    private static final String DATA_SPECIAL_FOOD_KIND = "speciesFoodKind";
    private static final String DATA_SPECIAL_FOOD_X = "speciesFoodX";
    private static final String DATA_SPECIAL_FOOD_Y = "speciesFoodY";
    private static final String DATA_SPECIAL_FOOD_Z = "speciesFoodZ";
    private static final String DATA_SPECIAL_FOOD_ENTITY = "speciesFoodEntity";
    /**
     * This key holds the game tick before which no new food search runs.
     */
    private static final String DATA_NEXT_SPECIAL_FOOD_SEARCH = "nextSpeciesFoodSearch";
    /**
     * The warning keys hold the displayed target's UUID, the tick the display ends, and the tick a
     * new display may start again.
     */
    private static final String DATA_WARNING_TARGET = "speciesWarningTarget";
    private static final String DATA_WARNING_UNTIL = "speciesWarningUntil";
    private static final String DATA_WARNING_DONE_UNTIL = "speciesWarningDoneUntil";
    /**
     * Unlike the keys above, this one is stored in the mob's persistent data rather than in the
     * memory tag.
     */
    private static final String DATA_PHYSICAL_BALANCE_VERSION = "fossilsPhysicalBalanceVersion";
    /**
     * ensureBalancedPhysicalAttributes skips mobs already stamped with this value or higher, so
     * raising it reapplies the table once to existing mobs.
     */
    private static final int PHYSICAL_BALANCE_VERSION = 2;

    private record PhysicalProfile(double speed, double health, double armor, double attack,
            double followRange, double knockbackResistance, double attackKnockback) {
    }

    /**
     * A cached same-type head count and the game tick at which it expires.
     */
    private record CountSnapshot(int count, long validUntil) {
    }

    /**
     * This is the base delay between food searches; specialFoodSearchDue adds 0 to 20 more ticks
     * per mob.
     */
    private static final int SPECIAL_FOOD_SEARCH_INTERVAL = 60;
    private static final int WARNING_TICKS = 40;
    /**
     * Every bias is zero here, so adjustActionScores leaves the scores unchanged for species
     * missing from PROFILES.
     */
    private static final BehaviorProfile DEFAULT = profile(FoodStyle.STANDARD, CombatStyle.PURSUIT,
            1.00, 1.25, 0, 0, 0.00, 0.00, 0.00, 0.00, 0.00, 0.00, 0.00, 0.00, true, true);
    /**
     * The argument order follows the profile factory below: food, combat, walk, run, hunger
     * offset, fatigue offset, then the biases for eat, rest, social, breed, parenting, explore,
     * territory and defend, then rival displays and juvenile play. For example, tyrannosaurus adds
     * 0.42 to EAT and subtracts 0.28 from SOCIALIZE.
     */
    private static final Map<String, BehaviorProfile> PROFILES = Map.ofEntries(
            entry("ankylosaurus", profile(FoodStyle.STANDARD, CombatStyle.TAIL_SWEEP, 0.78, 1.02, 4, 2, 0.10, 0.05, 0.18, 0.00, 0.28, -0.08, 0.12, 0.35, true, true)),
            entry("brachiosaurus", profile(FoodStyle.HIGH_BROWSER, CombatStyle.HERD_GUARD, 0.64, 0.84, 10, 8, 0.30, 0.12, 0.24, 0.00, 0.40, -0.18, 0.08, 0.32, false, true)),
            entry("carnotaurus", profile(FoodStyle.STANDARD, CombatStyle.PURSUIT, 0.94, 1.26, -4, -2, 0.24, -0.05, 0.08, 0.35, 0.08, 0.15, 0.20, 0.24, true, true)),
            entry("compsognathus", profile(FoodStyle.SCAVENGER, CombatStyle.SWARM, 1.02, 1.36, 8, -6, 0.34, -0.10, 0.38, 0.00, 0.08, 0.30, -0.12, -0.15, false, true)),
            entry("dilophosaurus", profile(FoodStyle.STANDARD, CombatStyle.AMBUSH, 0.86, 1.18, 0, 0, 0.18, 0.00, 0.10, 0.12, 0.18, 0.12, 0.28, 0.22, true, false)),
            entry("dryosaurus", profile(FoodStyle.STANDARD, CombatStyle.ESCAPE, 1.00, 1.42, 8, -8, 0.22, -0.12, 0.38, 0.00, 0.10, 0.34, -0.18, -0.45, false, true)),
            entry("gallimimus", profile(FoodStyle.GROUND_FORAGER, CombatStyle.ESCAPE, 1.04, 1.48, 4, -10, 0.20, -0.16, 0.32, 0.00, 0.12, 0.42, -0.22, -0.38, false, true)),
            entry("mosasaurus", profile(FoodStyle.RIVER_HUNTER, CombatStyle.AQUATIC, 0.88, 1.20, -8, 6, 0.34, 0.08, -0.25, 0.00, 0.08, 0.18, 0.32, 0.35, false, false)),
            entry("oviraptor", profile(FoodStyle.GROUND_FORAGER, CombatStyle.NEST_GUARD, 0.94, 1.26, 10, -4, 0.30, -0.06, 0.18, 0.18, 0.48, 0.28, 0.04, 0.08, false, true)),
            entry("pachycephalosaurus", profile(FoodStyle.STANDARD, CombatStyle.HEADBUTT, 0.90, 1.20, 2, 0, 0.08, 0.00, 0.22, 0.00, 0.20, 0.12, 0.12, 0.35, true, true)),
            entry("plesiosaurus", profile(FoodStyle.RIVER_HUNTER, CombatStyle.AQUATIC, 0.88, 1.16, 0, 4, 0.26, 0.06, 0.24, 0.00, 0.22, 0.15, 0.18, 0.08, false, true)),
            entry("pteranodon", profile(FoodStyle.RIVER_HUNTER, CombatStyle.ESCAPE, 0.78, 1.08, 10, 5, 0.32, 0.08, 0.28, 0.28, 0.24, 0.38, 0.12, -0.10, true, true)),
            entry("spinosaurus", profile(FoodStyle.RIVER_HUNTER, CombatStyle.PURSUIT, 0.82, 1.12, -2, 6, 0.34, 0.08, -0.24, 0.18, 0.16, 0.28, 0.35, 0.28, true, false)),
            entry("stegosaurus", profile(FoodStyle.STANDARD, CombatStyle.TAIL_SWEEP, 0.74, 0.98, 5, 3, 0.12, 0.06, 0.28, 0.00, 0.34, -0.05, 0.12, 0.40, true, true)),
            entry("therizinosaurus", profile(FoodStyle.MIXED_BROWSER, CombatStyle.WARNING_SLASH, 0.82, 1.08, 8, 2, 0.24, 0.04, -0.26, 0.10, 0.34, 0.05, 0.38, 0.46, true, false)),
            entry("triceratops", profile(FoodStyle.STANDARD, CombatStyle.CHARGE, 0.80, 1.22, 4, 2, 0.10, 0.04, 0.34, 0.00, 0.42, 0.00, 0.20, 0.48, true, true)),
            entry("tyrannosaurus", profile(FoodStyle.STANDARD, CombatStyle.PURSUIT, 0.84, 1.18, -8, 8, 0.42, 0.10, -0.28, 0.00, 0.30, 0.15, 0.42, 0.44, true, false)),
            entry("velociraptor", profile(FoodStyle.STANDARD, CombatStyle.PACK_FLANK, 0.98, 1.38, 2, -4, 0.28, -0.08, 0.38, 0.08, 0.24, 0.36, 0.12, 0.30, true, true)));
    private static final Map<String, SocialStyle> SOCIAL_STYLES = Map.ofEntries(
            entry("ankylosaurus", SocialStyle.HERD_GATHER),
            entry("brachiosaurus", SocialStyle.HERD_CHORUS),
            entry("carnotaurus", SocialStyle.PACK_PLAY),
            entry("compsognathus", SocialStyle.PACK_PLAY),
            entry("dilophosaurus", SocialStyle.PAIR_DISPLAY),
            entry("dryosaurus", SocialStyle.HERD_RACE),
            entry("gallimimus", SocialStyle.HERD_RACE),
            entry("mosasaurus", SocialStyle.FAMILY_ONLY),
            entry("oviraptor", SocialStyle.PAIR_BOND),
            entry("pachycephalosaurus", SocialStyle.HERD_SPAR),
            entry("plesiosaurus", SocialStyle.AQUATIC_SYNC),
            entry("pteranodon", SocialStyle.COLONY_DISPLAY),
            entry("spinosaurus", SocialStyle.FAMILY_ONLY),
            entry("stegosaurus", SocialStyle.HERD_GATHER),
            entry("therizinosaurus", SocialStyle.FAMILY_ONLY),
            entry("triceratops", SocialStyle.HERD_GATHER),
            entry("tyrannosaurus", SocialStyle.FAMILY_ONLY),
            entry("velociraptor", SocialStyle.PACK_PLAY));
    /**
     * Species-specific movement speed, max health, armour, attack, follow-range,
     * knockback defense, and outgoing knockback.
     */
    private static final Map<String, PhysicalProfile> PHYSICAL_PROFILES = Map.ofEntries(
            entry("ankylosaurus", physical(0.200, 350, 22, 29, 30, 0.95, 1.8)),
            entry("brachiosaurus", physical(0.170, 480, 14, 32, 36, 1.00, 2.5)),
            entry("carnotaurus", physical(0.310, 280, 8, 28, 36, 0.70, 1.4)),
            entry("compsognathus", physical(0.340, 45, 1, 6, 24, 0.05, 0.1)),
            entry("dilophosaurus", physical(0.290, 145, 5, 17, 32, 0.35, 0.75)),
            entry("dryosaurus", physical(0.350, 70, 2, 2, 34, 0.15, 0.15)),
            entry("gallimimus", physical(0.390, 120, 3, 4, 38, 0.30, 0.30)),
            entry("mosasaurus", physical(1.300, 440, 10, 37, 40, 1.00, 2.0)),
            entry("oviraptor", physical(0.320, 85, 3, 9, 28, 0.20, 0.4)),
            entry("pachycephalosaurus", physical(0.290, 170, 8, 18, 30, 0.55, 1.25)),
            entry("plesiosaurus", physical(0.380, 260, 8, 24, 34, 0.75, 1.2)),
            entry("pteranodon", physical(0.240, 130, 4, 14, 34, 0.30, 0.65)),
            entry("spinosaurus", physical(0.270, 420, 10, 36, 40, 0.85, 1.8)),
            entry("stegosaurus", physical(0.200, 330, 16, 30, 32, 0.85, 1.9)),
            entry("therizinosaurus", physical(0.260, 300, 9, 33, 34, 0.65, 1.25)),
            entry("triceratops", physical(0.230, 360, 18, 31, 36, 0.90, 2.1)),
            entry("tyrannosaurus", physical(0.270, 450, 12, 39, 40, 0.95, 2.2)),
            entry("velociraptor", physical(0.350, 110, 5, 15, 34, 0.30, 0.65)));
    /**
     * Only pteranodon is listed. flyingSpeed gives 0.40 to every other id, and
     * ensureBalancedPhysicalAttributes rewrites flying speed only for ids listed here.
     */
    private static final Map<String, Double> FLYING_SPEEDS = Map.of("pteranodon", 0.52D);
    /**
     * Weak keys let a discarded mob's entry drop out. The key is the mob alone, so a count taken
     * at one radius is returned for any radius until it expires.
     */
    private static final Map<Mob, CountSnapshot> GROUP_COUNT_CACHE = new WeakHashMap<>();
    /**
     * The key is the entity type by identity. The profile resolved for the first mob of a type is
     * reused for every later mob of that type.
     */
    private static final Map<EntityType<?>, BehaviorProfile> PROFILE_CACHE = new IdentityHashMap<>();

    private DinosaurSpeciesBehaviorSystem() {
    }

    /**
     * The species id is resolved only on a cache miss; unknown ids map to DEFAULT.
     */
    public static BehaviorProfile profile(final Mob mob) {
        return PROFILE_CACHE.computeIfAbsent(mob.getType(), ignored -> PROFILES.getOrDefault(
                DinosaurSpeciesSystem.speciesId(mob), DEFAULT));
    }

    /**
     * Species missing from the table get a small generic mob: 0.3 speed, 20 health, 3 attack and
     * 16 follow range. Every species gets the same 1.10 step height.
     */
    public static AttributeSupplier.Builder createAttributes(final String species) {
        final PhysicalProfile physical = PHYSICAL_PROFILES.getOrDefault(species,
                physical(0.300, 20, 0, 3, 16, 0.00, 0.00));
        return Mob.createMobAttributes()
                .add(Attributes.MOVEMENT_SPEED, physical.speed())
                .add(Attributes.MAX_HEALTH, physical.health())
                .add(Attributes.ARMOR, physical.armor())
                .add(Attributes.ATTACK_DAMAGE, physical.attack())
                .add(Attributes.FOLLOW_RANGE, physical.followRange())
                .add(Attributes.KNOCKBACK_RESISTANCE, physical.knockbackResistance())
                .add(Attributes.ATTACK_KNOCKBACK, physical.attackKnockback())
                .add(Attributes.STEP_HEIGHT, 1.10D);
    }

    public static double flyingSpeed(final String species) {
        return FLYING_SPEEDS.getOrDefault(species, 0.40D);
    }

    /**
     * Applies the current physical balance once to an existing mob, keeping its
     * health ratio. Only base values that differ are rewritten.
     */
    public static boolean ensureBalancedPhysicalAttributes(final Mob mob) {
        // The version stamp lives in persistent data, so the rebalance is applied once per mob and
        // not on every load.
        final CompoundTag data = mob.getPersistentData();
        if (data.getInt(DATA_PHYSICAL_BALANCE_VERSION) >= PHYSICAL_BALANCE_VERSION) return false;
        final String species = DinosaurSpeciesSystem.speciesId(mob);
        final PhysicalProfile physical = PHYSICAL_PROFILES.get(species);
        // An unknown species returns without stamping the version, so the lookup repeats on later
        // calls.
        if (physical == null) return false;
        // Max and current health are captured before MAX_HEALTH is rewritten, because the rewrite
        // changes the max the ratio is based on.
        final float previousMax = mob.getMaxHealth();
        final float previousHealth = mob.getHealth();
        setBaseValue(mob.getAttribute(Attributes.MOVEMENT_SPEED), physical.speed());
        setBaseValue(mob.getAttribute(Attributes.MAX_HEALTH), physical.health());
        setBaseValue(mob.getAttribute(Attributes.ARMOR), physical.armor());
        setBaseValue(mob.getAttribute(Attributes.ATTACK_DAMAGE), physical.attack());
        setBaseValue(mob.getAttribute(Attributes.FOLLOW_RANGE), physical.followRange());
        setBaseValue(mob.getAttribute(Attributes.KNOCKBACK_RESISTANCE), physical.knockbackResistance());
        setBaseValue(mob.getAttribute(Attributes.ATTACK_KNOCKBACK), physical.attackKnockback());
        final Double flyingSpeed = FLYING_SPEEDS.get(species);
        if (flyingSpeed != null) setBaseValue(mob.getAttribute(Attributes.FLYING_SPEED), flyingSpeed);
        final float newMax = mob.getMaxHealth();
        // The health step is skipped for dead mobs or a zero max, so they are not revived or
        // divided by zero.
        if (previousHealth > 0.0F && newMax > 0.0F) {
            // Health keeps its fraction of the max. For example, 100 of 200 health rescaled to a
            // new max of 350 becomes 175; a zero old max counts as full health.
            final float healthRatio = previousMax > 0.0F ? previousHealth / previousMax : 1.0F;
            // The lower bound min(1, newMax) keeps a wounded mob at 1 health or more after
            // rescaling, instead of letting rounding leave it near zero.
            mob.setHealth(Mth.clamp(healthRatio * newMax, Math.min(1.0F, newMax), newMax));
        }
        // The stamp is written only after every attribute has been updated.
        data.putInt(DATA_PHYSICAL_BALANCE_VERSION, PHYSICAL_BALANCE_VERSION);
        return true;
    }

    private static void setBaseValue(final AttributeInstance attribute, final double value) {
        // A null attribute, such as a mob without FLYING_SPEED, is ignored. Values within one
        // millionth of the current base are left untouched, which avoids needless attribute
        // updates.
        if (attribute != null && Math.abs(attribute.getBaseValue() - value) > 0.000001D) attribute.setBaseValue(value);
    }

    /**
     * Adds the species' personality biases to the shared action scores.
     */
    public static void adjustActionScores(
            final Mob mob, final Map<DinosaurBaseClass.DinosaurAction, Double> scores
    ) {
        // The map is updated in place. Each bias goes through addScore, which skips zero biases
        // and floors every result at 0.
        final BehaviorProfile behavior = profile(mob);
        addScore(scores, DinosaurBaseClass.DinosaurAction.EAT, behavior.eatBias());
        addScore(scores, DinosaurBaseClass.DinosaurAction.REST, behavior.restBias());
        addScore(scores, DinosaurBaseClass.DinosaurAction.SOCIALIZE, behavior.socialBias());
        addScore(scores, DinosaurBaseClass.DinosaurAction.BREED, behavior.breedBias());
        addScore(scores, DinosaurBaseClass.DinosaurAction.PARENTING, behavior.parentingBias());
        addScore(scores, DinosaurBaseClass.DinosaurAction.EXPLORE, behavior.exploreBias());
        addScore(scores, DinosaurBaseClass.DinosaurAction.EXPAND_TERRITORY, behavior.territoryBias());
        addScore(scores, DinosaurBaseClass.DinosaurAction.DEFEND, behavior.defendBias());
    }

    /**
     * Chooses between fleeing and defending by combat style and age stage.
     * Babies and children always flee; sub-adults and elders are more cautious.
     */
    public static DinosaurBaseClass.DinosaurAction threatResponse(
            final Mob mob, final LivingEntity threat
    ) {
        // An allied threat never triggers a fight; the mob just moves away.
        if (mob.isAlliedTo(threat) || threat.isAlliedTo(mob)) {
            return DinosaurBaseClass.DinosaurAction.FLEE;
        }

        final BehaviorProfile behavior = profile(mob);
        final DinosaurGrowthSystem.AgeStage age = DinosaurGrowthSystem.getAgeStage(mob);
        // The two youngest stages flee whatever their combat style.
        if (age == DinosaurGrowthSystem.AgeStage.BABY
                || age == DinosaurGrowthSystem.AgeStage.CHILD) {
            return DinosaurBaseClass.DinosaurAction.FLEE;
        }
        if (age == DinosaurGrowthSystem.AgeStage.JUVENILE) {
            // Juveniles decide only from style and local group size, ignoring the threat itself.
            return juvenileThreatResponse(mob, behavior.combatStyle());
        }
        // SUB_ADULT and ELDER count as cautious and need one more group member for the group-based
        // styles.
        return matureThreatResponse(
                mob,
                threat,
                behavior.combatStyle(),
                age == DinosaurGrowthSystem.AgeStage.SUB_ADULT
                        || age == DinosaurGrowthSystem.AgeStage.ELDER);
    }

    private static DinosaurBaseClass.DinosaurAction juvenileThreatResponse(
            final Mob mob, final CombatStyle style
    ) {
        // The count includes the mob itself, so a threshold of 2 means at least one other of the
        // same type within 16 blocks.
        final int nearbyCount = nearbyGroupCount(mob, 16.0D);
        /*
         * Juveniles only defend when enough of their own kind are nearby;
         * all other styles flee.
         */
        return switch (style) {
            // Sturdy styles defend as a pair; SWARM needs 6 and PACK_FLANK 4 counting itself;
            // every other style always flees.
            case HERD_GUARD, HEADBUTT, TAIL_SWEEP, CHARGE ->
                    nearbyCount >= 2
                            ? DinosaurBaseClass.DinosaurAction.DEFEND
                            : DinosaurBaseClass.DinosaurAction.FLEE;
            case SWARM -> nearbyCount >= 6
                    ? DinosaurBaseClass.DinosaurAction.DEFEND
                    : DinosaurBaseClass.DinosaurAction.FLEE;
            case PACK_FLANK -> nearbyCount >= 4
                    ? DinosaurBaseClass.DinosaurAction.DEFEND
                    : DinosaurBaseClass.DinosaurAction.FLEE;
            case ESCAPE, NEST_GUARD, PURSUIT, AMBUSH, WARNING_SLASH, AQUATIC ->
                    DinosaurBaseClass.DinosaurAction.FLEE;
        };
    }

    private static DinosaurBaseClass.DinosaurAction matureThreatResponse(
            final Mob mob,
            final LivingEntity threat,
            final CombatStyle style,
            final boolean cautiousAge
    ) {
        return switch (style) {
            case ESCAPE -> DinosaurBaseClass.DinosaurAction.FLEE;
            // For example, an adult swarmer with 3 others of its type within 12 blocks counts 4
            // and defends, while an elder needs 5.
            case SWARM -> nearbyGroupCount(mob, 12.0D) >= (cautiousAge ? 5 : 4)
                    ? DinosaurBaseClass.DinosaurAction.DEFEND
                    : DinosaurBaseClass.DinosaurAction.FLEE;
            // A guarder defends when the threat is within 12 blocks (144 is 12 squared) of its
            // active nest centre, or when the threat was the last mob to hurt it; otherwise it
            // flees.
            case NEST_GUARD -> {
                final BlockPos nest = DinosaurFamilySystem.activeNest(mob);
                final boolean guardedNest = nest != null
                        && threat.distanceToSqr(nest.getX() + 0.5D, nest.getY() + 0.5D, nest.getZ() + 0.5D) <= 144.0D;
                yield guardedNest || mob.getLastHurtByMob() == threat
                        ? DinosaurBaseClass.DinosaurAction.DEFEND
                        : DinosaurBaseClass.DinosaurAction.FLEE;
            }
            // Pack flankers defend with one partner (two for cautious ages) within 16 blocks,
            // counting themselves.
            case PACK_FLANK -> nearbyGroupCount(mob, 16.0D) >= (cautiousAge ? 3 : 2)
                    ? DinosaurBaseClass.DinosaurAction.DEFEND
                    : DinosaurBaseClass.DinosaurAction.FLEE;
            // All other styles always stand and fight as mature animals.
            case PURSUIT, HERD_GUARD, HEADBUTT, TAIL_SWEEP, WARNING_SLASH, CHARGE, AMBUSH,
                    AQUATIC -> DinosaurBaseClass.DinosaurAction.DEFEND;
        };
    }

    /**
     * The offsets are returned raw; the callers apply them to their own hunger and rest
     * thresholds.
     */
    public static int feedingThresholdOffset(final Mob mob) {
        return profile(mob).feedingThresholdOffset();
    }

    public static int restThresholdOffset(final Mob mob) {
        return profile(mob).restThresholdOffset();
    }

    public static double walkSpeed(final Mob mob) {
        return profile(mob).walkSpeed();
    }

    public static double runSpeed(final Mob mob) {
        return profile(mob).runSpeed();
    }

    public static boolean allowsRivalDisplays(final Mob mob) {
        return profile(mob).rivalDisplays();
    }

    public static boolean allowsJuvenilePlay(final Mob mob) {
        return profile(mob).juvenilePlay();
    }

    /**
     * Species without an entry default to HERD_GATHER.
     */
    public static SocialStyle socialStyle(final Mob mob) {
        return SOCIAL_STYLES.getOrDefault(
                DinosaurSpeciesSystem.speciesId(mob), SocialStyle.HERD_GATHER);
    }

    /**
     * Only the three group-oriented styles join a shared social session; pair, pack, aquatic and
     * family styles do not.
     */
    public static boolean usesGroupSocialSession(final Mob mob) {
        final SocialStyle style = socialStyle(mob);
        return style == SocialStyle.HERD_GATHER
                || style == SocialStyle.HERD_CHORUS
                || style == SocialStyle.COLONY_DISPLAY;
    }

    /**
     * The profile is compared by reference with spinosaurus's table entry, so only mobs that
     * resolve to that entry count as semi-aquatic.
     */
    public static boolean isSemiAquatic(final Mob mob) {
        return profile(mob) == PROFILES.get("spinosaurus");
    }

    /** Gives semi-aquatic species some water-focused wandering. */
    public static Vec3 preferredWanderTarget(final PathfinderMob mob) {
        // The method returns null for other species and off the server. A mob on land still
        // searches with 65% probability, while a mob in water always searches.
        if (!isSemiAquatic(mob) || !(mob.level() instanceof ServerLevel level)
                || !mob.isInWaterOrBubble() && mob.getRandom().nextFloat() > 0.65F) return null;
        final DinosaurTerritoryBuilder territory = DinosaurDecisionSystem.territoryBuilder(mob);
        final BlockPos origin = mob.blockPosition();
        // The method tries up to 24 random columns within 18 blocks on each axis and takes the
        // first that qualifies, not the nearest.
        for (int attempt = 0; attempt < 24; attempt++) {
            final int x = origin.getX() + mob.getRandom().nextInt(37) - 18;
            final int z = origin.getZ() + mob.getRandom().nextInt(37) - 18;
            final int top = level.getHeight(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // One below the heightmap top is the surface block of the column, which must be loaded
            // and hold water.
            final BlockPos water = new BlockPos(x, top - 1, z);
            if (!level.hasChunkAt(water)
                    || !level.getFluidState(water).is(FluidTags.WATER)) continue;
            // With no territory cells selected, any water column is accepted; otherwise the column
            // must lie inside the territory.
            if (territory.getSelectedCellCount() <= 0
                    || territory.isInsideTerritoryColumn(water)) {
                // The returned point is centred in the column, at the heightmap top just above the
                // water block.
                return new Vec3(x + 0.5D, top, z + 0.5D);
            }
        }
        return null;
    }

    /**
     * Restricts predation to targets that are plausible for the species'
     * combat style, size and age.
     */
    public static boolean canHuntPrey(final Mob mob, final LivingEntity target) {
        // The style gates come first. Swarmers refuse prey wider than 1 block unless it is a baby
        // animal, and ambushers refuse anything wider than 2.75.
        final CombatStyle combatStyle = profile(mob).combatStyle();
        if (combatStyle == CombatStyle.SWARM) {
            if (target.getBbWidth() > 1.0F && !(target instanceof Animal animal && animal.isBaby())) {
                return false;
            }
        } else if (combatStyle == CombatStyle.AMBUSH) {
            if (target.getBbWidth() > 2.75F) return false;
        } else if (combatStyle == CombatStyle.PACK_FLANK) {
            // Pack flankers may take prey up to 4 blocks wide with 3 or more of their type within
            // 20 blocks, counting themselves; otherwise the limit is 2.5.
            if (target.getBbWidth() > (nearbyGroupCount(mob, 20.0D) >= 3 ? 4.0F : 2.5F)) return false;
        }

        // Support of 1 or more divides both challenges. For example, a raw size challenge of 1.1
        // against pursuit support 1.2 becomes about 0.92 and passes.
        final double support = huntingSupport(mob, combatStyle);
        final double sizeChallenge = preySizeChallenge(mob, target) / support;
        final double combatChallenge = preyCombatChallenge(mob, target) / support;
        /*
         * Style and group support scale down how big and dangerous a target
         * may be before it is rejected.
         */
        return sizeChallenge <= 1.0D && combatChallenge <= 1.75D;
    }

    /**
     * Lower scores are preferred: distance squared, weighted by the hunter's
     * niche and by how challenging the prey is.
     */
    public static double preyPriority(final Mob mob, final LivingEntity target) {
        // Squared distance is the base of the score, so nearer prey wins unless a multiplier
        // overturns it.
        double score = mob.distanceToSqr(target);
        final FoodStyle food = profile(mob).foodStyle();
        // River hunters strongly favour fish (×0.12), then other water animals or anything in
        // water (×0.35), and penalise land prey (×1.8). The fish test must come first, because
        // fish are also water animals.
        if (food == FoodStyle.RIVER_HUNTER) {
            if (target instanceof AbstractFish) score *= 0.12D;
            else if (target instanceof WaterAnimal || target.isInWaterOrBubble()) score *= 0.35D;
            else score *= 1.80D;
        }
        // Swarmers favour small prey; widths below 0.35 are treated as 0.35, so the tiniest
        // targets are not all equally cheap.
        if (profile(mob).combatStyle() == CombatStyle.SWARM) {
            score *= Math.max(0.35D, target.getBbWidth());
        }
        // Combat challenge is divided by 1.75 so that its accept limit in canHuntPrey lines up
        // with the size limit of 1.
        final double challenge = Math.max(
                preySizeChallenge(mob, target),
                preyCombatChallenge(mob, target) / 1.75D
        );
        // The multiplier runs from 0.70 to 1.55. A challenge of 0 gives 0.65, raised to 0.70; a
        // challenge of 1 gives 1.20; challenges from about 1.64 up hit the 1.55 cap.
        score *= Mth.clamp(0.65D + challenge * 0.55D, 0.70D, 1.55D);
        return score;
    }

    private static double preySizeChallenge(final Mob hunter, final LivingEntity target) {
        // Volume is width squared times height, floored at 0.01 to avoid division by zero. For
        // example, a 2×2×3 adult hunter gives 12 × 1.35 = 16.2, so a 1×1×2 unweighted target
        // scores about 0.12.
        final double hunterVolume = Math.max(0.01D,
                hunter.getBbWidth() * hunter.getBbWidth() * hunter.getBbHeight());
        final double targetVolume = Math.max(0.01D,
                target.getBbWidth() * target.getBbWidth() * target.getBbHeight());
        final double capacity = hunterAgeCapacity(DinosaurGrowthSystem.getAgeStage(hunter));
        final double targetMaturity = targetMaturityWeight(target);
        return (targetVolume * targetMaturity) / Math.max(0.01D, hunterVolume * capacity);
    }

    /**
     * Hunter power is scaled by age capacity and target power by maturity. The divisor is floored
     * at 1, so a near-powerless hunter cannot produce an unbounded ratio.
     */
    private static double preyCombatChallenge(final Mob hunter, final LivingEntity target) {
        final double capacity = hunterAgeCapacity(DinosaurGrowthSystem.getAgeStage(hunter));
        final double hunterPower = combatPower(hunter) * capacity;
        final double targetPower = combatPower(target) * targetMaturityWeight(target);
        return targetPower / Math.max(1.0D, hunterPower);
    }

    private static double huntingSupport(
            final Mob hunter, final CombatStyle combatStyle
    ) {
        // Pursuers get a flat 20% allowance, ambush and aquatic hunters 15%, and all others none.
        double support = switch (combatStyle) {
            case PURSUIT -> 1.20D;
            case AMBUSH, AQUATIC -> 1.15D;
            default -> 1.00D;
        };
        if (combatStyle == CombatStyle.PACK_FLANK || combatStyle == CombatStyle.SWARM) {
            // Helpers are the other same-type mobs within 20 blocks. Swarmers gain 0.18 each up to
            // 1.25; pack flankers gain 0.25 each up to 1.0. For example, four flankers together
            // give 3 helpers and a support of 1.75.
            final int helpers = Math.max(0, nearbyGroupCount(hunter, 20.0D) - 1);
            support += Math.min(combatStyle == CombatStyle.SWARM ? 1.25D : 1.00D,
                    helpers * (combatStyle == CombatStyle.SWARM ? 0.18D : 0.25D));
        }
        return support;
    }

    /**
     * Capacity peaks at ADULT, and elders sit slightly below it.
     */
    private static double hunterAgeCapacity(final DinosaurGrowthSystem.AgeStage age) {
        return switch (age) {
            case BABY -> 0.20D;
            case CHILD -> 0.35D;
            case JUVENILE -> 0.60D;
            case SUB_ADULT -> 0.90D;
            case ADULT -> 1.35D;
            case ELDER -> 1.10D;
        };
    }

    private static double targetMaturityWeight(final LivingEntity target) {
        // Supported dinosaur targets are weighted by age stage; vanilla baby animals get 0.65;
        // every other target counts at full weight.
        if (target instanceof Mob mob && DinosaurSpeciesSystem.supports(mob)) {
            return switch (DinosaurGrowthSystem.getAgeStage(target)) {
                case BABY -> 0.62D;
                case CHILD -> 0.72D;
                case JUVENILE -> 0.85D;
                case SUB_ADULT -> 1.00D;
                case ADULT -> 1.15D;
                case ELDER -> 1.05D;
            };
        }
        if (target instanceof Animal animal && animal.isBaby()) return 0.65D;
        return 1.0D;
    }

    /**
     * Power is 0.12 × max health plus 6 × attack, at least 1. A missing attack attribute counts as
     * 1. For example, 450 health and 39 attack with no modifiers gives 54 + 234 = 288.
     */
    private static double combatPower(final LivingEntity entity) {
        final double attack = entity.getAttribute(Attributes.ATTACK_DAMAGE) == null
                ? 1.0D : entity.getAttributeValue(Attributes.ATTACK_DAMAGE);
        return Math.max(1.0D, entity.getMaxHealth() * 0.12D + attack * 6.0D);
    }

    public static double attackReachBonus(final Mob mob) {
        // This is extra reach per style. Styles built around wide swings get more, and all others
        // get none.
        return switch (profile(mob).combatStyle()) {
            case HERD_GUARD -> 1.75D;
            case HEADBUTT -> 0.50D;
            case TAIL_SWEEP, CHARGE -> 1.00D;
            case WARNING_SLASH -> 1.25D;
            default -> 0.00D;
        };
    }

    public static int attackCooldown(final Mob mob, final int fallback) {
        // Cooldowns are in ticks. PURSUIT, ESCAPE, NEST_GUARD and AQUATIC keep the caller's
        // fallback.
        return switch (profile(mob).combatStyle()) {
            case SWARM -> 16;
            case HEADBUTT, AMBUSH -> 22;
            case PACK_FLANK -> 18;
            case HERD_GUARD, TAIL_SWEEP, WARNING_SLASH, CHARGE -> 30;
            default -> fallback;
        };
    }

    public static int attackAnimation(final Mob mob) {
        return profile(mob).combatStyle() == CombatStyle.HEADBUTT ? DinosaurAnimationSystem.ACTION_HEADBUTT : DinosaurAnimationSystem.ACTION_ATTACK;
    }

    public static double pursuitSpeed(final Mob mob, final LivingEntity target) {
        final CombatStyle style = profile(mob).combatStyle();
        // Ambushers stalk at walking pace, capped at 1.0, until within 10 blocks (100 is 10
        // squared), then switch to run speed.
        if (style == CombatStyle.AMBUSH && mob.distanceToSqr(target) > 100.0D) {
            return Math.min(1.0D, walkSpeed(mob));
        }
        return runSpeed(mob);
    }

    public static Vec3 pursuitTarget(final Mob mob, final LivingEntity target) {
        final CombatStyle style = profile(mob).combatStyle();
        final double distanceSq = mob.distanceToSqr(target);
        // Only flankers and ambushers beyond 6 blocks aim off to one side; closer mobs and other
        // styles head straight for the target.
        if ((style != CombatStyle.PACK_FLANK && style != CombatStyle.AMBUSH)
                || distanceSq <= 36.0D) {
            return target.position();
        }
        final Vec3 toTarget = flat(target.position().subtract(mob.position()));
        // (-z, 0, x) is the horizontal direction perpendicular to the approach. The lowest UUID
        // bit fixes which side a given mob always takes, so a pack tends to split across both
        // flanks.
        final Vec3 side = new Vec3(-toTarget.z, 0.0D, toTarget.x);
        final double sideSign = (mob.getUUID().getLeastSignificantBits() & 1L) == 0L ? 1.0D : -1.0D;
        final double offset = style == CombatStyle.PACK_FLANK ? 3.5D : 2.0D;
        // For example, a flanker at the origin chasing a target at (10, 0, 0) with an even UUID
        // aims at (10, 0, 3.5).
        return target.position().add(side.scale(sideSign * offset));
    }

    public static Vec3 escapeTarget(
            final Mob mob, final LivingEntity threat, final double distance
    ) {
        // This is the flattened unit vector pointing from the threat to the mob.
        final Vec3 away = flat(mob.position().subtract(threat.position()));
        final CombatStyle style = profile(mob).combatStyle();
        final Vec3 direction;
        // Evasive styles zigzag. The direction is rotated ±32° about the vertical axis, flipping
        // every 12 ticks, and the entity id offsets the phase so that neighbours do not turn in
        // step.
        if (style == CombatStyle.ESCAPE || style == CombatStyle.SWARM || style == CombatStyle.NEST_GUARD) {
            final long phase = mob.level().getGameTime() / 12L + mob.getId();
            final double angle = Math.toRadians((phase & 1L) == 0L ? 32.0D : -32.0D);
            final double x = away.x * Math.cos(angle) - away.z * Math.sin(angle);
            final double z = away.x * Math.sin(angle) + away.z * Math.cos(angle);
            direction = new Vec3(x, 0.0D, z);
        } else {
            direction = away;
        }
        // Because flat normalises, distance is in blocks along the chosen horizontal direction.
        return mob.position().add(direction.scale(distance));
    }

    /**
     * Returns true while the mob should hold still in an intimidation display instead of
     * attacking. Only AMBUSH and WARNING_SLASH styles display.
     */
    public static boolean holdWarningDisplay(
            final Mob mob, final CompoundTag memory, final LivingEntity target
    ) {
        final CombatStyle style = profile(mob).combatStyle();
        if (style != CombatStyle.AMBUSH && style != CombatStyle.WARNING_SLASH) return false;
        final long time = mob.level().getGameTime();
        final UUID targetId = target.getUUID();
        // Switching targets drops any display aimed at the previous target, but keeps the
        // cooldown.
        if (memory.hasUUID(DATA_WARNING_TARGET)
                && !memory.getUUID(DATA_WARNING_TARGET).equals(targetId)) {
            clearWarning(memory);
        }
        if (memory.hasUUID(DATA_WARNING_TARGET)) {
            // While the display is running the mob stays stopped and facing the target, and the
            // held animation is refreshed on each call.
            if (time < memory.getLong(DATA_WARNING_UNTIL)) {
                mob.getNavigation().stop();
                mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
                DinosaurAnimationSystem.holdAction(mob, DinosaurAnimationSystem.ACTION_INTIMIDATION, 10);
                return true;
            }
            // On expiry the display ends and a 200-tick cooldown starts; this call already returns
            // false, so the attack can proceed.
            memory.remove(DATA_WARNING_TARGET);
            memory.remove(DATA_WARNING_UNTIL);
            memory.putLong(DATA_WARNING_DONE_UNTIL, time + 200L);
            return false;
        }
        // No display starts against the mob that last hurt this one, during the cooldown, or
        // beyond 12 blocks (144 is 12 squared).
        if (mob.getLastHurtByMob() == target
                || time < memory.getLong(DATA_WARNING_DONE_UNTIL)
                || mob.distanceToSqr(target) > 144.0D) {
            return false;
        }
        // A new display lasts WARNING_TICKS from now; this first call plays the animation, and
        // later calls hold it.
        memory.putUUID(DATA_WARNING_TARGET, targetId);
        memory.putLong(DATA_WARNING_UNTIL, time + WARNING_TICKS);
        mob.getNavigation().stop();
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        DinosaurAnimationSystem.playAction(mob, DinosaurAnimationSystem.ACTION_INTIMIDATION);
        return true;
    }

    public static void onSuccessfulAttack(final Mob mob, final LivingEntity primaryTarget) {
        final CombatStyle style = profile(mob).combatStyle();
        // The push direction is horizontal and unit length, from the attacker toward the target.
        final Vec3 push = flat(primaryTarget.position().subtract(mob.position()));
        switch (style) {
            case HEADBUTT -> primaryTarget.push(push.x * 0.85D, 0.18D, push.z * 0.85D);
            // The sweeping styles damage bystanders around the attacker; the primary target gets
            // no extra push here.
            case TAIL_SWEEP -> performDefensiveSweep(mob, primaryTarget, 4.0D);
            case HERD_GUARD -> performDefensiveSweep(mob, primaryTarget, 5.0D);
            case CHARGE -> primaryTarget.push(push.x * 1.15D, 0.25D, push.z * 1.15D);
            case WARNING_SLASH -> primaryTarget.push(push.x * 0.65D, 0.12D, push.z * 0.65D);
            default -> {
            }
        }
    }

    public static boolean tryPerformSpecialFeeding(final Mob mob, final CompoundTag memory) {
        // Returns true when a special-feeding step ran this call, either eating or moving toward
        // food.
        return switch (profile(mob).foodStyle()) {
            case HIGH_BROWSER, MIXED_BROWSER -> performBrowsing(mob, memory);
            case SCAVENGER, GROUND_FORAGER -> performDroppedFoodForaging(mob, memory);
            default -> false;
        };
    }

    /** Reports whether the species has useful ecological food within its normal search range. */
    public static boolean hasAvailableSpecialFood(
            final Mob mob, final CompoundTag memory
    ) {
        // This check has side effects: it drops stale targets, stores new ones and advances the
        // search timer in memory.
        if (!(mob.level() instanceof ServerLevel level)) return false;
        switch (profile(mob).foodStyle()) {
            case HIGH_BROWSER, MIXED_BROWSER -> {
                BlockPos target = specialFoodBlock(memory);
                // A stored block that is no longer food for this mob, for example leaves that were
                // broken, is forgotten.
                if (target != null && !isBrowseFood(mob, level.getBlockState(target))) {
                    clearSpecialFood(memory);
                    target = null;
                }
                // A search runs only when one is due, and the timer advances even when nothing is
                // found, which spaces out repeated misses.
                if (target == null && specialFoodSearchDue(mob, memory, level.getGameTime())) {
                    target = findBrowseFood(level, mob);
                    if (target != null) setSpecialFoodBlock(memory, target);
                }
                return target != null;
            }
            case SCAVENGER, GROUND_FORAGER -> {
                ItemEntity target = specialFoodEntity(level, memory);
                // A stored item entity is dropped if its stack is no longer preferred food.
                if (target != null && !isPreferredDroppedFood(mob, target.getItem())) {
                    clearSpecialFood(memory);
                    target = null;
                }
                if (target == null && specialFoodSearchDue(mob, memory, level.getGameTime())) {
                    target = findDroppedFood(level, mob);
                    if (target != null) {
                        memory.putString(DATA_SPECIAL_FOOD_KIND, "entity");
                        memory.putUUID(DATA_SPECIAL_FOOD_ENTITY, target.getUUID());
                    }
                }
                return target != null;
            }
            default -> {
                return false;
            }
        }
    }

    private static boolean performBrowsing(final Mob mob, final CompoundTag memory) {
        if (!(mob.level() instanceof ServerLevel level)) return false;
        // Calling this first guarantees that a block target is stored in memory before it is read
        // below.
        if (!hasAvailableSpecialFood(mob, memory)) return false;
        final BlockPos target = specialFoodBlock(memory);
        // High browsers reach at least 4.5 blocks and mixed browsers at least 2.75, growing with
        // body width. For example, width 5 gives max(4.5, 3.5) = 4.5.
        final double reach = profile(mob).foodStyle() == FoodStyle.HIGH_BROWSER
                ? Math.max(4.5D, mob.getBbWidth() * 0.70D)
                : Math.max(2.75D, mob.getBbWidth() * 0.65D);
        // This is the squared horizontal distance to the food block's centre, compared with reach
        // squared so no square root is needed.
        final double horizontal = (mob.getX() - (target.getX() + 0.5D))
                * (mob.getX() - (target.getX() + 0.5D))
                + (mob.getZ() - (target.getZ() + 0.5D))
                * (mob.getZ() - (target.getZ() + 0.5D));
        final double maxYDifference = profile(mob).foodStyle() == FoodStyle.HIGH_BROWSER ? 9.0D : 5.5D;
        // Food may sit up to 9 blocks (high browser) or 5.5 blocks (mixed) above the mob's feet
        // and still be eaten from here.
        if (horizontal <= reach * reach && target.getY() <= mob.getY() + maxYDifference) {
            mob.getNavigation().stop();
            mob.getLookControl().setLookAt(target.getX() + 0.5D, target.getY() + 0.5D, target.getZ() + 0.5D);
            // Hunger rises by 35 or 28, capped at 100. The food block itself is left in place.
            memory.putInt("Hunger", Math.min(100, memory.getInt("Hunger")
                    + (profile(mob).foodStyle() == FoodStyle.HIGH_BROWSER ? 35 : 28)));
            DinosaurAnimationSystem.holdAction(mob, DinosaurAnimationSystem.ACTION_GRAZE, 40);
            clearSpecialFood(memory);
            return true;
        }
        // The mob walks to the ground under the food column, since the food itself is usually off
        // the ground.
        final BlockPos ground = level.getHeightmapPos(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                new BlockPos(target.getX(), level.getMinBuildHeight(), target.getZ()));
        // A new path is requested only when the previous one has finished or is stuck. If no path
        // can be made, the target is dropped so the next search can pick another.
        if ((mob.getNavigation().isDone() || mob.getNavigation().isStuck())
                && !mob.getNavigation().moveTo(
                ground.getX() + 0.5D, ground.getY(), ground.getZ() + 0.5D, walkSpeed(mob))) {
            clearSpecialFood(memory);
            return false;
        }
        DinosaurAnimationSystem.markMovement(mob, 20);
        return true;
    }

    private static BlockPos findBrowseFood(final ServerLevel level, final Mob mob) {
        final DinosaurTerritoryBuilder territory = DinosaurDecisionSystem.territoryBuilder(mob);
        // High browsers scan up to 9 blocks up within 18 horizontally; mixed browsers scan up to 6
        // blocks up within 14.
        final int maxHeight = profile(mob).foodStyle() == FoodStyle.HIGH_BROWSER ? 9 : 6;
        final int horizontalRange = profile(mob).foodStyle() == FoodStyle.HIGH_BROWSER ? 18 : 14;
        final BlockPos origin = mob.blockPosition();
        BlockPos closest = null;
        double closestDistance = Double.MAX_VALUE;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        // The scan checks 28 random columns, each from 1 to maxHeight blocks above the mob's feet,
        // and keeps the closest match by squared distance.
        for (int attempt = 0; attempt < 28; attempt++) {
            final int x = origin.getX() + mob.getRandom().nextInt(horizontalRange * 2 + 1)
                    - horizontalRange;
            final int z = origin.getZ() + mob.getRandom().nextInt(horizontalRange * 2 + 1)
                    - horizontalRange;
            for (int y = 1; y <= maxHeight; y++) {
                cursor.set(x, origin.getY() + y, z);
                // Unloaded positions are skipped, and so are positions outside the territory when
                // one is set. With no territory cells selected, every column is eligible.
                if (!level.hasChunkAt(cursor)
                        || territory.getSelectedCellCount() > 0
                        && !territory.isInsideTerritoryColumn(cursor)) continue;
                if (!isBrowseFood(mob, level.getBlockState(cursor))) continue;
                final double distance = cursor.distSqr(origin);
                if (distance < closestDistance) {
                    closestDistance = distance;
                    // The mutable cursor is copied before being kept, because it is reused on the
                    // next iteration.
                    closest = cursor.immutable();
                }
            }
        }
        return closest;
    }

    private static boolean isBrowseFood(final Mob mob, final BlockState state) {
        // Leaves count for every browser; only mixed browsers also take berry bushes and cave
        // vines.
        if (state.is(BlockTags.LEAVES)) return true;
        if (profile(mob).foodStyle() != FoodStyle.MIXED_BROWSER) return false;
        return state.is(Blocks.SWEET_BERRY_BUSH)
                || state.is(Blocks.CAVE_VINES)
                || state.is(Blocks.CAVE_VINES_PLANT);
    }

    private static boolean performDroppedFoodForaging(
            final Mob mob, final CompoundTag memory
    ) {
        if (!(mob.level() instanceof ServerLevel level)) return false;
        // Calling this first guarantees that an entity target is stored in memory before it is
        // looked up below.
        if (!hasAvailableSpecialFood(mob, memory)) return false;
        final ItemEntity item = specialFoodEntity(level, memory);
        // Reach is half the body width plus 0.8 blocks, at least 1.5. For example, width 1 gives
        // max(1.5, 1.3) = 1.5.
        final double reach = Math.max(1.5D, mob.getBbWidth() * 0.50D + 0.80D);
        if (mob.distanceToSqr(item) <= reach * reach) {
            final ItemStack stack = item.getItem();
            // One item is eaten from the stack, and the entity is discarded only when the stack
            // runs out.
            stack.shrink(1);
            if (stack.isEmpty()) item.discard();
            memory.putInt("Hunger", Math.min(100, memory.getInt("Hunger")
                    + (profile(mob).foodStyle() == FoodStyle.SCAVENGER ? 30 : 22)));
            DinosaurAnimationSystem.playAction(mob, profile(mob).foodStyle() == FoodStyle.SCAVENGER ? DinosaurAnimationSystem.ACTION_ATTACK : DinosaurAnimationSystem.ACTION_GRAZE);
            mob.getNavigation().stop();
            clearSpecialFood(memory);
            return true;
        }
        // As with browsing, a path is requested only when navigation is idle or stuck, and the
        // target is dropped if none can be made.
        if ((mob.getNavigation().isDone() || mob.getNavigation().isStuck())
                && !mob.getNavigation().moveTo(item, walkSpeed(mob))) {
            clearSpecialFood(memory);
            return false;
        }
        DinosaurAnimationSystem.markMovement(mob, 20);
        return true;
    }

    private static ItemEntity findDroppedFood(final ServerLevel level, final Mob mob) {
        ItemEntity closest = null;
        double closestDistance = Double.MAX_VALUE;
        // The search box extends 20 blocks horizontally and 8 vertically around the mob; only live
        // items of preferred food are considered, and the nearest wins.
        for (final ItemEntity entity : level.getEntitiesOfClass(
                ItemEntity.class,
                mob.getBoundingBox().inflate(20.0D, 8.0D, 20.0D),
                item -> item.isAlive() && isPreferredDroppedFood(mob, item.getItem())
        )) {
            final double distance = mob.distanceToSqr(entity);
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = entity;
            }
        }
        return closest;
    }

    private static boolean isPreferredDroppedFood(
            final Mob mob, final ItemStack stack
    ) {
        if (stack.isEmpty()) return false;
        // Scavengers take rotten flesh and anything tagged as meat; every other caller gets the
        // forager list of eggs, seeds, berries and fruit.
        if (profile(mob).foodStyle() == FoodStyle.SCAVENGER) {
            return stack.is(Items.ROTTEN_FLESH) || stack.is(ItemTags.MEAT);
        }
        return stack.is(Items.EGG)
                || stack.is(Items.WHEAT_SEEDS)
                || stack.is(Items.MELON_SEEDS)
                || stack.is(Items.PUMPKIN_SEEDS)
                || stack.is(Items.BEETROOT_SEEDS)
                || stack.is(Items.SWEET_BERRIES)
                || stack.is(Items.GLOW_BERRIES)
                || stack.is(Items.MELON_SLICE)
                || stack.is(Items.APPLE);
    }

    private static void performDefensiveSweep(
            final Mob mob, final LivingEntity primaryTarget, final double horizontalRange
    ) {
        // Each bystander takes 35% of the attacker's attack damage, at least 1.
        final float damage = (float) Math.max(
                1.0D, mob.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.35D);
        final AABB area = mob.getBoundingBox().inflate(horizontalRange, 2.0D, horizontalRange);
        for (final LivingEntity entity : mob.level().getEntitiesOfClass(
                LivingEntity.class,
                area,
                candidate -> candidate != mob
                        && candidate != primaryTarget
                        && candidate.isAlive()
                        && candidate.getType() != mob.getType()
                        && !mob.isAlliedTo(candidate)
        )) {
            final Vec3 direction = flat(entity.position().subtract(mob.position()));
            entity.hurt(mob.damageSources().mobAttack(mob), damage);
            // Each victim is pushed outward from the attacker with a small lift.
            entity.push(direction.x * 0.55D, 0.12D, direction.z * 0.55D);
        }
    }

    private static int nearbyGroupCount(final Mob mob, final double radius) {
        final long gameTime = mob.level().getGameTime();
        final CountSnapshot previous = GROUP_COUNT_CACHE.get(mob);
        // A cached count is reused until it expires, whatever radius was requested.
        if (previous != null && gameTime < previous.validUntil()) return previous.count();
        // The count starts at 1 because the mob counts itself.
        int count = 1;
        for (final Mob other : mob.level().getEntitiesOfClass(
                Mob.class, mob.getBoundingBox().inflate(radius),
                candidate -> candidate != mob && candidate.isAlive()
                        && candidate.getType() == mob.getType()
        )) {
            count++;
        }
        // The count stays valid for 40 to 50 ticks, staggered by entity id so that mobs in a group
        // do not all rescan on the same tick.
        GROUP_COUNT_CACHE.put(mob, new CountSnapshot(
                count, gameTime + 40L + Math.floorMod(mob.getId(), 11)));
        return count;
    }

    private static BlockPos specialFoodBlock(final CompoundTag memory) {
        // Returns null unless the stored target kind is a block.
        if (!"block".equals(memory.getString(DATA_SPECIAL_FOOD_KIND))) return null;
        return new BlockPos(
                memory.getInt(DATA_SPECIAL_FOOD_X),
                memory.getInt(DATA_SPECIAL_FOOD_Y),
                memory.getInt(DATA_SPECIAL_FOOD_Z));
    }

    private static void setSpecialFoodBlock(
            final CompoundTag memory, final BlockPos target
    ) {
        memory.putString(DATA_SPECIAL_FOOD_KIND, "block");
        memory.putInt(DATA_SPECIAL_FOOD_X, target.getX());
        memory.putInt(DATA_SPECIAL_FOOD_Y, target.getY());
        memory.putInt(DATA_SPECIAL_FOOD_Z, target.getZ());
    }

    private static ItemEntity specialFoodEntity(
            final ServerLevel level, final CompoundTag memory
    ) {
        // Returns null when no entity target is stored, or when the stored item is gone or dead.
        if (!"entity".equals(memory.getString(DATA_SPECIAL_FOOD_KIND))
                || !memory.hasUUID(DATA_SPECIAL_FOOD_ENTITY)) return null;
        final Entity entity = level.getEntity(memory.getUUID(DATA_SPECIAL_FOOD_ENTITY));
        return entity instanceof ItemEntity item && item.isAlive() ? item : null;
    }

    /**
     * Only the target keys are removed; the next-search time is kept, so clearing a target does
     * not force an immediate rescan.
     */
    private static void clearSpecialFood(final CompoundTag memory) {
        memory.remove(DATA_SPECIAL_FOOD_KIND);
        memory.remove(DATA_SPECIAL_FOOD_X);
        memory.remove(DATA_SPECIAL_FOOD_Y);
        memory.remove(DATA_SPECIAL_FOOD_Z);
        memory.remove(DATA_SPECIAL_FOOD_ENTITY);
    }

    private static boolean specialFoodSearchDue(
            final Mob mob, final CompoundTag memory, final long gameTime
    ) {
        // A missing key reads as 0, so the first call for a mob is always due.
        if (gameTime < memory.getLong(DATA_NEXT_SPECIAL_FOOD_SEARCH)) return false;
        // The next search is 60 plus 0 to 20 ticks away, depending on entity id. For example, id
        // 25 gives 60 + 4 = 64.
        memory.putLong(DATA_NEXT_SPECIAL_FOOD_SEARCH,
                gameTime + SPECIAL_FOOD_SEARCH_INTERVAL + Math.floorMod(mob.getId(), 21));
        return true;
    }

    /**
     * The warning cooldown key is left in place.
     */
    private static void clearWarning(final CompoundTag memory) {
        memory.remove(DATA_WARNING_TARGET);
        memory.remove(DATA_WARNING_UNTIL);
    }

    private static void addScore(
            final Map<DinosaurBaseClass.DinosaurAction, Double> scores,
            final DinosaurBaseClass.DinosaurAction action,
            final double bias
    ) {
        // A zero bias returns early, so actions absent from the map are not added with a score of
        // 0.
        if (bias == 0.0D) return;
        // The sum is floored at 0. For example, a score of 0.10 with a bias of -0.28 becomes 0.
        scores.put(action, Math.max(0.0D, scores.getOrDefault(action, 0.0D) + bias));
    }

    private static BehaviorProfile profile(
            final FoodStyle food, final CombatStyle combat, final double walk,
            final double run, final int hungerOffset, final int fatigueOffset,
            final double eat, final double rest, final double social,
            final double breed, final double parenting, final double explore,
            final double territory, final double defend, final boolean rivalDisplays,
            final boolean juvenilePlay
    ) {
        return new BehaviorProfile(food, combat, walk, run, hungerOffset, fatigueOffset,
                eat, rest, social, breed, parenting, explore, territory, defend,
                rivalDisplays, juvenilePlay);
    }

    private static PhysicalProfile physical(
            final double speed, final double health, final double armor,
            final double attack, final double followRange, final double knockbackResistance,
            final double attackKnockback
    ) {
        return new PhysicalProfile(speed, health, armor, attack, followRange,
                knockbackResistance, attackKnockback);
    }

    private static Vec3 flat(final Vec3 vector) {
        final Vec3 flat = new Vec3(vector.x, 0.0D, vector.z);
        // Drops the vertical part and normalises. A near-zero horizontal vector falls back to +X,
        // so callers always get a unit vector even when two entities stand at the same spot.
        return flat.lengthSqr() < 0.00001D ? new Vec3(1.0D, 0.0D, 0.0D) : flat.normalize();
    }
}
