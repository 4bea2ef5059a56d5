// Stand-in for Minecraft's net.minecraft.world.phys.shapes.CollisionContext: the host game is not available here.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    CollisionContext EMPTY = () -> null;

    // The entity asking, or null for the empty context.
    Entity getEntity();

    static CollisionContext empty() { return EMPTY; }

    static CollisionContext of(Entity entity) { return () -> entity; }
}
