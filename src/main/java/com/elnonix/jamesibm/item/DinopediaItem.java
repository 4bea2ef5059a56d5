package com.elnonix.jamesibm.item;

import com.elnonix.jamesibm.advancement.FossilsOriginsAdvancementSystem;
import com.elnonix.jamesibm.network.OpenDinopediaPageMessage;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Used on one of the mod's animals, opens that animal's Dinopedia page for the player. The page is
 * built on the server and sent to the player's client.
 */
public class DinopediaItem extends Item {
	public DinopediaItem() {
		super(new Item.Properties().stacksTo(1));
	}

	@Override
	public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
		// Other entities get PASS, so their normal interaction runs instead.
		if (!DinopediaEntityDataBuilder.isSupportedEntity(target)) {
			return InteractionResult.PASS;
		}
		// Only the server builds and sends the page. The client does nothing here but still
		// reports success.
		if (player instanceof ServerPlayer serverPlayer) {
			PacketDistributor.sendToPlayer(serverPlayer, new OpenDinopediaPageMessage(DinopediaEntityDataBuilder.build(serverPlayer, target)));
			FossilsOriginsAdvancementSystem.onDinopediaUsed(serverPlayer, target);
		}
		// The client gets SUCCESS, which swings the arm; the server gets CONSUME. Either way the
		// click is used up.
		return InteractionResult.sidedSuccess(player.level().isClientSide());
	}
}
