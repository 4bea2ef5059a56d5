/*
 * Turns vanilla composters into dinosaur feeders that hold one kind of food: meat, fish or plant.
 * Players, hoppers and droppers each add one item at a time, raising the composter level by one,
 * and the kind held at each position is stored in per-level saved data. A dinosaur passed to
 * tryFeed looks up the nearest loaded composter within 24 blocks that holds a kind it eats, walks
 * to it and eats one level. Hoppers that might face a composter are kept in an unsaved, per-level
 * set that is rebuilt from chunk loads and placements. That set is split into eight buckets, and
 * each tick serves one bucket.
 */
package com.elnonix.jamesibm.world;

import com.elnonix.jamesibm.advancement.FossilsOriginsAdvancementSystem;
import com.elnonix.jamesibm.entity.system.DinosaurAnimationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesBehaviorSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesSystem;
import com.elnonix.jamesibm.entity.system.DinosaurTamingSystem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.entity.DropperBlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "fossils_origins")
public final class DinosaurComposterFoodSystem {
    /**
     * Key under which ComposterFoodData is saved in each level's data storage.
     */
    private static final String DATA_NAME = "fossils_origins_dinosaur_composters";
    /**
     * Persistent-data key on the mob holding its chosen composter as a packed BlockPos long.
     */
    private static final String DATA_TARGET = "fossilsComposterFoodTarget";
    /**
     * Persistent-data key on the mob holding the game time before which no new search may run.
     */
    private static final String DATA_NEXT_SEARCH = "fossilsNextComposterFoodSearch";
    /**
     * Food stops at level 6, so it never reaches levels 7 and 8 of the composter's 0-8 range.
     */
    private static final int MAX_FOOD_LEVEL = 6;
    private static final int SEARCH_INTERVAL_TICKS = 40;
    /**
     * Serves as both the number of hopper buckets and the number of ticks between visits to any
     * one hopper.
     */
    private static final int HOPPER_TRANSFER_INTERVAL_TICKS = 8;
    private static final double SEARCH_RADIUS = 24.0;
    /**
     * Kind codes stored in the saved map; 0 means no food kind, and every check rejects it.
     */
    private static final byte MEAT = 1;
    private static final byte FISH = 2;
    private static final byte PLANT = 3;
    /**
     * Maps each level to bucket index, then to packed hopper positions. The weak keys let an
     * unloaded level's entry be dropped. This map is never saved.
     */
    private static final Map<ServerLevel, Map<Integer, Set<Long>>> TRACKED_HOPPERS = new WeakHashMap<>();

    private DinosaurComposterFoodSystem() {
    }

    /**
     * Only acts when a food item is used on a composter. Every other click passes through to
     * normal handling.
     */
    @SubscribeEvent
    public static void onComposterUsed(PlayerInteractEvent.RightClickBlock event) {
        BlockState state = event.getLevel().getBlockState(event.getPos());
        ItemStack stack = event.getItemStack();
        byte kind = foodKind(stack);
        if (!state.is(Blocks.COMPOSTER) || kind == 0) {
            return;
        }

        // Read before the side check, because the server branch compares it against the food cap.
        int levelValue = state.getValue(ComposterBlock.LEVEL);
        // The client cancels right away with SUCCESS, so the normal composter interaction does not
        // also run there.
        if (event.getLevel().isClientSide()) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }

        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        // A rejected insert (full, or a kind that differs from what is stored, such as meat into a
        // fish composter) is still cancelled, so the item is neither used nor composted the normal
        // way.
        if (levelValue >= MAX_FOOD_LEVEL || !insertFood(level, event.getPos(), kind)) {
            event.setCancellationResult(InteractionResult.CONSUME);
            event.setCanceled(true);
            return;
        }

        Player player = event.getEntity();
        // Players in creative mode keep the item.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }

        if (player instanceof ServerPlayer serverPlayer) {
            FossilsOriginsAdvancementSystem.onComposterFilled(serverPlayer);
        }

