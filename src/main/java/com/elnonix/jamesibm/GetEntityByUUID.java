/*
 * Finds an entity by UUID string in the given entity's server level; a null entity, a null or
 * empty string, or a client-side level gives null.
 */
package com.elnonix.jamesibm;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public class GetEntityByUUID {
    public static Entity get(Entity entity, String uuidString) {
        if (entity != null && uuidString != null && !uuidString.isEmpty()) {
            if (entity.level() instanceof ServerLevel serverLevel) {
                try {
                    UUID uuid = UUID.fromString(uuidString);
                    return serverLevel.getEntity(uuid);
                } catch (IllegalArgumentException e) {
                    // A malformed string makes UUID.fromString throw, and that exception becomes a
                    // null result.
                    return null;
                }
            }
            return null;
        }
        return null;
    }
}
