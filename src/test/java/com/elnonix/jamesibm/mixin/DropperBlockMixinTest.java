/*
 * Tests a dropper mixin handler that, when a composter sits directly above the dropper, puts an
 * item into the composter and cancels the normal dispense. The dispense helper calls the private
 * handler by reflection on an empty anonymous instance and returns whether the handler cancelled
 * its callback. The dropper helper places a dropper block entity and fills its slots from index 0.
 * The test also reads the mixin config resource to check that it lists the class.
 */
package com.elnonix.jamesibm.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.entity.DropperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class DropperBlockMixinTest {
    private static final StandInLauncher GAME = StandInLauncher.boot(false);

    private static boolean dispense(BlockPos dropper) throws ReflectiveOperationException {
        // Looked up by exact name and parameter types, so renaming the handler or changing its
        // signature makes this throw NoSuchMethodException.
        Method handler = DropperBlockMixin.class.getDeclaredMethod("fossilsOrigins$feedComposterAbove",
                ServerLevel.class, BlockState.class, BlockPos.class, CallbackInfo.class);
        handler.setAccessible(true);
        // Created cancellable, so isCancelled afterwards tells whether the handler stopped the
        // normal dispense.
        CallbackInfo info = new CallbackInfo("dispenseFrom", true);
        handler.invoke(new DropperBlockMixin() {
        }, GAME.level, GAME.level.getBlockState(dropper), dropper, info);
        return info.isCancelled();
    }

    private static DropperBlockEntity dropper(BlockPos pos, ItemStack... items) {
        DropperBlockEntity dropper = new DropperBlockEntity(pos, GAME.level.getBlockState(pos));
        GAME.level.setBlockEntity(dropper);
        // items[i] goes into slot i; the remaining slots are left untouched.
        for (int slot = 0; slot < items.length; slot++) {
            dropper.setItem(slot, items[slot]);
        }
        return dropper;
    }

    @Test
    void aDropperUnderAComposterFeedsItInsteadOfDropping() throws Exception {
        BlockPos composter = new BlockPos(300, 64, 0);
        GAME.level.setBlock(composter, Blocks.COMPOSTER.defaultBlockState(), 3);
        DropperBlockEntity feeding = dropper(composter.below(), new ItemStack(Items.WHEAT, 3));
        // With 3 wheat below the composter, the call is cancelled, the composter goes from level 0
        // to 1 and 2 wheat remain in slot 0.
        assertTrue(dispense(composter.below()));
        assertEquals(1, GAME.level.getBlockState(composter).getValue(ComposterBlock.LEVEL));
        assertEquals(2, feeding.getItem(0).getCount());

        // Nothing a feeder takes, or no composter above: the dropper drops as usual.
        BlockPos noFood = new BlockPos(310, 64, 0);
        GAME.level.setBlock(noFood, Blocks.COMPOSTER.defaultBlockState(), 3);
        dropper(noFood.below(), new ItemStack(Items.COPPER_INGOT));
        // A copper ingot is not taken, so nothing is cancelled and the composter stays at level 0.
        assertFalse(dispense(noFood.below()));
        assertEquals(0, GAME.level.getBlockState(noFood).getValue(ComposterBlock.LEVEL));
        // Nothing is placed at (320, 64, 0), so this dropper has no composter above it.
        dropper(new BlockPos(320, 63, 0), new ItemStack(Items.WHEAT));
        assertFalse(dispense(new BlockPos(320, 63, 0)));

        // Reads the whole config as text and checks that the simple class name appears in quotes.
        String config = new String(DropperBlockMixinTest.class.getResourceAsStream("/fossils_origins.mixins.json").readAllBytes(),
                StandardCharsets.UTF_8);
        assertTrue(config.contains("\"" + DropperBlockMixin.class.getSimpleName() + "\""), "the mixin config lists it");
    }
}
