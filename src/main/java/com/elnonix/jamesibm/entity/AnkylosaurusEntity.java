/*
 * Runs the server-side life of a herding, rideable dinosaur mob and keeps all of its herd state in
 * the entity's persistent NBT so that it survives saving and reloading. Each server tick runs
 * torpor, disease, herd, ride, decision, animation and collision steps in a fixed order. Every 40
 * ticks the herd step merges visible nearby herds of up to 8 members, rebuilds each member's
 * remembered list, starts a timed dominance contest when a herd grows past 8, and recomputes a
 * shared breeding flag; the contest's loser is banished to a new herd for a set time. Static
 * helpers let breeding, egg and hatching code limit clutches to the room left in a herd and carry
 * the herd id through the egg. Separate helpers choose uncrowded ground targets, and rider actions
 * damage living things in a box ahead of the body or break a 3x3 face of ore blocks with doubled
 * drops.
 */
package com.elnonix.jamesibm.entity;

import com.elnonix.jamesibm.block.entity.DinosaurEggBlockEntity;
import com.elnonix.jamesibm.entity.ai.DinosaurDecisionSystem;
import com.elnonix.jamesibm.entity.base.AbstractTamableDinosaurEntity;
import com.elnonix.jamesibm.entity.system.DinosaurAnimationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurCollisionResolver;
import com.elnonix.jamesibm.entity.system.DinosaurDiseaseSystem;
import com.elnonix.jamesibm.entity.system.DinosaurGender;
import com.elnonix.jamesibm.entity.system.DinosaurGrowthSystem;
import com.elnonix.jamesibm.entity.system.DinosaurRideSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesBehaviorSystem;
import com.elnonix.jamesibm.entity.system.DinosaurTamingSystem;
import com.elnonix.jamesibm.entity.system.DinosaurTorporSystem;
import com.elnonix.jamesibm.init.FossilsOriginsModBlocks;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

/**
 * Herd id, member list, breeding flag, banish record and contest state all live in
 * getPersistentData() under the fossilsAnky keys below, so other instances read and write each
 * other's data directly during herd passes.
 */
public class AnkylosaurusEntity extends AbstractTamableDinosaurEntity {
    /**
     * Amount passed to the torpor system on every server tick.
     */
    private static final double TORPOR_DECAY_PER_TICK = 1.0D;
    /**
     * Reach is measured forward from the front face of the body; the side and vertical ranges are
     * half-widths that are used both for the broad search box and for the exact front-area test.
     */
    private static final double MOUNTED_ATTACK_REACH = 5.0D;
    private static final double MOUNTED_ATTACK_SIDE_RANGE = 3.0D;
    private static final double MOUNTED_ATTACK_VERTICAL_RANGE = 3.0D;
    /**
     * Merges are refused when they would exceed this size, an overflow contest starts when more
     * than this many loaded members share an id, breeding needs strictly fewer than this, and a
     * hatchling joins only while the herd has fewer.
     */
    private static final int MAX_HERD_SIZE = 8;
    /**
     * Expensive herd passes run once per this many ticks for each entity, offset by entity id.
     */
    private static final int HERD_TICK_INTERVAL = 40;
    /**
     * A contest lasts up to 600 ticks unless one side falls to 35% of its max health first.
     */
    private static final int HERD_OVERFLOW_CONTEST_TICKS = 600;
    /**
     * After a banish, merging with the old herd is blocked for this many ticks.
     */
    private static final int HERD_BANISH_TICKS = 12000;
    /**
     * Cap on stored member ids, counting the entity itself, which is always written first.
     */
    private static final int HERD_MAX_REMEMBERED_MEMBERS = 18;
    /**
     * Horizontal scan radius for herds that may merge; the vertical reach is a fixed 4 blocks.
     */
    private static final double HERD_JOIN_RADIUS = 18.0D;
    /**
     * Radius used to count loaded members around an entity; the vertical reach is a fixed 8
     * blocks.
     */
    private static final double HERD_MEMORY_RADIUS = 36.0D;
    /**
     * Distance a banished entity runs from the winner; plus 20 it is also the radius used to prune
     * the loser from the old herd's lists.
     */
    private static final double HERD_BANISH_RETREAT_DISTANCE = 34.0D;
    /**
     * Spacing distance is half the summed widths plus a gap clamped to [MIN, MAX]. With two
     * entities 2.0 wide, the preferred distance is 2.0 + 2.25 = 4.25 and the hard distance is 2.0
     * + 1.0 = 3.0.
     */
    private static final double HERD_SPACING_SCAN_RADIUS = 7.0D;
    private static final double HERD_SPACING_MIN_GAP = 1.0D;
    private static final double HERD_SPACING_PREFERRED_GAP = 2.25D;
    private static final double HERD_SPACING_MAX_GAP = 3.0D;
    /**
     * Farthest distance ahead of the entity along its heading that is used to predict crowding.
     */
    private static final double HERD_PATH_LOOKAHEAD = 5.5D;
    /**
     * Minimum ticks between avoidance replans while a path is still in progress.
     */
    private static final int HERD_AVOID_REPLAN_TICKS = 12;
    private static final float HERD_MAX_BODY_TURN_PER_TICK = 3.0F;
    private static final float HERD_MAX_HEAD_TURN_PER_TICK = 6.0F;
    /**
     * Keys inside the persistent data; the member list is a ListTag of compounds, each holding one
     * UUID under the key on the last line.
     */
    private static final String DATA_HERD_ID = "fossilsAnkyHerdId";
    private static final String DATA_HERD_MEMBERS = "fossilsAnkyHerdMembers";
    private static final String DATA_HERD_CAN_BREED = "fossilsAnkyHerdCanBreed";
    private static final String DATA_HERD_BANISHED_FROM = "fossilsAnkyBanishedFromHerd";
    private static final String DATA_HERD_BANISHED_UNTIL = "fossilsAnkyBanishedUntil";
    private static final String DATA_HERD_CONTEST_OPPONENT = "fossilsAnkyHerdContestOpponent";
    private static final String DATA_HERD_CONTEST_HERD = "fossilsAnkyHerdContestHerd";
    private static final String DATA_HERD_CONTEST_UNTIL = "fossilsAnkyHerdContestUntil";
    private static final String DATA_HERD_MEMBER_UUID = "Uuid";

    /**
     * tickCount deadline for the next avoidance replan; it is not saved, so a reload allows an
     * immediate replan.
     */
    private int herdAvoidReplanUntil;

    public AnkylosaurusEntity(EntityType<AnkylosaurusEntity> type, Level level) {
        super(type, level);
        this.xpReward = 0;
    }

    /**
     * No vanilla goals are registered; movement comes from the systems run in tickDinosaurSystems.
     */
    @Override
    protected void registerGoals() {
    }

    /**
     * Runs once per tick; the herd pass comes before the decision tick, so herd ids and flags
     * changed this tick are already in place when decisions run.
     */
    @Override
    protected void tickDinosaurSystems() {
        DinosaurTorporSystem.tick(this, TORPOR_DECAY_PER_TICK);
        DinosaurDiseaseSystem.tickServer(this);
        // While the decision system reports starvation rage the whole herd pass, including contest
        // resolution, is paused and the stored herd data stays as it was.
        if (this.level() instanceof ServerLevel serverLevel && !DinosaurDecisionSystem.isStarvationRaging(this)) {
            tickAnkylosaurHerd(serverLevel);
        }
        DinosaurRideSystem.refreshGroundRideMovement(this);
        DinosaurDecisionSystem.tick(this);
        DinosaurAnimationSystem.tickServer(this);
        DinosaurCollisionResolver.resolveOverlaps(this);
    }

    /**
     * Another calm ankylosaurus that is already at least the hard spacing apart horizontally does
     * not push this one; every other case gets the normal entity push.
     */
    @Override
    public void push(Entity entity) {
        if (entity instanceof AnkylosaurusEntity ankylosaurus
                && shouldIgnoreHerdPush(ankylosaurus)
                && hasHardHerdSpacingFrom(ankylosaurus)) {
            return;
        }
        super.push(entity);
    }

    /**
     * When the herd system is unusable, the herd id and member list are kept, but the breeding
     * flag is cleared and any expired banish is dropped. Contests are checked every tick so that
     * they end promptly; the rest is staggered. With id 13 at tickCount 27, (27 + 13) mod 40 = 0,
     * so that entity runs its pass on this tick.
     */
    private void tickAnkylosaurHerd(ServerLevel level) {
        if (!canUseHerdSystem()) {
            getPersistentData().putBoolean(DATA_HERD_CAN_BREED, false);
            clearExpiredHerdBanish(level);
            return;
        }

        ensureHerdId();
        tickHerdContest(level);
        if (Math.floorMod(this.tickCount + this.getId(), HERD_TICK_INTERVAL) != 0) {
            return;
        }

        // Merging runs first so that the memory refresh, size check and breeding flag all see the
        // merged herd id.
        mergeNearbyHerds(level);
        refreshLoadedHerdMemory(level);
        enforceMaxHerdSize(level);
        updateHerdBreedingFlag(level);
    }

