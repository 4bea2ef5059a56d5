// Stand-in for Minecraft's net.minecraft.world.item.SpawnEggItem: the host game is not available here.
package net.minecraft.world.item;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.context.UseOnContext;

public class SpawnEggItem extends Item {
    @Nullable
    private final EntityType<?> defaultType;
    private final int backgroundColor;
    private final int highlightColor;

    public SpawnEggItem(@Nullable EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor, Item.Properties properties) {
        super(properties);
        this.defaultType = defaultType;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
    }

    public int getColor(int layer) {
        return layer == 0 ? backgroundColor : highlightColor;
    }

    /**
     * The stack is ignored, and the constructor's type is always returned. Vanilla reads an entity
     * type from the stack's entity data when one is present.
     */
    public EntityType<?> getType(ItemStack stack) {
        return defaultType;
    }

    /** Spawns the egg's entity on the clicked face's neighbour (server side) and uses one egg. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        ItemStack stack = context.getItemInHand();
        BlockPos spawnPos = context.getClickedPos().relative(context.getClickedFace());
        EntityType<?> type = getType(stack);
        if (type != null && type.spawn(level, spawnPos, MobSpawnType.SPAWN_EGG) != null) {
            if (context.getPlayer() == null || !context.getPlayer().getAbilities().instabuild) stack.shrink(1);
        }
        return InteractionResult.CONSUME;
    }
}
