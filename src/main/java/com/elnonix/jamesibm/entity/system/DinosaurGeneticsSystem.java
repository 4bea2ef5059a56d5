/*
 * Keeps each mob's genes as attribute base values: five stat genes on a 0–100 scale, an optional
 * pteranodon stamina gene, and ten color genes. Wild mobs get random genes the first time
 * ensureInitialized runs, either from the server tick hook or through applyEggGenetics with an
 * empty tag. Bred eggs carry one CompoundTag per egg, built by writeInheritedEggGenetics and read
 * back by applyEggGenetics when the mob hatches. Attack, speed and health genes become
 * ADD_MULTIPLIED_TOTAL modifiers, while size and disease resistance are read when needed. Flags in
 * persistent data record what has been set up and which color linkage version the saved colors
 * follow, so older layouts are migrated once.
 */
package com.elnonix.jamesibm.entity.system;

import com.elnonix.jamesibm.block.entity.DinosaurEggBlockEntity;
import com.elnonix.jamesibm.init.FossilsOriginsModAttributes;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Registered on the game event bus so that onLivingTick receives entity tick events.
 */
@EventBusSubscriber(modid = "fossils_origins")
public final class DinosaurGeneticsSystem {
	/**
	 * Gene scale. normalizedGene maps 0 to -1, 50 to 0 and 100 to +1, so a gene of 50 leaves every
	 * trait unchanged.
	 */
	public static final double MIN_GENE = 0.0D;
    public static final double BASE_GENE = 50.0D;
    public static final double MAX_GENE = 100.0D;

    /**
     * Persistent-data flag. Once it is set, ensureInitialized stops rerolling the stat genes.
     */
    private static final String DATA_GENETICS_INITIALIZED = "fossilsGeneticsInitialized";
    /**
     * Cleared whenever base health may have changed, so the next applyHealthModifier keeps the
     * health ratio instead of only capping health.
     */
    private static final String DATA_HEALTH_MODIFIER_APPLIED = "fossilsGeneticHealthModifierApplied";
    private static final String DATA_COLOR_GENETICS_INITIALIZED = "fossilsColorGeneticsInitialized";
    private static final String DATA_COLOR_LINKAGE_VERSION = "fossilsColorLinkageVersion";
    /**
     * When saved colors carry a lower version, ensureColorGenesInitialized runs a migration. Every
     * setColorGenes call stamps this value.
     */
    private static final int COLOR_LINKAGE_VERSION = 11;

    /**
     * Egg-tag keys written by writeColorGenes and read by readColorGenes with an empty prefix.
     */
    private static final String EGG_BODY_FAMILY = "ColorBodyFamily";
    private static final String EGG_MARKING_FAMILY = "ColorMarkingFamily";
    private static final String EGG_BELLY_FAMILY = "ColorBellyFamily";
    private static final String EGG_ACCENT_FAMILY = "ColorAccentFamily";
    private static final String EGG_BODY_HUE = "ColorBodyHue";
    private static final String EGG_MARKING_HUE = "ColorMarkingHue";
    private static final String EGG_BELLY_HUE = "ColorBellyHue";
    private static final String EGG_ACCENT_HUE = "ColorAccentHue";
    private static final String EGG_SHADE = "ColorShade";
    private static final String EGG_COAT_VARIANT = "ColorCoatVariant";
    /**
     * This key is written only when both parents have the stamina attribute. A hatchling without
     * it gets 0.
     */
    private static final String EGG_PTERANODON_STAMINA = "PteranodonStamina";

    /**
     * Wild stat genes are drawn uniformly from 35 up to, but not including, 65.
     */
    private static final int WILD_GENE_MIN = 35;
    private static final int WILD_GENE_MAX = 65;

    /**
     * A stamina mutation is always between 1 and 5 points in either direction, never zero.
     */
    private static final int PTERANODON_STAMINA_MUTATION_MAX = 5;

    /**
     * Every inherited stat gene moves by up to ±4. With an 8% chance it moves by up to ±8 more.
     */
    private static final double MUTATION_STEP = 4.0D;
    private static final double RARE_MUTATION_CHANCE = 0.08D;
    private static final double RARE_MUTATION_STEP = 8.0D;

    /**
     * Largest fractional change a gene can give at 0 or 100. For example, an attack gene of 100
     * gives ×1.25 and a gene of 0 gives ×0.75.
     */
    private static final double ATTACK_RANGE = 0.25D;
    private static final double SPEED_RANGE = 0.20D;
    private static final double HEALTH_RANGE = 0.35D;
    private static final double SIZE_RANGE = 0.20D;
    /**
     * A resistance gene of 100 multiplies disease chance by 0.55, and a gene of 0 multiplies it by
     * 1.45.
     */
    private static final double DISEASE_RESISTANCE_RANGE = 0.45D;

    /**
     * Number of color families per species. Brachiosaurus uses 16 and every other species uses 8.
     */
    private static final int COLOR_FAMILY_COUNT = 8;
    private static final int BRACHIOSAURUS_COLOR_FAMILY_COUNT = 16;
    private static final int TYRANNOSAURUS_COLOR_FAMILY_COUNT = COLOR_FAMILY_COUNT;
	private static final int VELOCIRAPTOR_COLOR_FAMILY_COUNT = COLOR_FAMILY_COUNT;
	private static final double COLOR_MUTATION_CHANCE = 0.25D;
    private static final double FAMILY_MUTATION_CHANCE = 0.08D;
    private static final double COAT_VARIANT_MUTATION_CHANCE = 0.035D;
    private static final double WILD_ALBINO_CHANCE = 0.03D;
    private static final double WILD_MELANISTIC_CHANCE = 0.03D;
	/**
	 * Tyrannosaurus uses this for its wild rolls and for breeding. Other species use
	 * GENERIC_SOLID_COLOR_CHANCE.
	 */
	private static final double SOLID_COLOR_CHANCE = 0.18D;
	private static final double GENERIC_SOLID_COLOR_CHANCE = 0.06D;
	/**
	 * Used when exactly one parent is solid-colored.
	 */
	private static final double SOLID_PARENT_INHERITANCE_CHANCE = 0.65D;
	/**
	 * Stored in the COAT_VARIANT attribute and clamped to 0–2. Inheritance mutates by ±1, so both
	 * rare coats are one step away from normal.
	 */
	public static final int COAT_ALBINO = 0;
    public static final int COAT_NORMAL = 1;
    public static final int COAT_MELANISTIC = 2;

