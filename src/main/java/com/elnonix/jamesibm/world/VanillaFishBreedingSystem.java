/*
 * Lets fish from the minecraft namespace breed on their own. Each fish is checked once every 200
 * ticks, staggered by entity id. Absolute game-time deadlines in its persistent data decide when
 * it matures, when it may next try and how long it cools down. A due attempt first books a 2 to 5
 * minute retry, then checks local crowding. It then picks the nearest mature, free partner of the
 * same species within 8 blocks and spawns an offspring in water between them. On success both
 * parents share one 10 to 20 minute cooldown.
 */
package com.elnonix.jamesibm.world;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.AbstractFish;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "fossils_origins")
public final class VanillaFishBreedingSystem {

    /**
     * Each key holds an absolute game time in ticks.
     */
    private static final String DATA_MATURE_AT = "fossilsFishMatureAt";
    private static final String DATA_NEXT_BREEDING_ATTEMPT = "fossilsFishNextBreedingAttempt";
    private static final String DATA_BREEDING_COOLDOWN_UNTIL = "fossilsFishBreedingCooldownUntil";

    private static final int SYSTEM_CHECK_INTERVAL_TICKS = 200;
    /**
     * 6000 ticks, which is 5 minutes at 20 ticks per second.
     */
    private static final int MATURITY_DELAY_TICKS = 20 * 60 * 5;
    private static final int INITIAL_ATTEMPT_MIN_TICKS = MATURITY_DELAY_TICKS;
    /**
     * nextInt(6001) yields 0..6000, so the first attempt falls 5 to 10 minutes after maturity.
     */
    private static final int INITIAL_ATTEMPT_RANDOM_TICKS = MATURITY_DELAY_TICKS + 1;
    private static final int SUCCESS_COOLDOWN_MIN_TICKS = 20 * 60 * 10;
    /**
     * Cooldown spans 12000..24000 ticks.
     */
    private static final int SUCCESS_COOLDOWN_RANDOM_TICKS = 20 * 60 * 10 + 1;
    private static final int FAILED_RETRY_MIN_TICKS = 20 * 60 * 2;
    /**
     * Retry delay spans 2400..6000 ticks, which is 2 to 5 minutes.
     */
    private static final int FAILED_RETRY_RANDOM_TICKS = 20 * 60 * 3 + 1;

    /**
     * The population box extends 24 blocks sideways and 8 up and down beyond the fish's bounding
     * box.
     */
    private static final double LOCAL_POPULATION_RADIUS = 24.0;
    private static final double LOCAL_POPULATION_VERTICAL_RANGE = 8.0;
    private static final double PARTNER_RADIUS = 8.0;
    private static final int SAME_SPECIES_CAP = 12;
    private static final int TOTAL_FISH_CAP = 24;
    private static final int SPAWN_POSITION_ATTEMPTS = 8;

    private VanillaFishBreedingSystem() {
    }

