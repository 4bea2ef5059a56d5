/*
 * Groups dinosaurs of the same entity type into shared social territories per server level and
 * keeps each member's territory builder in step with the group's union of cells. Group membership
 * persists on each mob as a UUID in its persistent data. An in-memory per-level registry, filled
 * by registerMember and pruned by liveMembers, tracks which loaded mobs belong to each group.
 * Every tick, tickSocialTerritory registers the mob, periodically tries to join a loaded parent's
 * group or a nearby one, and lets the group's coordinator (its lowest member UUID) push the merged
 * cell set to every member while the group is dirty. A mob that repeatedly cannot path back to its
 * territory is given a fresh random group and abandons the old territory.
 */
package com.elnonix.jamesibm.entity.territory;

import com.elnonix.jamesibm.entity.AnkylosaurusEntity;
import com.elnonix.jamesibm.entity.CarnotaurusEntity;
import com.elnonix.jamesibm.entity.PteranodonEntity;
import com.elnonix.jamesibm.entity.ai.DinosaurDecisionSystem;
import com.elnonix.jamesibm.entity.ai.DinosaurTerritoryBuilder;
import com.elnonix.jamesibm.entity.system.DinosaurFamilySystem;
import com.elnonix.jamesibm.entity.system.DinosaurGrowthSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesSystem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Maintains social territory ownership separately from the physical cell
 * data. The expensive delta synchronization happens only when a group changes
 * or every few ticks while local membership is dirty.
 */
public final class DinosaurTerritoryManager {
    /**
     * Persistent-data key for the mob's group UUID; groupId reads it and assignGroupId writes it,
     * and liveMembers drops any registry entry whose mob's stored value no longer matches its
     * group.
     */
    public static final String DATA_SOCIAL_GROUP_ID = "fossilsSocialGroupId";
    /**
     * Game time of the next discovery attempt; it gates both the parent join and the nearby-group
     * merge in tickSocialTerritory.
     */
    private static final String DATA_NEXT_TERRITORY_DISCOVERY = "fossilsNextTerritoryMerge";
    private static final String DATA_FAMILY_TERRITORY_INHERITED = "fossilsFamilyTerritoryInherited";
    /**
     * Set just before an unreachable territory is abandoned, and removed on any later tick where
     * the mob is not establishing a new territory.
     */
    private static final String DATA_INDEPENDENT_RELOCATION = "fossilsIndependentTerritoryRelocation";
    private static final String DATA_NEXT_TERRITORY_REACHABILITY_CHECK =
            "fossilsNextTerritoryReachabilityCheck";
    private static final String DATA_TERRITORY_RETURN_FAILURES = "fossilsTerritoryReturnFailures";
    /**
     * inflate grows every side of the mob's bounding box by this amount, so the search box spans
     * about 128 blocks plus the mob's own width.
     */
    private static final double JOIN_SEARCH_RADIUS = 64.0D;
    /**
     * Discovery repeats every 120 + (id mod 61) ticks, so 120 to 180; id 130 gives 130 mod 61 = 8,
     * an interval of 128 ticks.
     */
    public static final int GROUP_DISCOVERY_MIN_INTERVAL_TICKS = 120;
    public static final int GROUP_DISCOVERY_INTERVAL_VARIANTS = 61;
    private static final int GROUP_SYNC_MIN_INTERVAL_TICKS = 20;
    /**
     * Entries whose lastSeen is older than this many ticks are pruned by liveMembers.
     */
    private static final int GROUP_MEMBER_STALE_TICKS = 80;
    private static final int TERRITORY_REACHABILITY_INTERVAL_TICKS = 100;
    private static final int TERRITORY_RETURN_FAILURE_LIMIT = 3;

    /**
     * Weak keys let an unloaded ServerLevel be collected along with its groups; only the lookup in
     * levelGroups is synchronized, not the LevelGroups maps themselves.
     */
    private static final Map<ServerLevel, LevelGroups> LEVEL_GROUPS = new WeakHashMap<>();

    private DinosaurTerritoryManager() {
    }