    /**
     * Fixed IDs let applyScaledModifier find and replace its own modifier instead of adding
     * another one.
     */
    private static final ResourceLocation ATTACK_MODIFIER_ID = modifierId("gene_attack");
    private static final ResourceLocation SPEED_MODIFIER_ID = modifierId("gene_speed");
    private static final ResourceLocation FLYING_SPEED_MODIFIER_ID = modifierId("gene_flying_speed");
    private static final ResourceLocation HEALTH_MODIFIER_ID = modifierId("gene_health");
	/**
	 * Color parts listed for a species vary on their own. For every other species they are forced
	 * equal to the body by normalizeColorGenes. Tyrannosaurus and velociraptor have their own
	 * linking rules.
	 */
	private static final Set<String> INDEPENDENT_ACCENT_SPECIES = Set.of(
			"dilophosaurus", "oviraptor", "pteranodon", "spinosaurus",
			"stegosaurus", "therizinosaurus", "triceratops");
	private static final Set<String> INDEPENDENT_BELLY_SPECIES = Set.of("oviraptor", "spinosaurus");
	private static final Set<String> INDEPENDENT_MARKING_SPECIES = Set.of(
			"ankylosaurus", "brachiosaurus", "carnotaurus", "compsognathus", "dilophosaurus",
			"dryosaurus", "gallimimus", "mosasaurus", "oviraptor", "pachycephalosaurus",
			"pteranodon", "spinosaurus", "stegosaurus", "triceratops");
	/**
	 * Gives the larger sex and its size-bonus range for each species. The bonus grows with the
	 * size gene in getVisualSizeMultiplier.
	 */
	private static final Map<String, Dimorphism> DIMORPHISM_BY_SPECIES = Map.ofEntries(
			Map.entry("ankylosaurus", new Dimorphism(Sex.FEMALE, 0.03D, 0.08D)),
			Map.entry("carnotaurus", new Dimorphism(Sex.MALE, 0.03D, 0.09D)),
			Map.entry("compsognathus", new Dimorphism(Sex.FEMALE, 0.01D, 0.04D)),
			Map.entry("dilophosaurus", new Dimorphism(Sex.MALE, 0.02D, 0.07D)),
			Map.entry("dryosaurus", new Dimorphism(Sex.FEMALE, 0.01D, 0.05D)),
			Map.entry("gallimimus", new Dimorphism(Sex.MALE, 0.02D, 0.08D)),
			Map.entry("mosasaurus", new Dimorphism(Sex.FEMALE, 0.05D, 0.12D)),
			Map.entry("oviraptor", new Dimorphism(Sex.FEMALE, 0.02D, 0.06D)),
			Map.entry("pachycephalosaurus", new Dimorphism(Sex.MALE, 0.03D, 0.08D)),
			Map.entry("plesiosaurus", new Dimorphism(Sex.FEMALE, 0.03D, 0.09D)),
			Map.entry("pteranodon", new Dimorphism(Sex.MALE, 0.05D, 0.05D)),
			Map.entry("spinosaurus", new Dimorphism(Sex.MALE, 0.04D, 0.10D)),
			Map.entry("stegosaurus", new Dimorphism(Sex.FEMALE, 0.03D, 0.08D)),
			Map.entry("therizinosaurus", new Dimorphism(Sex.FEMALE, 0.02D, 0.07D)),
			Map.entry("triceratops", new Dimorphism(Sex.MALE, 0.04D, 0.09D)),
			Map.entry("tyrannosaurus", new Dimorphism(Sex.FEMALE, 0.05D, 0.12D)),
			Map.entry("velociraptor", new Dimorphism(Sex.FEMALE, 0.02D, 0.06D)));

    /**
     * The key is the name under which the gene is stored in an egg's genetics tag.
     */
    private enum Gene {
        ATTACK("Attack"),
        SPEED("Speed"),
        HEALTH("Health"),
        DISEASE_RESISTANCE("DiseaseResistance"),
        SIZE("Size");

        private final String key;

        Gene(String key) {
            this.key = key;
        }

        private String key() {
            return this.key;
        }
    }

	/**
	 * colorAttributeFor maps each value to one attribute. Family genes are indices below the
	 * family count. Hues and shade run from 0 to 100.
	 */
	private enum ColorGene {
		BODY_FAMILY,
		MARKING_FAMILY,
		BELLY_FAMILY,
		ACCENT_FAMILY,
		BODY_HUE,
		MARKING_HUE,
		BELLY_HUE,
		ACCENT_HUE,
		SHADE,
		COAT_VARIANT
	}

	/**
	 * Snapshot of all ten color genes. It moves between attributes, egg tags and the inheritance
	 * helpers.
	 */
	public record ColorGenes(int bodyFamily, int markingFamily, int bellyFamily, int accentFamily,
			int bodyHue, int markingHue, int bellyHue, int accentHue, int shade, int coatVariant) {
		/**
		 * Compares only family and hue across the four parts. Shade and coat variant do not affect
		 * solidity.
		 */
		public boolean solidColor() {
			return bodyFamily == markingFamily && bodyFamily == bellyFamily && bodyFamily == accentFamily
					&& bodyHue == markingHue && bodyHue == bellyHue && bodyHue == accentHue;
		}
	}

	private enum Sex { MALE, FEMALE }

	/**
	 * Applies only to entities of the larger sex, as reported by DinosaurGender.
	 */
	private record Dimorphism(Sex largerSex, double minBonus, double maxBonus) {
		private boolean appliesTo(LivingEntity entity) {
			return largerSex == Sex.MALE ? DinosaurGender.isMale(entity) : DinosaurGender.isFemale(entity);
		}
	}

    /**
     * Static utility class that is never instantiated.
     */
    private DinosaurGeneticsSystem() {
    }

    public static void ensureInitialized(Mob mob) {
        // The rebalance runs first. If it changed base stats, the health flag is cleared so the
        // health modifier below rescales current health by ratio.
        boolean physicalStatsRebalanced = DinosaurSpeciesBehaviorSystem.ensureBalancedPhysicalAttributes(mob);

        // A mob missing any of the five stat attributes gets no genes at all, colors included.
        if (!hasGeneAttributes(mob)) {
            return;
        }

        CompoundTag data = mob.getPersistentData();
        if (physicalStatsRebalanced) {
            data.remove(DATA_HEALTH_MODIFIER_APPLIED);
        }

        // Runs only once per mob. It rolls wild stat genes and recomputes dimensions now that the
        // size gene has its value.
        if (!data.getBoolean(DATA_GENETICS_INITIALIZED)) {
            for (Gene gene : Gene.values()) {
                setGeneValue(mob, gene, randomWildGene(mob.getRandom()));
            }
            data.putBoolean(DATA_GENETICS_INITIALIZED, true);
            data.remove(DATA_HEALTH_MODIFIER_APPLIED);
            mob.refreshDimensions();
        }

        // Runs on every call. applyScaledModifier returns early when a modifier already matches,
        // so repeated calls are cheap.
        applyAttributeModifiers(mob);
        ensureColorGenesInitialized(mob);
    }