    /**
     * Also used as the filter when other entities scan for members, so an entity failing it is
     * left out of every count and list rebuilt by its herd mates.
     */
    private boolean canUseHerdSystem() {
        return this.isAlive()
                && !this.isRemoved()
                && !this.isNoAi()
                && DinosaurTamingSystem.usesNaturalAi(this)
                && !DinosaurDecisionSystem.isEstablishingNewTerritory(this);
    }

    /**
     * For a visible neighbour in the same herd, each side records the other. For a different herd,
     * a banish in either direction blocks the merge; otherwise the loaded members around each side
     * are combined. If the total is at most 8, every member takes the chosen id and gets the same
     * list. ownHerdId is then updated so later neighbours in the loop are compared with the merged
     * id. For example, 3 + 5 = 8 merges into the herd of 5, while 4 + 5 = 9 is skipped.
     */
    private void mergeNearbyHerds(ServerLevel level) {
        UUID ownHerdId = ensureHerdId();
        AABB scanBox = this.getBoundingBox().inflate(HERD_JOIN_RADIUS, 4.0D, HERD_JOIN_RADIUS);
        for (AnkylosaurusEntity other : level.getEntitiesOfClass(AnkylosaurusEntity.class, scanBox,
                nearby -> nearby != this && nearby.canUseHerdSystem() && this.hasLineOfSight(nearby))) {
            UUID otherHerdId = other.ensureHerdId();
            if (ownHerdId.equals(otherHerdId)) {
                rememberHerdMember(other.getUUID());
                other.rememberHerdMember(this.getUUID());
                continue;
            }
            if (isBanishedFrom(level, otherHerdId) || other.isBanishedFrom(level, ownHerdId)) {
                continue;
            }

            // The two lists are disjoint because each is filtered by a different herd id; the set
            // keeps insertion order for the shared member list.
            List<AnkylosaurusEntity> ownMembers = loadedHerdMembers(level, ownHerdId, this.position(), HERD_MEMORY_RADIUS);
            List<AnkylosaurusEntity> otherMembers = loadedHerdMembers(level, otherHerdId, other.position(), HERD_MEMORY_RADIUS);
            Set<AnkylosaurusEntity> combined = new LinkedHashSet<>();
            combined.addAll(ownMembers);
            combined.addAll(otherMembers);
            if (combined.size() > MAX_HERD_SIZE) {
                continue;
            }

            UUID primaryHerdId = choosePrimaryHerdId(ownHerdId, ownMembers.size(), otherHerdId, otherMembers.size());
            for (AnkylosaurusEntity member : combined) {
                member.setHerdId(primaryHerdId);
            }
            syncKnownMembers(combined);
            ownHerdId = primaryHerdId;
        }
    }

    /**
     * Replaces every loaded member's list with the ids currently loaded within 36 blocks of this
     * entity, so remembered ids that are no longer nearby are dropped.
     */
    private void refreshLoadedHerdMemory(ServerLevel level) {
        UUID herdId = ensureHerdId();
        List<AnkylosaurusEntity> members = loadedHerdMembers(level, herdId, this.position(), HERD_MEMORY_RADIUS);
        // Adding the entity by hand guarantees it appears in the list even if the scan did not
        // return it.
        if (!members.contains(this)) {
            members.add(this);
        }
        syncKnownMembers(members);
    }

    /**
     * Starts at most one contest per herd: nothing happens while any loaded member still has an
     * unexpired contest. With 9 loaded members, the highest scorer is paired against the lowest.
     */
    private void enforceMaxHerdSize(ServerLevel level) {
        UUID herdId = ensureHerdId();
        List<AnkylosaurusEntity> members = loadedHerdMembers(level, herdId, this.position(), HERD_MEMORY_RADIUS);
        if (!members.contains(this)) {
            members.add(this);
        }
        if (members.size() <= MAX_HERD_SIZE || hasActiveHerdContest(level, members)) {
            return;
        }

        AnkylosaurusEntity winner = strongestHerdContestant(members);
        AnkylosaurusEntity loser = weakestHerdContestant(members);
        // The two selections use different health filters, so they can pick the same entity; in
        // that case no contest starts.
        if (winner == null || loser == null || winner == loser) {
            return;
        }
        startOverflowContest(level, winner, loser, herdId);
    }

    /**
     * Checked every tick for an entity with a stored opponent. An opponent that is missing from
     * the level or dead cancels this side's contest. The contest continues until its deadline
     * passes or either side is at or below 35% of its max health. Only the side with the smaller
     * UUID resolves it, so the pair is settled once; the other side's state is cleared by that
     * resolution.
     */
    private void tickHerdContest(ServerLevel level) {
        CompoundTag data = this.getPersistentData();
        if (!data.hasUUID(DATA_HERD_CONTEST_OPPONENT) || !data.hasUUID(DATA_HERD_CONTEST_HERD)) {
            return;
        }

        UUID opponentId = data.getUUID(DATA_HERD_CONTEST_OPPONENT);
        UUID contestHerdId = data.getUUID(DATA_HERD_CONTEST_HERD);
        Entity entity = level.getEntity(opponentId);
        if (!(entity instanceof AnkylosaurusEntity opponent) || !opponent.isAlive()) {
            clearHerdContestState();
            return;
        }

        long now = level.getGameTime();
        if (now < data.getLong(DATA_HERD_CONTEST_UNTIL)
                && this.getHealth() > this.getMaxHealth() * 0.35F
                && opponent.getHealth() > opponent.getMaxHealth() * 0.35F) {
            return;
        }

        if (this.getUUID().compareTo(opponent.getUUID()) > 0) {
            return;
        }
        // If neither entity still carries the contested herd id, both of them have left it and the
        // contest is dropped on both sides.
        if (!contestHerdId.equals(getHerdIdOrNull()) && !contestHerdId.equals(opponent.getHerdIdOrNull())) {
            clearHerdContestState();
            opponent.clearHerdContestState();
            return;
        }

        // On an equal score this entity is the loser.
        AnkylosaurusEntity loser = this.herdContestScore() <= opponent.herdContestScore() ? this : opponent;
        AnkylosaurusEntity winner = loser == this ? opponent : this;
        loser.banishFromHerd(level, contestHerdId, winner);
        winner.clearHerdContestState();
    }

    /**
     * The loser gets a fresh random herd with only itself as a member, a banish record on the old
     * herd lasting 12000 ticks, no breeding, no target and no path. Only one banished herd is
     * stored; a later banish overwrites it. With a winner present it runs 34 blocks horizontally
     * straight away from the winner, or along its own facing when the two stand on the same spot.
     * Old herd members within 54 blocks then forget it and recompute their breeding flag.
     */
    private void banishFromHerd(ServerLevel level, UUID oldHerdId, @Nullable AnkylosaurusEntity winner) {
        this.setHerdId(UUID.randomUUID());
        writeKnownHerdMemberIds(List.of(this.getUUID()));
        this.getPersistentData().putUUID(DATA_HERD_BANISHED_FROM, oldHerdId);
        this.getPersistentData().putLong(DATA_HERD_BANISHED_UNTIL, level.getGameTime() + HERD_BANISH_TICKS);
        this.getPersistentData().putBoolean(DATA_HERD_CAN_BREED, false);
        this.setTarget(null);
        this.getNavigation().stop();
        clearHerdContestState();

        if (winner != null) {
            Vec3 away = this.position().subtract(winner.position());
            Vec3 direction = away.horizontalDistanceSqr() < 0.0001D
                    ? Vec3.directionFromRotation(0.0F, this.getYRot())
                    : new Vec3(away.x, 0.0D, away.z).normalize();
            Vec3 retreat = this.position().add(direction.scale(HERD_BANISH_RETREAT_DISTANCE));
            this.getNavigation().moveTo(retreat.x, retreat.y, retreat.z, 1.15D);
            DinosaurAnimationSystem.markFastMovement(this, 80);
        }

        removeKnownMemberFromLoadedHerd(level, oldHerdId, this.getUUID(), this.position());
    }

    /**
     * Breeding needs at least one adult male and one adult female among the loaded members, plus
     * room for growth. For example, 7 loaded members including such a pair gives true, while 8
     * gives false however many pairs there are. Juveniles count toward the size. The same flag is
     * written into every loaded member.
     */
    private void updateHerdBreedingFlag(ServerLevel level) {
        UUID herdId = getHerdIdOrNull();
        if (herdId == null) {
            this.getPersistentData().putBoolean(DATA_HERD_CAN_BREED, false);
            return;
        }
        List<AnkylosaurusEntity> members = loadedHerdMembers(level, herdId, this.position(), HERD_MEMORY_RADIUS);
        boolean hasMale = false;
        boolean hasFemale = false;
        for (AnkylosaurusEntity member : members) {
            if (!member.canUseHerdSystem() || !member.isAdultForHerdBreeding()) {
                continue;
            }
            hasMale |= DinosaurGender.isMale(member);
            hasFemale |= DinosaurGender.isFemale(member);
        }
        boolean canBreed = members.size() < MAX_HERD_SIZE && hasMale && hasFemale;
        for (AnkylosaurusEntity member : members) {
            member.getPersistentData().putBoolean(DATA_HERD_CAN_BREED, canBreed);
        }
    }

    private boolean isAdultForHerdBreeding() {
        return DinosaurGrowthSystem.canBreed(this);
    }

