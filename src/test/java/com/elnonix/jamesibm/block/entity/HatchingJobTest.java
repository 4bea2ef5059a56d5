/*
 * Follows dinosaur egg nests through laying, incubation, hatching and breaking. layEggs stacks
 * eggs into one nest block. reload edits the nest's saved tag and loads it back, which sets
 * incubation targets, genes, parents and species. hatched finds the mobs born from eggs, and game
 * ticks drive the incubation. The tests check the block's HATCH and EGGS properties, each baby's
 * genes, family links, social group and age, the hatch advancement, and what a broken nest keeps
 * or drops.
 */
package com.elnonix.jamesibm.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.block.DinosaurEggBlock;
import com.elnonix.jamesibm.entity.system.DinosaurFamilySystem;
import com.elnonix.jamesibm.entity.system.DinosaurGender;
import com.elnonix.jamesibm.entity.system.DinosaurGrowthSystem;
import com.elnonix.jamesibm.init.FossilsOriginsModAttributes;
import com.elnonix.jamesibm.init.FossilsOriginsModBlocks;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import com.elnonix.jamesibm.init.FossilsOriginsModItems;
import java.util.List;
import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class HatchingJobTest {

    /** A nest of the given eggs, laid by the player's egg item. */
    private static DinosaurEggBlockEntity layEggs(StandInLauncher game, ServerPlayer player, Item egg, BlockPos nest, int count) {
        ItemStack stack = new ItemStack(egg, count);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        for (int i = 0; i < count; i++) {
            // The first egg is placed by clicking the top of the block below. Later eggs click the
            // nest itself and join it, so EGGS reaches count.
            BlockPos clicked = i == 0 ? nest.below() : nest;
            player.gameMode.useItemOn(player, game.level, stack, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(clicked), Direction.UP, clicked, false));
        }
        return (DinosaurEggBlockEntity) game.level.getBlockEntity(nest);
    }

    /** Rewrites the nest's saved data, as a reload of the chunk would. */
    private static void reload(StandInLauncher game, DinosaurEggBlockEntity nest, java.util.function.Consumer<CompoundTag> change) {
        // Saves, applies the change, then loads into the same block entity, so the edit takes
        // effect without a real chunk reload.
        CompoundTag data = nest.saveWithoutMetadata(game.level.registryAccess());
        change.accept(data);
        nest.loadWithComponents(data, game.level.registryAccess());
    }

    private static List<Mob> hatched(StandInLauncher game, BlockPos nest) {
        // Counts only mobs tagged fossilsBornFromEgg within 30 blocks, so the spawned parents are
        // never counted.
        return game.level.getEntitiesOfClass(Mob.class, new AABB(nest).inflate(30),
                mob -> mob.getPersistentData().getBoolean("fossilsBornFromEgg"));
    }

    @Test
    void nestIncubatesAndHatchesItsBabiesOneByOne() {
        StandInLauncher game = StandInLauncher.boot(false);
        ServerPlayer keeper = game.addPlayer("Keeper");
        BlockPos nest = new BlockPos(0, 64, 0);
        DinosaurEggBlockEntity eggs = layEggs(game, keeper, FossilsOriginsModItems.VELOCIRAPTOR_EGG.get(), nest, 2);
        // The parents are spawned twelve blocks from the nest with AI off, so they stay put while
        // it hatches.
        Mob mother = FossilsOriginsModEntities.VELOCIRAPTOR.get().spawn(game.level, new BlockPos(12, 64, 0), MobSpawnType.SPAWN_EGG);
        Mob father = FossilsOriginsModEntities.VELOCIRAPTOR.get().spawn(game.level, new BlockPos(12, 64, 6), MobSpawnType.SPAWN_EGG);
        mother.setCustomName(Component.literal("Blue"));
        mother.setNoAi(true);
        father.setNoAi(true);
        // Moving the keeper far away shows that the hatch credit does not depend on standing near
        // the nest.
        keeper.setPos(300, 64, 300);
        reload(game, eggs, data -> {
            ListTag genes = new ListTag();
            // One gene entry per egg: the first baby takes attack 90 and the second takes 10, both
            // with body colour family 3.
            for (double attack : new double[] {90.0D, 10.0D}) {
                CompoundTag egg = new CompoundTag();
                egg.putDouble("Attack", attack);
                egg.putInt("ColorBodyFamily", 3);
                genes.add(egg);
            }
            data.put("Genetics", genes);
            data.putUUID("ParentA", mother.getUUID());
            data.putUUID("ParentB", father.getUUID());
            // The social group id is the father's UUID, and the baby is checked for it below.
            data.putUUID("SocialGroup", father.getUUID());
            // The first egg needs thirty ticks of incubation.
            data.putInt("TargetIncubationTicks", 30);
        });

        // By tick 10 the hatch stage is 1, and nothing has hatched yet.
        game.tick(10);
        assertEquals(1, game.level.getBlockState(nest).getValue(DinosaurEggBlock.HATCH));
        // By tick 35, past the 30-tick target, one baby has hatched and one egg remains.
        game.tick(25);
        List<Mob> first = hatched(game, nest);
        assertEquals(1, first.size());
        assertEquals(1, game.level.getBlockState(nest).getValue(DinosaurEggBlock.EGGS));
        Mob baby = first.get(0);
        assertEquals(90.0D, baby.getAttribute(FossilsOriginsModAttributes.GENE_ATTACK).getBaseValue());
        assertEquals(3, baby.getAttribute(FossilsOriginsModAttributes.GENE_COLOR_BODY_FAMILY).getBaseValue());
        assertTrue(DinosaurFamilySystem.isParentOf(mother, baby) && DinosaurFamilySystem.isParentOf(father, baby));
        assertEquals("Blue", DinosaurFamilySystem.customParentName(baby, mother.getUUID()));
        assertEquals(father.getUUID(), baby.getPersistentData().getUUID("fossilsSocialGroupId"));
        assertTrue(DinosaurGender.isAssigned(baby));
        // An age under 2,500 ticks counts as newborn here.
        assertTrue(DinosaurGrowthSystem.getAgeTicks(baby) < 2_500, "a newborn");
        AdvancementHolder hatch = game.server.getAdvancements().get(ResourceLocation.parse("fossils_origins:gameplay/hatch_dinosaur"));
        assertTrue(keeper.getAdvancements().getOrStartProgress(hatch).isDone(), "the incubating player is credited from afar");

        // The second egg waits 150 to 700 ticks, then takes the second genes and empties the nest.
        game.tick(140);
        // 140 ticks later the second egg has not hatched, since it is still inside its 150-tick
        // minimum wait.
        assertEquals(1, hatched(game, nest).size());
        assertEquals(64.0D, baby.getY(), 1.0E-6D, "the baby stands on the ground, not in it");
        // Another 600 ticks brings the total to about 740 after the first hatch, beyond the
        // 700-tick maximum. By then the second baby is out and the nest block is air.
        game.tick(600);
        assertTrue(game.level.getBlockState(nest).isAir());
        List<Mob> babies = hatched(game, nest);
        assertEquals(2, babies.size());
        babies.remove(baby);
        assertEquals(10.0D, babies.get(0).getAttribute(FossilsOriginsModAttributes.GENE_ATTACK).getBaseValue());
    }

    @Test
    void eggsOfAnUnknownSpeciesNeverHatch() {
        StandInLauncher game = StandInLauncher.boot(false);
        BlockPos nest = new BlockPos(100, 64, 0);
        DinosaurEggBlockEntity eggs = layEggs(game, game.addPlayer("Waiter"), FossilsOriginsModItems.VELOCIRAPTOR_EGG.get(), nest, 1);
        reload(game, eggs, data -> {
            // Sets an unregistered species id with a 5-tick target.
            data.putString("Species", "fossils_origins:no_such_animal");
            data.putInt("TargetIncubationTicks", 5);
        });
        // Applies a negative penalty, which must leave the target at 5.
        eggs.addIncubationPenalty(-50);
        game.tick(20);
        // Incubation reaches stage 2 within 20 ticks, but with no such species the egg stays and
        // no mob appears.
        assertEquals(2, game.level.getBlockState(nest).getValue(DinosaurEggBlock.HATCH));
        assertEquals(1, game.level.getBlockState(nest).getValue(DinosaurEggBlock.EGGS));
        assertTrue(hatched(game, nest).isEmpty());
        assertEquals(5, eggs.saveWithoutMetadata(game.level.registryAccess()).getInt("TargetIncubationTicks"), "a negative penalty is ignored");
    }

    @Test
    void breakingANestRemovesOneEggAndSilkTouchDropsIt() {
        StandInLauncher game = StandInLauncher.boot(false);
        ServerPlayer miner = game.addPlayer("Miner");
        BlockPos nest = new BlockPos(200, 64, 0);
        DinosaurEggBlockEntity eggs = layEggs(game, miner, FossilsOriginsModItems.TRICERATOPS_EGG.get(), nest, 3);
        // Sets 777 incubation ticks, to check that they survive the removal of one egg.
        reload(game, eggs, data -> data.putInt("IncubationTicks", 777));

        // With an empty hand, breaking takes one egg away and drops nothing.
        miner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.AIR));
        assertTrue(miner.gameMode.destroyBlock(nest));
        assertEquals(2, game.level.getBlockState(nest).getValue(DinosaurEggBlock.EGGS));
        DinosaurEggBlockEntity remaining = (DinosaurEggBlockEntity) game.level.getBlockEntity(nest);
        assertEquals(777, remaining.saveWithoutMetadata(game.level.registryAccess()).getInt("IncubationTicks"));
        assertTrue(remaining.hasSpecies(ResourceLocation.parse("fossils_origins:triceratops")));
        assertTrue(drops(game, nest).isEmpty());

        ItemStack silkPick = new ItemStack(Items.DIAMOND_PICKAXE);
        silkPick.set(DataComponents.ENCHANTMENTS, List.of(new Enchantment(Set.of(EnchantmentTags.PREVENTS_ICE_MELTING))));
        miner.setItemInHand(InteractionHand.MAIN_HAND, silkPick);
        // With the enchanted pick, two more breaks remove the last two eggs, and each comes back
        // as a triceratops egg item.
        miner.gameMode.destroyBlock(nest);
        miner.gameMode.destroyBlock(nest);
        // Once the last egg goes, the block is no longer a dinosaur egg.
        assertFalse(game.level.getBlockState(nest).is(FossilsOriginsModBlocks.DINOSAUR_EGG.get()));
        List<ItemEntity> dropped = drops(game, nest);
        assertEquals(2, dropped.size());
        assertTrue(dropped.stream().allMatch(item -> item.getItem().is(FossilsOriginsModItems.TRICERATOPS_EGG.get())));
    }

    private static List<ItemEntity> drops(StandInLauncher game, BlockPos pos) {
        // Returns the item entities within two blocks of the nest.
        return game.level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2), item -> true);
    }
}