    @SubscribeEvent
    public static void onLivingTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof AbstractFish fish) || !(fish.level() instanceof ServerLevel level)) {
            return;
        }

        // Example: a fish with id 1234 is checked when tickCount mod 200 is 34, which spreads the
        // work across ticks.
        if (!isVanillaFish(fish) || Math.floorMod(fish.tickCount, SYSTEM_CHECK_INTERVAL_TICKS) != Math.floorMod(fish.getId(), SYSTEM_CHECK_INTERVAL_TICKS)) {
            return;
        }

        long now = level.getGameTime();
        // A fish seen for the first time, including one that already existed, starts its 5 minute
        // maturity from this check.
        initializeSchedule(fish, now);

        CompoundTag data = fish.getPersistentData();
        if (!level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)
                || !fish.isAlive()
                || !fish.isInWaterOrBubble()
                || now < data.getLong(DATA_MATURE_AT)
                || now < data.getLong(DATA_BREEDING_COOLDOWN_UNTIL)
                || now < data.getLong(DATA_NEXT_BREEDING_ATTEMPT)) {
            return;
        }

        // The retry is booked before the remaining checks. Crowding, no partner, no water spot or
        // a failed spawn therefore wait 2 to 5 minutes instead of retrying every 200 ticks.
        scheduleFailedRetry(fish, now);

        List<AbstractFish> localFish = level.getEntitiesOfClass(
                AbstractFish.class,
                fish.getBoundingBox().inflate(LOCAL_POPULATION_RADIUS, LOCAL_POPULATION_VERTICAL_RANGE, LOCAL_POPULATION_RADIUS),
                candidate -> candidate.isAlive() && isVanillaFish(candidate)
        );

        // Both counts include the fish itself, so at most 11 others of its species may be nearby.
        if (localFish.size() >= TOTAL_FISH_CAP
                || localFish.stream().filter(candidate -> candidate.getType() == fish.getType()).count() >= SAME_SPECIES_CAP) {
            return;
        }

        // A partner only needs to be mature and off cooldown; its own next-attempt time is
        // ignored. The nearest candidate wins.
        AbstractFish partner = localFish.stream()
                .filter(candidate -> candidate != fish
                        && candidate.getType() == fish.getType()
                        && candidate.isInWaterOrBubble()
                        && candidate.distanceToSqr(fish) <= PARTNER_RADIUS * PARTNER_RADIUS
                        && isMatureAndAvailable(candidate, now))
                .min(Comparator.comparingDouble(candidate -> candidate.distanceToSqr(fish)))
                .orElse(null);
        if (partner == null) {
            return;
        }

        BlockPos spawnPosition = findSpawnPosition(level, fish, partner);
        if (spawnPosition == null || !spawnOffspring(level, fish, spawnPosition, now)) {
            return;
        }

        // Both parents get the same deadline, which also becomes their next attempt, so they
        // become available together.
        long cooldownUntil = now + SUCCESS_COOLDOWN_MIN_TICKS + level.random.nextInt(SUCCESS_COOLDOWN_RANDOM_TICKS);
        applySuccessfulCooldown(fish, cooldownUntil);
        applySuccessfulCooldown(partner, cooldownUntil);
        level.sendParticles(ParticleTypes.HEART, fish.getX(), fish.getY() + 0.5, fish.getZ(), 3, 0.35, 0.25, 0.35, 0.02);
        level.sendParticles(ParticleTypes.HEART, partner.getX(), partner.getY() + 0.5, partner.getZ(), 3, 0.35, 0.25, 0.35, 0.02);
    }

    private static boolean isVanillaFish(AbstractFish fish) {
        ResourceLocation typeId = BuiltInRegistries.ENTITY_TYPE.getKey(fish.getType());
        return typeId != null && "minecraft".equals(typeId.getNamespace());
    }

    /**
     * Existing values are never overwritten. The first attempt is derived from the stored maturity
     * time.
     */
    private static void initializeSchedule(AbstractFish fish, long now) {
        CompoundTag data = fish.getPersistentData();
        if (!data.contains(DATA_MATURE_AT)) {
            data.putLong(DATA_MATURE_AT, now + MATURITY_DELAY_TICKS);
        }
        if (!data.contains(DATA_NEXT_BREEDING_ATTEMPT)) {
            long matureAt = data.getLong(DATA_MATURE_AT);
            data.putLong(DATA_NEXT_BREEDING_ATTEMPT, matureAt + INITIAL_ATTEMPT_MIN_TICKS + fish.getRandom().nextInt(INITIAL_ATTEMPT_RANDOM_TICKS));
        }
    }

    /**
     * As a side effect, this can start a partner's maturity timer the first time it is looked at.
     */
    private static boolean isMatureAndAvailable(AbstractFish fish, long now) {
        initializeSchedule(fish, now);
        CompoundTag data = fish.getPersistentData();
        return now >= data.getLong(DATA_MATURE_AT) && now >= data.getLong(DATA_BREEDING_COOLDOWN_UNTIL);
    }

    private static void scheduleFailedRetry(AbstractFish fish, long now) {
        fish.getPersistentData().putLong(
                DATA_NEXT_BREEDING_ATTEMPT,
                now + FAILED_RETRY_MIN_TICKS + fish.getRandom().nextInt(FAILED_RETRY_RANDOM_TICKS)
        );
    }

    private static void applySuccessfulCooldown(AbstractFish fish, long cooldownUntil) {
        CompoundTag data = fish.getPersistentData();
        data.putLong(DATA_BREEDING_COOLDOWN_UNTIL, cooldownUntil);
        data.putLong(DATA_NEXT_BREEDING_ATTEMPT, cooldownUntil);
    }

    /**
     * Tries up to 8 random blocks within 2 across and 1 up or down of the midpoint block and
     * returns the first that holds water. Otherwise it falls back to the midpoint itself, or null
     * when that is dry too.
     */
    private static BlockPos findSpawnPosition(ServerLevel level, AbstractFish first, AbstractFish second) {
        double centerX = (first.getX() + second.getX()) * 0.5;
        double centerY = (first.getY() + second.getY()) * 0.5;
        double centerZ = (first.getZ() + second.getZ()) * 0.5;
        BlockPos origin = BlockPos.containing(centerX, centerY, centerZ);

        for (int attempt = 0; attempt < SPAWN_POSITION_ATTEMPTS; attempt++) {
            BlockPos candidate = origin.offset(level.random.nextInt(5) - 2, level.random.nextInt(3) - 1, level.random.nextInt(5) - 2);
            if (level.getFluidState(candidate).is(FluidTags.WATER)) {
                return candidate;
            }
        }
        return level.getFluidState(origin).is(FluidTags.WATER) ? origin : null;
    }

    private static boolean spawnOffspring(ServerLevel level, AbstractFish parent, BlockPos position, long now) {
        Entity created = parent.getType().create(level);
        // The instanceof check also rejects a null result from create.
        if (!(created instanceof AbstractFish offspring)) {
            return false;
        }

        offspring.moveTo(position.getX() + 0.5, position.getY() + 0.25, position.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
        // A blocked spot discards the unadded entity and reports failure, leaving the parents with
        // only their retry.
        if (!level.noCollision(offspring, offspring.getBoundingBox()) || !offspring.checkSpawnObstruction(level)) {
            offspring.discard();
            return false;
        }

        DifficultyInstance difficulty = level.getCurrentDifficultyAt(position);
        offspring.finalizeSpawn(level, difficulty, MobSpawnType.BREEDING, null);

        // The schedule is written before the entity is added, so the offspring starts mature-free
        // and waits 5 minutes, then 5 to 10 more, before its first attempt.
        CompoundTag offspringData = offspring.getPersistentData();
        long matureAt = now + MATURITY_DELAY_TICKS;
        offspringData.putLong(DATA_MATURE_AT, matureAt);
        offspringData.putLong(DATA_NEXT_BREEDING_ATTEMPT, matureAt + INITIAL_ATTEMPT_MIN_TICKS + level.random.nextInt(INITIAL_ATTEMPT_RANDOM_TICKS));
        return level.addFreshEntity(offspring);
    }
}