        event.setCancellationResult(InteractionResult.CONSUME);
        event.setCanceled(true);
    }

    /**
     * Breaking a composter drops its food record, so a composter placed later at that spot starts
     * with no kind. Breaking a hopper removes it from the tick set.
     */
    @SubscribeEvent
    public static void onComposterBroken(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        if (event.getState().is(Blocks.COMPOSTER)) {
            foodData(level).remove(event.getPos());
            return;
        }
        if (event.getState().is(Blocks.HOPPER)) {
            untrackHopper(level, event.getPos());
        }
    }

    /**
     * Any placed hopper is tracked whatever its facing; onLevelTick checks the facing later. A
     * placed composter also picks up hoppers on all six sides that were placed before it.
     */
    @SubscribeEvent
    public static void onFeederAutomationPlaced(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        if (event.getPlacedBlock().is(Blocks.HOPPER)) {
            trackHopper(level, event.getPos());
            return;
        }
        if (!event.getPlacedBlock().is(Blocks.COMPOSTER)) {
            return;
        }

        for (Direction direction : Direction.values()) {
            BlockPos neighbor = event.getPos().relative(direction);
            if (level.getBlockState(neighbor).is(Blocks.HOPPER)) {
                trackHopper(level, neighbor);
            }
        }
    }

    /**
     * Hoppers have block entities, so scanning block-entity positions finds every hopper in the
     * loaded chunk.
     */
    @SubscribeEvent
    public static void onChunkLoaded(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        for (BlockPos pos : event.getChunk().getBlockEntitiesPos()) {
            if (event.getChunk().getBlockState(pos).is(Blocks.HOPPER)) {
                trackHopper(level, pos);
            }
        }
    }

    @SubscribeEvent
    public static void onChunkUnloaded(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        for (BlockPos pos : event.getChunk().getBlockEntitiesPos()) {
            if (event.getChunk().getBlockState(pos).is(Blocks.HOPPER)) {
                untrackHopper(level, pos);
            }
        }
    }

    /**
     * Moves food from enabled hoppers into the composter they face, one bucket per tick.
     */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Pre event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        Map<Integer, Set<Long>> buckets = TRACKED_HOPPERS.get(level);
        if (buckets == null) {
            return;
        }

        // Only one bucket of hoppers is processed per tick, spreading the work over the transfer interval.
        int bucket = Math.floorMod(level.getGameTime(), HOPPER_TRANSFER_INTERVAL_TICKS);
        Set<Long> hopperPositions = buckets.get(bucket);
        if (hopperPositions == null || hopperPositions.isEmpty()) {
            return;
        }

        Iterator<Long> iterator = hopperPositions.iterator();
        while (iterator.hasNext()) {
            BlockPos hopperPos = BlockPos.of(iterator.next());
            // Positions in unloaded chunks are kept and skipped, so they are served again once
            // their chunk returns.
            if (!level.hasChunkAt(hopperPos)) {
                continue;
            }

            BlockState hopperState = level.getBlockState(hopperPos);
            // Stale positions are pruned here, covering hoppers removed without a break event.
            if (!hopperState.is(Blocks.HOPPER)) {
                iterator.remove();
                continue;
            }
            // A hopper whose ENABLED property is false is left alone but stays tracked.
            if (!hopperState.getValue(HopperBlock.ENABLED)) {
                continue;
            }

            BlockPos output = hopperPos.relative(hopperState.getValue(HopperBlock.FACING));
            if (level.getBlockState(output).is(Blocks.COMPOSTER)
                    && level.getBlockEntity(hopperPos) instanceof HopperBlockEntity hopper) {
                transferOneFood(level, output, hopper);
            }
        }
    }

    /**
     * Returns true while the composter is steering the mob on this call, whether it is walking or
     * eating. Returns false when the mob is on the wrong side, is unsupported, has no target, or
     * cannot path there. Sets "Hunger" to 100 in the brain tag when a level is eaten.
     */
    public static boolean tryFeed(Mob mob, CompoundTag brain) {
        if (!(mob.level() instanceof ServerLevel level) || !DinosaurSpeciesSystem.supports(mob)) {
            return false;
        }

        CompoundTag entityData = mob.getPersistentData();
        // A remembered target is checked again on every call. It is dropped if the composter
        // emptied, changed kind, or its chunk unloaded.
        BlockPos target = entityData.contains(DATA_TARGET) ? BlockPos.of(entityData.getLong(DATA_TARGET)) : null;
        if (!isEdibleFor(level, mob, target)) {
            entityData.remove(DATA_TARGET);
            target = null;
        }

        long now = level.getGameTime();
        if (target == null && now >= entityData.getLong(DATA_NEXT_SEARCH)) {
            target = findNearest(level, mob);
            // The delay is spread out by mob id. For example, id 45 gives 45 mod 20 = 5, so the
            // next search is allowed at now + 45. This cooldown is set even when nothing is found.
            entityData.putLong(DATA_NEXT_SEARCH, now + SEARCH_INTERVAL_TICKS + Math.floorMod(mob.getId(), 20));
            if (target != null) {
                entityData.putLong(DATA_TARGET, target.asLong());
            }
        }

        if (target == null) {
            return false;
        }

        // Reach grows with body width but never drops below 2. Width 3.0 gives 1.5 + 1.25 = 2.75,
        // while width 1.0 gives 1.75, which is raised to 2.0.
        double reach = Math.max(2.0, mob.getBbWidth() * 0.5 + 1.25);
        Vec3 center = Vec3.atCenterOf(target);
        if (mob.distanceToSqr(center) > reach * reach) {
            // A new path is only issued when the old one finished or stalled, so an ongoing walk
            // is not restarted on every call.
            if (mob.getNavigation().isDone() || mob.getNavigation().isStuck()) {
                // If no path can be made, the target is forgotten. The search cooldown set earlier
                // still applies.
                if (!mob.getNavigation().moveTo(center.x, target.getY(), center.z, DinosaurSpeciesBehaviorSystem.walkSpeed(mob))) {
                    entityData.remove(DATA_TARGET);
                    return false;
                }
            }
            DinosaurAnimationSystem.markMovement(mob, 20);
            return true;
        }

        mob.getNavigation().stop();
        mob.getLookControl().setLookAt(center.x, center.y, center.z);
        // Hunger is reset only when a level was actually removed. Another mob may have emptied the
        // composter first.
        if (consume(level, target)) {
            brain.putInt("Hunger", 100);
            DinosaurAnimationSystem.playAction(mob, DinosaurAnimationSystem.ACTION_ATTACK);
        }
        // Whether or not eating worked, the target is cleared and searching is pushed back 40
        // ticks. A mob therefore eats at most one level per search interval.
        entityData.remove(DATA_TARGET);
        entityData.putLong(DATA_NEXT_SEARCH, now + SEARCH_INTERVAL_TICKS);
        mob.setTarget(null);
        return true;
    }

    /**
     * Returns the closest loaded composter strictly within SEARCH_RADIUS holding a kind the mob
     * accepts, or null. Distance is squared block-to-block distance: 24 squared is 576.
     */
    private static BlockPos findNearest(ServerLevel level, Mob mob) {
        ComposterFoodData data = foodData(level);
        double maxDistanceSqr = SEARCH_RADIUS * SEARCH_RADIUS;
        double nearestDistance = maxDistanceSqr;
        BlockPos nearest = null;
        Iterator<Map.Entry<Long, Byte>> iterator = data.entries().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, Byte> entry = iterator.next();
            BlockPos pos = BlockPos.of(entry.getKey());
            if (!level.hasChunkAt(pos)) {
                continue;
            }
            if (!isStoredFoodState(level.getBlockState(pos))) {
                // entries() exposes the live map's entry set, so this removes the record from the
                // saved data itself. That is why it is marked dirty.
                iterator.remove();
                data.setDirty();
                continue;
            }
            if (!acceptsKind(mob, entry.getValue())) {
                continue;
            }
            double distance = pos.distSqr(mob.blockPosition());
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = pos;
            }
        }
        return nearest;
    }

    /**
     * Eats one level only from a composter with a food record. Ordinary compost with no kind gives
     * false.
     */
    private static boolean consume(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!isStoredFoodState(state) || foodData(level).kind(pos) == 0) {
            return false;
        }

        int nextLevel = Math.max(0, state.getValue(ComposterBlock.LEVEL) - 1);
        level.setBlock(pos, state.setValue(ComposterBlock.LEVEL, nextLevel), Block.UPDATE_ALL);
        level.levelEvent(1500, pos, 1);
        // Once the composter is empty, its record goes, so the next insert may start any kind.
        if (nextLevel == 0) {
            foodData(level).remove(pos);
        }
        return true;
    }

    /**
     * Checks for null, a loaded chunk, a non-empty composter, and a stored kind the mob accepts.
     */
    private static boolean isEdibleFor(ServerLevel level, Mob mob, BlockPos pos) {
        return pos != null && level.hasChunkAt(pos) && isStoredFoodState(level.getBlockState(pos))
                && acceptsKind(mob, foodData(level).kind(pos));
    }

    /**
     * Herbivores take only plants and carnivores take meat or fish. Any other supported mob takes
     * all three kinds, but never kind 0.
     */
    private static boolean acceptsKind(Mob mob, byte kind) {
        if (DinosaurSpeciesSystem.isHerbivore(mob)) {
            return kind == PLANT;
        }
        if (DinosaurSpeciesSystem.isCarnivore(mob)) {
            return kind == MEAT || kind == FISH;
        }
        return kind == MEAT || kind == FISH || kind == PLANT;
    }

    /**
     * Feeds the composter directly above the dropper from one dropper slot. Returns true if the
     * dropper holds any food item, even when nothing could be inserted.
     */
    public static boolean tryDispenseIntoComposter(ServerLevel level, BlockPos dropperPos) {
        BlockPos composterPos = dropperPos.above();
        BlockState state = level.getBlockState(composterPos);
        if (!state.is(Blocks.COMPOSTER) || !(level.getBlockEntity(dropperPos) instanceof DropperBlockEntity dropper)) {
            return false;
        }

        int slots = dropper.getContainerSize();
        // Scanning starts at a random slot and wraps around. With 9 slots and start 7, the order
        // is 7, 8, 0, 1, …, 6.
        int start = slots <= 1 ? 0 : level.random.nextInt(slots);
        byte storedKind = foodData(level).kind(composterPos);
        boolean hasFeederItem = false;
        for (int offset = 0; offset < slots; offset++) {
            int slot = (start + offset) % slots;
            byte kind = foodKind(dropper.getItem(slot));
            if (kind == 0) {
                continue;
            }
            hasFeederItem = true;
            if (!canInsertKind(state, storedKind, kind)) {
                continue;
            }
            if (insertFood(level, composterPos, kind)) {
                dropper.removeItem(slot, 1);
                dropper.setChanged();
            }
            // The first slot that passes the kind check ends the scan, even if insertFood then
            // refuses.
            return true;
        }
        if (hasFeederItem) {
            // Plays a level event at the dropper when it holds food but none of it fits the
            // composter.
            level.levelEvent(1001, dropperPos, 0);
        }
        return hasFeederItem;
    }

    /**
     * Scans hopper slots in order and inserts the first item the composter accepts. Non-food slots
     * give kind 0, which canInsertKind always rejects.
     */
    private static void transferOneFood(ServerLevel level, BlockPos composterPos, HopperBlockEntity hopper) {
        BlockState state = level.getBlockState(composterPos);
        if (!state.is(Blocks.COMPOSTER)) {
            return;
        }

        byte storedKind = foodData(level).kind(composterPos);
        boolean hasFeederItem = false;
        for (int slot = 0; slot < hopper.getContainerSize(); slot++) {
            byte kind = foodKind(hopper.getItem(slot));
            if (kind != 0) {
                hasFeederItem = true;
            }
            if (!canInsertKind(state, storedKind, kind)) {
                continue;
            }
            if (insertFood(level, composterPos, kind)) {
                hopper.removeItem(slot, 1);
                hopper.setChanged();
                // The hopper's own cooldown is set to 9 ticks, one past the 8-tick bucket cycle.
                // It is set both after a move and when food is present but none fits.
                hopper.setCooldown(HOPPER_TRANSFER_INTERVAL_TICKS + 1);
            }
            return;
        }
        if (hasFeederItem) {
            hopper.setCooldown(HOPPER_TRANSFER_INTERVAL_TICKS + 1);
        }
    }

    /**
     * Adds one level and records the kind. Adding a plant to ordinary compost relabels the whole
     * composter as PLANT. For example, level 3 with no kind becomes level 4 with kind PLANT.
     */
    private static boolean insertFood(ServerLevel level, BlockPos pos, byte kind) {
        BlockState state = level.getBlockState(pos);
        if (!state.is(Blocks.COMPOSTER) || kind == 0) {
            return false;
        }

        int levelValue = state.getValue(ComposterBlock.LEVEL);
        if (levelValue >= MAX_FOOD_LEVEL) {
            return false;
        }

        ComposterFoodData data = foodData(level);
        byte storedKind = data.kind(pos);
        if (!canInsertKind(state, storedKind, kind)) {
            return false;
        }

        level.setBlock(pos, state.setValue(ComposterBlock.LEVEL, levelValue + 1), Block.UPDATE_ALL);
        data.put(pos, kind);
        level.levelEvent(1500, pos, 1);
        return true;
    }

    /**
     * Shared gate used by players, hoppers and droppers.
     */
    private static boolean canInsertKind(BlockState state, byte storedKind, byte incomingKind) {
        if (!state.is(Blocks.COMPOSTER) || incomingKind == 0 || state.getValue(ComposterBlock.LEVEL) >= MAX_FOOD_LEVEL) {
            return false;
        }

        int levelValue = state.getValue(ComposterBlock.LEVEL);
        // An empty composter accepts any kind, whatever stale record may remain.
        if (levelValue == 0) {
            return true;
        }
        // A non-empty composter only takes more of the same kind; plants may also top up ordinary compost.
        return storedKind == incomingKind || storedKind == 0 && incomingKind == PLANT;
    }

    private static void trackHopper(ServerLevel level, BlockPos pos) {
        // Must match the formula in untrackHopper, or a hopper could never be removed from its
        // bucket.
        int bucket = Math.floorMod(Long.hashCode(pos.asLong()), HOPPER_TRANSFER_INTERVAL_TICKS);
        TRACKED_HOPPERS.computeIfAbsent(level, ignored -> new HashMap<>())
                .computeIfAbsent(bucket, ignored -> new HashSet<>())
                .add(pos.asLong());
    }

    private static void untrackHopper(ServerLevel level, BlockPos pos) {
        Map<Integer, Set<Long>> buckets = TRACKED_HOPPERS.get(level);
        if (buckets == null) {
            return;
        }

        int bucket = Math.floorMod(Long.hashCode(pos.asLong()), HOPPER_TRANSFER_INTERVAL_TICKS);
        Set<Long> positions = buckets.get(bucket);
        if (positions != null) {
            positions.remove(pos.asLong());
        }
    }

    /**
     * The clamp keeps the level within 0-8. Any level above 0 counts as stored food.
     */
    private static boolean isStoredFoodState(BlockState state) {
        return state.is(Blocks.COMPOSTER) && Mth.clamp(state.getValue(ComposterBlock.LEVEL), 0, 8) > 0;
    }

    /**
     * Items that are carnivore food are split into fish (the six listed items) and meat.
     * Otherwise, any compostable item is PLANT. An empty stack, or anything else, gives 0.
     */
    private static byte foodKind(ItemStack stack) {
        if (DinosaurTamingSystem.isCarnivoreFood(stack)) {
            return stack.is(Items.COD) || stack.is(Items.COOKED_COD)
                    || stack.is(Items.SALMON) || stack.is(Items.COOKED_SALMON)
                    || stack.is(Items.TROPICAL_FISH) || stack.is(Items.PUFFERFISH) ? FISH : MEAT;
        }
        return !stack.isEmpty() && ComposterBlock.COMPOSTABLES.containsKey(stack.getItem()) ? PLANT : 0;
    }

    private static ComposterFoodData foodData(ServerLevel level) {
        // Loads or creates the single ComposterFoodData kept for this level under DATA_NAME.
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(ComposterFoodData::new, ComposterFoodData::load), DATA_NAME);
    }

    /**
     * Saved map from packed composter position to food kind. Positions missing from the map have
     * kind 0.
     */
    private static final class ComposterFoodData extends SavedData {
        private static final String FOODS_TAG = "Foods";
        private static final String POSITION_TAG = "Position";
        private static final String KIND_TAG = "Kind";

        private final Map<Long, Byte> foods = new HashMap<>();

        /**
         * Entries whose kind is not MEAT, FISH or PLANT are skipped while loading.
         */
        private static ComposterFoodData load(CompoundTag tag, HolderLookup.Provider registries) {
            ComposterFoodData data = new ComposterFoodData();
            ListTag foods = tag.getList(FOODS_TAG, Tag.TAG_COMPOUND);
            for (int index = 0; index < foods.size(); index++) {
                CompoundTag entry = foods.getCompound(index);
                byte kind = entry.getByte(KIND_TAG);
                if (kind == MEAT || kind == FISH || kind == PLANT) {
                    data.foods.put(entry.getLong(POSITION_TAG), kind);
                }
            }
            return data;
        }

        private byte kind(BlockPos pos) {
            return foods.getOrDefault(pos.asLong(), (byte) 0);
        }

        private void put(BlockPos pos, byte kind) {
            // Only a new or changed kind marks the data dirty, so repeated inserts of the same
            // kind do not force a save.
            if (!foods.containsKey(pos.asLong()) || foods.get(pos.asLong()) != kind) {
                foods.put(pos.asLong(), kind);
                setDirty();
            }
        }

        private void remove(BlockPos pos) {
            if (foods.remove(pos.asLong()) != null) {
                setDirty();
            }
        }

        private Iterable<Map.Entry<Long, Byte>> entries() {
            return foods.entrySet();
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag foodsTag = new ListTag();
            for (Map.Entry<Long, Byte> food : foods.entrySet()) {
                CompoundTag entry = new CompoundTag();
                entry.putLong(POSITION_TAG, food.getKey());
                entry.putByte(KIND_TAG, food.getValue());
                foodsTag.add(entry);
            }
            tag.put(FOODS_TAG, foodsTag);
            return tag;
        }
    }
}
