/*
 * On the server, a player's attack on a painting is cancelled when the painting's variant is in
 * the fossils_origins namespace and has a scroll definition. The painting is then discarded and
 * one stack of the definition's item is dropped where it hung. Paintings outside that namespace,
 * without a definition, or whose item is not registered fall through to normal handling.
 */
package com.elnonix.jamesibm;

import com.elnonix.jamesibm.item.TuskenScrollRegistry;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

@EventBusSubscriber(modid = "fossils_origins")
public class PaintingDropFix {
    @SubscribeEvent
    public static void onPaintingAttacked(AttackEntityEvent event) {
        if (!(event.getTarget() instanceof Painting painting)) return;
        Level level = painting.level();
        // Only the server removes entities and spawns drops, so on the client the event is left
        // untouched.
        if (level.isClientSide()) return;

        ResourceLocation variantId = painting.getVariant().unwrapKey().map(ResourceKey::location).orElse(null);
        if (variantId == null) return;

        if (!"fossils_origins".equals(variantId.getNamespace())) return;

        TuskenScrollRegistry.Definition definition = TuskenScrollRegistry.byVariant(variantId);
        if (definition == null) return;

        ResourceLocation itemId = ResourceLocation.fromNamespaceAndPath("fossils_origins", definition.itemPath());
        Item drop = BuiltInRegistries.ITEM.get(itemId);
        // An item path that is not registered resolves to air in the item registry, so air is
        // treated the same as no item.
        if (drop == null || drop == BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:air"))) return;

        event.setCanceled(true);
        painting.discard();
        ItemEntity itemEntity = new ItemEntity(level, painting.getX(), painting.getY(), painting.getZ(), new ItemStack(drop));
        level.addFreshEntity(itemEntity);
    }
}
