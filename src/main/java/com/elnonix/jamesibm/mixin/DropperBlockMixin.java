/*
 * Hooks the dropper's dispense step so the composter food system gets the first try. When that
 * system reports success, the vanilla dispense is skipped; otherwise the dropper behaves as usual.
 */
package com.elnonix.jamesibm.mixin;

import com.elnonix.jamesibm.world.DinosaurComposterFoodSystem;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.DropperBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(DropperBlock.class)
public abstract class DropperBlockMixin {
	/**
	 * Injected at HEAD with cancellable set, so a cancel stops vanilla before it takes or drops
	 * any item.
	 */
	@Inject(method = "dispenseFrom", at = @At("HEAD"), cancellable = true)
	private void fossilsOrigins$feedComposterAbove(ServerLevel level, BlockState state, BlockPos pos, CallbackInfo info) {
		// A dropper under a composter feeds it instead of dropping the item.
		if (DinosaurComposterFoodSystem.tryDispenseIntoComposter(level, pos))
			info.cancel();
	}
}
