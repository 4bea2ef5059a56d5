/*
 * Checks DinosaurGeneticsSystem in three areas: genes rolled on a wild spawn and their effect on
 * attributes and disease chance, a visual size set by the size gene, sex and species, and
 * inheritance when DinosaurBreedingInteractionSystem mates two adults. Genes are attributes whose
 * base values run from 0 to 100 and are read and written through gene and setGene. ratio divides
 * an attribute's final value by its base, which isolates the multiplier a gene applies. Offspring
 * genes come from the nest block entity's saved "Genetics" list, one compound per egg.
 */
package com.elnonix.jamesibm.entity.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.init.FossilsOriginsModAttributes;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class GeneticsJobTest {

    /**
     * These five genes are the ones whose wild roll is checked against the 35 to 65 band.
     */
    private static final List<Holder<Attribute>> GENES = List.of(FossilsOriginsModAttributes.GENE_ATTACK,
            FossilsOriginsModAttributes.GENE_SPEED, FossilsOriginsModAttributes.GENE_HEALTH,
            FossilsOriginsModAttributes.GENE_DISEASE_RESISTANCE, FossilsOriginsModAttributes.GENE_SIZE);

    private static double gene(Mob mob, Holder<Attribute> gene) {
        return mob.getAttribute(gene).getBaseValue();
    }

    private static void setGene(Mob mob, Holder<Attribute> gene, double value) {
        mob.getAttribute(gene).setBaseValue(value);
    }

    /** The multiplier a gene gives a trait: 1 at 50, 1 ± range at 100 and 0. */
    private static double multiplier(double gene, double range) {
        // For example, an attack gene of 80 with range 0.25 gives 1 + 30 / 50 × 0.25 = 1.15.
        return 1.0D + (gene - 50.0D) / 50.0D * range;
    }

    private static double ratio(Mob mob, Holder<Attribute> attribute) {
        // A ratio of 1.0 means no modifier changes the attribute. The base must be non-zero.
        return mob.getAttributeValue(attribute) / mob.getAttribute(attribute).getBaseValue();
    }

    private static Mob adult(StandInLauncher game, EntityType<? extends Mob> type, BlockPos pos, boolean male) {
        Mob mob = type.spawn(game.level, pos, MobSpawnType.SPAWN_EGG);
        mob.setNoAi(true);
        DinosaurGender.setMale(mob, male);
        // An age of 30,000 lies in the ADULT band of 24,000 to 47,999 checked in the growth test,
        // so the mob can breed.
        mob.getAttribute(FossilsOriginsModAttributes.AGE).setBaseValue(30_000);
        return mob;
    }

    /** Mates the pair and returns the genes written for each egg of their nest. */
    private static ListTag clutchGenes(StandInLauncher game, Mob first, Mob second) {
        // completeBreeding returns the nest position, or null when no nest was made.
        BlockPos nest = DinosaurBreedingInteractionSystem.completeBreeding(game.level, first, second);
        assertNotNull(nest);
        CompoundTag data = game.level.getBlockEntity(nest).saveWithoutMetadata(game.level.registryAccess());
        // If the "Genetics" list is missing, getList returns an empty list, and the clutch-size
        // check in the test then fails.
        return data.getList("Genetics", Tag.TAG_COMPOUND);
    }

    @Test
    void wildSpawnRollsItsGenesAndTheyShapeItsAttributes() {
        StandInLauncher game = StandInLauncher.boot(false);
        Mob wild = FossilsOriginsModEntities.TRICERATOPS.get().spawn(game.level, new BlockPos(0, 64, 0), MobSpawnType.NATURAL);
        wild.setNoAi(true);
        // Mid-stage, so no growth-stage sickness changes its attributes during the test.
        wild.getAttribute(FossilsOriginsModAttributes.AGE).setBaseValue(3_000);
        for (Holder<Attribute> gene : GENES) {
            // The message names the gene and its value, so a failure shows which roll fell outside
            // the band.
            assertTrue(gene(wild, gene) >= 35.0D && gene(wild, gene) <= 65.0D, gene + " " + gene(wild, gene));
        }
        // Only checks that the colour genes were given values; their meaning is not tested here.
        assertTrue(gene(wild, FossilsOriginsModAttributes.GENE_COLOR_BODY_FAMILY) >= 0.0D, "colours are rolled");
        assertTrue(gene(wild, FossilsOriginsModAttributes.GENE_COAT_VARIANT) >= 0.0D);
        // A multiplier within 0.001 of 1.0 is not applied at all.
        assertEquals(multiplier(gene(wild, FossilsOriginsModAttributes.GENE_ATTACK), 0.25D), ratio(wild, Attributes.ATTACK_DAMAGE), 1.0E-3D);
        assertEquals(multiplier(gene(wild, FossilsOriginsModAttributes.GENE_SPEED), 0.20D), ratio(wild, Attributes.MOVEMENT_SPEED), 1.0E-3D);
        assertEquals(multiplier(gene(wild, FossilsOriginsModAttributes.GENE_HEALTH), 0.35D), ratio(wild, Attributes.MAX_HEALTH), 1.0E-3D);
        assertEquals(wild.getMaxHealth(), wild.getHealth(), 1.0E-3F, "a fresh spawn keeps full health");

        // Genes changed later take effect on the next periodic check.
        setGene(wild, FossilsOriginsModAttributes.GENE_ATTACK, 100.0D);
        setGene(wild, FossilsOriginsModAttributes.GENE_SPEED, 50.0D);
        setGene(wild, FossilsOriginsModAttributes.GENE_HEALTH, 0.0D);
        // 40 ticks are enough for the periodic check to apply the new genes.
        game.tick(40);
        // Attack 100 with range 0.25 gives 1.25, speed 50 gives 1.0, and health 0 with range 0.35
        // gives 1 − 0.35 = 0.65.
        assertEquals(1.25D, ratio(wild, Attributes.ATTACK_DAMAGE), 1.0E-6D);
        assertEquals(1.0D, ratio(wild, Attributes.MOVEMENT_SPEED), 1.0E-6D);
        assertEquals(0.65D, ratio(wild, Attributes.MAX_HEALTH), 1.0E-6D);
        assertEquals(wild.getMaxHealth(), wild.getHealth(), 1.0E-3F, "health is capped at the lower maximum");
        float before = wild.getHealth();
        setGene(wild, FossilsOriginsModAttributes.GENE_HEALTH, 100.0D);
        game.tick(40);
        assertEquals(1.35D, ratio(wild, Attributes.MAX_HEALTH), 1.0E-6D);
        // Raising the health gene to 100 lifts the maximum to 1.35 times base, but current health
        // stays at its lowered value.
        assertEquals(before, wild.getHealth(), 1.0E-3F, "a later raise of the maximum does not heal");
        wild.setHealth(wild.getMaxHealth());
        Mob loaded = FossilsOriginsModEntities.TRICERATOPS.get().create(game.level);
        // A fresh mob that loads the saved tag must come back at the raised maximum's full health.
        loaded.load(wild.saveWithoutId(new CompoundTag()));
        assertEquals(wild.getMaxHealth(), loaded.getHealth(), 1.0E-3F, "the raised maximum is saved, so full health survives a reload");

        // Disease resistance scales disease chances between 0.55 and 1.45 times.
        setGene(wild, FossilsOriginsModAttributes.GENE_DISEASE_RESISTANCE, 100.0D);
        // Resistance 100 scales the chance by 0.55, so 0.1 becomes 0.055. Resistance 0 scales it
        // by 1.45, giving 0.145. A negative input comes back as 0.
        assertEquals(0.055D, DinosaurGeneticsSystem.adjustDiseaseChance(wild, 0.1D), 1.0E-9D);
        setGene(wild, FossilsOriginsModAttributes.GENE_DISEASE_RESISTANCE, 0.0D);
        assertEquals(0.145D, DinosaurGeneticsSystem.adjustDiseaseChance(wild, 0.1D), 1.0E-9D);
        assertEquals(0.0D, DinosaurGeneticsSystem.adjustDiseaseChance(wild, -0.1D));
    }

    @Test
    void sizeGeneAndSexSetTheVisualSize() {
        StandInLauncher game = StandInLauncher.boot(false);
        Mob rex = adult(game, FossilsOriginsModEntities.TYRANNOSAURUS.get(), new BlockPos(100, 64, 0), false);
        setGene(rex, FossilsOriginsModAttributes.GENE_SIZE, 100.0D);
        // For a female rex, size gene 100 gives 1.32, which is 1.1 times the 1.2 a male gets with
        // the same gene. A male rex runs from 0.8 at gene 0 to 1.2 at gene 100.
        assertEquals(1.32D, DinosaurGeneticsSystem.getVisualSizeMultiplier(rex), 1.0E-9D);
        DinosaurGender.setMale(rex, true);
        assertEquals(1.2D, DinosaurGeneticsSystem.getVisualSizeMultiplier(rex), 1.0E-9D);
        setGene(rex, FossilsOriginsModAttributes.GENE_SIZE, 0.0D);
        assertEquals(0.8D, DinosaurGeneticsSystem.getVisualSizeMultiplier(rex), 1.0E-9D);
        game.tick(1);
        // One tick later the bounding box width is the type's width times the 0.8 multiplier.
        assertEquals(rex.getType().getDimensions().width() * 0.8D, rex.getBbWidth(), 1.0E-4D);

        Mob gallimimus = adult(game, FossilsOriginsModEntities.GALLIMIMUS.get(), new BlockPos(110, 64, 0), true);
        setGene(gallimimus, FossilsOriginsModAttributes.GENE_SIZE, 50.0D);
        // At the neutral gene of 50 a male gallimimus is 1.095 and a female 0.925, so the species
        // and sex factors apply even when the size gene has no effect.
        assertEquals(1.095D, DinosaurGeneticsSystem.getVisualSizeMultiplier(gallimimus), 1.0E-9D);
        DinosaurGender.setMale(gallimimus, false);
        assertEquals(0.925D, DinosaurGeneticsSystem.getVisualSizeMultiplier(gallimimus), 1.0E-9D);

        Mob brachiosaurus = adult(game, FossilsOriginsModEntities.BRACHIOSAURUS.get(), new BlockPos(130, 64, 0), true);
        setGene(brachiosaurus, FossilsOriginsModAttributes.GENE_SIZE, 100.0D);
        // A male brachiosaurus with gene 100 gets 1.26 where a male rex gets 1.2, so the species
        // also sets the range.
        assertEquals(1.26D, DinosaurGeneticsSystem.getVisualSizeMultiplier(brachiosaurus), 1.0E-9D);
    }

    @Test
    void offspringInheritFromBothParentsWithSmallMutations() {
        StandInLauncher game = StandInLauncher.boot(false);
        Mob mother = adult(game, FossilsOriginsModEntities.VELOCIRAPTOR.get(), new BlockPos(300, 64, 0), false);
        Mob father = adult(game, FossilsOriginsModEntities.VELOCIRAPTOR.get(), new BlockPos(303, 64, 0), true);
        // With both parents at attack 100 and speed 0, the young can differ from those extremes
        // only by mutation.
        for (Mob parent : new Mob[] {mother, father}) {
            setGene(parent, FossilsOriginsModAttributes.GENE_ATTACK, 100.0D);
            setGene(parent, FossilsOriginsModAttributes.GENE_SPEED, 0.0D);
        }
        setGene(mother, FossilsOriginsModAttributes.GENE_HEALTH, 20.0D);
        setGene(father, FossilsOriginsModAttributes.GENE_HEALTH, 80.0D);
        // Solid-coloured parents always have a solid-coloured young.
        for (String part : List.of("body", "marking", "belly", "accent")) {
            for (Mob parent : new Mob[] {mother, father}) {
                // The colour gene attributes are looked up by registry id. get() throws if an id
                // is not registered.
                setGene(parent, BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse("fossils_origins:gene_color_" + part + "_family")).get(), 2.0D);
                setGene(parent, BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse("fossils_origins:gene_color_" + part + "_hue")).get(), parent == mother ? 40.0D : 46.0D);
            }
        }

        ListTag clutch = clutchGenes(game, mother, father);
        // At least two eggs are required, so the loop checks more than one roll.
        assertTrue(clutch.size() >= 2);
        for (int i = 0; i < clutch.size(); i++) {
            CompoundTag egg = clutch.getCompound(i);
            // The limits of 88 and 12 allow the same mutation of up to 12 from 100 and from 0.
            assertTrue(egg.getDouble("Attack") >= 88.0D, "attack " + egg.getDouble("Attack"));
            assertTrue(egg.getDouble("Speed") <= 12.0D, "speed " + egg.getDouble("Speed"));
            // 65% of the average and 35% of one parent: 39 or 61, then up to 12 of mutation.
            double health = egg.getDouble("Health");
            // With an average of 50, 0.65 × 50 + 0.35 × 20 = 39.5 and 0.65 × 50 + 0.35 × 80 =
            // 60.5. Both fall inside the ±12 windows around 39 and 61.
            assertTrue(Math.abs(health - 39.0D) <= 12.0D || Math.abs(health - 61.0D) <= 12.0D, "health " + health);
            int family = egg.getInt("ColorBodyFamily");
            int hue = egg.getInt("ColorBodyHue");
            // The young's family is kept within 1 of the parents' 2, and its hue within 1 of 43,
            // the average of 40 and 46.
            assertTrue(family >= 1 && family <= 3 && Math.abs(hue - 43) <= 1, family + " " + hue);
            // Every other part must repeat the body's family and hue exactly.
            assertEquals(List.of(family, family, family), List.of(egg.getInt("ColorMarkingFamily"), egg.getInt("ColorBellyFamily"), egg.getInt("ColorAccentFamily")));
            assertEquals(List.of(hue, hue, hue), List.of(egg.getInt("ColorMarkingHue"), egg.getInt("ColorBellyHue"), egg.getInt("ColorAccentHue")));
        }

        // Pteranodon stamina is the parents' average moved by 1 to 5, never kept as it is.
        Mob flyerA = adult(game, FossilsOriginsModEntities.PTERANODON.get(), new BlockPos(400, 64, 0), false);
        Mob flyerB = adult(game, FossilsOriginsModEntities.PTERANODON.get(), new BlockPos(403, 64, 0), true);
        setGene(flyerA, FossilsOriginsModAttributes.GENE_PTERANODON_STAMINA, 8.0D);
        // Stamina genes of 8 and 12 average to 10.
        setGene(flyerB, FossilsOriginsModAttributes.GENE_PTERANODON_STAMINA, 12.0D);
        ListTag flyers = clutchGenes(game, flyerA, flyerB);
        for (int i = 0; i < flyers.size(); i++) {
            double stamina = flyers.getCompound(i).getDouble("PteranodonStamina");
            // The stamina must differ from 10 and stay within 5 of it.
            assertNotEquals(10.0D, stamina);
            assertTrue(Math.abs(stamina - 10.0D) <= 5.0D, "stamina " + stamina);
        }
    }
}
