/*
 * Chooses and throttles the sounds dinosaur mobs make, using a per-species profile looked up by
 * the entity type's registry path. It also sends screen-shake packets to nearby players for
 * Tyrannosaurus roars and Brachiosaurus heavy attacks. On the server, cooldowns are game-tick
 * deadlines stored in each mob's persistent data. A last-vocal tick lets other mobs of the same
 * type within 32 blocks stay quiet for 80 ticks after one of them speaks. ambientSound and
 * hurtSound only return a sound for the caller to play, while onActionStarted and tickAquaticState
 * play sounds themselves. On the client, ambientSound skips the cooldowns and just picks the
 * contextual sound.
 */
package com.elnonix.jamesibm.entity.system;

import com.elnonix.jamesibm.init.FossilsOriginsModSounds;
import com.elnonix.jamesibm.network.TyrannosaurusRoarMessage;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Contextual dinosaur voices and the special Tyrannosaurus screen shake.
 */
public final class DinosaurSoundSystem {

    /**
     * Each NEXT key holds the game tick before which that sound is suppressed. A missing key reads
     * as 0, so a mob's first check always passes.
     */
    private static final String DATA_NEXT_OUTSIDE_SOUND = "fossilsNextOutsideSound";
    private static final String DATA_NEXT_AMBIENT_SOUND = "fossilsNextAmbientSound";
    private static final String DATA_NEXT_ACTION_VOCAL = "fossilsNextActionVocal";
    private static final String DATA_NEXT_ATTACK_SOUND = "fossilsNextAttackSound";
    private static final String DATA_NEXT_HURT_SOUND = "fossilsNextHurtSound";
    /**
     * Written by markVocalization whenever a mob voices something, and read by
     * nearbyRecentlyVocalized on other mobs of the same type.
     */
    private static final String DATA_LAST_VOCAL_TICK = "fossilsLastVocalTick";
    /**
     * One-shot flags set by the force methods; onActionStarted reads them and then clears both.
     */
    private static final String DATA_FORCE_TYRANNOSAURUS_ROAR = "fossilsForceTyrannosaurusRoar";
    private static final String DATA_FORCE_CARNOTAURUS_ROAR = "fossilsForceCarnotaurusRoar";

    private static final int NEARBY_VOCAL_QUIET_TICKS = 80;
    private static final double NEARBY_VOCAL_RADIUS = 32.0D;
    /**
     * Compared against squared player distance, so the shake reaches players within a 30-block
     * sphere around the mob.
     */
    private static final double TYRANNOSAURUS_SHAKE_RADIUS = 30.0D;
    private static final int HEAVY_ATTACK_SHAKE_TICKS = 14;
    /**
     * Minimum length the roar action is extended to; a longer roar wins, e.g. variant 72 gives 72
     * ticks, variant 52 gives 55.
     */
    private static final int TYRANNOSAURUS_ROAR_ANIMATION_TICKS = 55;

    /**
     * Each variant pairs a scream with its duration in ticks, which becomes the shake length sent
     * to players.
     */
    private static final RoarVariant[] TYRANNOSAURUS_ROARS = {
            new RoarVariant(FossilsOriginsModSounds.TYRANNOSAURUS_SCREAM_1, 72),
            new RoarVariant(FossilsOriginsModSounds.TYRANNOSAURUS_SCREAM_2, 52),
            new RoarVariant(FossilsOriginsModSounds.TYRANNOSAURUS_SCREAM_3, 83)
    };

