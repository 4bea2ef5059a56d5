// Stand-in for Minecraft's net.minecraft.world.entity.animal.Cod: the host game is not available here.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A vanilla fish: it swims in water and has no behaviour of its own here. */
public class Cod extends AbstractFish {
    public Cod(EntityType<? extends Cod> type, Level level) {
        super(type, level);
    }
}