    /**
     * Expired records are removed first, so this is true only for the stored herd and only before
     * the stored time.
     */
    private boolean isBanishedFrom(ServerLevel level, UUID herdId) {
        clearExpiredHerdBanish(level);
        CompoundTag data = this.getPersistentData();
        return data.hasUUID(DATA_HERD_BANISHED_FROM)
                && herdId.equals(data.getUUID(DATA_HERD_BANISHED_FROM))
                && data.getLong(DATA_HERD_BANISHED_UNTIL) > level.getGameTime();
    }

    /**
     * A missing expiry reads as 0, so with no banish stored the removal runs and does nothing.
     */
    private void clearExpiredHerdBanish(ServerLevel level) {
        CompoundTag data = this.getPersistentData();
        if (data.getLong(DATA_HERD_BANISHED_UNTIL) > level.getGameTime()) {
            return;
        }
        data.remove(DATA_HERD_BANISHED_FROM);
        data.remove(DATA_HERD_BANISHED_UNTIL);
    }

    /**
     * The first call takes any existing social group id or else creates a random one, and starts
     * the member list with the entity itself. Later calls copy the herd id back into the social
     * group key so the two keys stay equal.
     */
    private UUID ensureHerdId() {
        UUID herdId = getHerdIdOrNull();
        if (herdId == null) {
            herdId = this.getPersistentData().hasUUID("fossilsSocialGroupId")
                    ? this.getPersistentData().getUUID("fossilsSocialGroupId")
                    : UUID.randomUUID();
            setHerdId(herdId);
            writeKnownHerdMemberIds(List.of(this.getUUID()));
        } else {
            this.getPersistentData().putUUID("fossilsSocialGroupId", herdId);
        }
        return herdId;
    }

    @Nullable
    private UUID getHerdIdOrNull() {
        CompoundTag data = this.getPersistentData();
        return data.hasUUID(DATA_HERD_ID) ? data.getUUID(DATA_HERD_ID) : null;
    }

    /**
     * Both keys are written together, which keeps the social group id in step with the herd id.
     */
    private void setHerdId(UUID herdId) {
        this.getPersistentData().putUUID(DATA_HERD_ID, herdId);
        this.getPersistentData().putUUID("fossilsSocialGroupId", herdId);
    }

    /**
     * Changes only the id; the member list is left as it is until the next herd pass rebuilds it
     * from loaded members that carry the new id.
     */
    public void setTerritoryGroupId(UUID groupId) {
        setHerdId(groupId);
    }

    /**
     * One-sided check: same herd id and the other's UUID is in this entity's list. The public
     * helpers require it in both directions.
     */
    private boolean isKnownHerdMember(AnkylosaurusEntity other) {
        UUID herdId = getHerdIdOrNull();
        return herdId != null
                && herdId.equals(other.getHerdIdOrNull())
                && readKnownHerdMemberIds().contains(other.getUUID());
    }

    /**
     * The entity's own id is placed first if it is missing. A new id is appended, so when the list
     * already holds 18 ids the new one falls past the cap and is not stored.
     */
    private void rememberHerdMember(UUID memberId) {
        List<UUID> members = readKnownHerdMemberIds();
        if (!members.contains(this.getUUID())) {
            members.add(0, this.getUUID());
        }
        if (!members.contains(memberId)) {
            members.add(memberId);
        }
        writeKnownHerdMemberIds(members);
    }

    /**
     * The list is rewritten only when the id was actually present.
     */
    private void removeKnownHerdMember(UUID memberId) {
        List<UUID> members = readKnownHerdMemberIds();
        if (members.remove(memberId)) {
            writeKnownHerdMemberIds(members);
        }
    }

    /**
     * getList returns an empty list when the key is missing or holds another tag type, so a fresh
     * entity reads no members.
     */
    private List<UUID> readKnownHerdMemberIds() {
        List<UUID> members = new ArrayList<>();
        // Entries without a Uuid key are skipped, and duplicate ids are collapsed.
        ListTag list = this.getPersistentData().getList(DATA_HERD_MEMBERS, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag memberTag = list.getCompound(i);
            if (memberTag.hasUUID(DATA_HERD_MEMBER_UUID)) {
                UUID memberId = memberTag.getUUID(DATA_HERD_MEMBER_UUID);
                if (!members.contains(memberId)) {
                    members.add(memberId);
                }
            }
        }
        return members;
    }

    /**
     * Replaces the whole stored list. The entity's own id always comes first, the set drops
     * duplicates while keeping order, and only the first 18 ids are written.
     */
    private void writeKnownHerdMemberIds(List<UUID> memberIds) {
        ListTag list = new ListTag();
        Set<UUID> uniqueMembers = new LinkedHashSet<>();
        uniqueMembers.add(this.getUUID());
        uniqueMembers.addAll(memberIds);
        int written = 0;
        for (UUID memberId : uniqueMembers) {
            if (written >= HERD_MAX_REMEMBERED_MEMBERS) {
                break;
            }
            CompoundTag memberTag = new CompoundTag();
            memberTag.putUUID(DATA_HERD_MEMBER_UUID, memberId);
            list.add(memberTag);
            written++;
        }
        this.getPersistentData().put(DATA_HERD_MEMBERS, list);
    }

    /**
     * True only while the deadline is in the future; tickHerdContest still resolves the contest
     * after that point.
     */
    private boolean hasHerdContest(ServerLevel level) {
        CompoundTag data = this.getPersistentData();
        return data.hasUUID(DATA_HERD_CONTEST_OPPONENT)
                && data.getLong(DATA_HERD_CONTEST_UNTIL) > level.getGameTime();
    }

    /**
     * Both sides of a contest store the same herd id and deadline, written by
     * startOverflowContest, so either one can detect the end.
     */
    private void setHerdContest(AnkylosaurusEntity opponent, UUID herdId, long until) {
        CompoundTag data = this.getPersistentData();
        data.putUUID(DATA_HERD_CONTEST_OPPONENT, opponent.getUUID());
        data.putUUID(DATA_HERD_CONTEST_HERD, herdId);
        data.putLong(DATA_HERD_CONTEST_UNTIL, until);
    }

    private void clearHerdContestState() {
        CompoundTag data = this.getPersistentData();
        data.remove(DATA_HERD_CONTEST_OPPONENT);
        data.remove(DATA_HERD_CONTEST_HERD);
        data.remove(DATA_HERD_CONTEST_UNTIL);
    }

    /**
     * Health is a fraction of max health (the divisor is at least 1, so it cannot be zero). The
     * tie breaker is at most 996 / 9970, about 0.0999. For example, full health (3.0), growth
     * scale 1.0 (2.0), attack 8 (2.0) and armor 10 (3.5) give about 10.5 plus the tie breaker.
     */
    private double herdContestScore() {
        double health = this.getHealth() / Math.max(1.0F, this.getMaxHealth());
        double age = DinosaurGrowthSystem.getGrowthScale(this);
        double attack = this.getAttributeValue(Attributes.ATTACK_DAMAGE);
        double armor = this.getAttributeValue(Attributes.ARMOR);
        double stableTieBreaker = Math.floorMod(this.getUUID().getLeastSignificantBits(), 997L) / 9_970.0D;
        return health * 3.0D + age * 2.0D + attack * 0.25D + armor * 0.35D + stableTieBreaker;
    }

    /**
     * Settles a clash between two members immediately. The herd comes from first's contest record,
     * else first's herd, else second's. On an equal score first loses. With no herd id at all the
     * loser is only released from the contest. The winner then plays the call action.
     */
    static void resolveCoordinatedDominance(ServerLevel level, AnkylosaurusEntity first, AnkylosaurusEntity second) {
        UUID herdId = first.getPersistentData().hasUUID(DATA_HERD_CONTEST_HERD)
                ? first.getPersistentData().getUUID(DATA_HERD_CONTEST_HERD)
                : first.getHerdIdOrNull() != null ? first.getHerdIdOrNull() : second.getHerdIdOrNull();
        AnkylosaurusEntity loser = first.herdContestScore() <= second.herdContestScore() ? first : second;
        AnkylosaurusEntity winner = loser == first ? second : first;

        if (herdId != null) {
            loser.banishFromHerd(level, herdId, winner);
        } else {
            loser.clearHerdContestState();
        }
        winner.clearHerdContestState();
        DinosaurAnimationSystem.interruptWithAction(winner, DinosaurAnimationSystem.ACTION_CALL);
    }

    /**
     * Releases both entities from any stored contest without banishing either one.
     */
    static void cancelCoordinatedDominance(AnkylosaurusEntity first, AnkylosaurusEntity second) {
        first.clearHerdContestState();
        second.clearHerdContestState();
    }

    static void cancelCoordinatedDominance(AnkylosaurusEntity ankylosaurus) {
        ankylosaurus.clearHerdContestState();
    }

    /**
     * Compares squared horizontal distances to avoid a square root. With two entities 2.0 wide,
     * the hard distance is 3.0, so an entity 3.1 blocks away counts as spaced and one 2.9 away
     * does not.
     */
    private boolean hasHardHerdSpacingFrom(AnkylosaurusEntity other) {
        double dx = this.getX() - other.getX();
        double dz = this.getZ() - other.getZ();
        double distanceSqr = dx * dx + dz * dz;
        double hardDistance = herdHardSpacingDistance(other);
        return distanceSqr >= hardDistance * hardDistance;
    }