    /**
     * Sets up a hatchling from one egg's genetics tag. A null or empty tag falls back to wild
     * initialization through ensureInitialized.
     */
    public static void applyEggGenetics(Mob mob, @Nullable CompoundTag geneticsTag) {
        boolean physicalStatsRebalanced = DinosaurSpeciesBehaviorSystem.ensureBalancedPhysicalAttributes(mob);

        if (!hasGeneAttributes(mob)) {
            return;
        }

        if (geneticsTag == null || geneticsTag.isEmpty()) {
            ensureInitialized(mob);
            return;
        }

        // Each stat gene missing from the tag gets its own wild roll. Present genes are clamped to
        // 0–100 by setGeneValue.
        for (Gene gene : Gene.values()) {
            double inherited = geneticsTag.contains(gene.key())
                    ? geneticsTag.getDouble(gene.key())
                    : randomWildGene(mob.getRandom());
            setGeneValue(mob, gene, inherited);
        }

        // Only mobs with the stamina attribute take this gene. It defaults to 0 when the egg
        // carries no value.
        if (hasPteranodonStaminaGene(mob)) {
            setPteranodonStaminaGene(mob, geneticsTag.contains(EGG_PTERANODON_STAMINA)
                    ? geneticsTag.getDouble(EGG_PTERANODON_STAMINA)
                    : 0.0D);
        }

        CompoundTag data = mob.getPersistentData();
        if (physicalStatsRebalanced) {
            data.remove(DATA_HEALTH_MODIFIER_APPLIED);
        }

        // The health flag is always cleared here, so the hatchling's health scales with its new
        // maximum instead of being capped.
        data.putBoolean(DATA_GENETICS_INITIALIZED, true);
        data.remove(DATA_HEALTH_MODIFIER_APPLIED);

        // Colors go before modifiers. Dimensions are recomputed last, once the size gene is in
        // place.
        applyEggColorGenes(mob, geneticsTag);
        applyAttributeModifiers(mob);
        mob.refreshDimensions();
    }

    /**
     * Builds one genetics tag per egg and hands the list to the egg block entity. Each egg rolls
     * separately, so siblings differ.
     */
    public static void writeInheritedEggGenetics(DinosaurEggBlockEntity eggEntity, Mob parentA, Mob parentB, int eggCount) {
		ListTag eggGenes = new ListTag();
		RandomSource random = parentA.level().getRandom();

		// An eggCount of zero or less still yields one tag.
		for (int i = 0; i < Math.max(1, eggCount); i++) {
			CompoundTag geneticsTag = new CompoundTag();

			for (Gene gene : Gene.values()) {
				double inherited = inheritGene(
						random,
						getGeneValue(parentA, gene),
						getGeneValue(parentB, gene));
				geneticsTag.putDouble(gene.key(), inherited);
			}

			if (hasPteranodonStaminaGene(parentA) && hasPteranodonStaminaGene(parentB)) {
				geneticsTag.putDouble(EGG_PTERANODON_STAMINA, inheritPteranodonStaminaGene(
						random,
						getPteranodonStaminaGene(parentA),
						getPteranodonStaminaGene(parentB)));
			}

			writeInheritedColorGenes(geneticsTag, random, parentA, parentB);

			eggGenes.add(geneticsTag);
		}

		eggEntity.setGeneticsTags(eggGenes);
	}

    /**
     * Example: a resistance gene of 80 normalizes to 0.6, giving a multiplier of 1 - 0.27 = 0.73,
     * so a chance of 0.1 becomes 0.073.
     */
    public static double adjustDiseaseChance(Mob mob, double chance) {
        // A chance of zero or below returns 0 without reading the gene.
        if (chance <= 0.0D) {
            return 0.0D;
        }

        double resistance = getGeneValue(mob, Gene.DISEASE_RESISTANCE);
        double multiplier = 1.0D - (normalizedGene(resistance) * DISEASE_RESISTANCE_RANGE);

        return chance * Mth.clamp(multiplier, 0.55D, 1.45D);
    }

    public static double getPteranodonStaminaGene(LivingEntity entity) {
        AttributeInstance attribute = entity == null
                ? null
                : entity.getAttribute(FossilsOriginsModAttributes.GENE_PTERANODON_STAMINA);

        // Gives 0 for a null entity or one without the stamina attribute.
        return attribute == null ? 0.0D : attribute.getBaseValue();
    }

	/**
	 * Returns 1.0 for null entities or entities without a size gene, so those render at normal
	 * scale.
	 */
	public static double getVisualSizeMultiplier(LivingEntity entity) {
		if (entity == null || entity.getAttribute(attributeFor(Gene.SIZE)) == null) {
			return 1.0D;
		}

		double sizeGene = getGeneValue(entity, Gene.SIZE);
		// Gallimimus interpolates within a fixed range for each sex instead of using SIZE_RANGE.
		// For example, a male with gene 50 gets 1.02 + 0.15 × 0.5 = 1.095.
		if (isSpecies(entity, "gallimimus")) {
			double geneProgress = Mth.clamp(sizeGene / MAX_GENE, 0.0D, 1.0D);
			return DinosaurGender.isMale(entity)
					? Mth.lerp(geneProgress, 1.02D, 1.17D)
					: Mth.lerp(geneProgress, 0.85D, 1.00D);
		}
		// Brachiosaurus males get a flat ×1.05. For example, gene 100 gives 1.2 × 1.05 = 1.26.
		if (isSpecies(entity, "brachiosaurus")) {
			double base = 1.0D + normalizedGene(sizeGene) * SIZE_RANGE;
			return Mth.clamp(base * (DinosaurGender.isMale(entity) ? 1.05D : 1.0D), 0.75D, 1.35D);
		}

		// Example: a female tyrannosaurus with gene 75 has a base of 1.1, plus a bonus of 0.05 +
		// 0.07 × 0.75 = 0.1025, for a total of 1.2025, inside the clamp.
		double multiplier = 1.0D + normalizedGene(sizeGene) * SIZE_RANGE;
		Dimorphism dimorphism = dimorphismFor(entity);
		if (dimorphism != null && dimorphism.appliesTo(entity)) {
			double geneProgress = Mth.clamp(sizeGene / MAX_GENE, 0.0D, 1.0D);
			multiplier += dimorphism.minBonus() + (dimorphism.maxBonus() - dimorphism.minBonus()) * geneProgress;
		}
		return Mth.clamp(multiplier, 0.75D, 1.35D);
	}

	/**
	 * Missing or negative attributes fall back to family 0, hue and shade 50, and a normal coat.
	 * Values are rounded and clamped to each gene's range.
	 */
	public static ColorGenes getColorGenes(LivingEntity entity) {
		int familyCount = colorFamilyCount(entity);
		return new ColorGenes(
				getColorGeneValue(entity, ColorGene.BODY_FAMILY, 0, familyCount - 1, 0),
				getColorGeneValue(entity, ColorGene.MARKING_FAMILY, 0, familyCount - 1, 0),
				getColorGeneValue(entity, ColorGene.BELLY_FAMILY, 0, familyCount - 1, 0),
				getColorGeneValue(entity, ColorGene.ACCENT_FAMILY, 0, familyCount - 1, 0),
				getColorGeneValue(entity, ColorGene.BODY_HUE, 0, 100, 50),
				getColorGeneValue(entity, ColorGene.MARKING_HUE, 0, 100, 50),
				getColorGeneValue(entity, ColorGene.BELLY_HUE, 0, 100, 50),
				getColorGeneValue(entity, ColorGene.ACCENT_HUE, 0, 100, 50),
				getColorGeneValue(entity, ColorGene.SHADE, 0, 100, 50),
				getColorGeneValue(entity, ColorGene.COAT_VARIANT, 0, 2, COAT_NORMAL));
	}

    @SubscribeEvent
	public static void onLivingTick(EntityTickEvent.Post event) {
		// Genes are set only on the server and only for Mob instances.
		if (event.getEntity().level().isClientSide() || !(event.getEntity() instanceof Mob mob)) {
			return;
		}

        // Spread the checks over 40 ticks, keyed by entity id
        if (Math.floorMod(mob.tickCount, 40) != Math.floorMod(mob.getId(), 40)) {
            return;
        }

        // DinosaurSpeciesSystem decides which mobs take part.
        if (DinosaurSpeciesSystem.supports(mob)) {
            ensureInitialized(mob);
        }
    }