    /**
     * Keyed by type path only, ignoring the namespace. Null slots fall back at use: hurt to the
     * generic hurt sound, death to the generic death sound, and a missing call to the contextual
     * ambient. A volume of 1.3 or more also stretches ambientInterval to 360.
     */
    private static final Map<String, SoundProfile> PROFILES = Map.ofEntries(
            Map.entry("ankylosaurus", profile(FossilsOriginsModSounds.ANKYLOSAURUS_AMBIENT,
                    FossilsOriginsModSounds.ANKYLOSAURUS_HURT, FossilsOriginsModSounds.ANKYLOSAURUS_DEATH, 1.1F)),
            Map.entry("brachiosaurus", profile(FossilsOriginsModSounds.BRACHIOSAURUS_AMBIENT,
                    FossilsOriginsModSounds.BRACHIOSAURUS_HURT, FossilsOriginsModSounds.BRACHIOSAURUS_DEATH, 1.45F)),
            Map.entry("carnotaurus", new SoundProfile(FossilsOriginsModSounds.CARNOTAURUS_AMBIENT,
                    null, FossilsOriginsModSounds.CARNOTAURUS_HURT, FossilsOriginsModSounds.CARNOTAURUS_DEATH,
                    null, FossilsOriginsModSounds.CARNOTAURUS_ROAR, null, null, 1.35F)),
            Map.entry("compsognathus", new SoundProfile(FossilsOriginsModSounds.COMPSOGNATHUS_AMBIENT,
                    FossilsOriginsModSounds.COMPSOGNATHUS_TAMED_AMBIENT,
                    FossilsOriginsModSounds.COMPSOGNATHUS_HURT,
                    FossilsOriginsModSounds.COMPSOGNATHUS_DEATH,
                    null, null, null, null, 0.65F)),
            Map.entry("dilophosaurus", new SoundProfile(FossilsOriginsModSounds.DILOPHOSAURUS_AMBIENT,
                    null, FossilsOriginsModSounds.DILOPHOSAURUS_HURT, FossilsOriginsModSounds.DILOPHOSAURUS_DEATH,
                    null, FossilsOriginsModSounds.DILOPHOSAURUS_CALL, null, null, 1.0F)),
            Map.entry("gallimimus", profile(FossilsOriginsModSounds.GALLIMIMUS_AMBIENT,
                    FossilsOriginsModSounds.GALLIMIMUS_HURT, FossilsOriginsModSounds.GALLIMIMUS_DEATH, 0.9F)),
            Map.entry("mosasaurus", new SoundProfile(FossilsOriginsModSounds.MOSASAURUS_AMBIENT,
                    null, FossilsOriginsModSounds.MOSASAURUS_HURT, FossilsOriginsModSounds.MOSASAURUS_DEATH,
                    FossilsOriginsModSounds.MOSASAURUS_ATTACK, null, FossilsOriginsModSounds.MOSASAURUS_OUTSIDE,
                    null, 1.5F)),
            Map.entry("pachycephalosaurus", profile(FossilsOriginsModSounds.PACHYCEPHALOSAURUS_AMBIENT,
                    FossilsOriginsModSounds.PACHYCEPHALOSAURUS_HURT,
                    FossilsOriginsModSounds.PACHYCEPHALOSAURUS_DEATH, 0.9F)),
            Map.entry("plesiosaurus", profile(FossilsOriginsModSounds.PLESIOSAURUS_AMBIENT,
                    FossilsOriginsModSounds.PLESIOSAURUS_HURT, null, 1.15F)),
            Map.entry("pteranodon", profile(FossilsOriginsModSounds.PTERANODON_AMBIENT,
                    FossilsOriginsModSounds.PTERANODON_HURT, null, 0.9F)),
            Map.entry("spinosaurus", new SoundProfile(FossilsOriginsModSounds.SPINOSAURUS_AMBIENT,
                    null, FossilsOriginsModSounds.SPINOSAURUS_HURT, FossilsOriginsModSounds.SPINOSAURUS_DEATH,
                    null, FossilsOriginsModSounds.SPINOSAURUS_SCREAM, null, null, 1.4F)),
            Map.entry("stegosaurus", profile(FossilsOriginsModSounds.STEGOSAURUS_AMBIENT,
                    FossilsOriginsModSounds.STEGOSAURUS_HURT, FossilsOriginsModSounds.STEGOSAURUS_DEATH, 1.2F)),
            Map.entry("triceratops", profile(FossilsOriginsModSounds.TRICERATOPS_AMBIENT,
                    FossilsOriginsModSounds.TRICERATOPS_HURT, FossilsOriginsModSounds.TRICERATOPS_DEATH, 1.2F)),
            Map.entry("tyrannosaurus", new SoundProfile(FossilsOriginsModSounds.TYRANNOSAURUS_AMBIENT,
                    null, FossilsOriginsModSounds.TYRANNOSAURUS_HURT,
                    FossilsOriginsModSounds.TYRANNOSAURUS_DEATH, null,
                    FossilsOriginsModSounds.TYRANNOSAURUS_SCREAM, null,
                    FossilsOriginsModSounds.TYRANNOSAURUS_WEAK, 1.5F)),
            Map.entry("velociraptor", new SoundProfile(FossilsOriginsModSounds.VELOCIRAPTOR_WILD_AMBIENT,
                    FossilsOriginsModSounds.VELOCIRAPTOR_TAMED_AMBIENT,
                    FossilsOriginsModSounds.VELOCIRAPTOR_HURT, null,
                    FossilsOriginsModSounds.VELOCIRAPTOR_ATTACK, null, null, null, 0.85F)));