    /**
     * Order matters: both early exits unregister the mob before any group work, and the final
     * registerMember runs after discovery so the coordinator sees the newest membership and
     * maturity.
     */
    public static void tickSocialTerritory(Mob mob) {
        // Client-side mobs and unsupported species do nothing.
        if (!(mob.level() instanceof ServerLevel level) || !DinosaurSpeciesSystem.supports(mob)) {
            return;
        }

        // The persisted group id is kept; only the registry entry is removed, so the mob stops
        // counting toward its group's size and cell union.
        if (DinosaurDecisionSystem.isEstablishingNewTerritory(mob)) {
            unregisterMember(level, mob);
            return;
        }
        mob.getPersistentData().remove(DATA_INDEPENDENT_RELOCATION);

        // A true result means the mob was just moved into a new solo group, so it skips group work
        // this tick.
        if (tickTerritoryReachability(level, mob)) {
            unregisterMember(level, mob);
            return;
        }

        SpeciesTerritoryProfile profile = DinosaurSpeciesSystem.profile(mob);
        // Species capped at one member still continue when they have recorded parents, so
        // offspring can inherit a parent's territory.
        if (!canUseSharedTerritory(profile) && !DinosaurFamilySystem.hasRecordedParents(mob)) {
            return;
        }

        ensureGroupId(mob);
        GroupState state = registerMember(level, mob, profile);
        long time = level.getGameTime();
        // isGroupDiscoveryDue reschedules as a side effect, so it must be called once per tick.
        boolean discoveryDue = isGroupDiscoveryDue(mob, time);
        Mob nearestParent = DinosaurFamilySystem.nearestLoadedParent(mob);
        if (discoveryDue) {
            // Only a parent of the same entity type is joined; the parent is registered with the
            // caller's profile so its group state exists for the size check.
            if (nearestParent != null && nearestParent.getType() == mob.getType()) {
                ensureGroupId(nearestParent);
                registerMember(level, nearestParent, profile);

                // Offspring join their loaded parent's group and record the
                // inherited territory in their persistent data.
                UUID ownGroup = ensureGroupId(mob);
                UUID parentGroup = ensureGroupId(nearestParent);
                // The merge returns false when the combined live membership would exceed
                // maxGroupSize; in that case the inheritance flag is not written.
                if (ownGroup.equals(parentGroup) || mergeTerritoryGroups(level, mob, nearestParent, profile)) {
                    mob.getPersistentData().putBoolean(DATA_FAMILY_TERRITORY_INHERITED, true);
                }
            }

            // Re-registered because a merge may have changed the caller's group id.
            state = registerMember(level, mob, profile);
            // Nearby groups are only searched while the current group has room.
            if (liveMembers(level, state).size() < profile.maxGroupSize()) {
                mergeNearestTerritoryGroup(level, mob, profile);
            }
        }

        // Store discoveries on the caller before synchronizing so the group
        // can immediately rebalance to the offspring territory requirement.
        state = registerMember(level, mob, profile);
        // Only the coordinator actually synchronizes; other callers return without work.
        synchronizeDirtyGroup(level, mob, state, profile);
    }

    /**
     * getLong yields 0 for a missing key, so 0 means never scheduled; the first attempt is spread
     * by id mod 120, so id 250 waits 10 ticks, and later attempts use the longer interval.
     */
    private static boolean isGroupDiscoveryDue(Mob mob, long time) {
        long nextDiscovery = mob.getPersistentData().getLong(DATA_NEXT_TERRITORY_DISCOVERY);
        if (nextDiscovery == 0L) {
            nextDiscovery = time + Math.floorMod(mob.getId(), GROUP_DISCOVERY_MIN_INTERVAL_TICKS);
            mob.getPersistentData().putLong(DATA_NEXT_TERRITORY_DISCOVERY, nextDiscovery);
        }
        if (nextDiscovery > time) {
            return false;
        }
        int interval = GROUP_DISCOVERY_MIN_INTERVAL_TICKS + Math.floorMod(
                mob.getId(),
                GROUP_DISCOVERY_INTERVAL_VARIANTS);
        mob.getPersistentData().putLong(DATA_NEXT_TERRITORY_DISCOVERY, time + interval);
        return true;
    }