    /**
     * Flying speed uses the same SPEED gene as ground speed. Health goes through its own helper so
     * current health can be rescaled.
     */
    private static void applyAttributeModifiers(Mob mob) {
        applyScaledModifier(
                mob.getAttribute(Attributes.ATTACK_DAMAGE),
                ATTACK_MODIFIER_ID,
                "fossils_gene_attack",
                traitMultiplier(mob, Gene.ATTACK, ATTACK_RANGE));

        applyScaledModifier(
                mob.getAttribute(Attributes.MOVEMENT_SPEED),
                SPEED_MODIFIER_ID,
                "fossils_gene_speed",
                traitMultiplier(mob, Gene.SPEED, SPEED_RANGE));

        applyScaledModifier(
                mob.getAttribute(Attributes.FLYING_SPEED),
                FLYING_SPEED_MODIFIER_ID,
                "fossils_gene_flying_speed",
                traitMultiplier(mob, Gene.SPEED, SPEED_RANGE));

		applyHealthModifier(mob, traitMultiplier(mob, Gene.HEALTH, HEALTH_RANGE));
    }

	/**
	 * Takes one of three paths: a fresh wild roll, a migration of older saved colors, or nothing
	 * when the colors are current.
	 */
	private static void ensureColorGenesInitialized(Mob mob) {
		if (!hasColorGeneAttributes(mob)) {
			return;
		}

		CompoundTag data = mob.getPersistentData();
		// Rolls again when the flag is missing or when any color base value is still negative,
		// which getColorGeneValue also treats as unset.
		if (!data.getBoolean(DATA_COLOR_GENETICS_INITIALIZED) || !colorAttributesAreInitialized(mob)) {
			// Tyrannosaurus rolls its own colors, including its own solid-color chance.
			if (isTyrannosaurus(mob)) {
				initializeTyrannosaurusColorGenes(mob);
				return;
			}

			RandomSource random = mob.getRandom();
			int familyCount = colorFamilyCount(mob);
			int coatVariant = randomWildCoatVariant(random);
			int bodyFamily = random.nextInt(familyCount);
			int bodyHue = random.nextInt(101);
			// In about 6% of wild rolls the mob is solid-colored, and every part copies the body.
			boolean solidColor = random.nextDouble() < GENERIC_SOLID_COLOR_CHANCE;
			// A velociraptor's markings and accent share one family that always differs from the
			// body. Belly and hue links follow normalizeColorGenes.
			boolean independentVelociraptorAccent = isVelociraptor(mob) && !solidColor;
			boolean independentMarkings = !solidColor && INDEPENDENT_MARKING_SPECIES.contains(speciesPath(mob));
			boolean independentBelly = !solidColor && INDEPENDENT_BELLY_SPECIES.contains(speciesPath(mob));
			boolean independentAccent = !solidColor && INDEPENDENT_ACCENT_SPECIES.contains(speciesPath(mob));
			int markingFamily = independentVelociraptorAccent
					? randomDifferentFamily(random, bodyFamily, familyCount)
					: independentMarkings ? random.nextInt(familyCount) : bodyFamily;
			int markingHue = independentVelociraptorAccent || independentMarkings ? random.nextInt(101) : bodyHue;
			// An independent belly always gets a family different from the body's.
			int bellyFamily = independentBelly ? randomDifferentFamily(random, bodyFamily, familyCount) : bodyFamily;
			int bellyHue = independentBelly ? random.nextInt(101) : bodyHue;
			int accentFamily = independentVelociraptorAccent ? markingFamily
					: independentAccent ? random.nextInt(familyCount) : bodyFamily;
			int accentHue = independentVelociraptorAccent ? markingHue
					: independentAccent ? random.nextInt(101) : bodyHue;
			setColorGenes(mob, new ColorGenes(bodyFamily, markingFamily, bellyFamily, accentFamily,
					bodyHue, markingHue, bellyHue, accentHue, Mth.nextInt(random, 35, 65), coatVariant));
			return;
		}

		// Older saved color layouts are migrated to the current linkage version
		int linkageVersion = data.getInt(DATA_COLOR_LINKAGE_VERSION);
		if (linkageVersion >= COLOR_LINKAGE_VERSION) {
			return;
		}

		// Branches are tested in order, so a species past its own threshold falls through to the
		// generic checks. For example, a velociraptor at version 7 is migrated, but at version 10
		// it is only renormalized.
		if (isTyrannosaurus(mob) && linkageVersion < 3) {
			initializeTyrannosaurusColorGenes(mob);
		} else if (isVelociraptor(mob) && linkageVersion < 10) {
			migrateVelociraptorColorGenes(mob);
		} else if (isOviraptor(mob) && linkageVersion < 10) {
			migrateOviraptorColorGenes(mob);
		} else if (isSpinosaurus(mob) && linkageVersion < 11) {
			migrateSpinosaurusColorGenes(mob);
		} else if (linkageVersion < 5) {
			migrateColorGenes(mob);
		} else {
			// Saving again through setColorGenes applies the current linking rules and stamps the
			// current version.
			setColorGenes(mob, getColorGenes(mob));
		}
	}

	/**
	 * Keeps the body, shade and coat. It gives the markings and accent one shared new family
	 * different from the body, plus a shared new hue.
	 */
	private static void migrateVelociraptorColorGenes(Mob mob) {
		ColorGenes genes = getColorGenes(mob);
		RandomSource random = mob.getRandom();
		int familyCount = colorFamilyCount(mob);
		int markingFamily = randomDifferentFamily(random, genes.bodyFamily(), familyCount);
		int markingHue = random.nextInt(101);
		setColorGenes(mob, new ColorGenes(
				genes.bodyFamily(), markingFamily, genes.bodyFamily(), markingFamily,
				genes.bodyHue(), markingHue, genes.bodyHue(), markingHue,
				genes.shade(), genes.coatVariant()));
	}

	/**
	 * Gives the belly a new family different from the body and a fresh hue. The other parts are
	 * kept, and normalization still applies.
	 */
	private static void migrateOviraptorColorGenes(Mob mob) {
		ColorGenes genes = getColorGenes(mob);
		RandomSource random = mob.getRandom();
		int familyCount = colorFamilyCount(mob);
		int bellyFamily = randomDifferentFamily(random, genes.bodyFamily(), familyCount);
		int bellyHue = random.nextInt(101);
		setColorGenes(mob, new ColorGenes(
				genes.bodyFamily(), genes.markingFamily(), bellyFamily, genes.accentFamily(),
				genes.bodyHue(), genes.markingHue(), bellyHue, genes.accentHue(),
				genes.shade(), genes.coatVariant()));
	}

	/**
	 * Same belly reroll as the oviraptor migration. The fresh belly hue is drawn inline.
	 */
	private static void migrateSpinosaurusColorGenes(Mob mob) {
		ColorGenes genes = getColorGenes(mob);
		RandomSource random = mob.getRandom();
		int familyCount = colorFamilyCount(mob);
		int bellyFamily = randomDifferentFamily(random, genes.bodyFamily(), familyCount);
		setColorGenes(mob, new ColorGenes(
				genes.bodyFamily(), genes.markingFamily(), bellyFamily, genes.accentFamily(),
				genes.bodyHue(), genes.markingHue(), random.nextInt(101), genes.accentHue(),
				genes.shade(), genes.coatVariant()));
	}

