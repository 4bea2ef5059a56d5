/*
 * Holds a fixed table of per-species territory profiles and the predicates that query it for any
 * mob. A mob's species id is the path of its entity type's registry key when the namespace is
 * "fossils_origins", and that id selects a profile. Mobs from other mods or with unlisted ids fall
 * back to DEFAULT_PROFILE, so the diet and grouping predicates still answer for them. A separate
 * exclusion set splits supported species into those that turn aggressive when starving and those
 * that prefer to flee.
 */
package com.elnonix.jamesibm.entity.system;

import com.elnonix.jamesibm.entity.territory.SpeciesTerritoryProfile;
import com.elnonix.jamesibm.entity.territory.TerritoryBodySize;
import com.elnonix.jamesibm.entity.territory.TerritoryOwnerType;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public final class DinosaurSpeciesSystem {
    public enum Diet {
        HERBIVORE,
        CARNIVORE,
        OMNIVORE
    }

    /**
     * Fallback for any mob whose species id is not a PROFILES key: an unsupported mob reads as an
     * omnivore in a GROUP, so isOmnivore returns true and isSolitary, isPack, isHerd and isPair
     * all return false for it.
     */
    private static final SpeciesTerritoryProfile DEFAULT_PROFILE = new SpeciesTerritoryProfile(
            Diet.OMNIVORE,
            TerritoryOwnerType.GROUP,
            TerritoryBodySize.MEDIUM,
            2,
            false,
            6);

    /**
     * Keyed by the registry path returned from speciesId; the last three numbers of each row are
     * territory chunks, whether breeding needs a nest, and maximum group size, so tyrannosaurus
     * gets 6 chunks, a required nest and a group cap of 3.
     */
    private static final Map<String, SpeciesTerritoryProfile> PROFILES = Map.ofEntries(
            entry("ankylosaurus", Diet.HERBIVORE, TerritoryOwnerType.HERD, TerritoryBodySize.LARGE, 3, true, 8),
            entry("brachiosaurus", Diet.HERBIVORE, TerritoryOwnerType.HERD, TerritoryBodySize.GIANT, 4, false, 6),
            entry("carnotaurus", Diet.CARNIVORE, TerritoryOwnerType.PACK, TerritoryBodySize.LARGE, 3, true, 3),
            entry("compsognathus", Diet.CARNIVORE, TerritoryOwnerType.PACK, TerritoryBodySize.SMALL, 1, false, 10),
            entry("dilophosaurus", Diet.CARNIVORE, TerritoryOwnerType.PAIR, TerritoryBodySize.MEDIUM, 2, true, 4),
            entry("dryosaurus", Diet.HERBIVORE, TerritoryOwnerType.HERD, TerritoryBodySize.SMALL, 2, false, 12),
            entry("gallimimus", Diet.OMNIVORE, TerritoryOwnerType.HERD, TerritoryBodySize.MEDIUM, 3, false, 10),
            entry("mosasaurus", Diet.CARNIVORE, TerritoryOwnerType.SOLITARY, TerritoryBodySize.GIANT, 5, false, 1),
            entry("oviraptor", Diet.OMNIVORE, TerritoryOwnerType.PAIR, TerritoryBodySize.SMALL, 2, true, 4),
            entry("pachycephalosaurus", Diet.HERBIVORE, TerritoryOwnerType.HERD, TerritoryBodySize.MEDIUM, 2, false, 8),
            entry("plesiosaurus", Diet.CARNIVORE, TerritoryOwnerType.PAIR, TerritoryBodySize.LARGE, 4, false, 4),
            entry("pteranodon", Diet.CARNIVORE, TerritoryOwnerType.COLONY, TerritoryBodySize.MEDIUM, 3, true, 12),
            entry("spinosaurus", Diet.CARNIVORE, TerritoryOwnerType.SOLITARY, TerritoryBodySize.GIANT, 5, false, 1),
            entry("stegosaurus", Diet.HERBIVORE, TerritoryOwnerType.HERD, TerritoryBodySize.LARGE, 3, false, 8),
            entry("therizinosaurus", Diet.HERBIVORE, TerritoryOwnerType.SOLITARY, TerritoryBodySize.LARGE, 3, false, 1),
            entry("triceratops", Diet.HERBIVORE, TerritoryOwnerType.HERD, TerritoryBodySize.LARGE, 3, true, 10),
            entry("tyrannosaurus", Diet.CARNIVORE, TerritoryOwnerType.SOLITARY, TerritoryBodySize.GIANT, 6, true, 3),
            entry("velociraptor", Diet.CARNIVORE, TerritoryOwnerType.PACK, TerritoryBodySize.SMALL, 2, true, 8));

    /**
     * Species listed here are excluded from starvation aggression and are reported as preferring
     * to flee; each name is also a PROFILES key.
     */
    private static final Set<String> STARVATION_AGGRESSION_EXCLUSIONS = Set.of(
            "brachiosaurus",
            "compsognathus",
            "dryosaurus",
            "gallimimus",
            "oviraptor");

    private DinosaurSpeciesSystem() {
    }

    /**
     * Only ids in the "fossils_origins" namespace that appear in PROFILES count; other mobs get an
     * empty id and return false.
     */
    public static boolean supports(Mob mob) {
        return PROFILES.containsKey(speciesId(mob));
    }

    public static SpeciesTerritoryProfile profile(Mob mob) {
        return PROFILES.getOrDefault(speciesId(mob), DEFAULT_PROFILE);
    }

    public static boolean isHerbivore(Mob mob) {
        return profile(mob).diet() == Diet.HERBIVORE;
    }

    public static boolean isCarnivore(Mob mob) {
        return profile(mob).diet() == Diet.CARNIVORE;
    }

    public static boolean isOmnivore(Mob mob) {
        return profile(mob).diet() == Diet.OMNIVORE;
    }

    public static boolean isSolitary(Mob mob) {
        return profile(mob).defaultOwnerType() == TerritoryOwnerType.SOLITARY;
    }

    public static boolean isPack(Mob mob) {
        return profile(mob).defaultOwnerType() == TerritoryOwnerType.PACK;
    }

    public static boolean isHerd(Mob mob) {
        return profile(mob).defaultOwnerType() == TerritoryOwnerType.HERD;
    }

    public static boolean isPair(Mob mob) {
        return profile(mob).defaultOwnerType() == TerritoryOwnerType.PAIR;
    }

    /**
     * Requires a supported species first, so velociraptor returns true, gallimimus returns false
     * as an excluded species, and a mob from another namespace returns false.
     */
    public static boolean usesStarvationAggression(Mob mob) {
        return supports(mob) && !STARVATION_AGGRESSION_EXCLUSIONS.contains(speciesId(mob));
    }

    /**
     * Does not call supports, but because speciesId yields only namespace paths and every excluded
     * name is a PROFILES key, a true result still implies a supported species.
     */
    public static boolean prefersFleeing(Mob mob) {
        return STARVATION_AGGRESSION_EXCLUSIONS.contains(speciesId(mob));
    }

    /**
     * Compares entity types directly, so it works for any two mobs, supported or not, and returns
     * false when the second entity is not a Mob.
     */
    public static boolean isSameSpecies(Mob first, LivingEntity second) {
        return second instanceof Mob other && first.getType() == other.getType();
    }

    /**
     * Builds one map entry in the constructor's argument order, keeping the PROFILES rows short.
     */
    private static Map.Entry<String, SpeciesTerritoryProfile> entry(
            String id,
            Diet diet,
            TerritoryOwnerType ownerType,
            TerritoryBodySize bodySize,
            int territoryChunks,
            boolean breedingRequiresNest,
            int maxGroupSize) {
        return Map.entry(id, new SpeciesTerritoryProfile(
                diet,
                ownerType,
                bodySize,
                territoryChunks,
                breedingRequiresNest,
                maxGroupSize));
    }

    /**
     * A missing registry key or a foreign namespace yields an empty string, which matches no
     * PROFILES or exclusion entry.
     */
    public static String speciesId(Mob mob) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        return id != null && "fossils_origins".equals(id.getNamespace()) ? id.getPath() : "";
    }
}