    /**
     * Returns true only on the third consecutive failed check; checks run only while the mob is
     * outside its cells, at most once per 100 + (id mod 20) ticks, and any building, fleeing,
     * empty or inside state clears the count.
     */
    private static boolean tickTerritoryReachability(ServerLevel level, Mob mob) {
        if (!(mob instanceof PathfinderMob pathfinder)
                || DinosaurDecisionSystem.isBuildingTerritory(mob)) {
            clearTerritoryReturnFailures(mob);
            return false;
        }
        if (DinosaurDecisionSystem.isSurvivalFleeActive(mob)) {
            clearTerritoryReturnFailures(mob);
            return false;
        }

        DinosaurTerritoryBuilder builder = DinosaurDecisionSystem.territoryBuilder(mob);
        // With no selected cells there is nothing to return to.
        if (builder.getSelectedCellCount() == 0) {
            clearTerritoryReturnFailures(mob);
            return false;
        }
        // Pteranodons are tested against the territory column, other mobs against the full
        // territory test.
        boolean contained = mob instanceof PteranodonEntity
                ? builder.isInsideTerritoryColumn(mob.blockPosition())
                : builder.isInsideTerritory(mob.blockPosition());
        if (contained) {
            clearTerritoryReturnFailures(mob);
            return false;
        }

        long time = level.getGameTime();
        long nextCheck = mob.getPersistentData().getLong(DATA_NEXT_TERRITORY_REACHABILITY_CHECK);
        // A cleared or missing schedule reads as 0, so the first check after leaving the territory
        // runs at once.
        if (nextCheck > time) {
            return false;
        }
        // The next check is scheduled before the path attempt, so a failed attempt also waits the
        // full interval.
        mob.getPersistentData().putLong(
                DATA_NEXT_TERRITORY_REACHABILITY_CHECK,
                time + TERRITORY_REACHABILITY_INTERVAL_TICKS + Math.floorMod(mob.getId(), 20));

        BlockPos target = builder.selectNearestTerritoryPosition(pathfinder);
        // A null target counts as a failure.
        boolean reachable = target != null && canReachTerritory(pathfinder, target);
        if (reachable) {
            mob.getPersistentData().remove(DATA_TERRITORY_RETURN_FAILURES);
            return false;
        }

        // Example: stored counts 1 and 2 return false; the third failure reaches the limit of 3
        // and triggers relocation.
        int failures = mob.getPersistentData().getInt(DATA_TERRITORY_RETURN_FAILURES) + 1;
        if (failures < TERRITORY_RETURN_FAILURE_LIMIT) {
            mob.getPersistentData().putInt(DATA_TERRITORY_RETURN_FAILURES, failures);
            return false;
        }

        // Do not infer this from an isolated path failure. A temporary unload
        // or navigation hiccup should not remove the animal from its owner.
        clearTerritoryReturnFailures(mob);
        mob.getPersistentData().putBoolean(DATA_INDEPENDENT_RELOCATION, true);
        // A random UUID puts the mob in a new group of one; assignGroupId also removes it from its
        // old group's registry state.
        assignGroupId(mob, UUID.randomUUID());
        DinosaurDecisionSystem.abandonUnreachableTerritory(mob);
        return true;
    }

    /**
     * A pteranodon's elevated landing check is accepted first; otherwise a vanilla path with
     * accuracy 1 must actually reach the target, so a partial path that stops short counts as
     * unreachable.
     */
    private static boolean canReachTerritory(PathfinderMob mob, BlockPos target) {
        if (mob instanceof PteranodonEntity pteranodon
                && pteranodon.canReachElevatedLandingPosition(target)) {
            return true;
        }
        Path path = mob.getNavigation().createPath(target, 1);
        return path != null && path.canReach();
    }

    /**
     * Clearing the schedule with the count means a fresh absence starts counting from zero with an
     * immediate check.
     */
    private static void clearTerritoryReturnFailures(Mob mob) {
        mob.getPersistentData().remove(DATA_TERRITORY_RETURN_FAILURES);
        mob.getPersistentData().remove(DATA_NEXT_TERRITORY_REACHABILITY_CHECK);
    }

    /**
     * A mob with no group id gets the species base; otherwise the mob is registered (which may
     * mark its group dirty) and the requirement grows with its live mature offspring.
     */
    public static int requiredTerritoryChunks(ServerLevel level, Mob mob) {
        SpeciesTerritoryProfile profile = DinosaurSpeciesSystem.profile(mob);
        UUID groupId = groupId(mob);
        if (groupId == null) {
            return profile.territoryChunks();
        }

        GroupState state = registerMember(level, mob, profile);
        return requiredTerritoryChunks(profile, liveMembers(level, state));
    }

