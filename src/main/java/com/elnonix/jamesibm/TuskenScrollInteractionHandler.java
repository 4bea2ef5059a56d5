/*
 * Handles a right-click on a painting that has a scroll definition while the player holds the
 * archaeology hand book in either hand; the interaction is cancelled and reported as a success. On
 * the server it also records archaeopedia use for advancements. It then sends the player a message
 * that opens that scroll, carrying the scroll number and the player's knowledge for it.
 */
package com.elnonix.jamesibm;

import com.elnonix.jamesibm.advancement.FossilsOriginsAdvancementSystem;
import com.elnonix.jamesibm.init.FossilsOriginsModItems;
import com.elnonix.jamesibm.item.TuskenScrollKnowledge;
import com.elnonix.jamesibm.item.TuskenScrollRegistry;
import com.elnonix.jamesibm.network.OpenArchaeopediaScrollMessage;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.decoration.Painting;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "fossils_origins")
public final class TuskenScrollInteractionHandler {
    private TuskenScrollInteractionHandler() {
    }

    @SubscribeEvent
    public static void onPaintingInteracted(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof Painting painting)) {
            return;
        }

        // variantId is null when the variant holder has no key, and it is passed to byVariant as
        // is; only a non-null definition lets the handler continue.
        ResourceLocation variantId = painting.getVariant().unwrapKey().map(ResourceKey::location).orElse(null);
        TuskenScrollRegistry.Definition definition = TuskenScrollRegistry.byVariant(variantId);
        if (definition == null) {
            return;
        }

        if (!event.getEntity().getMainHandItem().is(FossilsOriginsModItems.ARCHAEOLOGY_HAND_BOOK.get())
            && !event.getEntity().getOffhandItem().is(FossilsOriginsModItems.ARCHAEOLOGY_HAND_BOOK.get())) {
            return;
        }

        // sidedSuccess gives SUCCESS on the client and CONSUME on the server, and cancelling stops
        // the painting's own interaction from running.
        event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide()));
        event.setCanceled(true);
        // Only a server player gets the advancement update and the packet; on the client the event
        // is just cancelled.
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            FossilsOriginsAdvancementSystem.onArchaeopediaUsed(serverPlayer);
            PacketDistributor.sendToPlayer(serverPlayer,
                new OpenArchaeopediaScrollMessage(definition.number(), TuskenScrollKnowledge.get(serverPlayer, definition.number())));
        }
    }
}
