/*
 * Keeps each mob's breeding state in its persistent data as absolute game-time deadlines (an
 * intent deadline and a cooldown deadline) plus two lifetime flags: attempted and bred. An attempt
 * can start from a stimulant, from a once-per-lifetime natural schedule, or in reply to courtship.
 * Each start sets the intent deadline and asks DinosaurDecisionSystem, which can veto it. When a
 * pair completes breeding, completeBreeding checks species, cooldowns, herd room and local
 * population room. It then sizes a clutch, finds a nest near the female or near a requested spot,
 * and places an egg block carrying genetics, disease, herd and family data. Finally it gives both
 * parents a day-long cooldown, whereas a failed attempt gets only a one-minute cooldown.
 */
package com.elnonix.jamesibm.entity.system;

import com.elnonix.jamesibm.block.DinosaurEggBlock;
import com.elnonix.jamesibm.block.entity.DinosaurEggBlockEntity;
import com.elnonix.jamesibm.entity.AnkylosaurusEntity;
import com.elnonix.jamesibm.entity.CarnotaurusEntity;
import com.elnonix.jamesibm.entity.PteranodonEntity;
import com.elnonix.jamesibm.entity.ai.DinosaurDecisionSystem;
import com.elnonix.jamesibm.entity.ai.DinosaurTerritoryBuilder;
import com.elnonix.jamesibm.init.FossilsOriginsModBlocks;
import com.elnonix.jamesibm.item.DinosaurEggItem;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class DinosaurBreedingInteractionSystem {
    /**
     * These deadlines are stored as absolute game times, not countdowns, so they stay valid across
     * saves without being decremented each tick.
     */
    private static final String DATA_STIMULATED_UNTIL = "fossilsBreedingStimulatedUntil";
    private static final String DATA_BREEDING_COOLDOWN_UNTIL = "fossilsBreedingCooldownUntil";
    private static final String DATA_LIFETIME_BREEDING_ATTEMPT = "fossilsLifetimeBreedingAttempt";
    private static final String DATA_LIFETIME_BRED = "fossilsLifetimeBred";
    private static final String DATA_FAILURE_COOLDOWN_VERSION = "fossilsFailureCooldownVersion";
    private static final long BREEDING_COOLDOWN_TICKS = 24_000L; // one Minecraft day
    private static final long FAILED_BREEDING_COOLDOWN_TICKS = 1_200L; // one minute
    private static final long BREEDING_INTENT_TICKS = 6_000L; // five minutes
    /**
     * A natural attempt is scheduled at age 26000 + floorMod(uuidHash, 12000), which lies in the
     * range 26000 to 37999 ticks. Because it comes from the UUID, the same mob gets the same age
     * after every reload.
     */
    private static final int NATURAL_ATTEMPT_MIN_AGE = 26_000;
    private static final int NATURAL_ATTEMPT_AGE_SPREAD = 12_000;
    private static final int NEST_SEARCH_RADIUS = 3;
    /**
     * The same layer is tried first, then one block below, then one block above.
     */
    private static final int[] NEST_VERTICAL_OFFSETS = {0, -1, 1};

    private DinosaurBreedingInteractionSystem() {
    }

    public static void applyStimulant(LivingEntity living) {
        if (!(living instanceof Mob mob) || !DinosaurGrowthSystem.canBreed(mob)) {
            // Mobs that cannot breed, and entities that are not Mobs, lose any pending intent.
            living.getPersistentData().remove(DATA_STIMULATED_UNTIL);
            return;
        }
        if (beginBreedingAttempt(mob)) {
            // Nearby Carnotaurus are drawn into courtship only when the decision system accepted
            // this mob's attempt.
            if (mob instanceof CarnotaurusEntity carnotaurus) {
                DinosaurDecisionSystem.activateNearbyCarnotaurusCourtship(carnotaurus);
            }
        }
    }

    public static void tickLifetimeBreedingAttempt(Mob mob) {
        // The check is staggered once per 20 ticks by entity id. It only goes ahead for a living,
        // breeding-capable mob that has never recorded an attempt, is not on cooldown and has no
        // active intent.
        if (mob.level().isClientSide() || !mob.isAlive() || mob.tickCount % 20 != Math.floorMod(mob.getId(), 20)
                || hasLifetimeBreedingAttempt(mob) || !DinosaurGrowthSystem.canBreed(mob)
                || isOnCooldown(mob) || hasActiveIntent(mob)) {
            return;
        }
        int scheduledAge = NATURAL_ATTEMPT_MIN_AGE
                + Math.floorMod(mob.getUUID().hashCode(), NATURAL_ATTEMPT_AGE_SPREAD);
        if (DinosaurGrowthSystem.getAgeTicks(mob) >= scheduledAge) {
            beginBreedingAttempt(mob);
        }
    }

    public static boolean hasLifetimeBreedingAttempt(Mob mob) {
        return mob.getPersistentData().getBoolean(DATA_LIFETIME_BREEDING_ATTEMPT);
    }

    public static boolean hasBred(Mob mob) {
        return mob.getPersistentData().getBoolean(DATA_LIFETIME_BRED);
    }

    public static void recordBreedingAttempt(Mob mob) {
        mob.getPersistentData().putBoolean(DATA_LIFETIME_BREEDING_ATTEMPT, true);
    }

    private static boolean beginBreedingAttempt(Mob mob) {
        return beginBreedingAttempt(mob, true);
    }

    private static boolean beginBreedingAttempt(Mob mob, boolean playInitialCall) {
        // The deadline is written before the decision system is consulted. If the system refuses,
        // the deadline is removed and no lifetime attempt is recorded, so a vetoed mob can be
        // scheduled again later.
        mob.getPersistentData().putLong(DATA_STIMULATED_UNTIL,
                mob.level().getGameTime() + BREEDING_INTENT_TICKS);
        if (!DinosaurDecisionSystem.onBreedingStimulated(mob, playInitialCall)) {
            mob.getPersistentData().remove(DATA_STIMULATED_UNTIL);
            return false;
        }
        recordBreedingAttempt(mob);
        return true;
    }

    public static boolean hasActiveIntent(Mob mob) {
        // Intent holds only while the deadline lies in the future and the mob can still breed. A
        // missing key reads as 0, which is never after the current game time.
        return DinosaurGrowthSystem.canBreed(mob)
                && mob.getPersistentData().getLong(DATA_STIMULATED_UNTIL)
                > mob.level().getGameTime();
    }

    public static boolean isOnCooldown(Mob mob) {
        long now = mob.level().getGameTime();
        long until = mob.getPersistentData()
                .getLong(DATA_BREEDING_COOLDOWN_UNTIL);
        // Unbred mobs without the version marker lose any cooldown longer than a failure cooldown.
        if (!hasBred(mob) && until > now + FAILED_BREEDING_COOLDOWN_TICKS
                && mob.getPersistentData().getInt(DATA_FAILURE_COOLDOWN_VERSION) < 1) {
            // Example: at time 1000, a stored deadline of 25000 exceeds 1000 + 1200, so it is
            // dropped. The version marker then stops this reset from firing again for this mob.
            mob.getPersistentData().remove(DATA_BREEDING_COOLDOWN_UNTIL);
            mob.getPersistentData().putInt(DATA_FAILURE_COOLDOWN_VERSION, 1);
            return false;
        }
        return until > now;
    }

    public static boolean respondToCourtship(Mob mob) {
        // A mob that already has intent accepts at once. Otherwise it tries to start its own
        // attempt, without the initial call.
        return hasActiveIntent(mob) || beginBreedingAttempt(mob, false);
    }

    public static void failBreedingAttempt(Mob mob) {
        // A failure still uses up the lifetime attempt, so tickLifetimeBreedingAttempt will not
        // schedule another natural one for this mob.
        recordBreedingAttempt(mob);
        mob.getPersistentData().remove(DATA_STIMULATED_UNTIL);
        mob.getPersistentData().putLong(DATA_BREEDING_COOLDOWN_UNTIL,
                mob.level().getGameTime() + FAILED_BREEDING_COOLDOWN_TICKS);
        mob.getPersistentData().putInt(DATA_FAILURE_COOLDOWN_VERSION, 1);
    }

    public static boolean canCompleteBreeding(ServerLevel level, Mob first, Mob second) {
        if (first == second || first.getType() != second.getType()
                || isOnCooldown(first) || isOnCooldown(second)
                || !DinosaurGrowthSystem.canBreed(first)
                || !DinosaurGrowthSystem.canBreed(second)) {
            return false;
        }
        // The Ankylosaurus herd rule and the local population room must both allow at least one
        // more mob.
        if (!AnkylosaurusEntity.canBreedIntoHerd(first, second, 1)) return false;
        return availablePopulationRoom(level, first) > 0;
    }

    @Nullable
    public static BlockPos completeBreeding(ServerLevel level, Mob first, Mob second) {
        return completeBreeding(level, first, second, null);
    }

    @Nullable
    public static BlockPos completeBreedingAt(ServerLevel level, Mob first, Mob second, BlockPos requiredNest) {
        return completeBreeding(level, first, second, requiredNest);
    }

    @Nullable
    private static BlockPos completeBreeding(ServerLevel level, Mob first, Mob second,
            @Nullable BlockPos requiredNest) {
        // All pair checks are repeated here, so the public completion paths cannot bypass them.
        if (!canCompleteBreeding(level, first, second)) {
            return null;
        }
        DinosaurEggBlock.EggSize eggSize = eggSize(first);
        ResourceLocation speciesId = BuiltInRegistries.ENTITY_TYPE.getKey(first.getType());
        if (eggSize == null || speciesId == null) {
            return null;
        }
        // Base clutch size: SMALL gives 2 to 4 eggs, MEDIUM 1 to 3, LARGE 1. It is then clamped by
        // the egg block's maximum, the population room and the herd room. Example: a SMALL roll of
        // 4 with room for 2 gives 2 eggs.
        int eggs = switch (eggSize) {
            case SMALL -> 2 + level.random.nextInt(3);
            case MEDIUM -> 1 + level.random.nextInt(3);
            case LARGE -> 1;
        };
        eggs = Math.min(eggs, DinosaurEggBlock.getMaxEggs(eggSize));
        eggs = Math.min(eggs, availablePopulationRoom(level, first));
        eggs = AnkylosaurusEntity.clampEggsToHerdRoom(first, second, eggs);
        if (eggs <= 0) return null;
        // If the first parent is not female, the second parent is used, whatever its gender.
        Mob female = DinosaurGender.isFemale(first) ? first : second;
        // Without a requested nest, the search circles the female within her territory and line of
        // sight. With one, only the requested spot and its 26 neighbours are tried.
        BlockPos nest = requiredNest == null
                ? findNestPosition(level, female)
                : findValidSelectedNestPosition(level, first, second, requiredNest);
        if (nest == null) {
            return null;
        }
        BlockState eggState = FossilsOriginsModBlocks.DINOSAUR_EGG.get().defaultBlockState()
                .setValue(DinosaurEggBlock.SIZE, eggSize)
                .setValue(DinosaurEggBlock.EGGS, eggs)
                .setValue(DinosaurEggBlock.HATCH, 0);
        // Genetics, family and nest data are written only if the block was placed and carries an
        // egg block entity.
        if (!level.setBlock(nest, eggState, Block.UPDATE_ALL)
                || !(level.getBlockEntity(nest) instanceof DinosaurEggBlockEntity eggEntity)) {
            return null;
        }
        // Both parents get their genetics initialized before inherited egg genetics are derived
        // from them.
        DinosaurGeneticsSystem.ensureInitialized(first);
        DinosaurGeneticsSystem.ensureInitialized(second);
        eggEntity.setSpecies(speciesId);
        DinosaurGeneticsSystem.writeInheritedEggGenetics(eggEntity, first, second, eggs);
        DinosaurDiseaseSystem.initializeEggDiseases(level, nest, eggEntity, first, second);
        AnkylosaurusEntity.writeHerdEggData(eggEntity, first, second);
        // The group id comes from the first parent's social group, then the second's, and finally
        // the first parent's UUID. Both parents adopt it, which merges them into one group.
        UUID groupId = socialGroupId(first);
        if (groupId == null) groupId = socialGroupId(second);
        if (groupId == null) groupId = first.getUUID();
        first.getPersistentData().putUUID("fossilsSocialGroupId", groupId);
        second.getPersistentData().putUUID("fossilsSocialGroupId", groupId);
        eggEntity.setFamily(first.getUUID(), second.getUUID(), groupId);
        // Parents remember the nest for the species' longest incubation time plus 6000 ticks.
        long guardUntil = level.getGameTime() + DinosaurEggBlock.getMaxIncubationTicks(eggSize)
                + BREEDING_INTENT_TICKS;
        DinosaurFamilySystem.rememberNest(first, nest, guardUntil);
        DinosaurFamilySystem.rememberNest(second, nest, guardUntil);
        first.getPersistentData().putBoolean(DATA_LIFETIME_BRED, true);
        second.getPersistentData().putBoolean(DATA_LIFETIME_BRED, true);
        recordBreedingAttempt(first);
        recordBreedingAttempt(second);
        // Clears the intent and sets the one-day cooldown on both parents.
        finishIntent(first);
        finishIntent(second);
        level.playSound(null, nest, SoundEvents.TURTLE_LAY_EGG, SoundSource.BLOCKS,
                0.9F, 0.9F + level.random.nextFloat() * 0.2F);
        level.gameEvent(first, GameEvent.BLOCK_PLACE, nest);
        return nest;
    }

    public static Vec3 pteranodonBreedingLandingTarget(Mob mob) {
        // Returns null when there is no active intent. Otherwise it returns the current position,
        // so the landing target is where the mob already is.
        return hasActiveIntent(mob) ? mob.position() : null;
    }

    public static String debugSummary(Mob mob) {
        // Cooldown is reported before intent, and intent before the lifetime flags, so only the
        // most current state is shown.
        if (isOnCooldown(mob)) {
            return "Recovering after breeding.";
        }
        if (hasActiveIntent(mob)) {
            return "Courtship attempt in progress.";
        }
        if (hasBred(mob)) {
            return "Has bred during this lifetime.";
        }
        return hasLifetimeBreedingAttempt(mob)
                ? "Lifetime courtship attempted."
                : "Lifetime courtship not attempted yet.";
    }

    private static void finishIntent(Mob mob) {
        mob.getPersistentData().remove(DATA_STIMULATED_UNTIL);
        mob.getPersistentData().putLong(DATA_BREEDING_COOLDOWN_UNTIL,
                mob.level().getGameTime() + BREEDING_COOLDOWN_TICKS);
    }

    @Nullable
    private static DinosaurEggBlock.EggSize eggSize(Mob mob) {
        ResourceLocation speciesId = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        if (speciesId == null) return null;
        // All registered items are scanned, and the first egg item whose species matches decides
        // the size. If none matches, the result is null, and completeBreeding then gives up.
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof DinosaurEggItem eggItem
                    && speciesId.equals(eggItem.getSpeciesId())) {
                return eggItem.getEggSize();
            }
        }
        return null;
    }

    @Nullable
    private static BlockPos findNestPosition(ServerLevel level, Mob parent) {
        boolean aquatic = parent instanceof WaterAnimal;
        BlockPos origin = parent.blockPosition();
        for (int radius = 0; radius <= NEST_SEARCH_RADIUS; radius++) {
            // Radius 0 tests one point. Radii 1, 2 and 3 test 8, 16 and 24 evenly spaced angles.
            // Rounding to whole blocks can repeat cells; for example, radius 1 at sample 2 (angle
            // π/2) lands at offset (0, +1).
            int samples = radius == 0 ? 1 : Math.max(8, radius * 8);
            for (int sample = 0; sample < samples; sample++) {
                double angle = samples == 1 ? 0.0D : Math.PI * 2.0D * sample / samples;
                int x = origin.getX() + (int) Math.round(Math.cos(angle) * radius);
                int z = origin.getZ() + (int) Math.round(Math.sin(angle) * radius);
                for (int dy : NEST_VERTICAL_OFFSETS) {
                    BlockPos candidate = new BlockPos(x, origin.getY() + dy, z);
                    if (isValidLocalNestPosition(level, parent, candidate, aquatic)) return candidate;
                }
            }
        }
        return null;
    }

    private static boolean isValidLocalNestPosition(ServerLevel level, Mob parent,
            BlockPos candidate, boolean aquatic) {
        // Cheap block and border checks run before the territory lookup and the raycast.
        if (!level.getWorldBorder().isWithinBounds(candidate) || !level.hasChunkAt(candidate)
                || !level.getBlockState(candidate).canBeReplaced()) {
            return false;
        }
        if (!isInsideEstablishedTerritory(parent, candidate)
                || !hasUnobstructedLocalPath(level, parent, candidate)) {
            return false;
        }
        // Aquatic parents (WaterAnimal) need fluid in the nest block. All other parents need a dry
        // block resting on a sturdy top face.
        if (aquatic) return !level.getFluidState(candidate).isEmpty();
        return level.getFluidState(candidate).isEmpty()
                && level.getBlockState(candidate.below()).isFaceSturdy(level,
                        candidate.below(), Direction.UP);
    }

    private static boolean isValidSelectedNestPosition(ServerLevel level,
            Mob first, Mob second, BlockPos candidate) {
        if (!level.getWorldBorder().isWithinBounds(candidate) || !level.hasChunkAt(candidate)
                || !level.getBlockState(candidate).canBeReplaced()
                || !level.getFluidState(candidate).isEmpty()
                || !level.getBlockState(candidate.below()).isFaceSturdy(level,
                        candidate.below(), Direction.UP)) {
            return false;
        }
        // A squared distance of 256 means within 16 blocks of either parent.
        return candidate.distSqr(first.blockPosition()) <= 256.0D
                || candidate.distSqr(second.blockPosition()) <= 256.0D;
    }

    @Nullable
    private static BlockPos findValidSelectedNestPosition(ServerLevel level,
            Mob first, Mob second, BlockPos requested) {
        if (isValidSelectedNestPosition(level, first, second, requested)) {
            return requested.immutable();
        }
        // The 26 neighbours are tried on the same layer first, then the layer above, then the
        // layer below. The first valid one wins.
        for (int dy : new int[] {0, 1, -1}) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dz == 0 && dy == 0) continue;
                    BlockPos candidate = requested.offset(dx, dy, dz);
                    if (isValidSelectedNestPosition(level, first, second, candidate)) {
                        return candidate.immutable();
                    }
                }
            }
        }
        return null;
    }

    private static boolean isInsideEstablishedTerritory(Mob parent, BlockPos candidate) {
        // Pteranodons, and mobs whose territory has no selected cells, accept any position.
        if (parent instanceof PteranodonEntity) return true;
        DinosaurTerritoryBuilder territory = DinosaurDecisionSystem.territoryBuilder(parent);
        if (territory.getSelectedCellCount() <= 0) return true;
        return territory.isInsideTerritory(candidate);
    }

    private static boolean hasUnobstructedLocalPath(ServerLevel level, Mob parent, BlockPos candidate) {
        // A candidate in the parent's own column needs no raycast.
        if (candidate.getX() == parent.getBlockX() && candidate.getZ() == parent.getBlockZ()) return true;
        // The ray starts at 35% of the mob's height, capped at one block above its feet, and aims
        // at the block's centre. It passes if it hits nothing, or hits only the candidate block
        // itself.
        Vec3 origin = parent.position().add(0.0D, Math.min(1.0D, parent.getBbHeight() * 0.35D), 0.0D);
        Vec3 target = Vec3.atCenterOf(candidate);
        BlockHitResult hit = level.clip(new ClipContext(origin, target,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, parent));
        return hit.getType() == HitResult.Type.MISS || hit.getBlockPos().equals(candidate);
    }

    @Nullable
    private static UUID socialGroupId(Mob mob) {
        return mob.getPersistentData().hasUUID("fossilsSocialGroupId")
                ? mob.getPersistentData().getUUID("fossilsSocialGroupId") : null;
    }

    private static int availablePopulationRoom(ServerLevel level, Mob parent) {
        // Capacity is max(4, maxGroupSize × territoryChunks). The population counts living mobs of
        // the same type within 128 blocks, the parent included. Example: group size 3 and 2 chunks
        // give 6; with 5 nearby, room is 1.
        int capacity = Math.max(4, DinosaurSpeciesSystem.profile(parent).maxGroupSize()
                * DinosaurSpeciesSystem.profile(parent).territoryChunks());
        int population = level.getEntitiesOfClass(Mob.class,
                parent.getBoundingBox().inflate(128.0D),
                candidate -> candidate.isAlive() && candidate.getType() == parent.getType()).size();
        return Math.max(0, capacity - population);
    }
}