    /**
     * The record is built from the mob's own builder snapshot; once a group has synchronized,
     * every member reports the same cells.
     */
    public static Optional<TerritoryRecord> getTerritory(ServerLevel level, Mob mob) {
        if (!DinosaurSpeciesSystem.supports(mob)) {
            return Optional.empty();
        }

        DinosaurTerritoryBuilder.TerritorySnapshot snapshot =
                DinosaurDecisionSystem.territoryBuilder(mob).snapshot();
        if (snapshot.selectedCellCount() == 0) {
            return Optional.empty();
        }

        UUID groupId = groupId(mob);
        // Group ids default to the mob's own UUID, so a solo mob yields the same territory id with
        // or without a stored group.
        long territoryId = groupId == null ? mob.getUUID().getMostSignificantBits() : groupId.getMostSignificantBits();
        TerritoryBuildState buildState = snapshot.complete()
                ? TerritoryBuildState.COMPLETE
                : TerritoryBuildState.BUILDING;
        return Optional.of(new TerritoryRecord(
                territoryId,
                new TerritorySize(snapshot.chunksPerSide()),
                new TerritoryBounds(snapshot.minimumChunkX(), snapshot.minimumChunkZ()),
                buildState,
                snapshot.packedCells(),
                snapshot.centralCell(),
                snapshot.quality(),
                snapshot.revision()));
    }

    public static BlockPos centralTerritoryPosition(Mob mob) {
        return DinosaurDecisionSystem.territoryBuilder(mob).centralTerritoryCellCenter(mob.getBlockY());
    }

    /**
     * Returns null for mobs that cannot pathfind.
     */
    public static BlockPos centralTerritoryRestPosition(Mob mob) {
        if (mob instanceof PathfinderMob pathfinder) {
            return DinosaurDecisionSystem.territoryBuilder(mob).selectCentralTerritoryPosition(pathfinder);
        }
        return null;
    }

    /**
     * Marks the group dirty when the revision differs from the one last recorded for the mob, or
     * when the mob has no entry; storing the revision keeps repeat calls with the same value from
     * re-dirtying it. It never creates a group.
     */
    public static void markTerritoryDirty(Mob mob, long revision) {
        if (!(mob.level() instanceof ServerLevel level)) {
            return;
        }
        UUID groupId = groupId(mob);
        if (groupId == null) {
            return;
        }
        GroupState state = levelGroups(level).groups.get(groupId);
        if (state == null) {
            return;
        }
        MemberEntry entry = state.members.get(mob.getUUID());
        if (entry == null || entry.territoryRevision != revision) {
            state.dirty = true;
            if (entry != null) {
                entry.territoryRevision = revision;
            }
        }
    }

    /**
     * Picks the closest same-type mob whose group differs and whose combined live membership fits
     * maxGroupSize, then merges with it; candidates that never ticked get their default group id
     * here.
     */
    private static void mergeNearestTerritoryGroup(
            ServerLevel level,
            Mob mob,
            SpeciesTerritoryProfile profile) {
        if (profile.maxGroupSize() <= 1) {
            return;
        }
        TerritoryDebugCounters.groupSearch();

        Mob bestCandidate = null;
        double bestDistance = Double.MAX_VALUE;
        // Mobs founding a new territory are excluded as candidates.
        List<Mob> nearby = level.getEntitiesOfClass(
                Mob.class,
                mob.getBoundingBox().inflate(JOIN_SEARCH_RADIUS),
                candidate -> candidate != mob
                        && candidate.isAlive()
                        && candidate.getType() == mob.getType()
                        && !DinosaurDecisionSystem.isEstablishingNewTerritory(candidate));
        for (Mob candidate : nearby) {
            if (ensureGroupId(mob).equals(ensureGroupId(candidate))) {
                continue;
            }
            // The candidate is registered so its group state exists before live members are
            // counted.
            registerMember(level, candidate, profile);
            if (!canMergeTerritoryGroups(level, mob, candidate, profile)) {
                continue;
            }
            // Squared distances are compared directly, which keeps the same order as real
            // distances.
            double distance = candidate.distanceToSqr(mob);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestCandidate = candidate;
            }
        }

