// Stand-in for Minecraft's net.minecraft.world.entity.OwnableEntity: the host game is not available here.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

public interface OwnableEntity {
    @Nullable
    UUID getOwnerUUID();

    @Nullable
    LivingEntity getOwner();
}
