/*
 * Covers dinosaur egg items: using one on a block either places a nest on top of it or adds an egg
 * to the nest that was clicked. The egg count and size live in the block state, and the species
 * lives in the block entity. A nest takes only eggs of its own species and size, up to a limit for
 * each size, and a refused egg starts a new nest on top. Sea reptile eggs place no nest and
 * instead spawn a baby near the clicked block.
 */
package com.elnonix.jamesibm.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.block.DinosaurEggBlock;
import com.elnonix.jamesibm.block.entity.DinosaurEggBlockEntity;
import com.elnonix.jamesibm.entity.system.DinosaurGender;
import com.elnonix.jamesibm.entity.system.DinosaurGrowthSystem;
import com.elnonix.jamesibm.init.FossilsOriginsModBlocks;
import com.elnonix.jamesibm.init.FossilsOriginsModItems;
import java.util.List;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class EggJobTest {

    static InteractionResult use(StandInLauncher game, ServerPlayer player, ItemStack stack, BlockPos clicked) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The hit is the centre of the clicked block's upward face, so clicking a nest's ground
        // places the nest one block higher, while clicking the nest itself targets that nest.
        return player.gameMode.useItemOn(player, game.level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(clicked), Direction.UP, clicked, false));
    }

    private static int eggsAt(StandInLauncher game, BlockPos pos) {
        BlockState state = game.level.getBlockState(pos);
        // Any other block reads as zero eggs, so callers need no separate block check.
        return state.is(FossilsOriginsModBlocks.DINOSAUR_EGG.get()) ? state.getValue(DinosaurEggBlock.EGGS) : 0;
    }

    private static ResourceLocation speciesAt(StandInLauncher game, BlockPos pos) {
        // Casts the block entity without checking, so a position with no egg block entity makes
        // this throw.
        return ((DinosaurEggBlockEntity) game.level.getBlockEntity(pos)).getSpeciesId();
    }

    @Test
    void usingAnEggItemPlacesANestAndAddsEggsUpToTheSizeLimit() {
        StandInLauncher game = StandInLauncher.boot(false);
        ServerPlayer player = game.addPlayer("Keeper");
        ItemStack eggs = new ItemStack(FossilsOriginsModItems.VELOCIRAPTOR_EGG.get(), 8);
        BlockPos nest = new BlockPos(0, 64, 0);

        // Clicking the block below places the nest at nest, holding one egg.
        assertEquals(InteractionResult.CONSUME, use(game, player, eggs, nest.below()));
        assertEquals(1, eggsAt(game, nest));
        assertEquals(DinosaurEggBlock.EggSize.SMALL, game.level.getBlockState(nest).getValue(DinosaurEggBlock.SIZE));
        assertEquals(ResourceLocation.parse("fossils_origins:velociraptor"), speciesAt(game, nest));
        // Five more clicks on the nest bring it to six eggs, the small nest's limit, which leaves
        // 8 - 6 = 2 eggs in the stack.
        for (int egg = 2; egg <= 6; egg++) {
            assertEquals(InteractionResult.CONSUME, use(game, player, eggs, nest));
            assertEquals(egg, eggsAt(game, nest));
        }
        assertEquals(2, eggs.getCount());
        // A full nest takes no more: the egg goes to a new nest on top of it.
        use(game, player, eggs, nest);
        assertEquals(6, eggsAt(game, nest));
        assertEquals(1, eggsAt(game, nest.above()));
    }

    @Test
    void eggsOnlyJoinANestOfTheirOwnSizeAndSpeciesAndEachSizeHasItsLimit() {
        StandInLauncher game = StandInLauncher.boot(false);
        ServerPlayer player = game.addPlayer("Mixer");
        BlockPos nest = new BlockPos(100, 64, 0);
        use(game, player, new ItemStack(FossilsOriginsModItems.TRICERATOPS_EGG.get(), 1), nest.below());

        // Another medium species and a small species each start their own nest on top.
        use(game, player, new ItemStack(FossilsOriginsModItems.STEGOSAURUS_EGG.get(), 1), nest);
        use(game, player, new ItemStack(FossilsOriginsModItems.VELOCIRAPTOR_EGG.get(), 1), nest.above());
        assertEquals(1, eggsAt(game, nest));
        assertEquals(ResourceLocation.parse("fossils_origins:stegosaurus"), speciesAt(game, nest.above()));
        assertEquals(DinosaurEggBlock.EggSize.SMALL, game.level.getBlockState(nest.above(2)).getValue(DinosaurEggBlock.SIZE));

        ItemStack triceratops = new ItemStack(FossilsOriginsModItems.TRICERATOPS_EGG.get(), 5);
        // Starting from one egg, the first two clicks fill the medium nest to three and the third
        // is refused, leaving 5 - 2 = 3 in the stack.
        use(game, player, triceratops, nest);
        use(game, player, triceratops, nest);
        use(game, player, triceratops, nest);
        assertEquals(3, eggsAt(game, nest));
        assertEquals(3, triceratops.getCount(), "the fourth medium egg was refused");

        BlockPos large = new BlockPos(110, 64, 0);
        ItemStack rex = new ItemStack(FossilsOriginsModItems.TYRANNOSAURUS_EGG.get(), 2);
        // A large nest holds a single egg, so the second tyrannosaurus egg starts a new nest on
        // top.
        use(game, player, rex, large.below());
        use(game, player, rex, large);
        assertEquals(1, eggsAt(game, large));
        assertEquals(1, eggsAt(game, large.above()));
    }

    @Test
    void seaReptileEggsSpawnABabyAtOnce() {
        StandInLauncher game = StandInLauncher.boot(false);
        ServerPlayer player = game.addPlayer("Diver");
        AdvancementHolder hatch = game.server.getAdvancements().get(ResourceLocation.parse("fossils_origins:gameplay/hatch_dinosaur"));
        assertFalse(player.getAdvancements().getOrStartProgress(hatch).isDone());
        for (Item item : List.of(FossilsOriginsModItems.MOSASAURUS_EGG.get(), FossilsOriginsModItems.PLESIOSAURUS_EGG.get())) {
            // The two species use ground blocks 30 apart on x at y 63, so each baby is searched
            // for near its own click.
            BlockPos ground = new BlockPos(200 + (item == FossilsOriginsModItems.MOSASAURUS_EGG.get() ? 0 : 30), 63, 0);
            ItemStack stack = new ItemStack(item, 2);
            assertEquals(InteractionResult.CONSUME, use(game, player, stack, ground));
            assertEquals(1, stack.getCount());
            assertTrue(game.level.getBlockState(ground.above()).isAir(), "no nest is placed");
            // Babies are matched by entity type against the egg's species within three blocks of
            // the clicked block, and exactly one must be found.
            List<Mob> babies = game.level.getEntitiesOfClass(Mob.class, new AABB(ground).inflate(3),
                    mob -> ((DinosaurEggItem) item).getSpeciesId().equals(BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType())));
            assertEquals(1, babies.size());
            Mob baby = babies.get(0);
            assertTrue(DinosaurGender.isAssigned(baby));
            // A newly hatched baby must have a gender, be at most 2400 ticks old, and be unable to
            // breed.
            assertTrue(DinosaurGrowthSystem.getAgeTicks(baby) <= 2_400);
            assertFalse(DinosaurGrowthSystem.canBreed(baby));
        }
        // The hatch advancement, not yet done at the start, must be granted once the sea eggs have
        // hatched.
        assertTrue(player.getAdvancements().getOrStartProgress(hatch).isDone());
    }
}