        if (bestCandidate != null) {
            mergeTerritoryGroups(level, mob, bestCandidate, profile);
        }
    }

    /**
     * Two mobs already in one group count as mergeable; otherwise the live members of both groups
     * must total no more than maxGroupSize. liveMembers may prune stale entries while counting.
     */
    private static boolean canMergeTerritoryGroups(
            ServerLevel level,
            Mob first,
            Mob second,
            SpeciesTerritoryProfile profile) {
        UUID firstGroup = ensureGroupId(first);
        UUID secondGroup = ensureGroupId(second);
        if (firstGroup.equals(secondGroup)) {
            return true;
        }

        GroupState firstState = registerMember(level, first, profile);
        GroupState secondState = registerMember(level, second, profile);
        int combined = liveMembers(level, firstState).size() + liveMembers(level, secondState).size();
        return combined <= profile.maxGroupSize();
    }

    /**
     * Combines both groups' live members, without duplicates, under the smaller group UUID, drops
     * the other group's state, re-registers everyone and synchronizes immediately, skipping the
     * coordinator and interval checks.
     */
    private static boolean mergeTerritoryGroups(
            ServerLevel level,
            Mob first,
            Mob second,
            SpeciesTerritoryProfile profile) {
        UUID firstGroup = ensureGroupId(first);
        UUID secondGroup = ensureGroupId(second);
        if (firstGroup.equals(secondGroup)) {
            return true;
        }

        GroupState firstState = registerMember(level, first, profile);
        GroupState secondState = registerMember(level, second, profile);
        List<Mob> members = new ArrayList<>(liveMembers(level, firstState));
        for (Mob member : liveMembers(level, secondState)) {
            if (!members.contains(member)) {
                members.add(member);
            }
        }
        if (members.size() > profile.maxGroupSize()) {
            return false;
        }

        // Taking the smaller UUID by compareTo makes the surviving id independent of argument
        // order, so a parent-child merge gives the same result whichever side starts it.
        UUID targetId = firstGroup.compareTo(secondGroup) <= 0 ? firstGroup : secondGroup;
        for (Mob member : members) {
            assignGroupId(member, targetId);
        }

        LevelGroups groups = levelGroups(level);
        // The losing group's members were already detached by assignGroupId, so its state can be
        // dropped whole.
        groups.groups.remove(targetId.equals(firstGroup) ? secondGroup : firstGroup);
        GroupState merged = groups.groups.computeIfAbsent(targetId, GroupState::new);
        merged.dirty = true;
        for (Mob member : members) {
            registerMember(level, member, profile);
        }
        // The merged list is passed directly rather than re-read through liveMembers.
        synchronizeGroupNow(level, merged, profile, members);
        return true;
    }

    /**
     * Only the member with the smallest UUID proceeds, so a dirty group is synchronized once per
     * pass rather than once per member, and at most every 20 ticks.
     */
    private static void synchronizeDirtyGroup(
            ServerLevel level,
            Mob caller,
            GroupState state,
            SpeciesTerritoryProfile profile) {
        List<Mob> members = liveMembers(level, state);
        if (members.isEmpty() || !caller.getUUID().equals(coordinatorId(members))) {
            return;
        }
        long time = level.getGameTime();
        if (!state.dirty || state.nextSynchronization > time) {
            return;
        }
        state.nextSynchronization = time + GROUP_SYNC_MIN_INTERVAL_TICKS;
        synchronizeGroupNow(level, state, profile, members);
    }

    /**
     * Unions every member's selected cells, keeps one cell per horizontal position near the
     * members' mean height, decides completion from the cell count, and rewrites and saves only
     * builders that differ.
     */
    private static void synchronizeGroupNow(
            ServerLevel level,
            GroupState state,
            SpeciesTerritoryProfile profile,
            List<Mob> members) {
        if (members.isEmpty()) {
            state.dirty = false;
            return;
        }
        TerritoryDebugCounters.groupSynchronization();

        Set<Long> shared = new HashSet<>();
        Map<Mob, DinosaurTerritoryBuilder> builders = new IdentityHashMap<>();
        for (Mob member : members) {
            DinosaurTerritoryBuilder builder = DinosaurDecisionSystem.territoryBuilder(member);
            builders.put(member, builder);
            shared.addAll(builder.getSelectedPackedCells());
        }
        // The fallback Y only matters for an empty member list, which was excluded above.
        normalizeVerticalCells(shared, preferredTerritoryY(members, members.get(0).getY()));
        if (shared.isEmpty()) {
            state.dirty = false;
            refreshMemberSignatures(level, state, profile);
            return;
        }

        // Example: a base of 4 chunks with 2 mature offspring needs 6 chunks of cells before the
        // shared territory counts as complete.
        int requiredCells = requiredTerritoryChunks(profile, members) * DinosaurTerritoryBuilder.CELL_COUNT_PER_CHUNK;
        boolean complete = shared.size() >= requiredCells;
        for (Mob member : members) {
            DinosaurTerritoryBuilder builder = builders.get(member);
            DinosaurTerritoryBuilder.TerritorySnapshot snapshot = builder.snapshot();
            // Members already matching both cells and completion are neither rewritten nor saved.
            if (snapshot.packedCells().equals(shared) && snapshot.complete() == complete) {
                continue;
            }
            builder.synchronizeTerritory(shared, complete);
            DinosaurDecisionSystem.saveTerritoryBuilder(member, builder);
        }

        state.dirty = false;
        // Signatures are re-read after the writes, so later registerMember calls treat the
        // builders' synchronized state as the baseline and do not mark the group dirty again.
        refreshMemberSignatures(level, state, profile);
    }

    /**
     * Upserts the mob under its persisted group id; a changed id moves it out of the old group's
     * state, and a new entry or a changed revision, completion or maturity marks the group dirty.
     */
    private static GroupState registerMember(
            ServerLevel level,
            Mob mob,
            SpeciesTerritoryProfile profile) {
        UUID groupId = ensureGroupId(mob);
        LevelGroups levelGroups = levelGroups(level);
        // put returns the previous mapping, which tells whether the mob moved between groups.
        UUID oldGroup = levelGroups.memberGroups.put(mob.getUUID(), groupId);
        if (oldGroup != null && !oldGroup.equals(groupId)) {
            GroupState oldState = levelGroups.groups.get(oldGroup);
            if (oldState != null && oldState.members.remove(mob.getUUID()) != null) {
                oldState.dirty = true;
            }
        }

        GroupState state = levelGroups.groups.computeIfAbsent(groupId, GroupState::new);
        DinosaurTerritoryBuilder builder = DinosaurDecisionSystem.territoryBuilder(mob);
        boolean matureOffspring = DinosaurFamilySystem.hasRecordedParents(mob)
                && DinosaurGrowthSystem.isPhysicallyMature(mob);
        MemberEntry entry = state.members.get(mob.getUUID());
        if (entry == null) {
            entry = new MemberEntry(mob, level.getGameTime(), builder.getTerritoryRevision(),
                    builder.isTerritoryComplete(), matureOffspring);
            state.members.put(mob.getUUID(), entry);
            state.dirty = true;
        } else {
            if (entry.territoryRevision != builder.getTerritoryRevision()
                    || entry.complete != builder.isTerritoryComplete()
                    || entry.matureOffspring != matureOffspring) {
                state.dirty = true;
            }
            // The weak reference is replaced so the entry follows the current Mob object for this
            // UUID.
            entry.mob = new WeakReference<>(mob);
            entry.lastSeen = level.getGameTime();
            entry.territoryRevision = builder.getTerritoryRevision();
            entry.complete = builder.isTerritoryComplete();
            entry.matureOffspring = matureOffspring;
        }
        return state;
    }

    /**
     * Removes the mob from the reverse index and from its group's members, marking the group dirty
     * only if an entry was actually removed.
     */
    private static void unregisterMember(ServerLevel level, Mob mob) {
        LevelGroups levelGroups = levelGroups(level);
        UUID groupId = levelGroups.memberGroups.remove(mob.getUUID());
        if (groupId == null) {
            return;
        }
        GroupState state = levelGroups.groups.get(groupId);
        if (state != null && state.members.remove(mob.getUUID()) != null) {
            state.dirty = true;
        }
    }

    /**
     * Prunes entries whose mob was collected, died, was removed, changed level, or now stores
     * another group id. With time 1000 the threshold is 920, so an entry last seen at 919 is
     * dropped.
     */
    private static List<Mob> liveMembers(ServerLevel level, GroupState state) {
        long threshold = level.getGameTime() - GROUP_MEMBER_STALE_TICKS;
        List<Mob> members = new ArrayList<>(state.members.size());
        boolean removedAny = false;
        Iterator<Map.Entry<UUID, MemberEntry>> iterator = state.members.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, MemberEntry> map = iterator.next();
            MemberEntry entry = map.getValue();
            Mob mob = entry.mob.get();
            if (mob == null
                    || !mob.isAlive()
                    || mob.isRemoved()
                    || mob.level() != level
                    || entry.lastSeen < threshold
                    || !state.groupId.equals(groupId(mob))) {
                iterator.remove();
                // The two-argument remove keeps a mapping that already points at a newer group.
                levelGroups(level).memberGroups.remove(map.getKey(), state.groupId);
                removedAny = true;
                continue;
            }
            members.add(mob);
        }
        if (removedAny) {
            state.dirty = true;
        }
        return members;
    }

    private static void refreshMemberSignatures(
            ServerLevel level,
            GroupState state,
            SpeciesTerritoryProfile profile) {
        for (Mob member : liveMembers(level, state)) {
            DinosaurTerritoryBuilder builder = DinosaurDecisionSystem.territoryBuilder(member);
            // Never null here, since liveMembers just returned this member from the same map.
            MemberEntry entry = state.members.get(member.getUUID());
            entry.territoryRevision = builder.getTerritoryRevision();
            entry.complete = builder.isTerritoryComplete();
            entry.matureOffspring = DinosaurFamilySystem.hasRecordedParents(member)
                    && DinosaurGrowthSystem.isPhysicallyMature(member);
            entry.lastSeen = level.getGameTime();
        }
    }

    /**
     * Requires a non-empty list; the smallest UUID by compareTo wins, so every member picks the
     * same coordinator.
     */
    private static UUID coordinatorId(List<Mob> members) {
        UUID best = members.get(0).getUUID();
        for (int index = 1; index < members.size(); index++) {
            UUID candidate = members.get(index).getUUID();
            if (candidate.compareTo(best) < 0) {
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Each mature offspring adds one chunk, capped at 16, and the result is at least 1; a base of
     * 4 with 20 mature offspring gives 4 + 16 = 20.
     */
    private static int requiredTerritoryChunks(SpeciesTerritoryProfile profile, List<Mob> members) {
        int matureOffspring = 0;
        for (Mob member : members) {
            if (DinosaurFamilySystem.hasRecordedParents(member)
                    && DinosaurGrowthSystem.isPhysicallyMature(member)) {
                matureOffspring++;
            }
        }
        return Math.max(
                1,
                profile.territoryChunks() + Math.min(
                        16,
                        matureOffspring));
    }

    /**
     * Rewrites the set in place so it holds one cell per horizontal X/Z position.
     */
    private static void normalizeVerticalCells(Set<Long> cells, double preferredY) {
        Map<Long, Long> representatives = new HashMap<>();
        for (long cell : cells) {
            long key = horizontalCell(cell);
            Long existing = representatives.get(key);
            if (existing == null || prefersVerticalCell(cell, existing, preferredY)) {
                representatives.put(key, cell);
            }
        }
        cells.clear();
        cells.addAll(representatives.values());
    }

    /**
     * Cells carrying a vertical level beat cells without one; between two without, the one already
     * kept stays; between two with, the one nearer preferredY wins, and on equal distance the
     * lower Y wins.
     */
    private static boolean prefersVerticalCell(long candidate, long existing, double preferredY) {
        boolean candidateExact = TerritoryCellPacker.hasVerticalLevel(candidate);
        boolean existingExact = TerritoryCellPacker.hasVerticalLevel(existing);
        if (candidateExact != existingExact) {
            return candidateExact;
        }
        if (!candidateExact) {
            return false;
        }
        double candidateDistance = Math.abs(TerritoryCellPacker.cellY(candidate) - preferredY);
        double existingDistance = Math.abs(TerritoryCellPacker.cellY(existing) - preferredY);
        return candidateDistance < existingDistance || candidateDistance == existingDistance
                && TerritoryCellPacker.cellY(candidate) < TerritoryCellPacker.cellY(existing);
    }

    /**
     * Mean block Y of the members; the fallback is returned only for an empty list.
     */
    private static double preferredTerritoryY(List<Mob> members, double fallback) {
        if (members.isEmpty()) {
            return fallback;
        }
        double sum = 0.0D;
        for (Mob member : members) {
            sum += member.getY();
        }
        return sum / members.size();
    }

    /**
     * Repacking only X and Z gives a key shared by every vertical variant of the same position.
     */
    private static long horizontalCell(long cell) {
        return TerritoryCellPacker.packCell(
                TerritoryCellPacker.cellX(cell),
                TerritoryCellPacker.cellZ(cell));
    }

    private static boolean canUseSharedTerritory(SpeciesTerritoryProfile profile) {
        return profile.maxGroupSize() > 1;
    }

    /**
     * The default group id is the mob's own UUID, so an ungrouped mob forms a group named after
     * itself.
     */
    private static UUID ensureGroupId(Mob mob) {
        UUID existing = groupId(mob);
        if (existing != null) {
            return existing;
        }
        UUID created = mob.getUUID();
        assignGroupId(mob, created);
        return created;
    }

    /**
     * Persists the id, mirrors it onto Ankylosaurus and Carnotaurus entities, and on the server
     * detaches the mob from its previous group's state and reverse index, so the next
     * registerMember records the new group.
     */
    public static void assignGroupId(Mob mob, UUID groupId) {
        UUID previous = groupId(mob);
        mob.getPersistentData().putUUID(DATA_SOCIAL_GROUP_ID, groupId);
        if (mob instanceof AnkylosaurusEntity ankylosaurus) {
            ankylosaurus.setTerritoryGroupId(groupId);
        } else if (mob instanceof CarnotaurusEntity carnotaurus) {
            carnotaurus.setTerritoryGroupId(groupId);
        }
        if (mob.level() instanceof ServerLevel level && previous != null && !previous.equals(groupId)) {
            LevelGroups levelGroups = levelGroups(level);
            GroupState oldState = levelGroups.groups.get(previous);
            if (oldState != null && oldState.members.remove(mob.getUUID()) != null) {
                oldState.dirty = true;
            }
            levelGroups.memberGroups.remove(mob.getUUID());
        }
    }

    /**
     * Returns null when the key is absent.
     */
    private static UUID groupId(Mob mob) {
        return mob.getPersistentData().hasUUID(DATA_SOCIAL_GROUP_ID)
                ? mob.getPersistentData().getUUID(DATA_SOCIAL_GROUP_ID)
                : null;
    }

    private static LevelGroups levelGroups(ServerLevel level) {
        synchronized (LEVEL_GROUPS) {
            return LEVEL_GROUPS.computeIfAbsent(level, ignored -> new LevelGroups());
        }
    }

    /**
     * groups maps group id to state; memberGroups is the reverse index from member UUID to group
     * id.
     */
    private static final class LevelGroups {
        private final Map<UUID, GroupState> groups = new HashMap<>();
        private final Map<UUID, UUID> memberGroups = new HashMap<>();
    }

    /**
     * New groups start dirty with nextSynchronization 0, so their first coordinator pass
     * synchronizes at once.
     */
    private static final class GroupState {
        private final UUID groupId;
        private final Map<UUID, MemberEntry> members = new HashMap<>();
        private boolean dirty = true;
        private long nextSynchronization;

        private GroupState(UUID groupId) {
            this.groupId = groupId;
        }
    }

    /**
     * Caches the signature used for change detection; the weak reference keeps the registry from
     * holding unloaded mobs alive.
     */
    private static final class MemberEntry {
        private WeakReference<Mob> mob;
        private long lastSeen;
        private long territoryRevision;
        private boolean complete;
        private boolean matureOffspring;

        private MemberEntry(
                Mob mob,
                long lastSeen,
                long territoryRevision,
                boolean complete,
                boolean matureOffspring) {
            this.mob = new WeakReference<>(mob);
            this.lastSeen = lastSeen;
            this.territoryRevision = territoryRevision;
            this.complete = complete;
            this.matureOffspring = matureOffspring;
        }
    }
}