    private DinosaurSoundSystem() {
    }

    /**
     * Client calls return the contextual sound directly. Server calls return null while the
     * ambient deadline is pending. On success they stamp the vocal tick and schedule the next
     * ambient 300 to 600 ticks later, since nextInt(301) yields 0 to 300.
     */
    @Nullable
    public static SoundEvent ambientSound(Mob mob) {
        if (mob.level().isClientSide()) {
            return contextualAmbientSound(mob);
        }
        long now = mob.level().getGameTime();
        if (now < mob.getPersistentData().getLong(DATA_NEXT_AMBIENT_SOUND)) {
            return null;
        }

        // A neighbour spoke recently, so this mob backs off for a shorter 100 to 200 ticks and
        // tries again, rather than taking the full success cooldown.
        if (nearbyRecentlyVocalized(mob, now, NEARBY_VOCAL_QUIET_TICKS)) {
            mob.getPersistentData().putLong(
                    DATA_NEXT_AMBIENT_SOUND,
                    now + 100L + mob.getRandom().nextInt(101));
            return null;
        }

        SoundEvent sound = contextualAmbientSound(mob);
        // A null result, for a species without a profile, leaves the deadline untouched, so the
        // check repeats on the next call.
        if (sound != null) {
            markVocalization(mob, now);
            mob.getPersistentData().putLong(
                    DATA_NEXT_AMBIENT_SOUND,
                    now + 300L + mob.getRandom().nextInt(301));
        }
        return sound;
    }

    /**
     * Returns null when the mob's type has no profile.
     */
    private static @Nullable SoundEvent contextualAmbientSound(Mob mob) {
        SoundProfile profile = profile(mob);
        if (profile == null) {
            return null;
        }

        // Out of water, weakened and tamed states take precedence over the plain ambient.
        if (profile.outside != null && !mob.isInWaterOrBubble()) {
            return profile.outside.get();
        }
        // Weak means at or below a quarter of max health, e.g. 25 or less out of 100.
        if (profile.weak != null && mob.getHealth() <= mob.getMaxHealth() * 0.25F) {
            return profile.weak.get();
        }
        if (profile.tamedAmbient != null && DinosaurTamingSystem.isTamed(mob)) {
            return profile.tamedAmbient.get();
        }
        return value(profile.ambient);
    }

    /**
     * On the server, returns null until the hurt deadline passes, then re-arms it 20 to 31 ticks
     * ahead, so rapid hits stay silent between those windows. Types without a profile or hurt
     * sound get the generic hurt sound.
     */
    @Nullable
    public static SoundEvent hurtSound(Mob mob) {
        if (!mob.level().isClientSide()) {
            long now = mob.level().getGameTime();
            if (now < mob.getPersistentData().getLong(DATA_NEXT_HURT_SOUND)) {
                return null;
            }
            mob.getPersistentData().putLong(DATA_NEXT_HURT_SOUND, now + 20L + mob.getRandom().nextInt(12));
        }
        SoundProfile profile = profile(mob);
        return profile != null && profile.hurt != null ? profile.hurt.get() : SoundEvents.GENERIC_HURT;
    }