	/**
	 * Resets the belly to the body. Listed species get new marking and accent families that differ
	 * from the body, and other species get those parts linked to the body.
	 */
	private static void migrateColorGenes(Mob mob) {
		ColorGenes genes = getColorGenes(mob);
		// Tyrannosaurus colors are kept as they are and only renormalized.
		if (isTyrannosaurus(mob)) {
			setColorGenes(mob, genes);
			return;
		}
		RandomSource random = mob.getRandom();
		int familyCount = colorFamilyCount(mob);
		boolean independentMarkings = INDEPENDENT_MARKING_SPECIES.contains(speciesPath(mob));
		boolean independentAccent = INDEPENDENT_ACCENT_SPECIES.contains(speciesPath(mob));
		int markingFamily = independentMarkings
				? randomDifferentFamily(random, genes.bodyFamily(), familyCount)
				: genes.bodyFamily();
		int markingHue = independentMarkings ? random.nextInt(101) : genes.bodyHue();
		int accentFamily = independentAccent
				? randomDifferentFamily(random, genes.bodyFamily(), familyCount)
				: genes.bodyFamily();
		int accentHue = independentAccent ? random.nextInt(101) : genes.bodyHue();
		setColorGenes(mob, new ColorGenes(genes.bodyFamily(), markingFamily, genes.bodyFamily(),
				accentFamily, genes.bodyHue(), markingHue, genes.bodyHue(), accentHue,
				genes.shade(), genes.coatVariant()));
	}

	// Picks a uniformly random family other than excludedFamily
	private static int randomDifferentFamily(RandomSource random, int excludedFamily, int familyCount) {
		// Example: with excluded family 3 and a count of 8, nextInt(7) gives 0–6, and 3–6 shift up
		// to 4–7, so 3 is never returned. familyCount must be at least 2 for the bound to be
		// positive.
		int value = random.nextInt(familyCount - 1);
		return value >= excludedFamily ? value + 1 : value;
	}

	/**
	 * 18% of tyrannosaurus rolls are solid. Otherwise the belly follows the body, while markings
	 * and accent are rolled on their own and may still match it.
	 */
	private static void initializeTyrannosaurusColorGenes(Mob mob) {
		RandomSource random = mob.getRandom();
		int coatVariant = randomWildCoatVariant(random);
		if (random.nextDouble() < SOLID_COLOR_CHANCE) {
			int family = random.nextInt(TYRANNOSAURUS_COLOR_FAMILY_COUNT);
			int hue = random.nextInt(101);
			setColorGenes(mob, new ColorGenes(family, family, family, family,
					hue, hue, hue, hue,
					Mth.nextInt(random, 35, 65), coatVariant));
			return;
		}

		int bodyFamily = random.nextInt(TYRANNOSAURUS_COLOR_FAMILY_COUNT);
		int bodyHue = random.nextInt(101);
		setColorGenes(mob, new ColorGenes(bodyFamily,
				random.nextInt(TYRANNOSAURUS_COLOR_FAMILY_COUNT),
				bodyFamily, random.nextInt(TYRANNOSAURUS_COLOR_FAMILY_COUNT),
				bodyHue, random.nextInt(101), bodyHue, random.nextInt(101),
				Mth.nextInt(random, 35, 65), coatVariant));
	}

	/**
	 * Prefers the current egg keys, then tags written with the older "Tyrannosaurus" prefix, and
	 * otherwise rolls wild colors.
	 */
	private static void applyEggColorGenes(Mob mob, CompoundTag geneticsTag) {
		if (!hasColorGeneAttributes(mob)) {
			return;
		}

		if (geneticsTag.contains(EGG_BODY_FAMILY)) {
			setColorGenes(mob, readColorGenes(geneticsTag, ""));
			return;
		}

		if (geneticsTag.contains("TyrannosaurusBodyFamily")) {
			setColorGenes(mob, readColorGenes(geneticsTag, "Tyrannosaurus"));
			return;
		}

		ensureColorGenesInitialized(mob);
	}

	/**
	 * An empty prefix selects the current key names. Any other prefix is joined to the short
	 * names, for example "Tyrannosaurus" + "BodyFamily".
	 */
	private static ColorGenes readColorGenes(CompoundTag tag, String legacyPrefix) {
		String bodyFamily = legacyPrefix + (legacyPrefix.isEmpty() ? EGG_BODY_FAMILY : "BodyFamily");
		String markingFamily = legacyPrefix + (legacyPrefix.isEmpty() ? EGG_MARKING_FAMILY : "MarkingFamily");
		String bellyFamily = legacyPrefix + (legacyPrefix.isEmpty() ? EGG_BELLY_FAMILY : "BellyFamily");
		String accentFamily = legacyPrefix + (legacyPrefix.isEmpty() ? EGG_ACCENT_FAMILY : "AccentFamily");
		String bodyHue = legacyPrefix + (legacyPrefix.isEmpty() ? EGG_BODY_HUE : "BodyHue");
		String markingHue = legacyPrefix + (legacyPrefix.isEmpty() ? EGG_MARKING_HUE : "MarkingHue");
		String bellyHue = legacyPrefix + (legacyPrefix.isEmpty() ? EGG_BELLY_HUE : "BellyHue");
		String accentHue = legacyPrefix + (legacyPrefix.isEmpty() ? EGG_ACCENT_HUE : "AccentHue");
		String shade = legacyPrefix + (legacyPrefix.isEmpty() ? EGG_SHADE : "Shade");
		String coat = legacyPrefix + (legacyPrefix.isEmpty() ? EGG_COAT_VARIANT : "CoatVariant");
		return new ColorGenes(
				tag.getInt(bodyFamily), tag.getInt(markingFamily), tag.getInt(bellyFamily),
				tag.getInt(accentFamily), tag.getInt(bodyHue), tag.getInt(markingHue),
				tag.getInt(bellyHue), tag.getInt(accentHue), tag.getInt(shade),
				tag.contains(coat) ? tag.getInt(coat) : COAT_NORMAL);
	}

