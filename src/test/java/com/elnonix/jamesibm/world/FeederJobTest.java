/*
 * Checks composters used as dinosaur feeders: a player or a hopper fills one with a single food
 * kind, the kinds are kept in the level's saved data under "fossils_origins_dinosaur_composters",
 * and dinosaurs pick and eat from the nearest feeder holding food they eat. The helpers place a
 * composter, use a one-item stack on it, read its fill LEVEL and dump the saved data as a tag
 * whose text the test searches for block positions as longs. The walking tests rewrite the mob's
 * "fossilsBrain" tag before every tick so that hunger and a grass target hold. The last test calls
 * DinosaurComposterFoodSystem.tryFeed directly with the mob's AI switched off.
 */
package com.elnonix.jamesibm.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class FeederJobTest {
    /**
     * One static level serves every test here, so each test builds at its own x range (100, 200,
     * 300, 400) to keep its blocks and mobs away from the others'.
     */
    private static final StandInLauncher GAME = StandInLauncher.boot(false);

    /**
     * Each call gives the player a fresh stack of exactly one item and right-clicks the block
     * centre on the given face, so a call adds at most one item, and a refused item is still in
     * the hand afterwards.
     */
    private static void use(ServerPlayer player, Item item, BlockPos pos, Direction face) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        player.gameMode.useItemOn(player, GAME.level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    /**
     * Using the composter on the top face of y 63 places it at y 64, the height every position in
     * these tests uses; the assert stops the test early if placement failed.
     */
    private static BlockPos composter(ServerPlayer player, int x, int z) {
        use(player, Items.COMPOSTER, new BlockPos(x, 63, z), Direction.UP);
        BlockPos pos = new BlockPos(x, 64, z);
        assertTrue(GAME.level.getBlockState(pos).is(Blocks.COMPOSTER));
        return pos;
    }

    private static int level(BlockPos pos) {
        return GAME.level.getBlockState(pos).getValue(ComposterBlock.LEVEL);
    }

    /**
     * Both factory lambdas return null, so this creates and reads nothing itself and only finds
     * the data once the level's storage already holds it, as it does after the mod's own code has
     * used it.
     */
    private static CompoundTag savedFoods() {
        SavedData data = GAME.level.getDataStorage().get(new SavedData.Factory<>(() -> null, (tag, registries) -> null),
                "fossils_origins_dinosaur_composters");
        // Saving into an empty tag gives a readable copy of the stored kinds; callers look in its
        // text for BlockPos.asLong values.
        return data.save(new CompoundTag(), GAME.level.registryAccess());
    }

    @Test
    void aHungryDryosaurusWalksToTheWheatAPlayerPutInAComposter() {
        ServerPlayer player = GAME.addPlayer("Keeper");
        BlockPos feeder = composter(player, 100, 0);
        // Two wheat take the level from 0 to 2, so every accepted item adds exactly one level.
        use(player, Items.WHEAT, feeder, Direction.UP);
        use(player, Items.WHEAT, feeder, Direction.UP);
        assertEquals(2, level(feeder));
        assertTrue(player.getMainHandItem().isEmpty(), "the wheat was used");
        GAME.level.setBlock(new BlockPos(110, 64, 6), Blocks.SHORT_GRASS.defaultBlockState(), 3);

        // Spawned 10 blocks east of the feeder, with the grass 6 blocks south of the dinosaur.
        Mob dryo = FossilsOriginsModEntities.DRYOSAURUS.get().spawn(GAME.level, new BlockPos(110, 64, 0), MobSpawnType.SPAWN_EGG);
        // The first tick comes before any edit because getCompound returns a detached empty tag
        // when the key is absent, and changes to that tag would never reach the mob.
        GAME.tick(1);
        // The loop stops once one level has been eaten, or after 1200 ticks.
        for (int tick = 0; tick < 1200 && level(feeder) == 2; tick++) {
            // Hungry, with grass in sight: the need to eat comes first, and feeders before grass.
            CompoundTag brain = dryo.getPersistentData().getCompound("fossilsBrain");
            brain.putInt("Hunger", 20);
            brain.putBoolean("hasFoodTarget", true);
            brain.putInt("foodTargetX", 110);
            brain.putInt("foodTargetY", 64);
            brain.putInt("foodTargetZ", 6);
            GAME.tick(1);
        }
        assertEquals(1, level(feeder), "the dryosaurus ate one level");
        // A squared distance under 9 means the dinosaur ended within 3 blocks of the composter's
        // centre.
        assertTrue(dryo.distanceToSqr(Vec3.atCenterOf(feeder)) < 9.0D, "it walked to the feeder");
    }

    @Test
    void aComposterKeepsOneFoodKindUpToSixLevelsAndForgetsItWhenBroken() {
        ServerPlayer player = GAME.addPlayer("Filler");
        BlockPos meat = composter(player, 200, 0);
        use(player, Items.BEEF, meat, Direction.UP);
        use(player, Items.COD, meat, Direction.UP);
        use(player, Items.WHEAT, meat, Direction.UP);
        // The beef sets the meat kind; the cod and the wheat are refused, so the level stays at 1.
        assertEquals(1, level(meat), "fish and plants do not go on meat");
        assertTrue(player.getMainHandItem().is(Items.WHEAT), "a refused item is kept");
        // Seven cooked beef from level 1 would make 8, so the test expects the last two to be
        // refused at the cap of 6; cooked beef also counts as the meat kind.
        for (int i = 0; i < 7; i++) {
            use(player, Items.COOKED_BEEF, meat, Direction.UP);
        }
        assertEquals(6, level(meat), "six levels at most");

        BlockPos compost = new BlockPos(202, 64, 0);
        // Set straight to level 3 without a player, so no food kind is recorded for it.
        GAME.level.setBlock(compost, Blocks.COMPOSTER.defaultBlockState().setValue(ComposterBlock.LEVEL, 3), 3);
        use(player, Items.COD, compost, Direction.UP);
        assertEquals(3, level(compost), "ordinary compost takes no fish");
        // In creative mode the apple is accepted (level 3 to 4) and the stack stays in the hand.
        player.getAbilities().instabuild = true;
        use(player, Items.APPLE, compost, Direction.UP);
        assertEquals(4, level(compost), "but tops up with plants");
        assertTrue(player.getMainHandItem().is(Items.APPLE), "a creative player keeps the item");
        player.getAbilities().instabuild = false;

        // The kind survives a save and reload of the level's data.
        GAME.level.getDataStorage().save();
        // Dropping the cached saved data makes the next use read it back from what save() wrote.
        GAME.level.getDataStorage().unloadAll();
        use(player, Items.WHEAT, compost, Direction.UP);
        assertEquals(5, level(compost));
        // The beef is refused because the apple gave this composter the plant kind and that kind
        // survived the reload.
        use(player, Items.BEEF, compost, Direction.UP);
        assertEquals(5, level(compost), "the plant kind was saved");
        assertTrue(savedFoods().toString().contains(String.valueOf(meat.asLong())));

        player.gameMode.destroyBlock(meat);
        assertFalse(savedFoods().toString().contains(String.valueOf(meat.asLong())), "a broken composter is forgotten");
    }

    @Test
    void aHopperPointedIntoAComposterMovesOneFittingItemEveryEightTicks() {
        ServerPlayer player = GAME.addPlayer("Plumber");
        BlockPos feeder = composter(player, 300, 0);
        // Clicking the west face places the hopper at feeder.west(), facing east into the
        // composter.
        use(player, Items.HOPPER, feeder, Direction.WEST);
        HopperBlockEntity hopper = (HopperBlockEntity) GAME.level.getBlockEntity(feeder.west());
        hopper.setItem(0, new ItemStack(Items.SALMON, 3));
        // One salmon per 8-tick hopper cooldown: two levels after 16 ticks, and 1 of the 3 salmon
        // left.
        GAME.tick(8);
        assertEquals(1, level(feeder));
        GAME.tick(8);
        assertEquals(2, level(feeder));
        assertEquals(1, hopper.getItem(0).getCount());
        hopper.setItem(0, ItemStack.EMPTY);
        hopper.setItem(1, new ItemStack(Items.BEEF, 2));
        // Sixteen ticks allow two transfers, yet both beef remain because the composter is set to
        // fish.
        GAME.tick(16);
        assertEquals(2, level(feeder), "meat does not go on fish");
        assertEquals(2, hopper.getItem(1).getCount());

        BlockPos other = composter(player, 310, 0);
        // Clicked on the top face of the block below, this hopper sits south of the composter and
        // faces down, not into it.
        use(player, Items.HOPPER, other.south().below(), Direction.UP);
        HopperBlockEntity beside = (HopperBlockEntity) GAME.level.getBlockEntity(other.south());
        beside.setItem(0, new ItemStack(Items.BEEF));
        GAME.tick(16);
        assertEquals(0, level(other), "a hopper facing elsewhere moves nothing");
    }

    @Test
    void aDinosaurPicksTheNearestFeederWithFoodItEats() {
        ServerPlayer player = GAME.addPlayer("Rancher");
        BlockPos meat = composter(player, 402, 0);
        BlockPos nearPlant = composter(player, 410, 0);
        BlockPos farPlant = composter(player, 420, 0);
        composter(player, 404, 0);
        use(player, Items.BEEF, meat, Direction.UP);
        use(player, Items.WHEAT, nearPlant, Direction.UP);
        use(player, Items.WHEAT, farPlant, Direction.UP);

        // From x 400 the meat feeder (2 away) and the empty one (4 away) are closer, but the
        // triceratops takes the plant feeder 10 away over the one 20 away.
        assertEquals(nearPlant.asLong(), chosenFeeder(FossilsOriginsModEntities.TRICERATOPS.get().spawn(GAME.level, new BlockPos(400, 64, 0), MobSpawnType.SPAWN_EGG)));
        // From x 414 the plant feeders are 4 and 6 away and the empty one 10, but the velociraptor
        // takes the meat feeder 12 away.
        assertEquals(meat.asLong(), chosenFeeder(FossilsOriginsModEntities.VELOCIRAPTOR.get().spawn(GAME.level, new BlockPos(414, 64, 0), MobSpawnType.SPAWN_EGG)));
        Mob farAway = FossilsOriginsModEntities.VELOCIRAPTOR.get().spawn(GAME.level, new BlockPos(440, 64, 0), MobSpawnType.SPAWN_EGG);
        // At x 440 the meat feeder is 38 blocks off.
        assertEquals(0L, chosenFeeder(farAway), "feeders beyond 24 blocks are not found");
    }

    /**
     * With AI off, only tryFeed can set the target, and it gets a fresh empty brain tag; the
     * assert ties its return value to whether a target was stored, and getLong gives 0 when
     * nothing was, which no composter here can equal.
     */
    private static long chosenFeeder(Mob mob) {
        mob.setNoAi(true);
        CompoundTag brain = new CompoundTag();
        boolean busy = DinosaurComposterFoodSystem.tryFeed(mob, brain);
        assertEquals(busy, mob.getPersistentData().contains("fossilsComposterFoodTarget"));
        return mob.getPersistentData().getLong("fossilsComposterFoodTarget");
    }
}
