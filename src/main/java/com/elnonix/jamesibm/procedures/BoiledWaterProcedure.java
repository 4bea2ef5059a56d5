/*
 * Turns a glass bottle into a bottle of sterile water when a player right-clicks a water cauldron
 * sitting on fire, a campfire or a soul campfire. The event handler passes the event into the
 * private execute. That method checks the block, the held item and the heat source in turn and
 * returns at the first failure. Only after all three pass does it notify the advancement system,
 * swap the bottle, lower the water level and spawn bubbles. The public execute runs the same path
 * without an event, so no cancellation happens.
 */
package com.elnonix.jamesibm.procedures;

import com.elnonix.jamesibm.advancement.FossilsOriginsAdvancementSystem;
import com.elnonix.jamesibm.init.FossilsOriginsModItems;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.items.ItemHandlerHelper;

@EventBusSubscriber
public class BoiledWaterProcedure {

	@SubscribeEvent
	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		// Only the main-hand event is handled, matching the main-hand item check in execute.
		if (event.getHand() != InteractionHand.MAIN_HAND) {
			return;
		}
		execute(event, event.getLevel(), event.getPos().getX(), event.getPos().getY(), event.getPos().getZ(), event.getEntity());
	}

	/**
	 * Without an event the final cancellation step is skipped.
	 */
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		execute(null, world, x, y, z, entity);
	}

	private static void execute(@Nullable Event event, LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return;

		// containing floors each coordinate (3.7 becomes 3), so whole and fractional inputs land
		// on the same block.
		BlockPos pos = BlockPos.containing(x, y, z);
		BlockPos belowPos = pos.below();
		BlockState cauldronState = world.getBlockState(pos);

		if (cauldronState.getBlock() != Blocks.WATER_CAULDRON) {
			return;
		}

		// Non-living entities get EMPTY, which fails the bottle check.
		ItemStack mainHandItem = entity instanceof LivingEntity living ? living.getMainHandItem() : ItemStack.EMPTY;
		if (mainHandItem.getItem() != Items.GLASS_BOTTLE) {
			return;
		}

		// Lava below does not count here.
		boolean hasHeatSource = world.getBlockState(belowPos).getBlock() == Blocks.FIRE || world.getBlockState(belowPos).getBlock() == Blocks.CAMPFIRE || world.getBlockState(belowPos).getBlock() == Blocks.SOUL_CAMPFIRE;

		if (!hasHeatSource) {
			return;
		}

		// Only server-side players reach the advancement hook, and it runs before any items
		// change.
		if (entity instanceof ServerPlayer player) {
			FossilsOriginsAdvancementSystem.onSterileWaterCreated(player);
		}

		if (entity instanceof Player player) {
			ItemStack bottleToRemove = new ItemStack(Items.GLASS_BOTTLE);
			// Removes at most one glass bottle from anywhere in the inventory or the crafting
			// grid, not necessarily the held stack.
			player.getInventory().clearOrCountMatchingItems(p -> bottleToRemove.getItem() == p.getItem(), 1, player.inventoryMenu.getCraftSlots());
			ItemStack sterileWater = new ItemStack(FossilsOriginsModItems.BOTTLE_OF_STERILE_WATER.get());
			sterileWater.setCount(1);
			// Adds the bottle to the inventory, or drops it when the inventory is full.
			ItemHandlerHelper.giveItemToPlayer(player, sterileWater);
		}

		if (cauldronState.hasProperty(LayeredCauldronBlock.LEVEL)) {
			// Example: level 3 becomes 2. At level 1 the block becomes an empty cauldron, since
			// LEVEL cannot be 0.
			int level = cauldronState.getValue(LayeredCauldronBlock.LEVEL);

			if (level > 1) {
				world.setBlock(pos, cauldronState.setValue(LayeredCauldronBlock.LEVEL, level - 1), Block.UPDATE_ALL);
			} else {
				world.setBlock(pos, Blocks.CAULDRON.defaultBlockState(), Block.UPDATE_ALL);
			}
		}

		// Particles go out only from the server side.
		if (world instanceof ServerLevel serverLevel) {
			double px = x + 0.5D;
			double py = y + 0.9D;
			double pz = z + 0.5D;
			serverLevel.sendParticles(ParticleTypes.BUBBLE, px, py, pz, 8, 0.18D, 0.05D, 0.18D, 0.01D);
			serverLevel.sendParticles(ParticleTypes.BUBBLE_POP, px, py, pz, 4, 0.18D, 0.05D, 0.18D, 0.01D);
		}

		// Cancelling with SUCCESS stops the normal cauldron interaction from also running on this
		// click.
		if (event instanceof PlayerInteractEvent.RightClickBlock rightClickBlockEvent) {
			rightClickBlockEvent.setCanceled(true);
			rightClickBlockEvent.setCancellationResult(InteractionResult.SUCCESS);
		}
	}
}