    /**
     * Not throttled; unprofiled types or profiles without a death sound use the generic death
     * sound.
     */
    public static SoundEvent deathSound(Mob mob) {
        SoundProfile profile = profile(mob);
        return profile != null && profile.death != null ? profile.death.get() : SoundEvents.GENERIC_DEATH;
    }

    public static float volume(Mob mob) {
        SoundProfile profile = profile(mob);
        return profile == null ? 1.0F : profile.volume;
    }

    /**
     * Growth is clamped to 0..1 and mapped linearly from 1.35 for the smallest to 1.0 for full
     * size, e.g. 0.5 gives 1.175. Subtracting two random floats adds jitter strictly between -0.05
     * and +0.05.
     */
    public static float pitch(Mob mob) {
        float growth = (float) DinosaurGrowthSystem.getGrowthScale(mob);
        float agePitch = Mth.lerp(Mth.clamp(growth, 0.0F, 1.0F), 1.35F, 1.0F);
        return agePitch + (mob.getRandom().nextFloat() - mob.getRandom().nextFloat()) * 0.05F;
    }

    /**
     * Loud species speak less often, e.g. tyrannosaurus at 1.5 gets 360 and ankylosaurus at 1.1
     * gets 280.
     */
    public static int ambientInterval(Mob mob) {
        SoundProfile profile = profile(mob);
        return profile == null || profile.volume < 1.3F ? 280 : 360;
    }

    /**
     * Only matters if the next onActionStarted call is a Tyrannosaurus vocal action; any other
     * action clears the flag unused.
     */
    public static void forceNextTyrannosaurusRoar(Mob mob) {
        mob.getPersistentData().putBoolean(DATA_FORCE_TYRANNOSAURUS_ROAR, true);
    }

    public static void forceNextCarnotaurusRoar(Mob mob) {
        mob.getPersistentData().putBoolean(DATA_FORCE_CARNOTAURUS_ROAR, true);
    }

    /**
     * Only Brachiosaurus shakes, for 14 ticks; other species do nothing.
     */
    public static void sendHeavyAttackShake(Mob mob) {
        String species = speciesPath(mob);
        if ("brachiosaurus".equals(species)) {
            sendScreenShake(mob, HEAVY_ATTACK_SHAKE_TICKS);
        }
    }

