/*
 * Grants the mod's advancements to server-side players by reacting to game events and by polling
 * each player's inventory and spyglass view. Bus handlers for player ticks, living deaths and
 * player cloning feed progress, and so do public hooks with plain arguments, such as taming,
 * hatching or scroll study. Each player's discoveries are kept as boolean flags in nested compound
 * tags of the player's persistent data. mark writes those flags, and hasMarked, hasAll and the
 * registry-wide checks read them. Every grant goes through award, which completes an advancement
 * outright and skips ids that are not loaded.
 */
package com.elnonix.jamesibm.advancement;

import com.elnonix.jamesibm.entity.MosasaurusEntity;
import com.elnonix.jamesibm.entity.PteranodonEntity;
import com.elnonix.jamesibm.entity.ai.DinosaurBaseClass.DinosaurAction;
import com.elnonix.jamesibm.entity.ai.DinosaurDecisionSystem;
import com.elnonix.jamesibm.entity.system.DinosaurAnimationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurInteractionSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesSystem;
import com.elnonix.jamesibm.init.FossilsOriginsModItems;
import com.elnonix.jamesibm.item.DinosaurEggItem;
import com.elnonix.jamesibm.item.TuskenScrollKnowledge;
import com.elnonix.jamesibm.item.TuskenScrollRegistry;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "fossils_origins")
public final class FossilsOriginsAdvancementSystem {
    /**
     * Root tag under the persistent "PlayerPersisted" compound. Each category key below names a
     * child compound whose keys are discovered ids mapped to true.
     */
    private static final String PROGRESS_KEY = "FossilsOriginsAdvancementProgress";
    private static final String DNA_KEY = "Dna";
    private static final String EGGS_KEY = "Eggs";
    private static final String KILLS_KEY = "ConsciousKills";
    private static final String TAMES_KEY = "Tames";
    private static final String BEHAVIOURS_KEY = "SpyglassBehaviours";
    private static final String BEHAVIOUR_SPECIES_KEY = "SpyglassBehaviourSpecies";
    private static final String SCRAPS_KEY = "TuskenScraps";
    private static final String HISTORY_KEY = "TuskenHistory";
    private static final String RELICS_KEY = "TuskenRelics";
    /**
     * Both intervals are in ticks and are applied to the staggered tick count in onPlayerTick, so
     * the inventory scan runs once per 20 ticks and the spyglass check once per 5 ticks.
     */
    private static final int INVENTORY_CHECK_INTERVAL = 20;
    private static final int SPYGLASS_CHECK_INTERVAL = 5;
    /**
     * Reach in blocks for the spyglass ray. Because the code compares squared distances, it is
     * squared before use.
     */
    private static final double SPYGLASS_RANGE = 128.0;
    /**
     * These 18 species ids are the full set needed for the all-species kill and tame advancements,
     * and the loop in hasSpeciesGroupBreadth walks them. Each one belongs to exactly one of the
     * four group sets below.
     */
    private static final List<String> SPECIES = List.of(
            "ankylosaurus", "brachiosaurus", "carnotaurus", "compsognathus", "dilophosaurus", "dryosaurus",
            "gallimimus", "mosasaurus", "oviraptor", "pachycephalosaurus", "plesiosaurus", "pteranodon",
            "spinosaurus", "stegosaurus", "therizinosaurus", "triceratops", "tyrannosaurus", "velociraptor");
    /**
     * The group names double as advancement path suffixes, so "small" produces ids like
     * "combat/group_small". Breadth needs a marked species in every one of these four.
     */
    private static final List<String> SPECIES_GROUPS = List.of("small", "herbivores", "carnivores", "air_sea");
    private static final Set<String> SMALL_AND_SWIFT_SPECIES = Set.of(
            "compsognathus", "dryosaurus", "gallimimus", "oviraptor", "velociraptor");
    private static final Set<String> HERBIVORE_SPECIES = Set.of(
            "ankylosaurus", "brachiosaurus", "pachycephalosaurus", "stegosaurus", "therizinosaurus", "triceratops");
    private static final Set<String> CARNIVORE_SPECIES = Set.of(
            "carnotaurus", "dilophosaurus", "spinosaurus", "tyrannosaurus");
    private static final Set<String> AIR_AND_SEA_SPECIES = Set.of("mosasaurus", "plesiosaurus", "pteranodon");
    /**
     * Relic item paths. All five are needed for relic_collection, and the three vases alone give
     * relic_vase_set.
     */
    private static final Set<String> TUSKEN_RELICS = Set.of(
            "ancient_scarab", "rusted_tusken_sword", "volute_tuskan_vase", "kylix_tuskan_vase", "amphora_tuskan_vase");

