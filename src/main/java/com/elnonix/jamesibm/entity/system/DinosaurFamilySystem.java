/*
 * Records lineage and nest memory in each mob's persistent NBT. At hatching it writes the parents'
 * UUIDs and an optional social group, and caches each parent's custom name so the name can still
 * be shown while that parent is unloaded. Parent lookups go through the ServerLevel entity index
 * by UUID and return nothing on the client. Nest data lives on the parent together with an expiry
 * in game time, and activeNest reads it back.
 */
package com.elnonix.jamesibm.entity.system;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public final class DinosaurFamilySystem {

    public static final String DATA_PARENT_A = "fossilsParentA";
    public static final String DATA_PARENT_B = "fossilsParentB";
    private static final String DATA_PARENT_A_NAME = "fossilsParentAName";
    private static final String DATA_PARENT_B_NAME = "fossilsParentBName";
    public static final String DATA_NEST_X = "fossilsFamilyNestX";
    public static final String DATA_NEST_Y = "fossilsFamilyNestY";
    public static final String DATA_NEST_Z = "fossilsFamilyNestZ";
    public static final String DATA_NEST_UNTIL = "fossilsFamilyNestUntil";

    private DinosaurFamilySystem() {
    }

    public static void assignHatchedFamily(Mob baby, @Nullable UUID parentA, @Nullable UUID parentB,
            @Nullable UUID groupId) {
        CompoundTag data = baby.getPersistentData();
        // Null arguments are skipped, and any existing keys are left as they were.
        if (parentA != null) {
            data.putUUID(DATA_PARENT_A, parentA);
        }
        if (parentB != null) {
            data.putUUID(DATA_PARENT_B, parentB);
        }
        if (groupId != null) {
            data.putUUID("fossilsSocialGroupId", groupId);
        }
        // Names are cached only on the server and only for a parent that is loaded and has a
        // custom name.
        refreshParentName(baby, parentA, DATA_PARENT_A_NAME);
        refreshParentName(baby, parentB, DATA_PARENT_B_NAME);
    }

    public static @Nullable String customParentName(Mob child, UUID parentId) {
        CompoundTag data = child.getPersistentData();
        String nameKey;
        // The UUID must match one of the two stored slots; slot A is checked first.
        if (data.hasUUID(DATA_PARENT_A) && parentId.equals(data.getUUID(DATA_PARENT_A))) {
            nameKey = DATA_PARENT_A_NAME;
        } else if (data.hasUUID(DATA_PARENT_B) && parentId.equals(data.getUUID(DATA_PARENT_B))) {
            nameKey = DATA_PARENT_B_NAME;
        } else {
            return null;
        }

        // A loaded parent refreshes the cache, and if the parent has lost its custom name, the
        // cached name is removed.
        if (child.level() instanceof ServerLevel level) {
            Entity parent = level.getEntity(parentId);
            if (parent != null) {
                if (parent.hasCustomName()) {
                    String currentName = parent.getCustomName().getString();
                    data.putString(nameKey, currentName);
                    return currentName;
                }
                data.remove(nameKey);
                return null;
            }
        }
        // On the client, or when the parent is not loaded, the last cached name is used.
        return data.contains(nameKey) ? data.getString(nameKey) : null;
    }

    public static @Nullable Mob nearestLoadedParent(Mob child) {
        if (!(child.level() instanceof ServerLevel level)) {
            return null;
        }

        CompoundTag data = child.getPersistentData();
        Mob first = parent(level, data, DATA_PARENT_A);
        Mob second = parent(level, data, DATA_PARENT_B);
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        // When both parents are equally close, parent A is returned.
        return child.distanceToSqr(first) <= child.distanceToSqr(second) ? first : second;
    }

    public static boolean hasRecordedParents(Mob child) {
        CompoundTag data = child.getPersistentData();
        return data.hasUUID(DATA_PARENT_A) || data.hasUUID(DATA_PARENT_B);
    }

    /**
     * until is an absolute game time, compared against the level's game time.
     */
    public static void rememberNest(Mob parent, BlockPos nest, long until) {
        CompoundTag data = parent.getPersistentData();
        data.putInt(DATA_NEST_X, nest.getX());
        data.putInt(DATA_NEST_Y, nest.getY());
        data.putInt(DATA_NEST_Z, nest.getZ());
        data.putLong(DATA_NEST_UNTIL, until);
    }

    public static boolean isParentOf(Mob parent, Mob child) {
        CompoundTag data = child.getPersistentData();
        UUID parentId = parent.getUUID();
        return (data.hasUUID(DATA_PARENT_A) && parentId.equals(data.getUUID(DATA_PARENT_A)))
                || (data.hasUUID(DATA_PARENT_B) && parentId.equals(data.getUUID(DATA_PARENT_B)));
    }

    public static @Nullable BlockPos activeNest(Mob parent) {
        CompoundTag data = parent.getPersistentData();
        // A missing until key reads as 0, so the nest counts as expired; it also expires once game
        // time reaches until.
        if (data.getLong(DATA_NEST_UNTIL) <= parent.level().getGameTime() || !data.contains(DATA_NEST_X)) {
            return null;
        }
        return new BlockPos(data.getInt(DATA_NEST_X), data.getInt(DATA_NEST_Y), data.getInt(DATA_NEST_Z));
    }

    private static @Nullable Mob parent(ServerLevel level, CompoundTag data, String key) {
        if (!data.hasUUID(key)) {
            return null;
        }
        Entity entity = level.getEntity(data.getUUID(key));
        // Entities that are not Mobs, or are dead, count as absent.
        return entity instanceof Mob mob && mob.isAlive() ? mob : null;
    }

    private static void refreshParentName(Mob child, @Nullable UUID parentId, String nameKey) {
        if (parentId == null || !(child.level() instanceof ServerLevel level)) {
            return;
        }
        Entity parent = level.getEntity(parentId);
        if (parent != null && parent.hasCustomName()) {
            child.getPersistentData().putString(nameKey, parent.getCustomName().getString());
        }
    }
}
