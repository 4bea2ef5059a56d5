package com.elnonix.jamesibm.entity.ai;
import com.elnonix.jamesibm.entity.ai.DinosaurBaseClass.DinosaurAction;
import com.elnonix.jamesibm.entity.system.DinosaurAnimationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurBreedingInteractionSystem;
import com.elnonix.jamesibm.entity.system.DinosaurDiseaseSystem;
import com.elnonix.jamesibm.entity.system.DinosaurFamilySystem;
import com.elnonix.jamesibm.entity.system.DinosaurGrowthSystem;
import com.elnonix.jamesibm.entity.system.DinosaurInteractionSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesBehaviorSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesBehaviorSystem.SocialStyle;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class DinosaurDecisionSystem {
    private static final Map<Mob, Long> NEXT_SOCIAL_INVITE_SCANS = new WeakHashMap<>();

    private static boolean inviteSocialCircle(Mob caller, CompoundTag brain,
            SocialStyle style) {
        long now = caller.level().getGameTime();
        if (hasSocialInvitation(caller, brain)
                || now < brain.getLong("socialCooldownUntil")
                || !DinosaurGrowthSystem.isPhysicallyMature(caller)) {
            return false;
        }
        // A caller still inside its scan window skips the entity search entirely. The WeakHashMap
        // drops entries once a mob is no longer referenced.
        if (now < NEXT_SOCIAL_INVITE_SCANS.getOrDefault(caller, 0L)) {
            return false;
        }
        // Stagger scans per entity so nearby callers don't all search on the same tick.
        NEXT_SOCIAL_INVITE_SCANS.put(caller,
                now + 60L + Math.floorMod(caller.getId(), 21));

        int maximumMembers = DinosaurSpeciesSystem.profile(caller).maxGroupSize();
        List<Mob> members = new ArrayList<>(maximumMembers);
        members.add(caller);
        for (Mob other : caller.level().getEntitiesOfClass(Mob.class,
                caller.getBoundingBox().inflate(18.0),
                candidate -> canJoinSocialSession(caller, candidate, style))) {
            addNearestSocialMember(caller, members, other, maximumMembers);
        }
        // The caller alone never forms a circle. At least one eligible neighbour is required.
        if (members.size() < 2) {
            return false;
        }
        // Sorting by UUID fixes slot order independent of scan order, so the same group always
        // gets the same slot layout. This runs after the member scan, so the caller may no longer
        // be at index 0 here.
        members.sort(Comparator.comparing(Entity::getUUID));
        Vec3 center = Vec3.ZERO;
        double widest = 0.0;
        for (Mob member : members) {
            center = center.add(member.position());
            widest = Math.max(widest, member.getBbWidth());
        }
        center = center.scale(1.0 / members.size());
        double spacing = Math.max(1.5, widest + 0.75);
        // Radius is the circumference needed for every member to get `spacing` of arc, clamped to
        // 2.5..14. For example, 4 members with widest 1.0 give spacing 1.75 and 7.0/(2π) ≈ 1.11,
        // which clamps up to 2.5.
        double radius = Mth.clamp(
                members.size() * spacing / (2.0 * Math.PI), 2.5, 14.0);
        // The start angle comes from the first member's UUID hash after sorting, so the ring
        // orientation is deterministic per group. floorMod keeps negative hashes in 0..359
        // degrees.
        double startAngle = Math.toRadians(
                Math.floorMod(members.get(0).getUUID().hashCode(), 360));
        long until = now + 180L;
        for (int index = 0; index < members.size(); index++) {
            Mob member = members.get(index);
            CompoundTag data = member.getPersistentData();
            // The caller's brain is the tag already being edited by the caller's own tick, so it
            // is reused instead of re-read. Every other member's tag is read from persistent data
            // and written back below.
            CompoundTag memberBrain = member == caller
                    ? brain : data.getCompound("fossilsBrain");
            beginSocialState(member, memberBrain, style, now, until);
            memberBrain.putDouble("socialCenterX", center.x);
            memberBrain.putDouble("socialCenterY", center.y);
            memberBrain.putDouble("socialCenterZ", center.z);
            memberBrain.putInt("socialSlot", index);
            memberBrain.putInt("socialMemberCount", members.size());
            memberBrain.putDouble("socialCircleRadius", radius);
            memberBrain.putDouble("socialCircleStartAngle", startAngle);
            // getCompound may hand back a fresh empty tag when the key is absent, so writes only
            // persist once the tag is put back.
            data.put("fossilsBrain", memberBrain);
            member.setTarget(null);
            member.getNavigation().stop();
        }
        return true;
    }

    private static void addNearestSocialMember(Mob caller, List<Mob> members,
            Mob candidate, int limit) {
        if (members.size() < limit) {
            members.add(candidate);
            return;
        }
        // Group is full: the candidate replaces the farthest member (never the caller at index 0) if it is closer.
        int farthestIndex = -1;
        // Seeding with the candidate's own distance means a member is replaced only if it is
        // strictly farther than the candidate. An equal or closer group leaves farthestIndex at -1
        // and the candidate is dropped.
        double farthest = caller.distanceToSqr(candidate);
        // Starts at 1 so the caller, always added first, can never be evicted.
        for (int index = 1; index < members.size(); index++) {
            double distance = caller.distanceToSqr(members.get(index));
            if (distance > farthest) {
                farthest = distance;
                farthestIndex = index;
            }
        }
        if (farthestIndex >= 0) {
            members.set(farthestIndex, candidate);
        }
    }

    private record SocialCircle(Vec3 center, double radius, double startAngle,
            int slot, int memberCount) {
        private Vec3 positionFor(Mob mob) {
            // Slots are spread evenly around the full turn. For example, slot 1 of 4 sits a
            // quarter turn (π/2) past startAngle. The mob argument is not used in this
            // calculation.
            double angle = startAngle + Math.PI * 2.0 * slot / memberCount;
            return center.add(Math.cos(angle) * radius, 0.0,
                    Math.sin(angle) * radius);
        }
    }

    private static boolean inviteSocialPair(Mob caller, CompoundTag brain,
            SocialStyle style) {
        long now = caller.level().getGameTime();
        if (hasSocialInvitation(caller, brain)
                || now < brain.getLong("socialCooldownUntil")
                || (style != SocialStyle.FAMILY_ONLY
                && !DinosaurGrowthSystem.isPhysicallyMature(caller))) {
            return false;
        }
        if (now < NEXT_SOCIAL_INVITE_SCANS.getOrDefault(caller, 0L)) {
            return false;
        }
        NEXT_SOCIAL_INVITE_SCANS.put(caller,
                now + 60L + Math.floorMod(caller.getId(), 21));
        Mob partner = nearestSocialPartner(caller, style);
        if (partner == null) {
            return false;
        }
        // Pair sessions last 200 ticks, while circle sessions last 180.
        long until = now + 200L;
        beginSocialState(caller, brain, style, now, until);
        brain.putUUID("socialPartner", partner.getUUID());

        CompoundTag partnerData = partner.getPersistentData();
        CompoundTag partnerBrain = partnerData.getCompound("fossilsBrain");
        beginSocialState(partner, partnerBrain, style, now, until);
        partnerBrain.putUUID("socialPartner", caller.getUUID());
        partnerData.put("fossilsBrain", partnerBrain);

        caller.setTarget(null);
        partner.setTarget(null);
        caller.getNavigation().stop();
        partner.getNavigation().stop();
        return true;
    }

    private static void beginSocialState(Mob mob, CompoundTag brain,
            SocialStyle style, long now, long until) {
        brain.putLong("socialInviteUntil", until);
        brain.putLong("socialSessionUntil", until);
        brain.putLong("socialStartedTick", now);
        // The first gesture is offset by 12..30 ticks using the id, so partners that start on the
        // same tick don't gesture in unison.
        brain.putLong("socialNextGestureTick", now + 12L
                + Math.floorMod(mob.getId(), 19));
        brain.putString("socialStyle", style.name());
        brain.remove("socialRewarded");
        brain.putString("current",
                DinosaurAction.SOCIALIZE.name());
        // The next decision is deferred 20 ticks so the new SOCIALIZE state isn't overridden
        // immediately.
        brain.putLong("nextDecisionTick", now + 20L);
        brain.remove("restUntil");
        clearTarget(brain);
        clearFoodTarget(brain);
        DinosaurAnimationSystem.clearRestPoseActions(mob);
        DinosaurAnimationSystem.clearBehaviorActions(mob);
    }

    private static Mob nearestSocialPartner(Mob caller, SocialStyle style) {
        Mob nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Mob other : caller.level().getEntitiesOfClass(Mob.class,
                caller.getBoundingBox().inflate(18.0),
                candidate -> canJoinSocialSession(caller, candidate, style))) {
            double distance = caller.distanceToSqr(other);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = other;
            }
        }
        return nearest;
    }

    private static boolean canJoinSocialSession(Mob caller, Mob other,
            SocialStyle style) {
        if (!sameSocialUnit(caller, other)
                || other.getTarget() != null
                || DinosaurBreedingInteractionSystem.hasActiveIntent(other)
                || DinosaurFamilySystem.activeNest(other) != null
                || other.isPassenger()
                || other.isVehicle()
                || DinosaurDiseaseSystem.hasAnyDisease(other)
                || DinosaurInteractionSystem.isTorporLocked(other)
                || style == SocialStyle.FAMILY_ONLY && !areCloseFamily(caller, other)
                || style != SocialStyle.FAMILY_ONLY
                && !DinosaurGrowthSystem.isPhysicallyMature(other)) {
            return false;
        }
        CompoundTag brain = other.getPersistentData().getCompound("fossilsBrain");
        long now = other.level().getGameTime();
        // These thresholds are stricter than the continuation checks in isActiveSocialParticipant
        // (Hunger above 25, Stamina above 15). A mob must be better off to join than to stay.
        if (isRestLocked(brain, now)
                || brain.getInt("Hunger") <= 30
                || brain.getInt("Stamina") <= 20
                || brain.getLong("socialSessionUntil") > now
                || brain.getLong("socialCooldownUntil") > now) {
            return false;
        }
        DinosaurAction current = DinosaurBaseClass.actionByName(
                brain.getString("current"));
        // Only idle, exploring or already-socializing mobs may be recruited, so other actions are
        // never interrupted.
        return current == DinosaurAction.NONE
                || current == DinosaurAction.EXPLORE
                || current == DinosaurAction.SOCIALIZE;
    }

    private static void finishSocialSession(Mob mob, CompoundTag brain, long now) {
        interruptSocialSession(mob, brain, now, true);
    }

    private static void interruptSocialSession(Mob mob, CompoundTag brain,
            long now, boolean resetAction) {
        Mob partner = loadedSocialPartner(mob, brain);
        SocialStyle style = storedSocialStyle(mob, brain);
        clearSocialState(mob, brain, now, style, resetAction);
        if (partner == null) {
            return;
        }
        CompoundTag data = partner.getPersistentData();
        CompoundTag partnerBrain = data.getCompound("fossilsBrain");
        // The partner is cleared only if it still points back at this mob. This avoids tearing
        // down a session the partner has since started with someone else.
        if (!partnerBrain.hasUUID("socialPartner")
                || !partnerBrain.getUUID("socialPartner").equals(mob.getUUID())) {
            return;
        }
        // The partner's action is always reset, whatever resetAction says for this mob. The
        // partner also receives this mob's stored style for its cooldown.
        clearSocialState(partner, partnerBrain, now, style, true);
        data.put("fossilsBrain", partnerBrain);
    }

    private static void clearSocialState(Mob mob, CompoundTag brain, long now,
            SocialStyle style, boolean resetAction) {
        brain.remove("socialInviteUntil");
        brain.remove("socialSessionUntil");
        brain.remove("socialPartner");
        brain.remove("socialStartedTick");
        brain.remove("socialNextGestureTick");
        brain.remove("socialRewarded");
        brain.remove("socialStyle");
        brain.remove("socialCenterX");
        brain.remove("socialCenterY");
        brain.remove("socialCenterZ");
        brain.remove("socialSlot");
        brain.remove("socialMemberCount");
        brain.remove("socialCircleRadius");
        brain.remove("socialCircleStartAngle");
        brain.putLong("socialCooldownUntil",
                now + socialCooldownTicks(style) + Math.floorMod(mob.getId(), 101));
        if (resetAction) {
            brain.putString("current",
                    DinosaurAction.NONE.name());
            brain.putLong("nextDecisionTick", now);
        }
        clearTarget(brain);
        // Actions 4, 5 and 8 are the gesture slots used by playSocialGesture and checked by
        // isSocialGestureActive. Keep these three places in sync.
        DinosaurAnimationSystem.clearAction(mob, 4);
        DinosaurAnimationSystem.clearAction(mob, 5);
        DinosaurAnimationSystem.clearAction(mob, 8);
        DinosaurAnimationSystem.clearBehaviorActions(mob);
    }

    private static int socialCooldownTicks(SocialStyle style) {
        return switch (style) {
            case HERD_SPAR, HERD_RACE, PACK_PLAY -> 600;
            case PAIR_DISPLAY, PAIR_BOND, AQUATIC_SYNC -> 700;
            case FAMILY_ONLY -> 1200;
            default -> 400;
        };
    }

    private static Mob loadedSocialPartner(Mob mob, CompoundTag brain) {
        if (!brain.hasUUID("socialPartner") || !(mob.level() instanceof ServerLevel level)) {
            return null;
        }
        Entity entity = level.getEntity(brain.getUUID("socialPartner"));
        // A partner that is unloaded, dead or not a Mob yields null, and callers then treat the
        // session as unpaired.
        return entity instanceof Mob partner && partner.isAlive() ? partner : null;
    }

    private static boolean areSocialPartners(Mob mob, Mob partner) {
        CompoundTag brain = partner.getPersistentData().getCompound("fossilsBrain");
        // Both the back-reference and an unexpired partner session are needed, so stale UUIDs from
        // ended sessions don't count as a pairing.
        return brain.hasUUID("socialPartner")
                && brain.getUUID("socialPartner").equals(mob.getUUID())
                && brain.getLong("socialSessionUntil") > mob.level().getGameTime();
    }

    private static boolean isActiveSocialParticipant(Mob mob, CompoundTag brain) {
        long now = mob.level().getGameTime();
        return mob.isAlive()
                && !mob.isNoAi()
                && !mob.isPassenger()
                && !mob.isVehicle()
                && mob.getTarget() == null
                && brain.getLong("socialSessionUntil") > now
                && brain.getInt("Hunger") > 25
                && brain.getInt("Stamina") > 15
                && !isRestLocked(brain, now)
                && !DinosaurDiseaseSystem.hasAnyDisease(mob)
                && !DinosaurInteractionSystem.isTorporLocked(mob)
                && !DinosaurBreedingInteractionSystem.hasActiveIntent(mob);
    }

    private static boolean areCloseFamily(Mob first, Mob second) {
        if (DinosaurFamilySystem.isParentOf(first, second)
                || DinosaurFamilySystem.isParentOf(second, first)) {
            return true;
        }
        CompoundTag firstData = first.getPersistentData();
        CompoundTag secondData = second.getPersistentData();
        return sharesParent(firstData, secondData, "fossilsParentA")
                || sharesParent(firstData, secondData, "fossilsParentB")
                || crossSharesParent(firstData, secondData);
    }

    private static boolean sharesParent(CompoundTag first, CompoundTag second,
            String key) {
        return first.hasUUID(key)
                && second.hasUUID(key)
                && first.getUUID(key).equals(second.getUUID(key));
    }

    private static boolean crossSharesParent(CompoundTag first, CompoundTag second) {
        return first.hasUUID("fossilsParentA")
                && second.hasUUID("fossilsParentB")
                && first.getUUID("fossilsParentA")
                .equals(second.getUUID("fossilsParentB"))
                || first.hasUUID("fossilsParentB")
                && second.hasUUID("fossilsParentA")
                && first.getUUID("fossilsParentB")
                .equals(second.getUUID("fossilsParentA"));
    }

    private static SocialStyle storedSocialStyle(Mob mob, CompoundTag brain) {
        if (brain.contains("socialStyle")) {
            try {
                // A stored name that no longer matches an enum constant is ignored, and the
                // species default style is used instead.
                return SocialStyle.valueOf(brain.getString("socialStyle"));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return DinosaurSpeciesBehaviorSystem.socialStyle(mob);
    }

    private static SocialCircle storedSocialCircle(CompoundTag brain) {
        int memberCount = brain.getInt("socialMemberCount");
        int slot = brain.getInt("socialSlot");
        // Any inconsistent or partial circle data yields null rather than a bogus position. getInt
        // returns 0 for missing keys, so absent data fails the memberCount check.
        if (memberCount < 2 || slot < 0 || slot >= memberCount
                || !brain.contains("socialCenterX")) {
            return null;
        }
        return new SocialCircle(new Vec3(
                brain.getDouble("socialCenterX"),
                brain.getDouble("socialCenterY"),
                brain.getDouble("socialCenterZ")),
                brain.getDouble("socialCircleRadius"),
                brain.getDouble("socialCircleStartAngle"),
                slot, memberCount);
    }

    private static void applyPairedSocialReward(Mob mob, CompoundTag brain,
            Mob partner, SocialStyle style) {
        applySocialReward(mob, brain, style);
        CompoundTag partnerData = partner.getPersistentData();
        CompoundTag partnerBrain = partnerData.getCompound("fossilsBrain");
        applySocialReward(partner, partnerBrain, style);
        partnerData.put("fossilsBrain", partnerBrain);
    }

    private static void applySocialReward(Mob mob, CompoundTag brain,
            SocialStyle style) {
        // The flag makes the reward once-per-session. beginSocialState removes it so the next
        // session can reward again.
        if (brain.getBoolean("socialRewarded")) {
            return;
        }
        int relief = switch (style) {
            case FAMILY_ONLY -> 6;
            case PAIR_DISPLAY, PAIR_BOND, AQUATIC_SYNC -> 5;
            default -> 4;
        };
        // Social is floored at 0. The stamina sum is computed in long before clamping to the
        // maximum.
        brain.putInt("Social", Math.max(0, brain.getInt("Social") - relief));
        brain.putInt("Stamina", (int) Math.min(maximumStamina(mob),
                brain.getInt("Stamina") + 2L));
        brain.putBoolean("socialRewarded", true);
        if (mob.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    mob.getX(), mob.getY() + mob.getBbHeight() * 0.75, mob.getZ(),
                    3, mob.getBbWidth() * 0.18, mob.getBbHeight() * 0.12,
                    mob.getBbWidth() * 0.18, 0.02);
        }
    }

    private static void playSocialGesture(Mob mob, SocialStyle style) {
        int action = switch (style) {
            case HERD_SPAR -> 8;
            case PAIR_DISPLAY, PAIR_BOND, COLONY_DISPLAY -> 5;
            default -> 4;
        };
        DinosaurAnimationSystem.interruptWithAction(mob, action);
    }

    private static boolean isSocialGestureActive(Mob mob) {
        return DinosaurAnimationSystem.isActionActive(mob, 4)
                || DinosaurAnimationSystem.isActionActive(mob, 5)
                || DinosaurAnimationSystem.isActionActive(mob, 8);
    }

    private static double socialContactSpacing(Mob mob, Mob partner,
            SocialStyle style) {
        double halfWidths = (mob.getBbWidth() + partner.getBbWidth()) * 0.5;
        // Close-contact styles stand nearly touching: half-widths plus a gap of at least 0.15, or
        // 12% of the wider body. Two 2.0-wide mobs get 2.0 + 0.24 = 2.24.
        if (style == SocialStyle.FAMILY_ONLY || style == SocialStyle.PAIR_BOND) {
            return halfWidths + Math.max(0.15,
                    Math.max(mob.getBbWidth(), partner.getBbWidth()) * 0.12);
        }
        return interactionSpacing(mob, partner);
    }

    private static boolean shouldIntimidate(Mob mob, CompoundTag brain) {
        // An intimidation already in progress always continues, bypassing every eligibility check
        // below.
        if (brain.hasUUID("intimidationPartner")) {
            return true;
        }
        long now = mob.level().getGameTime();
        if (!(mob instanceof PathfinderMob)
                || !DinosaurSpeciesBehaviorSystem.allowsRivalDisplays(mob)
                || DinosaurGrowthSystem.getAgeStage(mob)
                != DinosaurGrowthSystem.AgeStage.ADULT
                || mob.getTarget() != null
                || brain.getLong("intimidationCooldownUntil") > now
                || DinosaurBreedingInteractionSystem.hasActiveIntent(mob)
                || DinosaurFamilySystem.activeNest(mob) != null
                || brain.getInt("Hunger") <= 30
                || brain.getInt("Stamina") <= 50
                || brain.getInt("Personality_Bold")
                + brain.getInt("Personality_Territorial") < 10) {
            return false;
        }
        // This passes for only one 100-tick window in six per mob, and the id shifts which window.
        // It limits how often the opponent search runs.
        if (Math.floorMod(now / 100L + mob.getId(), 6L) != 0L) {
            return false;
        }
        return nearestIntimidationOpponent(mob) != null;
    }

    private static Mob nearestIntimidationOpponent(Mob mob) {
        long now = mob.level().getGameTime();
        return mob.level().getEntitiesOfClass(Mob.class,
                mob.getBoundingBox().inflate(16.0), other -> other != mob
                        && other.isAlive()
                        && other.getType() == mob.getType()
                        && DinosaurGrowthSystem.getAgeStage(other)
                        == DinosaurGrowthSystem.AgeStage.ADULT
                        && other.getTarget() == null
                        && !mob.isAlliedTo(other)
                        && !other.isAlliedTo(mob)
                        && !DinosaurBreedingInteractionSystem.hasActiveIntent(other)
                        && DinosaurFamilySystem.activeNest(other) == null
                        && !DinosaurFamilySystem.isParentOf(mob, other)
                        && !DinosaurFamilySystem.isParentOf(other, mob)
                        && !other.getPersistentData().getCompound("fossilsBrain")
                        .hasUUID("intimidationPartner")
                        && other.getPersistentData().getCompound("fossilsBrain")
                        .getLong("intimidationCooldownUntil") <= now
                        && other.getPersistentData().getCompound("fossilsBrain")
                        .getInt("Hunger") > 30
                        && other.getPersistentData().getCompound("fossilsBrain")
                        .getInt("Stamina") > 50)
                .stream()
                .min(Comparator.comparingDouble(other -> other.distanceToSqr(mob)))
                .orElse(null);
    }

    private static Mob intimidationPartner(Mob mob, CompoundTag brain) {
        if (!brain.hasUUID("intimidationPartner")
                || !(mob.level() instanceof ServerLevel level)) {
            return null;
        }
        Entity entity = level.getEntity(brain.getUUID("intimidationPartner"));
        // Unlike loadedSocialPartner, this does not check isAlive, so a dead but still-loaded
        // entity is returned.
        return entity instanceof Mob other ? other : null;
    }

}