	private static void writeInheritedColorGenes(CompoundTag genetics, RandomSource random,
				Mob parentA, Mob parentB) {
		// Parents get their colors set up first, so the values read below are never fallbacks for
		// a parent that has the color attributes.
		ensureColorGenesInitialized(parentA);
		ensureColorGenesInitialized(parentB);
		// When either parent lacks color attributes, no color keys are written, and the hatchling
		// gets wild colors through applyEggColorGenes.
		if (!hasColorGeneAttributes(parentA) || !hasColorGeneAttributes(parentB)) {
			return;
		}

		ColorGenes first = getColorGenes(parentA);
		ColorGenes second = getColorGenes(parentB);
		// Family count and solid chance come from parentA's species.
		int familyCount = colorFamilyCount(parentA);
		ColorGenes child;
		if (shouldInheritSolidColor(random, first, second,
				isTyrannosaurus(parentA) ? SOLID_COLOR_CHANCE : GENERIC_SOLID_COLOR_CHANCE)) {
			int family = inheritColorFamily(random, first.bodyFamily(), second.bodyFamily(), familyCount);
			int hue = inheritColorGene(random, first.bodyHue(), second.bodyHue());
			// A solid child copies one family and one hue into all four parts, inheriting only
			// from the parents' body genes.
			child = new ColorGenes(family, family, family, family, hue, hue, hue, hue,
					inheritColorGene(random, first.shade(), second.shade()),
					inheritCoatVariant(random, first.coatVariant(), second.coatVariant()));
		} else {
			child = new ColorGenes(
					inheritColorFamily(random, first.bodyFamily(), second.bodyFamily(), familyCount),
					inheritColorFamily(random, first.markingFamily(), second.markingFamily(), familyCount),
					inheritColorFamily(random, first.bellyFamily(), second.bellyFamily(), familyCount),
					inheritColorFamily(random, first.accentFamily(), second.accentFamily(), familyCount),
					inheritColorGene(random, first.bodyHue(), second.bodyHue()),
					inheritColorGene(random, first.markingHue(), second.markingHue()),
					inheritColorGene(random, first.bellyHue(), second.bellyHue()),
					inheritColorGene(random, first.accentHue(), second.accentHue()),
					inheritColorGene(random, first.shade(), second.shade()),
					inheritCoatVariant(random, first.coatVariant(), second.coatVariant()));
		}
		// Normalized for parentA's species, so the egg tag already follows that species' linking
		// rules.
		writeColorGenes(genetics, normalizeColorGenes(parentA, child));
	}

	/**
	 * Normalizes the genes, writes all ten attributes, then stamps the flag and current version so
	 * later calls skip initialization and migration.
	 */
	private static void setColorGenes(Mob mob, ColorGenes genes) {
		genes = normalizeColorGenes(mob, genes);
		int familyCount = colorFamilyCount(mob);
		setColorGeneValue(mob, ColorGene.BODY_FAMILY, Mth.clamp(genes.bodyFamily(), 0, familyCount - 1));
		setColorGeneValue(mob, ColorGene.MARKING_FAMILY, Mth.clamp(genes.markingFamily(), 0, familyCount - 1));
		setColorGeneValue(mob, ColorGene.BELLY_FAMILY, Mth.clamp(genes.bellyFamily(), 0, familyCount - 1));
		setColorGeneValue(mob, ColorGene.ACCENT_FAMILY, Mth.clamp(genes.accentFamily(), 0, familyCount - 1));
		setColorGeneValue(mob, ColorGene.BODY_HUE, Mth.clamp(genes.bodyHue(), 0, 100));
		setColorGeneValue(mob, ColorGene.MARKING_HUE, Mth.clamp(genes.markingHue(), 0, 100));
		setColorGeneValue(mob, ColorGene.BELLY_HUE, Mth.clamp(genes.bellyHue(), 0, 100));
		setColorGeneValue(mob, ColorGene.ACCENT_HUE, Mth.clamp(genes.accentHue(), 0, 100));
		setColorGeneValue(mob, ColorGene.SHADE, Mth.clamp(genes.shade(), 0, 100));
		setColorGeneValue(mob, ColorGene.COAT_VARIANT, Mth.clamp(genes.coatVariant(), 0, 2));
		mob.getPersistentData().putBoolean(DATA_COLOR_GENETICS_INITIALIZED, true);
		mob.getPersistentData().putInt(DATA_COLOR_LINKAGE_VERSION, COLOR_LINKAGE_VERSION);
	}

	// Links the color parts that the species does not vary independently to the body color
	private static ColorGenes normalizeColorGenes(Mob mob, ColorGenes genes) {
		// Every field is clamped even when copied through, so out-of-range egg or attribute values
		// are brought into range.
		int familyCount = colorFamilyCount(mob);
		int bodyFamily = Mth.clamp(genes.bodyFamily(), 0, familyCount - 1);
		int bodyHue = Mth.clamp(genes.bodyHue(), 0, 100);
		// Tyrannosaurus ties only the belly to the body. Markings and accent stay free.
		if (isTyrannosaurus(mob)) {
			return new ColorGenes(bodyFamily,
					Mth.clamp(genes.markingFamily(), 0, familyCount - 1), bodyFamily,
					Mth.clamp(genes.accentFamily(), 0, familyCount - 1),
					bodyHue, Mth.clamp(genes.markingHue(), 0, 100), bodyHue,
					Mth.clamp(genes.accentHue(), 0, 100),
					Mth.clamp(genes.shade(), 0, 100), Mth.clamp(genes.coatVariant(), 0, 2));
		}
		// Velociraptor mirrors the accent to the markings and the belly to the body.
		if (isVelociraptor(mob)) {
			int markingFamily = Mth.clamp(genes.markingFamily(), 0, familyCount - 1);
			int markingHue = Mth.clamp(genes.markingHue(), 0, 100);
			return new ColorGenes(bodyFamily, markingFamily, bodyFamily, markingFamily,
					bodyHue, markingHue, bodyHue, markingHue,
					Mth.clamp(genes.shade(), 0, 100), Mth.clamp(genes.coatVariant(), 0, 2));
		}
		boolean independentMarkings = INDEPENDENT_MARKING_SPECIES.contains(speciesPath(mob));
		boolean independentBelly = INDEPENDENT_BELLY_SPECIES.contains(speciesPath(mob));
		boolean independentAccent = INDEPENDENT_ACCENT_SPECIES.contains(speciesPath(mob));
		return new ColorGenes(bodyFamily,
				independentMarkings ? Mth.clamp(genes.markingFamily(), 0, familyCount - 1) : bodyFamily,
				independentBelly ? Mth.clamp(genes.bellyFamily(), 0, familyCount - 1) : bodyFamily,
				independentAccent ? Mth.clamp(genes.accentFamily(), 0, familyCount - 1) : bodyFamily,
				bodyHue, independentMarkings ? Mth.clamp(genes.markingHue(), 0, 100) : bodyHue,
				independentBelly ? Mth.clamp(genes.bellyHue(), 0, 100) : bodyHue,
				independentAccent ? Mth.clamp(genes.accentHue(), 0, 100) : bodyHue,
				Mth.clamp(genes.shade(), 0, 100), Mth.clamp(genes.coatVariant(), 0, 2));
	}

	/**
	 * Gives the registry path only for entities in this mod's namespace. Other entities match no
	 * species check or species set.
	 */
	private static String speciesPath(LivingEntity mob) {
		ResourceLocation typeId = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
		return typeId == null || !"fossils_origins".equals(typeId.getNamespace()) ? "" : typeId.getPath();
	}

	private static boolean isTyrannosaurus(LivingEntity entity) {
		return "tyrannosaurus".equals(speciesPath(entity));
	}

	private static boolean isVelociraptor(LivingEntity entity) {
		return "velociraptor".equals(speciesPath(entity));
	}

	private static boolean isOviraptor(LivingEntity entity) {
		return "oviraptor".equals(speciesPath(entity));
	}

	private static boolean isSpinosaurus(LivingEntity entity) {
		return "spinosaurus".equals(speciesPath(entity));
	}

