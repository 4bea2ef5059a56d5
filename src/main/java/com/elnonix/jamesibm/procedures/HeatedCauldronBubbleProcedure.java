package com.elnonix.jamesibm.procedures;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Spawns bubble particles above water cauldrons that sit on fire, a campfire,
 * a soul campfire or lava. Runs server-side every few ticks and scans the
 * blocks around each player.
 */
@EventBusSubscriber
public class HeatedCauldronBubbleProcedure {

	// Cauldrons within this horizontal radius of any player get bubbling.
	private static final int CHECK_RADIUS = 16;
	/**
	 * Vertical reach above and below the player, smaller than the horizontal radius.
	 */
	private static final int CHECK_HEIGHT = 6;
	// Spawn a fresh round of particles roughly 4 times/second per cauldron.
	private static final int TICK_INTERVAL = 5;

	@SubscribeEvent
	public static void onLevelTick(LevelTickEvent.Post event) {
		// Particles are sent from the server only; client levels are skipped.
		if (!(event.getLevel() instanceof ServerLevel level))
			return;
		// With TICK_INTERVAL = 5 this runs on game times 0, 5, 10 and so on, four times per
		// 20-tick second.
		if (level.getGameTime() % TICK_INTERVAL != 0L)
			return;

		// Visit each position once per tick, even when several players' scan
		// volumes overlap.
		Set<BlockPos> checked = new HashSet<>();
		// Each player scans 33 × 13 × 33 = 14,157 positions, so the cost per run grows with the
		// number of players.
		level.players().forEach(player -> {
			BlockPos center = player.blockPosition();
			for (int dx = -CHECK_RADIUS; dx <= CHECK_RADIUS; dx++) {
				for (int dy = -CHECK_HEIGHT; dy <= CHECK_HEIGHT; dy++) {
					for (int dz = -CHECK_RADIUS; dz <= CHECK_RADIUS; dz++) {
						BlockPos pos = center.offset(dx, dy, dz);
						// add() returns false for a position already visited this run, so
						// overlapping scan areas are not counted twice.
						if (!checked.add(pos))
							continue;
						BlockState state = level.getBlockState(pos);
						if (state.getBlock() != Blocks.WATER_CAULDRON)
							continue;
						BlockState below = level.getBlockState(pos.below());
						// Unlike BoiledWaterProcedure, lava also counts as heat here.
						boolean heated = below.getBlock() == Blocks.FIRE || below.getBlock() == Blocks.CAMPFIRE || below.getBlock() == Blocks.SOUL_CAMPFIRE || below.getBlock() == Blocks.LAVA;
						if (!heated)
							continue;

						// Spawn near the top of the cauldron.
						double px = pos.getX() + 0.5D;
						// Lower than the 0.9 used when bottling, so idle bubbles sit inside the
						// rim.
						double py = pos.getY() + 0.72D;
						double pz = pos.getZ() + 0.5D;
						// Small, sparse bubbles -- a few per cauldron.
						level.sendParticles(ParticleTypes.BUBBLE, px, py, pz, 3, 0.18D, 0.03D, 0.18D, 0.01D);
						level.sendParticles(ParticleTypes.BUBBLE_POP, px, py, pz, 1, 0.12D, 0.02D, 0.12D, 0.01D);
					}
				}
			}
		});
	}

}