    /**
     * Runs only on the server for living mobs with a profile. Attack-type actions are gated by
     * their own cooldown; vocal actions by the vocal cooldown and by nearby mobs of the same type.
     */
    public static void onActionStarted(Mob mob, int action) {
        if (mob.level().isClientSide() || !mob.isAlive()) {
            return;
        }
        SoundProfile profile = profile(mob);
        if (profile == null) {
            return;
        }

        boolean attackAction = action == DinosaurAnimationSystem.ACTION_ATTACK || action == DinosaurAnimationSystem.ACTION_HEADBUTT;
        boolean vocalAction = action == DinosaurAnimationSystem.ACTION_CALL || action == DinosaurAnimationSystem.ACTION_DISPLAY || action == DinosaurAnimationSystem.ACTION_MATE || action == DinosaurAnimationSystem.ACTION_INTIMIDATION;
        boolean tyrannosaurusRoar = vocalAction && "tyrannosaurus".equals(speciesPath(mob));
        boolean carnotaurusRoar = vocalAction && "carnotaurus".equals(speciesPath(mob));
        // && binds tighter than ||, so each flag counts only for its own species' vocal actions. A
        // forced roar skips the vocal cooldown and the neighbour check.
        boolean forcedRoar = tyrannosaurusRoar
                && mob.getPersistentData().getBoolean(DATA_FORCE_TYRANNOSAURUS_ROAR)
                || carnotaurusRoar
                && mob.getPersistentData().getBoolean(DATA_FORCE_CARNOTAURUS_ROAR);
        // Both flags are cleared on every call that gets this far, even for unrelated actions or
        // when no sound plays afterwards.
        mob.getPersistentData().remove(DATA_FORCE_TYRANNOSAURUS_ROAR);
        mob.getPersistentData().remove(DATA_FORCE_CARNOTAURUS_ROAR);

        long now = mob.level().getGameTime();
        if (attackAction && now < mob.getPersistentData().getLong(DATA_NEXT_ATTACK_SOUND)) {
            return;
        }
        if (vocalAction && !forcedRoar && (now < mob.getPersistentData().getLong(DATA_NEXT_ACTION_VOCAL)
                || nearbyRecentlyVocalized(mob, now, NEARBY_VOCAL_QUIET_TICKS))) {
            return;
        }

        DeferredHolder<SoundEvent, SoundEvent> selected = switch (action) {
            case DinosaurAnimationSystem.ACTION_ATTACK, DinosaurAnimationSystem.ACTION_HEADBUTT -> profile.attack;
            case DinosaurAnimationSystem.ACTION_CALL, DinosaurAnimationSystem.ACTION_DISPLAY, DinosaurAnimationSystem.ACTION_MATE, DinosaurAnimationSystem.ACTION_INTIMIDATION -> profile.call;
            default -> null;
        };

        // Tyrannosaurus vocal actions always use a random scream variant instead of the profile's
        // call sound.
        RoarVariant roar = tyrannosaurusRoar
                ? TYRANNOSAURUS_ROARS[mob.getRandom().nextInt(TYRANNOSAURUS_ROARS.length)] : null;
        SoundEvent sound = roar == null
                ? value(selected) : roar.sound.get();
        // Vocal actions without a call sound fall back to the contextual ambient. An attack
        // without an attack sound plays nothing and sets no cooldown.
        if (sound == null && vocalAction) {
            sound = contextualAmbientSound(mob);
        }
        if (sound != null) {
            mob.playSound(sound, profile.volume, pitch(mob));
            markVocalization(mob, now);
            if (roar != null) {
                // Keeps the roar pose on screen at least as long as the roar audio.
                DinosaurAnimationSystem.extendCurrentAction(
                        mob,
                        action,
                        Math.max(TYRANNOSAURUS_ROAR_ANIMATION_TICKS, roar.durationTicks));
                sendScreenShake(mob, roar.durationTicks);
            }
            // Cooldowns are set only after a sound plays: attacks wait 30 to 50 ticks. Vocal
            // actions wait 300 to 600 ticks and also push the ambient deadline 200 to 400 ticks
            // out, so an ambient does not follow right after a call.
            if (attackAction) {
                mob.getPersistentData().putLong(DATA_NEXT_ATTACK_SOUND, now + 30L + mob.getRandom().nextInt(21));
            } else if (vocalAction) {
                mob.getPersistentData().putLong(
                        DATA_NEXT_ACTION_VOCAL,
                        now + 300L + mob.getRandom().nextInt(301));
                mob.getPersistentData().putLong(
                        DATA_NEXT_AMBIENT_SOUND,
                        now + 200L + mob.getRandom().nextInt(201));
            }
        }
    }

    /**
     * Applies only to profiles with an outside sound. While the mob is in water the deadline is
     * removed, so the first check after leaving water plays at once. After that it repeats every
     * 160 to 280 ticks, judged at each call.
     */
    public static void tickAquaticState(Mob mob) {
        if (mob.level().isClientSide()) {
            return;
        }
        SoundProfile profile = profile(mob);
        if (profile == null || profile.outside == null) {
            return;
        }
        if (mob.isInWaterOrBubble()) {
            mob.getPersistentData().remove(DATA_NEXT_OUTSIDE_SOUND);
            return;
        }

        long now = mob.level().getGameTime();
        if (now >= mob.getPersistentData().getLong(DATA_NEXT_OUTSIDE_SOUND)) {
            mob.playSound(profile.outside.get(), profile.volume, pitch(mob));
            markVocalization(mob, now);
            mob.getPersistentData().putLong(DATA_NEXT_OUTSIDE_SOUND, now + 160L + mob.getRandom().nextInt(121));
        }
    }