    /**
     * Has no instances; all state lives in each player's persistent data.
     */
    private FossilsOriginsAdvancementSystem() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Progress and advancements are only tracked on the server, so client-side players are
        // ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Offset by entity id so players are not all checked on the same tick.
        int staggeredTick = player.tickCount + player.getId();
        // floorMod keeps the remainder in 0..interval-1 even if the sum wraps negative. Example:
        // player id 7 at tickCount 13 gives 20, so this tick runs both the spyglass check (20 mod
        // 5 = 0) and the inventory scan (20 mod 20 = 0).
        if (Math.floorMod(staggeredTick, SPYGLASS_CHECK_INTERVAL) == 0
                && player.isUsingItem()
                && player.getUseItem().is(Items.SPYGLASS)) {
            observeThroughSpyglass(player);
        }
        if (Math.floorMod(staggeredTick, INVENTORY_CHECK_INTERVAL) == 0) {
            scanInventory(player);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Only mobs that DinosaurSpeciesSystem accepts can count, and only when a server player is
        // the damage source's entity, so kills not traced to a player entity are ignored.
        if (!(event.getEntity() instanceof Mob dinosaur) || !DinosaurSpeciesSystem.supports(dinosaur)) {
            return;
        }
        if (!(event.getSource().getEntity() instanceof ServerPlayer player) || !isValidConsciousKill(dinosaur)) {
            return;
        }
        // The species comes from the entity type's registry id. Other namespaces and paths outside
        // SPECIES are dropped, so the kill_<species> ids stay within the 18 known ones.
        ResourceLocation speciesId = BuiltInRegistries.ENTITY_TYPE.getKey(dinosaur.getType());
        if (speciesId == null || !"fossils_origins".equals(speciesId.getNamespace())) {
            return;
        }
        String species = speciesId.getPath();
        if (!SPECIES.contains(species)) {
            return;
        }
        // The mark has to come before awardGroupedProgress and hasAll, because both of those read
        // the stored flags, including this new one.
        mark(player, KILLS_KEY, species);
        award(player, "combat/survival_of_the_fittest");
        awardGroupedProgress(player, KILLS_KEY, species, "combat/group_", "combat/combat_breadth");
        award(player, "combat/kill_" + species);
        if (hasAll(player, KILLS_KEY, SPECIES)) {
            award(player, "combat/extinction_speedrun");
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // getCompound returns an empty tag when the key is missing, so a player with no stored
        // progress stops at the contains check and the clone is left untouched.
        CompoundTag originalPersisted = event.getOriginal().getPersistentData().getCompound("PlayerPersisted");
        if (!originalPersisted.contains(PROGRESS_KEY)) {
            return;
        }
        // Copies the progress subtree into the new player entity's own "PlayerPersisted" compound
        // and stores that compound back, so flags survive the clone without replacing the clone's
        // other persisted keys.
        CompoundTag clonePersisted = event.getEntity().getPersistentData().getCompound("PlayerPersisted");
        clonePersisted.put(PROGRESS_KEY, originalPersisted.getCompound(PROGRESS_KEY).copy());
        event.getEntity().getPersistentData().put("PlayerPersisted", clonePersisted);
    }

    /**
     * Taming hook. It follows the same filter and order as onLivingDeath: mark, group progress,
     * the per-species award, then the all-18 check. It also grants the gameplay tame steps.
     */
    public static void onTamed(Mob dinosaur, Player owner) {
        if (!(owner instanceof ServerPlayer player) || !DinosaurSpeciesSystem.supports(dinosaur)) {
            return;
        }
        ResourceLocation speciesId = BuiltInRegistries.ENTITY_TYPE.getKey(dinosaur.getType());
        if (speciesId == null || !"fossils_origins".equals(speciesId.getNamespace())
                || !SPECIES.contains(speciesId.getPath())) {
            return;
        }
        String species = speciesId.getPath();
        mark(player, TAMES_KEY, species);
        award(player, "animal_lover/animal_lover");
        awardGroupedProgress(player, TAMES_KEY, species, "animal_lover/group_", "animal_lover/taming_breadth");
        award(player, "animal_lover/tame_" + species);
        award(player, "gameplay/gameplay");
        award(player, "gameplay/tame_dinosaur");
        if (hasAll(player, TAMES_KEY, SPECIES)) {
            award(player, "animal_lover/life_finds_a_way");
        }
    }

    /**
     * source may be null. The instanceof test then fails, so a knockout with no player gives
     * nothing.
     */
    public static void onKnockedOut(Mob dinosaur, @Nullable Player source) {
        if (source instanceof ServerPlayer player && DinosaurSpeciesSystem.supports(dinosaur)) {
            award(player, "gameplay/gameplay");
            award(player, "gameplay/torpor_knockout");
        }
    }

    public static void onComposterFilled(ServerPlayer player) {
        award(player, "gameplay/gameplay");
        award(player, "gameplay/use_composter");
    }

    public static void onSterileWaterCreated(ServerPlayer player) {
        award(player, "gameplay/gameplay");
        award(player, "gameplay/boil_water");
    }

    /**
     * The territory award is given only when the target's territory builder has at least one
     * selected cell. Any target still earns the Dinopedia use award.
     */
    public static void onDinopediaUsed(ServerPlayer player, Entity target) {
        award(player, "gameplay/gameplay");
        award(player, "gameplay/use_dinopedia");
        if (target instanceof Mob dinosaur && DinosaurSpeciesSystem.supports(dinosaur)
                && DinosaurDecisionSystem.territoryBuilder(dinosaur).getSelectedCellCount() > 0) {
            award(player, "gameplay/observe_territory");
        }
    }

    public static void onArchaeopediaUsed(ServerPlayer player) {
        award(player, "gameplay/gameplay");
        award(player, "gameplay/use_archaeopedia");
        // Needs at least one Tusken scrap item anywhere in the inventory when the Archaeopedia is
        // used.
        if (inventoryContains(player, FossilsOriginsAdvancementSystem::isTuskenScrap)) {
            award(player, "archaeologist/archaeologist");
            award(player, "archaeologist/study_scrap");
        }
    }

    /**
     * Scroll numbers that TuskenScrollRegistry does not know are ignored. comprehension is
     * compared with 50 and 100; for example, 60 grants language_student but not translated_scroll.
     * The archive thresholds use the count of scrolls at 100 or more, not this one value.
     */
    public static void onTuskenScrollStudied(ServerPlayer player, int scrollNumber, int comprehension) {
        if (TuskenScrollRegistry.byNumber(scrollNumber) == null) {
            return;
        }
        award(player, "archaeologist/archaeologist");
        // Studied scrolls go into the same HISTORY_KEY category as tusken_scroll_ history items
        // from the inventory. The counts in awardHistoryProgress therefore include both.
        mark(player, HISTORY_KEY, "tusken_scroll_" + scrollNumber);
        award(player, "archaeologist/history_fragment");
        award(player, "archaeologist/first_deciphering");
        if (comprehension >= 50) {
            award(player, "archaeologist/language_student");
        }
        if (comprehension >= 100) {
            award(player, "archaeologist/translated_scroll");
        }
        int translated = fullyDecipheredScrollCount(player);
        if (translated >= 10) {
            award(player, "archaeologist/translation_archive");
        }
        if (translated >= TuskenScrollRegistry.SCROLL_COUNT) {
            award(player, "archaeologist/fluent_in_tusken");
        }
        awardHistoryProgress(player);
    }

    /**
     * Rewards the incubator's owner, if online, and every server player near the baby. A player in
     * both sets is awarded twice, but the second award returns early because the advancement is
     * already done.
     */
    public static void onEggHatched(ServerLevel level, Entity baby, @Nullable UUID incubator) {
        if (incubator != null) {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(incubator);
            if (player != null) {
                grantHatch(player);
            }
        }
        final double range = 16.0;
        // The bounding box inflated by 16 is only a coarse filter. The predicate then keeps a true
        // sphere: squared distance at most 256, that is 16 blocks.
        for (ServerPlayer observer : level.getEntitiesOfClass(ServerPlayer.class,
                baby.getBoundingBox().inflate(range), nearby -> nearby.distanceToSqr(baby) <= range * range)) {
            grantHatch(observer);
        }
    }

    private static void grantHatch(ServerPlayer player) {
        award(player, "gameplay/gameplay");
        award(player, "gameplay/hatch_dinosaur");
    }

    /**
     * Runs every 20 ticks per player and checks each non-empty slot that holds a fossils_origins
     * item. The item checks do not exclude each other, so one stack can match several. Three flags
     * gather what was found so that the costly registry-wide checks after the loop run at most
     * once per scan.
     */
    private static void scanInventory(ServerPlayer player) {
        boolean foundDna = false;
        boolean foundEgg = false;
        boolean foundHistory = false;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }
            Item item = stack.getItem();
            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);
            if (itemId == null || !"fossils_origins".equals(itemId.getNamespace())) {
                continue;
            }
            String path = itemId.getPath();
            if (item == FossilsOriginsModItems.FOSSIL.get()) {
                award(player, "gameplay/gameplay");
                award(player, "gameplay/find_fossil");
            }
            if (item == FossilsOriginsModItems.AMBER.get()) {
                award(player, "gameplay/gameplay");
                award(player, "gameplay/process_amber");
            }
            if (item == FossilsOriginsModItems.BOTTLE_OF_STERILE_WATER.get()) {
                award(player, "gameplay/gameplay");
                award(player, "gameplay/boil_water");
            }
            if (item == FossilsOriginsModItems.BOTTLE_OF_GOO.get()) {
                award(player, "gameplay/gameplay");
                award(player, "gameplay/boil_water");
                award(player, "gameplay/use_processing_machine");
            }
            if (item == FossilsOriginsModItems.EGGSHELL.get()) {
                award(player, "gameplay/gameplay");
                award(player, "gameplay/make_eggshells");
            }
            if (isSyntheticEgg(item)) {
                award(player, "gameplay/gameplay");
                award(player, "gameplay/make_eggshells");
                award(player, "gameplay/make_synthetic_egg");
            }
            if (isDnaItem(itemId)) {
                // Cuts the "_dna" suffix off the path, so "triceratops_dna" becomes "triceratops".
                // A species outside the four groups still gets a flag and a dna_ award attempt,
                // but no group award.
                String species = path.substring(0, path.length() - "_dna".length());
                mark(player, DNA_KEY, species);
                award(player, "paleogeneticist/paleogeneticist");
                award(player, "paleogeneticist/dna_archive");
                awardGroupedProgress(player, DNA_KEY, species, "paleogeneticist/dna_group_", "paleogeneticist/dna_breadth");
                award(player, "paleogeneticist/dna_" + species);
                foundDna = true;
            }
            // Egg flags use the path of the egg's species id. Eggs that report no species id are
            // skipped completely.
            if (item instanceof DinosaurEggItem eggItem) {
                ResourceLocation speciesId = eggItem.getSpeciesId();
                if (speciesId != null) {
                    mark(player, EGGS_KEY, speciesId.getPath());
                    award(player, "paleogeneticist/paleogeneticist");
                    award(player, "paleogeneticist/egg_archive");
                    awardGroupedProgress(player, EGGS_KEY, speciesId.getPath(), "paleogeneticist/egg_group_", "paleogeneticist/egg_breadth");
                    award(player, "paleogeneticist/egg_" + speciesId.getPath());
                    foundEgg = true;
                }
            }
            if (isTuskenScrap(itemId)) {
                mark(player, SCRAPS_KEY, path);
                award(player, "archaeologist/archaeologist");
                award(player, "archaeologist/first_scrap");
                foundHistory = true;
            }
            if (isTuskenHistory(itemId)) {
                mark(player, HISTORY_KEY, path);
                award(player, "archaeologist/archaeologist");
                foundHistory = true;
            }
            if (TUSKEN_RELICS.contains(path)) {
                mark(player, RELICS_KEY, path);
                award(player, "archaeologist/archaeologist");
                awardRelicProgress(player, path);
                foundHistory = true;
            }
        }
        // Owning DNA implies the earlier processing steps, so those gameplay advancements are
        // granted together with extract_dna.
        if (foundDna) {
            award(player, "gameplay/gameplay");
            award(player, "gameplay/boil_water");
            award(player, "gameplay/extract_dna");
            award(player, "gameplay/use_processing_machine");
            // Walks the whole item registry, so it runs only when DNA turned up in this scan.
            if (hasAllCurrentDna(player)) {
                award(player, "paleogeneticist/bingo_dino_dna");
            }
        }
        if (foundEgg) {
            award(player, "gameplay/gameplay");
            award(player, "gameplay/make_eggshells");
            award(player, "gameplay/make_synthetic_egg");
            award(player, "gameplay/create_dinosaur_egg");
            if (hasAllCurrentEggs(player)) {
                award(player, "paleogeneticist/all_eggs");
            }
        }
        if (foundHistory) {
            awardHistoryProgress(player);
        }
    }

    /**
     * Counts every key in HISTORY_KEY, whichever source marked it. Example: with 12 keys,
     * history_fragment and history_half_told are granted but history_half_restored, which needs
     * 24, is not.
     */
    private static void awardHistoryProgress(ServerPlayer player) {
        int scrolls = discoveredCount(player, HISTORY_KEY);
        if (scrolls >= 1) {
            award(player, "archaeologist/history_fragment");
        }
        if (scrolls >= 10) {
            award(player, "archaeologist/history_half_told");
        }
        if (scrolls >= 24) {
            award(player, "archaeologist/history_half_restored");
        }
        if (hasAllCurrentHistory(player)) {
            award(player, "archaeologist/history_complete");
        }
        if (hasAllCurrentScraps(player)) {
            award(player, "archaeologist/all_scraps");
        }
        // Only the three vase paths are needed for the vase set. The scarab and sword count only
        // toward the full collection.
        if (hasAll(player, RELICS_KEY, List.of(
                "volute_tuskan_vase", "kylix_tuskan_vase", "amphora_tuskan_vase"))) {
            award(player, "archaeologist/relic_vase_set");
        }
        if (hasAll(player, RELICS_KEY, TUSKEN_RELICS)) {
            award(player, "archaeologist/relic_collection");
        }
        awardCompleteTuskenHistory(player);
    }

    /**
     * Every relic grants relic_hunter. Only the scarab and the sword have their own award; the
     * vases fall through with no extra grant.
     */
    private static void awardRelicProgress(ServerPlayer player, String path) {
        award(player, "archaeologist/relic_hunter");
        if ("ancient_scarab".equals(path)) {
            award(player, "archaeologist/relic_scarab");
        } else if ("rusted_tusken_sword".equals(path)) {
            award(player, "archaeologist/relic_rusted_blade");
        }
    }

    /**
     * The capstone needs all four parts at once: every registered history item, every registered
     * scrap, all five relics, and every scroll at 100 comprehension. It is checked at the end of
     * each history update.
     */
    private static void awardCompleteTuskenHistory(ServerPlayer player) {
        if (hasAllCurrentHistory(player)
                && hasAllCurrentScraps(player)
                && hasAll(player, RELICS_KEY, TUSKEN_RELICS)
                && fullyDecipheredScrollCount(player) >= TuskenScrollRegistry.SCROLL_COUNT) {
            award(player, "archaeologist/the_tusken_myths");
        }
    }

    /**
     * Scroll numbers run from 1 to SCROLL_COUNT inclusive. A scroll counts only when its stored
     * knowledge is 100 or more.
     */
    private static int fullyDecipheredScrollCount(ServerPlayer player) {
        int count = 0;
        for (int scrollNumber = 1; scrollNumber <= TuskenScrollRegistry.SCROLL_COUNT; scrollNumber++) {
            if (TuskenScrollKnowledge.get(player, scrollNumber) >= 100) {
                count++;
            }
        }
        return count;
    }

    /**
     * Torpor-locked dinosaurs are skipped, so a sedated animal never counts as showing a behaviour
     * even if its current action would match.
     */
    private static void observeThroughSpyglass(ServerPlayer player) {
        Mob dinosaur = findSpyglassTarget(player);
        if (dinosaur == null || DinosaurInteractionSystem.isTorporLocked(dinosaur)) {
            return;
        }
        String behaviour = observedBehaviour(dinosaur);
        if (behaviour == null) {
            return;
        }
        // The behaviour flag is saved before the species is checked. A null registry id gives an
        // empty species, which skips the species mark and group progress but still earns the
        // behaviour award.
        mark(player, BEHAVIOURS_KEY, behaviour);
        ResourceLocation speciesId = BuiltInRegistries.ENTITY_TYPE.getKey(dinosaur.getType());
        String species = speciesId == null ? "" : speciesId.getPath();
        if (SPECIES.contains(species)) {
            mark(player, BEHAVIOUR_SPECIES_KEY, species);
        }
        award(player, "paleo_behaviourist/paleo_behaviourist");
        if (!species.isEmpty()) {
            awardGroupedProgress(player, BEHAVIOUR_SPECIES_KEY, species,
                    "paleo_behaviourist/group_", "paleo_behaviourist/behaviour_breadth");
        }
        award(player, "paleo_behaviourist/observe_" + behaviour);
        if ("ankylosaurus_territory".equals(behaviour)) {
            award(player, "gameplay/gameplay");
            award(player, "gameplay/observe_territory");
        }
        // prehistoric_planet needs all 18 behaviour keys, one per species in SPECIES.
        if (hasAll(player, BEHAVIOURS_KEY, behaviourKeys())) {
            award(player, "paleo_behaviourist/prehistoric_planet");
        }
    }

    @Nullable
    private static Mob findSpyglassTarget(ServerPlayer player) {
        // Casts the view ray 128 blocks from the eyes. The search box is the player's box
        // stretched along the view and padded by 4, and it only bounds the entities tested against
        // the ray.
        Vec3 start = player.getEyePosition();
        Vec3 view = player.getViewVector(1.0F);
        Vec3 end = start.add(view.scale(SPYGLASS_RANGE));
        AABB search = player.getBoundingBox().expandTowards(view.scale(SPYGLASS_RANGE)).inflate(4.0);
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(player, start, end, search,
                entity -> entity instanceof Mob mob
                        && entity.isPickable()
                        && DinosaurSpeciesSystem.supports(mob),
                SPYGLASS_RANGE * SPYGLASS_RANGE);
        if (entityHit == null || !(entityHit.getEntity() instanceof Mob dinosaur)) {
            return null;
        }
        // Only count the dinosaur if no block is in the line of sight before it.
        BlockHitResult blockHit = player.level().clip(new ClipContext(
                start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Squared distances are compared so no square root is needed. When the block clip misses,
        // the block distance counts as the full 128 squared, so any entity hit within range
        // passes. Example: entity at 30 blocks (900) behind a wall at 20 blocks (400) returns
        // null. The 1.0E-4 tolerance keeps an entity that is level with the block hit.
        double entityDistance = start.distanceToSqr(entityHit.getLocation());
        double blockDistance = blockHit.getType() == HitResult.Type.MISS
                ? SPYGLASS_RANGE * SPYGLASS_RANGE
                : start.distanceToSqr(blockHit.getLocation());
        return entityDistance <= blockDistance + 1.0E-4 ? dinosaur : null;
    }

    @Nullable
    private static String observedBehaviour(Mob mob) {
        ResourceLocation speciesId = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        if (speciesId == null || !"fossils_origins".equals(speciesId.getNamespace())) {
            return null;
        }
        DinosaurAction action = DinosaurDecisionSystem.currentAction(mob);
        long now = mob.level().getGameTime();
        return switch (speciesId.getPath()) {
            case "ankylosaurus" -> action == DinosaurAction.EXPAND_TERRITORY ? "ankylosaurus_territory" : null;
            case "brachiosaurus" -> action == DinosaurAction.SOCIALIZE ? "brachiosaurus_herd" : null;
            case "carnotaurus" -> action == DinosaurAction.BREED ? "carnotaurus_courtship" : null;
            case "compsognathus" -> action == DinosaurAction.SOCIALIZE ? "compsognathus_social" : null;
            case "dilophosaurus" -> action == DinosaurAction.EAT && mob.getTarget() != null ? "dilophosaurus_hunt" : null;
            case "dryosaurus" -> action == DinosaurAction.FLEE ? "dryosaurus_flee" : null;
            case "gallimimus" -> action == DinosaurAction.FLEE ? "gallimimus_flee" : null;
            // The breach counts while the game time is still before the tick stored in the mob's
            // persistent data. A missing key reads as 0, so it never matches.
            case "mosasaurus" -> mob instanceof MosasaurusEntity
                    && mob.getPersistentData().getLong("fossilsMosasaurusDolphinJumpUntil") > now ? "mosasaurus_breach" : null;
            case "oviraptor" -> action == DinosaurAction.PARENTING ? "oviraptor_parenting" : null;
            case "pachycephalosaurus" -> action == DinosaurAction.INTIMIDATE ? "pachycephalosaurus_dominance" : null;
            // 0.0025 is a squared horizontal speed, so the plesiosaurus must move faster than 0.05
            // blocks per tick while in water or a bubble column.
            case "plesiosaurus" -> mob.isInWaterOrBubble() && mob.getDeltaMovement().horizontalDistanceSqr() > 0.0025 ? "plesiosaurus_swim" : null;
            case "pteranodon" -> mob instanceof PteranodonEntity pteranodon && pteranodon.isFlying() ? "pteranodon_flight" : null;
            case "spinosaurus" -> action == DinosaurAction.EAT && mob.isInWaterOrBubble() && mob.getTarget() != null ? "spinosaurus_fishing" : null;
            case "stegosaurus" -> action == DinosaurAction.PARENTING || action == DinosaurAction.DEFEND ? "stegosaurus_guarding" : null;
            case "therizinosaurus" -> action == DinosaurAction.EAT
                    && DinosaurAnimationSystem.getCurrentAction(mob) == DinosaurAnimationSystem.ACTION_GRAZE
                    ? "therizinosaurus_grazing" : null;
            case "triceratops" -> action == DinosaurAction.SOCIALIZE ? "triceratops_social" : null;
            case "tyrannosaurus" -> action == DinosaurAction.EAT && mob.getTarget() != null ? "tyrannosaurus_hunt" : null;
            case "velociraptor" -> action == DinosaurAction.SOCIALIZE ? "velociraptor_pack" : null;
            default -> null;
        };
    }

    /**
     * Must hold exactly the strings that observedBehaviour can return, because prehistoric_planet
     * demands every entry.
     */
    private static List<String> behaviourKeys() {
        return List.of("ankylosaurus_territory", "brachiosaurus_herd", "carnotaurus_courtship",
                "compsognathus_social", "dilophosaurus_hunt", "dryosaurus_flee", "gallimimus_flee",
                "mosasaurus_breach", "oviraptor_parenting", "pachycephalosaurus_dominance",
                "plesiosaurus_swim", "pteranodon_flight", "spinosaurus_fishing", "stegosaurus_guarding",
                "therizinosaurus_grazing", "triceratops_social", "tyrannosaurus_hunt", "velociraptor_pack");
    }

    /**
     * A kill counts as conscious only when the dinosaur has AI and is neither torpor-locked,
     * sleeping or waking from torpor, resting, nor held in a rest pose.
     */
    private static boolean isValidConsciousKill(Mob dinosaur) {
        CompoundTag data = dinosaur.getPersistentData();
        DinosaurAction action = DinosaurDecisionSystem.currentAction(dinosaur);
        return !dinosaur.isNoAi()
                && !DinosaurInteractionSystem.isTorporLocked(dinosaur)
                && !data.getBoolean("torpor_sleeping")
                && !data.getBoolean("torpor_waking")
                && action != DinosaurAction.REST
                && !DinosaurAnimationSystem.isRestPoseMovementLocked(dinosaur);
    }

    /**
     * Returns false when no DNA items are registered at all, so an empty set never counts as
     * complete. Otherwise it stops at the first registered DNA species that the player has not
     * marked.
     */
    private static boolean hasAllCurrentDna(ServerPlayer player) {
        boolean foundAny = false;
        for (Item item : BuiltInRegistries.ITEM) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            if (id != null && isDnaItem(id)) {
                foundAny = true;
                String species = id.getPath().substring(0, id.getPath().length() - "_dna".length());
                if (!hasMarked(player, DNA_KEY, species)) {
                    return false;
                }
            }
        }
        return foundAny;
    }

    /**
     * Grants the group advancement for the species' group, then the breadth advancement once each
     * group has a flag in this category. Species without a group are ignored.
     */
    private static void awardGroupedProgress(
            ServerPlayer player,
            String category,
            String species,
            String groupPathPrefix,
            String breadthPath) {
        String group = speciesGroup(species);
        if (group == null) {
            return;
        }
        award(player, groupPathPrefix + group);
        if (hasSpeciesGroupBreadth(player, category)) {
            award(player, breadthPath);
        }
    }

    /**
     * Example: flags for compsognathus, triceratops, tyrannosaurus and mosasaurus cover small,
     * herbivores, carnivores and air_sea, so this returns true. If any group has no marked species
     * it returns false at once.
     */
    private static boolean hasSpeciesGroupBreadth(ServerPlayer player, String category) {
        for (String group : SPECIES_GROUPS) {
            boolean found = false;
            for (String species : SPECIES) {
                if (group.equals(speciesGroup(species)) && hasMarked(player, category, species)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    @Nullable
    private static String speciesGroup(String species) {
        // The four sets are disjoint, so the check order does not change the result. Any id
        // outside them returns null.
        if (SMALL_AND_SWIFT_SPECIES.contains(species)) {
            return "small";
        }
        if (HERBIVORE_SPECIES.contains(species)) {
            return "herbivores";
        }
        if (CARNIVORE_SPECIES.contains(species)) {
            return "carnivores";
        }
        if (AIR_AND_SEA_SPECIES.contains(species)) {
            return "air_sea";
        }
        return null;
    }

    /**
     * Completeness is judged against the egg items registered right now, keyed by each egg's
     * species path. As with DNA, it returns false if no egg reports a species.
     */
    private static boolean hasAllCurrentEggs(ServerPlayer player) {
        boolean foundAny = false;
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof DinosaurEggItem eggItem) {
                ResourceLocation speciesId = eggItem.getSpeciesId();
                if (speciesId != null) {
                    foundAny = true;
                    if (!hasMarked(player, EGGS_KEY, speciesId.getPath())) {
                        return false;
                    }
                }
            }
        }
        return foundAny;
    }

    private static boolean hasAllCurrentHistory(ServerPlayer player) {
        return hasAllRegistered(player, HISTORY_KEY, FossilsOriginsAdvancementSystem::isTuskenHistory);
    }

    private static boolean hasAllCurrentScraps(ServerPlayer player) {
        return hasAllRegistered(player, SCRAPS_KEY, FossilsOriginsAdvancementSystem::isTuskenScrap);
    }

    /**
     * Shared by the history and scrap checks. The player needs a flag for the path of every
     * registered item the predicate accepts, and there must be at least one such item, unlike
     * hasAll, which is true for an empty list.
     */
    private static boolean hasAllRegistered(
            ServerPlayer player, String category, Predicate<ResourceLocation> predicate) {
        boolean foundAny = false;
        for (Item item : BuiltInRegistries.ITEM) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            if (id != null && predicate.test(id)) {
                foundAny = true;
                if (!hasMarked(player, category, id.getPath())) {
                    return false;
                }
            }
        }
        return foundAny;
    }

    private static boolean isDnaItem(ResourceLocation id) {
        return "fossils_origins".equals(id.getNamespace()) && id.getPath().endsWith("_dna");
    }

    private static boolean isSyntheticEgg(Item item) {
        return item == FossilsOriginsModItems.SMALL_SYNTHETIC_EGG.get()
                || item == FossilsOriginsModItems.MEDIUM_SYNTHETIC_EGG.get()
                || item == FossilsOriginsModItems.LARGE_SYNTHETIC_EGG.get();
    }

    /**
     * Overload for inventoryContains, which hands over stacks rather than ids. An item with no
     * registry key does not count as a scrap.
     */
    private static boolean isTuskenScrap(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id != null && isTuskenScrap(id);
    }

    private static boolean isTuskenScrap(ResourceLocation id) {
        return "fossils_origins".equals(id.getNamespace()) && id.getPath().endsWith("_tuskan_scrap");
    }

    private static boolean isTuskenHistory(ResourceLocation id) {
        return "fossils_origins".equals(id.getNamespace())
                && id.getPath().startsWith("tusken_scroll_");
    }

    private static boolean inventoryContains(ServerPlayer player, Predicate<ItemStack> predicate) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.isEmpty() && predicate.test(stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * getCompound hands back a fresh, detached tag when a level is missing. That is why each level
     * is put back into its parent, bottom to top. Without those writes a first-time flag would be
     * lost. Marking an existing key again changes nothing.
     */
    private static void mark(ServerPlayer player, String category, String key) {
        CompoundTag persisted = player.getPersistentData().getCompound("PlayerPersisted");
        CompoundTag progress = persisted.getCompound(PROGRESS_KEY);
        CompoundTag entries = progress.getCompound(category);
        entries.putBoolean(key, true);
        progress.put(category, entries);
        persisted.put(PROGRESS_KEY, progress);
        player.getPersistentData().put("PlayerPersisted", persisted);
    }

    /**
     * A missing level at any depth reads as an empty compound, and getBoolean then gives false, so
     * unknown players and categories simply read as not marked.
     */
    private static boolean hasMarked(ServerPlayer player, String category, String key) {
        CompoundTag persisted = player.getPersistentData().getCompound("PlayerPersisted");
        return persisted.getCompound(PROGRESS_KEY).getCompound(category).getBoolean(key);
    }

    /**
     * Counts keys, not true values. Only mark writes here, and it always stores true.
     */
    private static int discoveredCount(ServerPlayer player, String category) {
        CompoundTag persisted = player.getPersistentData().getCompound("PlayerPersisted");
        return persisted.getCompound(PROGRESS_KEY).getCompound(category).getAllKeys().size();
    }

    /**
     * An empty key list returns true.
     */
    private static boolean hasAll(ServerPlayer player, String category, Iterable<String> keys) {
        for (String key : keys) {
            if (!hasMarked(player, category, key)) {
                return false;
            }
        }
        return true;
    }

    /**
     * An id with no loaded advancement is ignored without error. Otherwise every remaining
     * criterion is awarded, so the advancement completes whatever its own criteria are, and a
     * finished one is left alone.
     */
    private static void award(ServerPlayer player, String path) {
        AdvancementHolder advancement = player.server.getAdvancements().get(
                ResourceLocation.fromNamespaceAndPath("fossils_origins", path));
        if (advancement == null) {
            return;
        }
        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(advancement);
        if (progress.isDone()) {
            return;
        }
        for (String criterion : progress.getRemainingCriteria()) {
            player.getAdvancements().award(advancement, criterion);
        }
    }
}