	/**
	 * Picks the family count from the species. Every caller that clamps or rolls a family depends
	 * on this value.
	 */
	private static int colorFamilyCount(LivingEntity entity) {
		if (isTyrannosaurus(entity)) return TYRANNOSAURUS_COLOR_FAMILY_COUNT;
		if (isSpecies(entity, "brachiosaurus")) return BRACHIOSAURUS_COLOR_FAMILY_COUNT;
		return isVelociraptor(entity) ? VELOCIRAPTOR_COLOR_FAMILY_COUNT : COLOR_FAMILY_COUNT;
	}

	private static void writeColorGenes(CompoundTag tag, ColorGenes genes) {
		tag.putInt(EGG_BODY_FAMILY, genes.bodyFamily());
		tag.putInt(EGG_MARKING_FAMILY, genes.markingFamily());
		tag.putInt(EGG_BELLY_FAMILY, genes.bellyFamily());
		tag.putInt(EGG_ACCENT_FAMILY, genes.accentFamily());
		tag.putInt(EGG_BODY_HUE, genes.bodyHue());
		tag.putInt(EGG_MARKING_HUE, genes.markingHue());
		tag.putInt(EGG_BELLY_HUE, genes.bellyHue());
		tag.putInt(EGG_ACCENT_HUE, genes.accentHue());
		tag.putInt(EGG_SHADE, genes.shade());
		tag.putInt(EGG_COAT_VARIANT, genes.coatVariant());
	}

	/**
	 * Two solid parents always give a solid child. With no solid parent the chance is
	 * spontaneousChance. With one solid parent it is 65%.
	 */
	private static boolean shouldInheritSolidColor(RandomSource random, ColorGenes first, ColorGenes second, double spontaneousChance) {
		if (first.solidColor() && second.solidColor()) {
			return true;
		}
		if (!first.solidColor() && !second.solidColor()) {
			return random.nextDouble() < spontaneousChance;
		}
		return random.nextDouble() < SOLID_PARENT_INHERITANCE_CHANCE;
	}

	/**
	 * Takes one parent's family. An 8% mutation moves it by one, and clamping means that at family
	 * 0 a downward step leaves it unchanged.
	 */
	private static int inheritColorFamily(RandomSource random, int first, int second, int familyCount) {
		int inherited = random.nextBoolean() ? first : second;
		if (random.nextDouble() < FAMILY_MUTATION_CHANCE) {
			inherited += random.nextBoolean() ? 1 : -1;
		}
		return Mth.clamp(inherited, 0, familyCount - 1);
	}

	private static int inheritColorGene(RandomSource random, int first, int second) {
		// Rounded average of the two parents. For example, 40 and 51 give floor(45.5 + 0.5) = 46.
		// A 25% chance then shifts it by one.
		int inherited = Mth.floor((first + second) * 0.5D + 0.5D);
		if (random.nextDouble() < COLOR_MUTATION_CHANCE) {
			inherited += random.nextBoolean() ? 1 : -1;
		}
		return Mth.clamp(inherited, 0, 100);
	}

	/**
	 * Takes one parent's coat. A 3.5% step of ±1 can move a normal coat to albino or melanistic,
	 * and move a rare coat back to normal.
	 */
	private static int inheritCoatVariant(RandomSource random, int first, int second) {
		int inherited = random.nextBoolean() ? first : second;
		if (random.nextDouble() < COAT_VARIANT_MUTATION_CHANCE) {
			inherited += random.nextBoolean() ? 1 : -1;
		}
		return Mth.clamp(inherited, 0, 2);
	}

	private static int randomWildCoatVariant(RandomSource random) {
		// One roll decides the coat: below 0.03 is albino, below 0.06 is melanistic, and the
		// remaining 94% is normal.
		double roll = random.nextDouble();
		if (roll < WILD_ALBINO_CHANCE) {
			return COAT_ALBINO;
		}
		if (roll < WILD_ALBINO_CHANCE + WILD_MELANISTIC_CHANCE) {
			return COAT_MELANISTIC;
		}
		return COAT_NORMAL;
	}

	/**
	 * Colors are handled only when all ten color attributes exist on the entity.
	 */
	private static boolean hasColorGeneAttributes(LivingEntity entity) {
		for (ColorGene gene : ColorGene.values()) {
			if (entity.getAttribute(colorAttributeFor(gene)) == null) {
				return false;
			}
		}
		return true;
	}

	private static boolean colorAttributesAreInitialized(LivingEntity entity) {
		for (ColorGene gene : ColorGene.values()) {
			AttributeInstance attribute = entity.getAttribute(colorAttributeFor(gene));
			if (attribute == null || attribute.getBaseValue() < 0.0D) {
				return false;
			}
		}
		return true;
	}

	private static int getColorGeneValue(LivingEntity entity, ColorGene gene, int minimum, int maximum, int fallback) {
		AttributeInstance attribute = entity.getAttribute(colorAttributeFor(gene));
		if (attribute == null || attribute.getBaseValue() < 0.0D) {
			return fallback;
		}
		// Rounds to the nearest integer, so 49.6 reads as 50, then clamps to the gene's range.
		return Mth.clamp(Mth.floor(attribute.getBaseValue() + 0.5D), minimum, maximum);
	}

	private static void setColorGeneValue(Mob mob, ColorGene gene, int value) {
		AttributeInstance attribute = mob.getAttribute(colorAttributeFor(gene));
		if (attribute != null) {
			attribute.setBaseValue(value);
		}
	}

	private static Holder<Attribute> colorAttributeFor(ColorGene gene) {
		return switch (gene) {
			case BODY_FAMILY -> FossilsOriginsModAttributes.GENE_COLOR_BODY_FAMILY;
			case MARKING_FAMILY -> FossilsOriginsModAttributes.GENE_COLOR_MARKING_FAMILY;
			case BELLY_FAMILY -> FossilsOriginsModAttributes.GENE_COLOR_BELLY_FAMILY;
			case ACCENT_FAMILY -> FossilsOriginsModAttributes.GENE_COLOR_ACCENT_FAMILY;
			case BODY_HUE -> FossilsOriginsModAttributes.GENE_COLOR_BODY_HUE;
			case MARKING_HUE -> FossilsOriginsModAttributes.GENE_COLOR_MARKING_HUE;
			case BELLY_HUE -> FossilsOriginsModAttributes.GENE_COLOR_BELLY_HUE;
			case ACCENT_HUE -> FossilsOriginsModAttributes.GENE_COLOR_ACCENT_HUE;
			case SHADE -> FossilsOriginsModAttributes.GENE_COLOR_SHADE;
			case COAT_VARIANT -> FossilsOriginsModAttributes.GENE_COAT_VARIANT;
		};
	}