    /**
     * The deadline is 600 ticks after the current game time, and the same herd id and deadline are
     * written to both sides.
     */
    private static void startOverflowContest(
            ServerLevel level,
            AnkylosaurusEntity winner,
            AnkylosaurusEntity loser,
            UUID herdId
    ) {
        long until = level.getGameTime() + HERD_OVERFLOW_CONTEST_TICKS;
        winner.setHerdContest(loser, herdId, until);
        loser.setHerdContest(winner, herdId, until);
    }

    private static boolean hasActiveHerdContest(ServerLevel level, List<AnkylosaurusEntity> members) {
        for (AnkylosaurusEntity member : members) {
            if (member.hasHerdContest(level)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prefers adults above 35% of max health. If none qualify, it falls back to the highest score
     * among all members, so it returns null only for an empty list.
     */
    @Nullable
    private static AnkylosaurusEntity strongestHerdContestant(List<AnkylosaurusEntity> members) {
        return members.stream()
                .filter(member -> !member.isBaby() && member.getHealth() > member.getMaxHealth() * 0.35F)
                .max(Comparator.comparingDouble(AnkylosaurusEntity::herdContestScore))
                .orElseGet(() -> members.stream().max(Comparator.comparingDouble(AnkylosaurusEntity::herdContestScore)).orElse(null));
    }

    /**
     * Picks the lowest score among members above 20% of max health, falling back to all members
     * when none qualify.
     */
    @Nullable
    private static AnkylosaurusEntity weakestHerdContestant(List<AnkylosaurusEntity> members) {
        return members.stream()
                .filter(member -> member.getHealth() > member.getMaxHealth() * 0.20F)
                .min(Comparator.comparingDouble(AnkylosaurusEntity::herdContestScore))
                .orElseGet(() -> members.stream().min(Comparator.comparingDouble(AnkylosaurusEntity::herdContestScore)).orElse(null));
    }

    /**
     * The larger herd keeps its id. On a tie the smaller UUID wins, so both sides choose the same
     * id whichever of them runs the merge.
     */
    private static UUID choosePrimaryHerdId(UUID firstHerdId, int firstSize, UUID secondHerdId, int secondSize) {
        if (firstSize != secondSize) {
            return firstSize > secondSize ? firstHerdId : secondHerdId;
        }
        return firstHerdId.compareTo(secondHerdId) <= 0 ? firstHerdId : secondHerdId;
    }

    /**
     * Uses a square box of ±radius horizontally and ±8 vertically, and sees only entities
     * currently loaded in the level that pass canUseHerdSystem and carry exactly this herd id.
     */
    private static List<AnkylosaurusEntity> loadedHerdMembers(
            ServerLevel level,
            UUID herdId,
            Vec3 center,
            double radius
    ) {
        AABB scanBox = new AABB(
                center.x - radius,
                center.y - 8.0D,
                center.z - radius,
                center.x + radius,
                center.y + 8.0D,
                center.z + radius
        );
        return level.getEntitiesOfClass(AnkylosaurusEntity.class, scanBox,
                candidate -> candidate.canUseHerdSystem() && herdId.equals(candidate.getHerdIdOrNull()));
    }

    /**
     * Builds one id list in iteration order, skipping duplicates, and gives it to every member;
     * each member's write puts its own id first. Each member then recomputes the breeding flag
     * from its own position, which costs one entity scan per member.
     */
    private static void syncKnownMembers(Iterable<AnkylosaurusEntity> members) {
        List<UUID> memberIds = new ArrayList<>();
        for (AnkylosaurusEntity member : members) {
            if (!memberIds.contains(member.getUUID())) {
                memberIds.add(member.getUUID());
            }
        }
        for (AnkylosaurusEntity member : members) {
            member.writeKnownHerdMemberIds(memberIds);
            if (member.level() instanceof ServerLevel level) {
                member.updateHerdBreedingFlag(level);
            }
        }
    }

    /**
     * The 54-block radius covers members near the loser's position before it retreats.
     */
    private static void removeKnownMemberFromLoadedHerd(ServerLevel level, UUID herdId, UUID removedMemberId, Vec3 center) {
        for (AnkylosaurusEntity member : loadedHerdMembers(level, herdId, center, HERD_BANISH_RETREAT_DISTANCE + 20.0D)) {
            member.removeKnownHerdMember(removedMemberId);
            member.updateHerdBreedingFlag(level);
        }
    }

    /**
     * Pairs that are not both ankylosaurs count as allies, so the check only restricts
     * ankylosaurs; two of them are allies only when each lists the other.
     */
    public static boolean areKnownHerdAllies(Mob mob, Mob candidate) {
        if (!(mob instanceof AnkylosaurusEntity ankylosaurus) || !(candidate instanceof AnkylosaurusEntity other)) {
            return true;
        }
        return ankylosaurus.isKnownHerdMember(other) && other.isKnownHerdMember(ankylosaurus);
    }

    /**
     * Returns false on the client or when the pair are not mutual herd members. Additions below 1
     * count as 1. For example, with 6 loaded members there are 2 slots, so 2 additions pass and 3
     * do not.
     */
    public static boolean canBreedIntoHerd(Mob first, Mob second, int additions) {
        if (!(first instanceof AnkylosaurusEntity firstAnkylosaurus)
                || !(second instanceof AnkylosaurusEntity secondAnkylosaurus)) {
            return true;
        }
        if (!(firstAnkylosaurus.level() instanceof ServerLevel level)
                || !firstAnkylosaurus.isKnownHerdMember(secondAnkylosaurus)
                || !secondAnkylosaurus.isKnownHerdMember(firstAnkylosaurus)) {
            return false;
        }
        return firstAnkylosaurus.remainingHerdSlots(level) >= Math.max(1, additions);
    }

    /**
     * Limits a clutch to the herd's room; for example, 4 eggs with 6 loaded members becomes 2. A
     * pair that are not mutual members may lay none.
     */
    public static int clampEggsToHerdRoom(Mob first, Mob second, int eggs) {
        if (!(first instanceof AnkylosaurusEntity firstAnkylosaurus)
                || !(second instanceof AnkylosaurusEntity secondAnkylosaurus)) {
            return eggs;
        }
        if (!(firstAnkylosaurus.level() instanceof ServerLevel level)
                || !firstAnkylosaurus.isKnownHerdMember(secondAnkylosaurus)
                || !secondAnkylosaurus.isKnownHerdMember(firstAnkylosaurus)) {
            return 0;
        }
        return Math.min(eggs, firstAnkylosaurus.remainingHerdSlots(level));
    }

    /**
     * The egg takes the first parent's herd id when the parents are mutual members, and is cleared
     * otherwise.
     */
    public static void writeHerdEggData(DinosaurEggBlockEntity eggBlockEntity, Mob first, Mob second) {
        if (!(first instanceof AnkylosaurusEntity firstAnkylosaurus)
                || !(second instanceof AnkylosaurusEntity secondAnkylosaurus)
                || !firstAnkylosaurus.isKnownHerdMember(secondAnkylosaurus)
                || !secondAnkylosaurus.isKnownHerdMember(firstAnkylosaurus)) {
            eggBlockEntity.setAnkylosaurHerdId(null);
            return;
        }
        eggBlockEntity.setAnkylosaurHerdId(firstAnkylosaurus.getHerdIdOrNull());
    }

    /**
     * A hatchling starts its own herd when the egg had no herd id, or when 8 or more members are
     * loaded near it. Otherwise it joins the herd. The scan runs before the hatchling carries the
     * id, so it is added to the list by hand before every member's list and breeding flag are
     * refreshed.
     */
    public static void assignHatchedHerd(AnkylosaurusEntity baby, ServerLevel level, @Nullable UUID herdId) {
        if (herdId == null) {
            baby.setHerdId(UUID.randomUUID());
            baby.writeKnownHerdMemberIds(List.of(baby.getUUID()));
            return;
        }

        List<AnkylosaurusEntity> members = loadedHerdMembers(level, herdId, baby.position(), HERD_MEMORY_RADIUS);
        if (members.size() >= MAX_HERD_SIZE) {
            baby.setHerdId(UUID.randomUUID());
            baby.writeKnownHerdMemberIds(List.of(baby.getUUID()));
            return;
        }

        baby.setHerdId(herdId);
        members.add(baby);
        syncKnownMembers(members);
    }

    /**
     * With no herd id the result is 7, leaving room for everyone except the entity itself.
     * Otherwise only members loaded within 36 blocks are counted; for example, 5 gives 3 slots,
     * and anything above 8 still gives 0.
     */
    private int remainingHerdSlots(ServerLevel level) {
        UUID herdId = getHerdIdOrNull();
        if (herdId == null) {
            return MAX_HERD_SIZE - 1;
        }
        int activeMembers = loadedHerdMembers(level, herdId, this.position(), HERD_MEMORY_RADIUS).size();
        return Math.max(0, MAX_HERD_SIZE - activeMembers);
    }

    /**
     * While a path is in progress, a new plan waits until the replan deadline. When no target is
     * found, navigation stops and the same 12-tick wait applies. Speed is at least 0.75; for
     * example, a movement speed of 0.25 gives 0.55, which is raised to 0.75.
     */
    private void tickHerdSpacing() {
        if (shouldSkipHerdAvoidance()) {
            return;
        }

        HerdAvoidancePlan plan = findHerdAvoidancePlan();
        if (plan == null) {
            return;
        }
        if (this.tickCount < herdAvoidReplanUntil && this.getNavigation().isInProgress()) {
            return;
        }

        Vec3 target = findHerdAvoidanceTarget(plan);
        if (target == null) {
            this.getNavigation().stop();
            herdAvoidReplanUntil = this.tickCount + HERD_AVOID_REPLAN_TICKS;
            return;
        }

        double speed = Math.max(0.75D, this.getAttributeValue(Attributes.MOVEMENT_SPEED) * 2.2D);
        this.getNavigation().moveTo(target.x, target.y, target.z, speed);
        DinosaurAnimationSystem.holdAction(this, DinosaurAnimationSystem.ACTION_MOVE, 16);
        herdAvoidReplanUntil = this.tickCount + HERD_AVOID_REPLAN_TICKS;
    }

    /**
     * Any of these states (no AI, riding or ridden, torpor, locked rest pose, a target, or
     * sitting) suppresses spacing moves.
     */
    private boolean shouldSkipHerdAvoidance() {
        return this.isNoAi()
                || this.isVehicle()
                || this.isPassenger()
                || this.isTorporLocked()
                || DinosaurAnimationSystem.isRestPoseMovementLocked(this)
                || this.getTarget() != null
                || this.isOrderedToSit()
                || DinosaurTamingSystem.getCommandMode(this) == DinosaurTamingSystem.CommandMode.SIT;
    }

    /**
     * Only calm pairs, where neither entity has a target or is riding or ridden, can skip being
     * pushed.
     */
    private boolean shouldIgnoreHerdPush(AnkylosaurusEntity other) {
        return other.isAlive()
                && this.getTarget() == null
                && other.getTarget() == null
                && !this.isVehicle()
                && !other.isVehicle()
                && !this.isPassenger()
                && !other.isPassenger();
    }

    /**
     * These public hooks leave navigation as it is: targets pass through, every candidate and
     * corridor counts as clear, and no penalty is added.
     */
    public static Vec3 adjustHerdMovementTarget(Mob mob, Vec3 target) {
        return target;
    }

    public static boolean isHerdClearNavigationCandidate(Mob mob, Vec3 candidate) {
        return true;
    }

    public static boolean hasHerdClearCorridor(Mob mob, Vec3 target) {
        return true;
    }

    public static double herdNavigationPenalty(Mob mob, Vec3 candidate) {
        return 0.0D;
    }

    /**
     * Averages the x and z of known herd members that are alive and in sight within the radius (±1
     * vertically), keeping the entity's own y. For example, members at x 0 and x 4 give x 2.
     * Returns null when there are none.
     */
    @Nullable
    private Vec3 nearbyHerdCenter(double radius) {
        AABB scanBox = this.getBoundingBox().inflate(radius, 1.0D, radius);
        double x = 0.0D;
        double z = 0.0D;
        int count = 0;
        for (AnkylosaurusEntity other : this.level().getEntitiesOfClass(AnkylosaurusEntity.class, scanBox,
                nearby -> nearby != this
                        && nearby.isAlive()
                        && this.isKnownHerdMember(nearby)
                        && this.hasLineOfSight(nearby))) {
            x += other.getX();
            z += other.getZ();
            count++;
        }
        return count <= 0 ? null : new Vec3(x / count, this.getY(), z / count);
    }

    private boolean hasHerdClearanceAt(Vec3 position) {
        return hasHerdClearanceAt(position, HERD_SPACING_PREFERRED_GAP);
    }

    /**
     * The box is centred on the candidate horizontally but uses this entity's current height
     * range. Any avoidable neighbour inside the spacing distance for the given gap makes the
     * position unclear.
     */
    private boolean hasHerdClearanceAt(Vec3 position, double gap) {
        AABB scanBox = new AABB(
                position.x - HERD_SPACING_SCAN_RADIUS,
                this.getY() - 1.0D,
                position.z - HERD_SPACING_SCAN_RADIUS,
                position.x + HERD_SPACING_SCAN_RADIUS,
                this.getY() + this.getBbHeight() + 1.0D,
                position.z + HERD_SPACING_SCAN_RADIUS
        );
        for (AnkylosaurusEntity other : this.level().getEntitiesOfClass(AnkylosaurusEntity.class, scanBox, this::shouldAvoidHerdNeighbor)) {
            double dx = position.x - other.getX();
            double dz = position.z - other.getZ();
            double minDistance = herdSpacingDistance(other, gap);
            if (dx * dx + dz * dz < minDistance * minDistance) {
                return false;
            }
        }
        return true;
    }

    private double herdSpacingDistance(AnkylosaurusEntity other) {
        return herdSpacingDistance(other, HERD_SPACING_PREFERRED_GAP);
    }

    /**
     * The gap is clamped to [1, 3]. With both widths 2.0, a gap of 5 gives 2.0 + 3.0 = 5.0 and the
     * preferred gap gives 4.25.
     */
    private double herdSpacingDistance(AnkylosaurusEntity other, double gap) {
        return (this.getBbWidth() + other.getBbWidth()) * 0.5D
                + Mth.clamp(gap, HERD_SPACING_MIN_GAP, HERD_SPACING_MAX_GAP);
    }

    private double herdHardSpacingDistance(AnkylosaurusEntity other) {
        return (this.getBbWidth() + other.getBbWidth()) * 0.5D + HERD_SPACING_MIN_GAP;
    }

    /**
     * Applies to any ankylosaurus, not only herd mates, but skips those that are riding, ridden,
     * targeting something or out of sight.
     */
    private boolean shouldAvoidHerdNeighbor(AnkylosaurusEntity other) {
        return other != this
                && other.isAlive()
                && !other.isRemoved()
                && !other.isVehicle()
                && !other.isPassenger()
                && other.getTarget() == null
                && this.hasLineOfSight(other);
    }

    /**
     * A neighbour counts as crowding when it is already inside the preferred distance, or when the
     * planned heading (if longer than 0.25) passes within it and the neighbour is not behind. Each
     * crowding neighbour adds its away direction weighted by 0.35 plus urgency. The nearest
     * neighbour, measured by current or path distance, is the one the plan is built around.
     */
    @Nullable
    private HerdAvoidancePlan findHerdAvoidancePlan() {
        Vec3 pathEnd = herdPathLookaheadTarget();
        Vec3 travel = pathEnd.subtract(this.position());
        Vec3 travelFlat = new Vec3(travel.x, 0.0D, travel.z);
        double travelLength = travelFlat.length();
        Vec3 direction = travelLength < 0.0001D ? Vec3.ZERO : travelFlat.scale(1.0D / travelLength);
        Vec3 separation = Vec3.ZERO;
        AnkylosaurusEntity nearest = null;
        double nearestScore = Double.POSITIVE_INFINITY;
        AABB scanBox = this.getBoundingBox().inflate(HERD_SPACING_SCAN_RADIUS, 1.5D, HERD_SPACING_SCAN_RADIUS);

        for (AnkylosaurusEntity other : this.level().getEntitiesOfClass(AnkylosaurusEntity.class, scanBox, this::shouldAvoidHerdNeighbor)) {
            Vec3 otherPos = other.position();
            double preferredDistance = herdSpacingDistance(other, HERD_SPACING_PREFERRED_GAP);
            double preferredSqr = preferredDistance * preferredDistance;
            double currentDistanceSqr = horizontalDistanceSqr(this.position(), otherPos);
            double pathDistanceSqr = direction.horizontalDistanceSqr() < 0.0001D
                    ? currentDistanceSqr
                    : distanceToSegmentSqr(otherPos, this.position(), pathEnd);
            boolean currentlyCrowded = currentDistanceSqr < preferredSqr;
            boolean pathWouldCrowd = travelLength > 0.25D && pathDistanceSqr < preferredSqr && isAheadOfMovement(otherPos, direction);
            if (!currentlyCrowded && !pathWouldCrowd) {
                continue;
            }

            Vec3 away = this.position().subtract(otherPos);
            if (away.horizontalDistanceSqr() < 0.0001D) {
                // Stacked on the same spot: pick a deterministic axis so both sides move apart.
                int firstId = Math.min(this.getId(), other.getId());
                int secondId = Math.max(this.getId(), other.getId());
                // For ids 3 and 5, (3*67 + 5*31) mod 360 = 356 degrees. The lower id moves along
                // that axis and the higher id moves the opposite way.
                double angle = Math.toRadians(Math.floorMod(firstId * 67 + secondId * 31, 360));
                Vec3 stableAxis = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
                away = (this.getId() < other.getId()) ? stableAxis : stableAxis.scale(-1.0D);
            } else {
                away = new Vec3(away.x, 0.0D, away.z).normalize();
            }

            // The 0.0001 floor keeps the square roots away from zero when two entities are
            // stacked.
            double distance = Math.sqrt(Math.max(0.0001D, currentDistanceSqr));
            double pathDistance = Math.sqrt(Math.max(0.0001D, pathDistanceSqr));
            // For example, a preferred distance of 4.25 and a closest approach of 2.0 give an
            // urgency of (4.25 - 2.0) / 4.25, about 0.53, so the push weight is about 0.88.
            double urgency = Math.max(0.0D, (preferredDistance - Math.min(distance, pathDistance)) / preferredDistance);
            separation = separation.add(away.scale(0.35D + urgency));

            double score = Math.min(currentDistanceSqr, pathDistanceSqr);
            if (score < nearestScore) {
                nearestScore = score;
                nearest = other;
            }
        }

        if (nearest == null) {
            return null;
        }
        // Opposite pushes can cancel out; the fallback is the direction away from the nearest
        // neighbour.
        if (separation.horizontalDistanceSqr() < 0.0001D) {
            separation = flatDirection(this.position().subtract(nearest.position()));
        }
        return new HerdAvoidancePlan(nearest, separation.normalize(), direction);
    }

    /**
     * With an active path, the point lies toward the next node at a distance clamped to [1.5,
     * 5.5]: a node 0.8 away gives 1.5 and a node 9 away gives 5.5. Without a path it projects the
     * current velocity 5.5 blocks ahead. Otherwise it returns the entity's own position, which
     * leaves the plan with no heading.
     */
    private Vec3 herdPathLookaheadTarget() {
        Path path = this.getNavigation().getPath();
        if (path != null && !path.isDone()) {
            Vec3 next = path.getNextEntityPos(this);
            Vec3 delta = next.subtract(this.position());
            Vec3 flatDelta = new Vec3(delta.x, 0.0D, delta.z);
            if (flatDelta.lengthSqr() > 0.0001D) {
                double distance = Math.min(HERD_PATH_LOOKAHEAD, Math.max(1.5D, flatDelta.length()));
                return this.position().add(flatDelta.normalize().scale(distance));
            }
        }
        Vec3 movement = this.getDeltaMovement();
        Vec3 flatMovement = new Vec3(movement.x, 0.0D, movement.z);
        if (flatMovement.lengthSqr() > 0.0001D) {
            return this.position().add(flatMovement.normalize().scale(HERD_PATH_LOOKAHEAD));
        }
        return this.position();
    }

    /**
     * Tries up to 21 points: two straight away (at step and 1.45 × step), an 18-point grid ahead
     * and to both sides, and one random position away from the neighbour. For example, a step of
     * 4.25 gives away points about 4.25 and 6.16 blocks out. The points are sorted by score and
     * the first valid one wins; validation may build a path for each point.
     */
    @Nullable
    private Vec3 findHerdAvoidanceTarget(HerdAvoidancePlan plan) {
        Vec3 away = plan.away();
        Vec3 forward = plan.forward().horizontalDistanceSqr() < 0.0001D
                ? flatDirection(this.getLookAngle())
                : plan.forward();
        Vec3 side = new Vec3(-forward.z, 0.0D, forward.x);
        double step = Math.max(2.5D, herdSpacingDistance(plan.neighbor(), HERD_SPACING_PREFERRED_GAP));
        List<Vec3> candidates = new ArrayList<>();
        candidates.add(this.position().add(away.scale(step)));
        candidates.add(this.position().add(away.scale(step * 1.45D)));
        for (double forwardScale : new double[]{0.0D, 0.45D, 0.9D}) {
            for (double sideScale : new double[]{0.85D, 1.35D, 1.85D}) {
                candidates.add(this.position().add(forward.scale(step * forwardScale)).add(side.scale(step * sideScale)));
                candidates.add(this.position().add(forward.scale(step * forwardScale)).subtract(side.scale(step * sideScale)));
            }
        }

        Vec3 randomAway = DefaultRandomPos.getPosAway(this, 8, 4, plan.neighbor().position());
        if (randomAway != null) {
            candidates.add(randomAway);
        }

        candidates.sort(Comparator.comparingDouble(point -> herdAvoidanceTargetScore(point, plan)));
        for (Vec3 candidate : candidates) {
            if (isValidHerdAvoidanceTarget(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Tests 12 points at 30-degree steps, cycling distances of 0.45, 0.70 and 0.95 × radius; a
     * radius of 4 gives 1.8, 2.8 and 3.8. Points are tried nearest first, with crowding penalties
     * added.
     */
    @Nullable
    private Vec3 findClearHerdTargetNear(Vec3 target, double radius, double gap) {
        List<Vec3> candidates = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            double angle = Math.PI * 2.0D * i / 12.0D;
            double distance = radius * (0.45D + (i % 3) * 0.25D);
            candidates.add(target.add(Math.cos(angle) * distance, 0.0D, Math.sin(angle) * distance));
        }
        candidates.sort(Comparator.comparingDouble(point -> point.distanceToSqr(target)
                + herdClearancePenalty(point)));
        for (Vec3 candidate : candidates) {
            if (isGroundNavigationCandidate(candidate) && hasHerdClearanceAt(candidate, gap)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * The cheap collision and spacing checks run first, so a path is built only for points that
     * pass them; the path must actually reach the block.
     */
    private boolean isValidHerdAvoidanceTarget(Vec3 candidate) {
        if (!isGroundNavigationCandidate(candidate) || !hasHerdClearanceAt(candidate, HERD_SPACING_PREFERRED_GAP)) {
            return false;
        }
        Path path = this.getNavigation().createPath(BlockPos.containing(candidate), 0);
        return path != null && path.getNodeCount() > 0 && path.canReach();
    }

    /**
     * Checks that the candidate is within build height, that the entity's box placed there
     * (slightly inflated) hits nothing, and that it has either a sturdy top face below or fluid at
     * the feet. For a candidate at y 64.0, the feet position is block y 63 and the block below is
     * y 62.
     */
    private boolean isGroundNavigationCandidate(Vec3 candidate) {
        if (!(this.level() instanceof ServerLevel level)
                || candidate.y < level.getMinBuildHeight()
                || candidate.y > level.getMaxBuildHeight() - 1) {
            return false;
        }
        AABB movedBox = this.getBoundingBox()
                .move(candidate.x - this.getX(), candidate.y - this.getY(), candidate.z - this.getZ())
                .inflate(0.05D, 0.02D, 0.05D);
        if (!level.noCollision(this, movedBox)) {
            return false;
        }
        BlockPos feet = BlockPos.containing(candidate.x, candidate.y - 0.05D, candidate.z);
        BlockState feetState = level.getBlockState(feet);
        BlockPos below = feet.below();
        BlockState belowState = level.getBlockState(below);
        return belowState.isFaceSturdy(level, below, Direction.UP) || !feetState.getFluidState().isEmpty();
    }

    /**
     * Samples evenly along the line from just past the origin to the target, using 1 to 8 samples.
     * For example, a distance of 10 with width 2 gives 5 samples at 2, 4, 6, 8 and 10 blocks.
     */
    private boolean hasClearHerdCorridor(Vec3 target, double gap) {
        double distance = Math.sqrt(this.position().distanceToSqr(target));
        double stepSize = Math.max(0.75D, this.getBbWidth());
        int steps = Math.max(1, Math.min(8, (int) Math.ceil(distance / stepSize)));
        Vec3 origin = this.position();
        Vec3 delta = target.subtract(origin);
        for (int i = 1; i <= steps; i++) {
            Vec3 candidate = origin.add(delta.scale(i / (double) steps));
            if (!hasHerdClearanceAt(candidate, gap)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lower is better. The score favours points close to the entity and far from the neighbour,
     * plus the crowding penalty. A point 4 from self and 6 from the neighbour with no penalty
     * scores 16 × 0.2 - 36 × 0.15 = -2.2.
     */
    private double herdAvoidanceTargetScore(Vec3 candidate, HerdAvoidancePlan plan) {
        return candidate.distanceToSqr(this.position()) * 0.2D
                - candidate.distanceToSqr(plan.neighbor().position()) * 0.15D
                + herdClearancePenalty(candidate);
    }

    /**
     * Adds 30 per block of shortfall for each crowding neighbour; a preferred distance of 4.25 at
     * an actual distance of 3.25 adds 30.
     */
    private double herdClearancePenalty(Vec3 position) {
        double penalty = 0.0D;
        AABB scanBox = new AABB(
                position.x - HERD_SPACING_SCAN_RADIUS,
                this.getY() - 1.0D,
                position.z - HERD_SPACING_SCAN_RADIUS,
                position.x + HERD_SPACING_SCAN_RADIUS,
                this.getY() + this.getBbHeight() + 1.0D,
                position.z + HERD_SPACING_SCAN_RADIUS
        );
        for (AnkylosaurusEntity other : this.level().getEntitiesOfClass(AnkylosaurusEntity.class, scanBox, this::shouldAvoidHerdNeighbor)) {
            double preferred = herdSpacingDistance(other, HERD_SPACING_PREFERRED_GAP);
            double distance = Math.sqrt(Math.max(0.0001D, horizontalDistanceSqr(position, other.position())));
            if (distance < preferred) {
                penalty += (preferred - distance) * 30.0D;
            }
        }
        return penalty;
    }

    /**
     * The offset is not normalised, so a neighbour up to 0.25 blocks behind along the heading
     * still counts as ahead; with no heading every neighbour counts.
     */
    private boolean isAheadOfMovement(Vec3 position, Vec3 direction) {
        if (direction.horizontalDistanceSqr() < 0.0001D) {
            return true;
        }
        Vec3 toPosition = position.subtract(this.position());
        return new Vec3(toPosition.x, 0.0D, toPosition.z).dot(direction) > -0.25D;
    }

    /**
     * Projects onto the segment in x and z only, clamping t to [0, 1] so points beyond either end
     * measure to that end.
     */
    private double distanceToSegmentSqr(Vec3 point, Vec3 start, Vec3 end) {
        Vec3 segment = end.subtract(start);
        double lengthSqr = segment.horizontalDistanceSqr();
        if (lengthSqr < 0.0001D) {
            return horizontalDistanceSqr(point, start);
        }
        Vec3 toPoint = point.subtract(start);
        double t = Mth.clamp((toPoint.x * segment.x + toPoint.z * segment.z) / lengthSqr, 0.0D, 1.0D);
        Vec3 closest = start.add(segment.scale(t));
        return horizontalDistanceSqr(point, closest);
    }

    private double horizontalDistanceSqr(Vec3 first, Vec3 second) {
        double dx = first.x - second.x;
        double dz = first.z - second.z;
        return dx * dx + dz * dz;
    }

    /**
     * A near-zero vector returns the +x unit vector, so the result is always a usable flat
     * direction.
     */
    private static Vec3 flatDirection(Vec3 vector) {
        Vec3 flat = new Vec3(vector.x, 0.0D, vector.z);
        return flat.lengthSqr() < 0.0001D ? new Vec3(1.0D, 0.0D, 0.0D) : flat.normalize();
    }

    /**
     * neighbor is the nearest crowding entity, away is the normalised combined push, and forward
     * is the unit heading or zero.
     */
    private record HerdAvoidancePlan(AnkylosaurusEntity neighbor, Vec3 away, Vec3 forward) {
    }

    /**
     * Stroll goal that only accepts destinations keeping the preferred spacing from neighbours.
     */
    private static class SpacedRandomStrollGoal extends RandomStrollGoal {
        private static final int CANDIDATE_ATTEMPTS = 8;
        private final AnkylosaurusEntity ankylosaurus;

        private SpacedRandomStrollGoal(AnkylosaurusEntity ankylosaurus, double speedModifier) {
            super(ankylosaurus, speedModifier);
            this.ankylosaurus = ankylosaurus;
        }

        @Override
        public boolean canUse() {
            return !ankylosaurus.isTorporLocked()
                    && DinosaurTamingSystem.getCommandMode(ankylosaurus) != DinosaurTamingSystem.CommandMode.SIT
                    && super.canUse();
        }

        /**
         * First tries up to 8 points away from the visible herd centre (within 10 blocks
         * horizontally and 7 vertically), then up to 8 ordinary stroll points. Null lets the
         * stroll goal decline to start.
         */
        @Override
        @Nullable
        protected Vec3 getPosition() {
            Vec3 herdCenter = ankylosaurus.nearbyHerdCenter(HERD_SPACING_SCAN_RADIUS);
            if (herdCenter != null) {
                for (int i = 0; i < CANDIDATE_ATTEMPTS; i++) {
                    Vec3 candidate = DefaultRandomPos.getPosAway(this.mob, 10, 7, herdCenter);
                    if (candidate != null && ankylosaurus.hasHerdClearanceAt(candidate)) {
                        return candidate;
                    }
                }
            }

            for (int i = 0; i < CANDIDATE_ATTEMPTS; i++) {
                Vec3 candidate = super.getPosition();
                if (candidate != null && ankylosaurus.hasHerdClearanceAt(candidate)) {
                    return candidate;
                }
            }
            return null;
        }
    }

    /**
     * Only the hay block item counts as food.
     */
    public boolean isFood(ItemStack stack) {
        return stack.is(Blocks.HAY_BLOCK.asItem());
    }

    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        return FossilsOriginsModEntities.ANKYLOSAURUS.get().create(level);
    }

    /**
     * Ground spawns follow the vanilla mob spawn rules except on peaceful difficulty; REPLACE
     * overrides any placement already registered for this type.
     */
    public static void init(RegisterSpawnPlacementsEvent event) {
        event.register(FossilsOriginsModEntities.ANKYLOSAURUS.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (entityType, world, reason, pos, random) -> (world.getDifficulty() != Difficulty.PEACEFUL && Mob.checkMobSpawnRules(entityType, world, reason, pos, random)), RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return DinosaurSpeciesBehaviorSystem.createAttributes("ankylosaurus");
    }

    /**
     * Works only on the server, for a grown entity out of torpor, and only when the rider is an
     * actual passenger who owns it.
     */
    public boolean tryBreakMountedOre(Player rider) {
        if (this.level().isClientSide() || this.isTorporLocked() || this.isBaby()) {
            return false;
        }
        if (rider == null
                || rider.getVehicle() != this
                || !this.hasPassenger(rider)
                || !DinosaurTamingSystem.isOwnedBy(this, rider)) {
            return false;
        }
        return this.level() instanceof ServerLevel serverLevel && breakSelectedMountedOreArea(serverLevel, rider);
    }

    /**
     * Damage is the attack attribute, with a minimum of 1. The count includes only targets whose
     * hurt call succeeded.
     */
    public int hurtMountedAttackTargets(Player rider) {
        if (this.level().isClientSide() || this.isTorporLocked()) {
            return 0;
        }

        float damage = (float) Math.max(1.0D, this.getAttributeValue(Attributes.ATTACK_DAMAGE));
        int hits = 0;
        for (LivingEntity target : findMountedAttackTargets(rider)) {
            if (target.hurt(this.damageSources().mobAttack(this), damage)) {
                hits++;
            }
        }
        return hits;
    }

    /**
     * The search box is a broad first pass; each candidate is then checked exactly against the
     * front area.
     */
    private List<LivingEntity> findMountedAttackTargets(Player rider) {
        Vec3 forward = mountedForward();
        AABB box = mountedFrontSearchBox(forward);
        return this.level().getEntitiesOfClass(LivingEntity.class, box,
                candidate -> isValidMountedAttackTarget(rider, candidate, forward));
    }

    /**
     * Excludes this entity, the rider, anything dead or sharing their vehicle, creative or
     * spectator players, mobs owned by the rider, and anything out of sight.
     */
    private boolean isValidMountedAttackTarget(Player rider, LivingEntity candidate, Vec3 forward) {
        if (candidate == this || candidate == rider || !candidate.isAlive()) {
            return false;
        }
        if (candidate.isPassengerOfSameVehicle(this) || candidate.isPassengerOfSameVehicle(rider)) {
            return false;
        }
        if (candidate instanceof Player player && (player.isCreative() || player.isSpectator())) {
            return false;
        }
        if (candidate instanceof Mob candidateMob && DinosaurTamingSystem.isOwnedBy(candidateMob, rider)) {
            return false;
        }
        if (!this.hasLineOfSight(candidate)) {
            return false;
        }
        return isInsideMountedFrontArea(candidate.getBoundingBox(), forward);
    }

    /**
     * The block under the rider's crosshair wins over the nearest visible ore. Each block in the
     * face must be loaded, breakable ore and inside the front area; the result is true if at least
     * one broke.
     */
    private boolean breakSelectedMountedOreArea(ServerLevel serverLevel, Player rider) {
        Vec3 forward = mountedForward();
        BlockPos selectedOre = selectedRiderOre(serverLevel, rider, forward);
        if (selectedOre == null) {
            selectedOre = nearestVisibleOreInFront(serverLevel, forward);
        }
        if (selectedOre == null || !isBreakableOre(serverLevel, selectedOre)) {
            return false;
        }

        // A forward vector of (0.70, 0, 0.71) has |x| < |z|, so the face spans x and y around the
        // selected block.
        boolean forwardAlongX = Math.abs(forward.x) >= Math.abs(forward.z);
        int broken = 0;
        // Break a 3x3 face around the selected ore, perpendicular to the facing axis.
        for (int vertical = -1; vertical <= 1; vertical++) {
            for (int sideways = -1; sideways <= 1; sideways++) {
                BlockPos pos = forwardAlongX
                        ? selectedOre.offset(0, vertical, sideways)
                        : selectedOre.offset(sideways, vertical, 0);
                if (!serverLevel.hasChunkAt(pos)
                        || !isBreakableOre(serverLevel, pos)
                        || !isInsideMountedFrontArea(new AABB(pos), forward)) {
                    continue;
                }
                breakMountedOre(serverLevel, pos);
                broken++;
            }
        }
        return broken > 0;
    }

    /**
     * Drops are computed before the block is replaced with air, while the state and block entity
     * still exist. A diamond pickaxe is used as the tool for the drop calculation.
     */
    private void breakMountedOre(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        List<ItemStack> drops = Block.getDrops(state, level, pos, blockEntity, this, new ItemStack(Items.DIAMOND_PICKAXE));
        level.levelEvent(2001, pos, Block.getId(state));
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        for (ItemStack drop : drops) {
            popDoubledDrop(level, pos, drop);
        }
    }

    /**
     * Casts a ray from the rider's eyes against colliders, ignoring fluids. Its length is reach +
     * width + 1, which is 8 blocks for a width of 2. The hit must be breakable ore inside the
     * front area.
     */
    @Nullable
    private BlockPos selectedRiderOre(ServerLevel level, Player rider, Vec3 forward) {
        Vec3 start = rider.getEyePosition();
        Vec3 end = start.add(rider.getViewVector(1.0F).scale(MOUNTED_ATTACK_REACH + this.getBbWidth() + 1.0D));
        BlockHitResult hit = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, rider));
        if (hit.getType() != HitResult.Type.BLOCK) {
            return null;
        }
        BlockPos pos = hit.getBlockPos();
        return isBreakableOre(level, pos) && isInsideMountedFrontArea(new AABB(pos), forward) ? pos.immutable() : null;
    }

    /**
     * Scans every block in the search box. The score is forward distance (negative values count as
     * 0) + 2 × side + 0.35 × vertical; an ore 2 ahead, 1 to the side and 1 up scores 4.35. The ray
     * test runs only when a block would beat the current best.
     */
    @Nullable
    private BlockPos nearestVisibleOreInFront(ServerLevel level, Vec3 forward) {
        AABB searchBox = mountedFrontSearchBox(forward);
        AABB selfBox = this.getBoundingBox();
        Vec3 frontOrigin = selfBox.getCenter().add(forward.scale(this.getBbWidth() * 0.5D));
        Vec3 right = new Vec3(-forward.z, 0.0D, forward.x);
        BlockPos selected = null;
        double selectedScore = Double.POSITIVE_INFINITY;

        for (BlockPos mutablePos : BlockPos.betweenClosed(
                Mth.floor(searchBox.minX), Mth.floor(searchBox.minY), Mth.floor(searchBox.minZ),
                Mth.floor(searchBox.maxX), Mth.floor(searchBox.maxY), Mth.floor(searchBox.maxZ))) {
            // betweenClosed reuses one mutable position, so a copy is needed before it can be
            // kept.
            BlockPos pos = mutablePos.immutable();
            if (!isBreakableOre(level, pos) || !isInsideMountedFrontArea(new AABB(pos), forward)) {
                continue;
            }
            Vec3 center = Vec3.atCenterOf(pos);
            Vec3 offset = center.subtract(frontOrigin);
            double forwardDistance = offset.dot(forward);
            double sideDistance = Math.abs(offset.dot(right));
            double verticalDistance = Math.abs(center.y - selfBox.getCenter().y);
            double score = Math.max(0.0D, forwardDistance) + sideDistance * 2.0D + verticalDistance * 0.35D;
            if (score >= selectedScore || !isOreVisibleFromFront(level, pos, frontOrigin, center)) {
                continue;
            }
            selected = pos;
            selectedScore = score;
        }
        return selected;
    }

    /**
     * The ray starts at the front of the body, at a height clamped 0.25 inside the body's vertical
     * range. The ore is visible only when the first collider hit is that ore.
     */
    private boolean isOreVisibleFromFront(ServerLevel level, BlockPos orePos, Vec3 frontOrigin, Vec3 oreCenter) {
        AABB selfBox = this.getBoundingBox();
        double rayY = Mth.clamp(oreCenter.y, selfBox.minY + 0.25D, selfBox.maxY - 0.25D);
        Vec3 start = new Vec3(frontOrigin.x, rayY, frontOrigin.z);
        BlockHitResult hit = level.clip(new ClipContext(start, oreCenter, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return hit.getType() == HitResult.Type.BLOCK && hit.getBlockPos().equals(orePos);
    }

    /**
     * A negative destroy speed marks an unbreakable block, so those are rejected.
     */
    private boolean isBreakableOre(ServerLevel serverLevel, BlockPos pos) {
        BlockState state = serverLevel.getBlockState(pos);
        return isOreBlock(state) && !state.isAir() && state.getDestroySpeed(serverLevel, pos) >= 0.0F;
    }

    /**
     * Doubles the count and splits it into stacks no larger than the item's maximum. For example,
     * 40 of a 64-stack item gives 80, dropped as 64 and 16.
     */
    private void popDoubledDrop(ServerLevel serverLevel, BlockPos pos, ItemStack drop) {
        if (drop.isEmpty()) {
            return;
        }

        int totalCount = Math.max(1, drop.getCount() * 2);
        while (totalCount > 0) {
            ItemStack copy = drop.copy();
            int count = Math.min(copy.getMaxStackSize(), totalCount);
            copy.setCount(count);
            totalCount -= count;
            Block.popResource(serverLevel, pos, copy);
        }
    }

    /**
     * Uses body yaw with zero pitch, so the vector is a horizontal unit vector.
     */
    private Vec3 mountedForward() {
        return Vec3.directionFromRotation(0.0F, this.yBodyRot).normalize();
    }

    /**
     * Extends the box ahead by half the width plus the reach, then widens it by the side and
     * vertical ranges in every direction.
     */
    private AABB mountedFrontSearchBox(Vec3 forward) {
        return this.getBoundingBox()
                .expandTowards(forward.scale(this.getBbWidth() * 0.5D + MOUNTED_ATTACK_REACH))
                .inflate(MOUNTED_ATTACK_SIDE_RANGE, MOUNTED_ATTACK_VERTICAL_RANGE, MOUNTED_ATTACK_SIDE_RANGE);
    }

    /**
     * The box must overlap within 3 blocks vertically of the body. Its four corners are then
     * projected onto forward and right from the front of the body, and both intervals must overlap
     * the range: forward [-0.25, 5], side [-3, 3]. For example, a block whose nearest corner is
     * 4.5 ahead passes the forward test.
     */
    private boolean isInsideMountedFrontArea(AABB box, Vec3 forward) {
        AABB selfBox = this.getBoundingBox();
        if (box.maxY < selfBox.minY - MOUNTED_ATTACK_VERTICAL_RANGE
                || box.minY > selfBox.maxY + MOUNTED_ATTACK_VERTICAL_RANGE) {
            return false;
        }

        Vec3 frontOrigin = this.position().add(forward.scale(this.getBbWidth() * 0.5D));
        Vec3 right = new Vec3(-forward.z, 0.0D, forward.x);
        double minForward = Double.POSITIVE_INFINITY;
        double maxForward = Double.NEGATIVE_INFINITY;
        double minSide = Double.POSITIVE_INFINITY;
        double maxSide = Double.NEGATIVE_INFINITY;
        double[] xs = {box.minX, box.maxX};
        double[] zs = {box.minZ, box.maxZ};
        for (double x : xs) {
            for (double z : zs) {
                Vec3 flatOffset = new Vec3(x - frontOrigin.x, 0.0D, z - frontOrigin.z);
                double forwardDistance = flatOffset.dot(forward);
                double sideDistance = flatOffset.dot(right);
                minForward = Math.min(minForward, forwardDistance);
                maxForward = Math.max(maxForward, forwardDistance);
                minSide = Math.min(minSide, sideDistance);
                maxSide = Math.max(maxSide, sideDistance);
            }
        }

        return maxForward >= -0.25D
                && minForward <= MOUNTED_ATTACK_REACH
                && maxSide >= -MOUNTED_ATTACK_SIDE_RANGE
                && minSide <= MOUNTED_ATTACK_SIDE_RANGE;
    }

    /**
     * Checks a fixed list of vanilla ores plus a mod volcanic rock block, then the common ores
     * tag, then any registry path containing "ore" or equal to ancient_debris.
     */
    private static boolean isOreBlock(BlockState state) {
        if (state.is(Blocks.IRON_ORE)
                || state.is(Blocks.DEEPSLATE_IRON_ORE)
                || state.is(Blocks.COAL_ORE)
                || state.is(Blocks.DEEPSLATE_COAL_ORE)
                || state.is(Blocks.COPPER_ORE)
                || state.is(Blocks.DEEPSLATE_COPPER_ORE)
                || state.is(Blocks.GOLD_ORE)
                || state.is(Blocks.DEEPSLATE_GOLD_ORE)
                || state.is(Blocks.REDSTONE_ORE)
                || state.is(Blocks.DEEPSLATE_REDSTONE_ORE)
                || state.is(Blocks.LAPIS_ORE)
                || state.is(Blocks.DEEPSLATE_LAPIS_ORE)
                || state.is(Blocks.DIAMOND_ORE)
                || state.is(Blocks.DEEPSLATE_DIAMOND_ORE)
                || state.is(Blocks.EMERALD_ORE)
                || state.is(Blocks.DEEPSLATE_EMERALD_ORE)
                || state.is(Blocks.NETHER_GOLD_ORE)
                || state.is(Blocks.NETHER_QUARTZ_ORE)
                || state.is(Blocks.ANCIENT_DEBRIS)
                || state.is(FossilsOriginsModBlocks.VOLCANIC_ROCK.get())) {
            return true;
        }
        if (state.is(Tags.Blocks.ORES)) {
            return true;
        }
        if (BuiltInRegistries.BLOCK.getKey(state.getBlock()) == null) {
            return false;
        }
        String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        return path.contains("ore") || path.equals("ancient_debris");
    }
}
