package com.elnonix.jamesibm.procedures;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Runs when the Tusken sword hits an entity: shows the sword's sweep at the struck entity. Purely
 * visual; the hit itself is the sword's normal attack.
 */
public class TuskenSwordEntitySwingsItemProcedure {

	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		// Particles are sent from the server so every nearby client sees the same sweep.
		if (world instanceof ServerLevel level) {
			// One sweep, at the middle of the struck entity's height, with no spread or speed. For
			// example, an entity 1.8 tall gets it 0.9 above its feet.
			level.sendParticles(ParticleTypes.SWEEP_ATTACK, entity.getX(), entity.getY() + entity.getBbHeight() * 0.5D, entity.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
		}
	}
}