	private static void applyHealthModifier(Mob mob, double multiplier) {
        AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
        if (health == null) {
            return;
        }

        // The old maximum and health are read before the modifier changes MAX_HEALTH.
        float oldMax = mob.getMaxHealth();
        float oldHealth = mob.getHealth();

        applyScaledModifier(health, HEALTH_MODIFIER_ID, "fossils_gene_health", multiplier);

        float newMax = mob.getMaxHealth();
        CompoundTag data = mob.getPersistentData();

        // First application keeps the health ratio; later ones only cap at the new maximum
        if (!data.getBoolean(DATA_HEALTH_MODIFIER_APPLIED)) {
            // Example: with health 20 of a maximum of 40, a ×1.2 multiplier gives a maximum of 48
            // and health 24. The lower bound of min(1, newMax) keeps the mob from dropping to
            // zero.
            float ratio = oldMax > 0.0F ? oldHealth / oldMax : 1.0F;
            mob.setHealth(Mth.clamp(ratio * newMax, Math.min(1.0F, newMax), newMax));
            data.putBoolean(DATA_HEALTH_MODIFIER_APPLIED, true);
        } else if (mob.getHealth() > newMax) {
            mob.setHealth(newMax);
        }
    }

    private static void applyScaledModifier(
            @Nullable AttributeInstance attribute,
            ResourceLocation id,
            String name,
            double multiplier) {
        if (attribute == null) {
            return;
        }

        // The modifier amount is the multiplier minus one. For example, 1.1 becomes +0.1 of the
        // total value.
        double amount = multiplier - 1.0D;
        AttributeModifier current = attribute.getModifier(id);

        // The modifier already matches, so the attribute is left alone.
        if (current != null
                && Math.abs(current.amount() - amount) <= 0.000001D
                && current.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) {
            return;
        }

        // With no modifier and a change of about zero, no modifier is needed.
        if (current == null && Math.abs(amount) <= 0.001D) {
            return;
        }

        // The old modifier is removed before a new one is added under the same ID.
        if (current != null) {
            attribute.removeModifier(current);
        }

        // Adds a permanent modifier, which is saved with the entity, so the modified maximum is
        // already in place when health is read back on load.
        if (Math.abs(amount) > 0.001D) {
            attribute.addPermanentModifier(new AttributeModifier(
                    id,
                    amount,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    private static ResourceLocation modifierId(String path) {
        return ResourceLocation.fromNamespaceAndPath("fossils_origins", path);
    }

    /**
     * Requires all five stat-gene attributes. A null mob counts as having none.
     */
    private static boolean hasGeneAttributes(Mob mob) {
        return mob != null
                && mob.getAttribute(attributeFor(Gene.ATTACK)) != null
                && mob.getAttribute(attributeFor(Gene.SPEED)) != null
                && mob.getAttribute(attributeFor(Gene.HEALTH)) != null
                && mob.getAttribute(attributeFor(Gene.DISEASE_RESISTANCE)) != null
                && mob.getAttribute(attributeFor(Gene.SIZE)) != null;
    }

    private static double traitMultiplier(LivingEntity entity, Gene gene, double range) {
        // Example: a speed gene of 30 normalizes to -0.4, giving 1 - 0.08 = 0.92. The clamp keeps
        // the result within 1 ± range.
        return Mth.clamp(1.0D + (normalizedGene(getGeneValue(entity, gene)) * range), 1.0D - range, 1.0D + range);
    }

    private static double getGeneValue(LivingEntity entity, Gene gene) {
        AttributeInstance attribute = entity.getAttribute(attributeFor(gene));

        // A missing attribute reads as the neutral gene of 50, so the trait is unchanged.
        return attribute == null ? BASE_GENE : clampGene(attribute.getBaseValue());
    }

    private static void setGeneValue(Mob mob, Gene gene, double value) {
        AttributeInstance attribute = mob.getAttribute(attributeFor(gene));

        if (attribute != null) {
            attribute.setBaseValue(clampGene(value));
        }
    }

    private static Holder<Attribute> attributeFor(Gene gene) {
        return switch (gene) {
            case ATTACK -> FossilsOriginsModAttributes.GENE_ATTACK;
            case SPEED -> FossilsOriginsModAttributes.GENE_SPEED;
            case HEALTH -> FossilsOriginsModAttributes.GENE_HEALTH;
            case DISEASE_RESISTANCE -> FossilsOriginsModAttributes.GENE_DISEASE_RESISTANCE;
            case SIZE -> FossilsOriginsModAttributes.GENE_SIZE;
        };
    }

    /**
     * Blends the parents' average with one favored parent, then adds mutation.
     */
    private static double inheritGene(RandomSource random, double parentA, double parentB) {
        double average = (parentA + parentB) * 0.5D;
        double favoredParent = random.nextBoolean() ? parentA : parentB;
        // Example: parents of 40 and 60 with the 60 favored give 50 × 0.65 + 60 × 0.35 = 53.5
        // before mutation.
        double inherited = (average * 0.65D) + (favoredParent * 0.35D);

        inherited += centeredRandom(random, MUTATION_STEP);

        if (random.nextDouble() < RARE_MUTATION_CHANCE) {
            inherited += centeredRandom(random, RARE_MUTATION_STEP);
        }

        return clampGene(inherited);
    }

    private static double inheritPteranodonStaminaGene(RandomSource random, double parentA, double parentB) {
        // Example: parents of 10 and 14 average to 12, and the mutation puts the child at 7–11 or
        // 13–17. The result is not clamped to the gene scale here.
        double inherited = parentA * 0.5D + parentB * 0.5D;
        int mutation = 1 + random.nextInt(PTERANODON_STAMINA_MUTATION_MAX);
        return inherited + (random.nextBoolean() ? mutation : -mutation);
    }

    private static boolean hasPteranodonStaminaGene(LivingEntity entity) {
        return entity != null && entity.getAttribute(FossilsOriginsModAttributes.GENE_PTERANODON_STAMINA) != null;
    }

    private static void setPteranodonStaminaGene(Mob mob, double value) {
        AttributeInstance attribute = mob.getAttribute(FossilsOriginsModAttributes.GENE_PTERANODON_STAMINA);
        if (attribute != null) {
            attribute.setBaseValue(value);
        }
    }

    private static double randomWildGene(RandomSource random) {
        // The clamp does not change the result, because 35–65 already lies inside the gene scale.
        return clampGene(WILD_GENE_MIN + random.nextDouble() * (WILD_GENE_MAX - WILD_GENE_MIN));
    }

    private static double centeredRandom(RandomSource random, double range) {
        // Gives a uniform value in [-range, range).
        return (random.nextDouble() * 2.0D - 1.0D) * range;
    }

    private static double clampGene(double value) {
        return Mth.clamp(value, MIN_GENE, MAX_GENE);
    }

    private static double normalizedGene(double value) {
        // The clamp runs first, so values outside 0–100 still map into -1 to 1.
        return Mth.clamp((clampGene(value) - BASE_GENE) / (MAX_GENE - BASE_GENE), -1.0D, 1.0D);
    }

    /**
     * Matches only entity types in this mod's namespace with the given path.
     */
    private static boolean isSpecies(LivingEntity entity, String speciesId) {
		ResourceLocation typeId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
		return typeId != null
				&& "fossils_origins".equals(typeId.getNamespace())
				&& speciesId.equals(typeId.getPath());
	}

	/**
	 * Gives null for entities outside the mod and for species without a dimorphism entry, which
	 * then get no sex-based bonus.
	 */
	@Nullable
	private static Dimorphism dimorphismFor(LivingEntity entity) {
		ResourceLocation typeId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
		return typeId == null || !"fossils_origins".equals(typeId.getNamespace())
				? null : DIMORPHISM_BY_SPECIES.get(typeId.getPath());
	}
}