    /**
     * Searches a box grown by 32 blocks on every side, not a sphere. It counts only other mobs of
     * the same type whose last vocal tick is under quietTicks old. Mobs that have never spoken
     * lack the key and are ignored.
     */
    private static boolean nearbyRecentlyVocalized(Mob mob, long now, int quietTicks) {
        AABB area = mob.getBoundingBox().inflate(NEARBY_VOCAL_RADIUS);
        return !mob.level().getEntitiesOfClass(Mob.class, area, other -> other != mob
                && other.getType() == mob.getType()
                && other.getPersistentData().contains(DATA_LAST_VOCAL_TICK)
                && now - other.getPersistentData().getLong(DATA_LAST_VOCAL_TICK) < quietTicks).isEmpty();
    }

    private static void markVocalization(Mob mob, long now) {
        mob.getPersistentData().putLong(DATA_LAST_VOCAL_TICK, now);
    }

    /**
     * Sends the mob id and duration to each player within 30 blocks; does nothing outside a
     * ServerLevel.
     */
    private static void sendScreenShake(Mob mob, int durationTicks) {
        if (mob.level() instanceof ServerLevel level) {
            TyrannosaurusRoarMessage message =
                    new TyrannosaurusRoarMessage(mob.getId(), durationTicks);
            double radiusSqr = TYRANNOSAURUS_SHAKE_RADIUS * TYRANNOSAURUS_SHAKE_RADIUS;
            for (ServerPlayer player : level.players()) {
                if (player.distanceToSqr(mob) <= radiusSqr) {
                    PacketDistributor.sendToPlayer(player, message);
                }
            }
        }
    }

    /**
     * Species checks compare this path only, so the same path under any namespace matches.
     */
    private static String speciesPath(Mob mob) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        return id == null ? "" : id.getPath();
    }

    private static @Nullable SoundProfile profile(Mob mob) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        return id == null ? null : PROFILES.get(id.getPath());
    }

    /**
     * Builds a profile with only ambient, hurt, death and volume set, leaving the tamed, attack,
     * call, outside and weak slots null.
     */
    private static SoundProfile profile(
            DeferredHolder<SoundEvent, SoundEvent> ambient,
            DeferredHolder<SoundEvent, SoundEvent> hurt,
            @Nullable DeferredHolder<SoundEvent, SoundEvent> death,
            float volume) {
        return new SoundProfile(
                ambient, null, hurt, death, null, null, null, null, volume);
    }

    private static @Nullable SoundEvent value(@Nullable DeferredHolder<SoundEvent, SoundEvent> sound) {
        return sound == null ? null : sound.get();
    }

    /**
     * Volume is passed to every playSound here and also selects the ambientInterval bracket.
     */
    private record SoundProfile(
            DeferredHolder<SoundEvent, SoundEvent> ambient,
            @Nullable DeferredHolder<SoundEvent, SoundEvent> tamedAmbient,
            @Nullable DeferredHolder<SoundEvent, SoundEvent> hurt,
            @Nullable DeferredHolder<SoundEvent, SoundEvent> death,
            @Nullable DeferredHolder<SoundEvent, SoundEvent> attack,
            @Nullable DeferredHolder<SoundEvent, SoundEvent> call,
            @Nullable DeferredHolder<SoundEvent, SoundEvent> outside,
            @Nullable DeferredHolder<SoundEvent, SoundEvent> weak,
            float volume) {
    }

    private record RoarVariant(
            DeferredHolder<SoundEvent, SoundEvent> sound,
            int durationTicks) {
    }
}
