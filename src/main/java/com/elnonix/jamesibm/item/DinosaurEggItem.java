/*
 * Places dinosaur eggs as blocks, or in the immediate-hatch mode spawns the baby dinosaur at once.
 * On the server a use first tries to add one egg to the clicked egg block when its size matches,
 * it has room and its species matches or is unset. Otherwise it places a new one-egg block where a
 * normal block placement would go and records species and incubating player in the block entity.
 * The species is the entity type's registry key, and one item is taken per success unless the
 * player has instant build.
 */
package com.elnonix.jamesibm.item;

import com.elnonix.jamesibm.advancement.FossilsOriginsAdvancementSystem;
import com.elnonix.jamesibm.block.DinosaurEggBlock;
import com.elnonix.jamesibm.block.entity.DinosaurEggBlockEntity;
import com.elnonix.jamesibm.entity.system.DinosaurGender;
import com.elnonix.jamesibm.entity.system.DinosaurGeneticsSystem;
import com.elnonix.jamesibm.entity.system.DinosaurGrowthSystem;
import com.elnonix.jamesibm.init.FossilsOriginsModBlocks;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

public class DinosaurEggItem extends Item {
    /**
     * Resolved when the item is used rather than in the constructor.
     */
    private final Supplier<? extends EntityType<?>> entityType;
    private final DinosaurEggBlock.EggSize size;
    /**
     * Set only through the protected constructor; the public one always builds an egg-placing
     * item.
     */
    private final boolean hatchesImmediately;

    public DinosaurEggItem(Supplier<? extends EntityType<?>> entityType, DinosaurEggBlock.EggSize size) {
        this(entityType, size, false);
    }

    protected DinosaurEggItem(Supplier<? extends EntityType<?>> entityType, DinosaurEggBlock.EggSize size, boolean hatchesImmediately) {
        super(new Item.Properties());
        this.entityType = entityType;
        this.size = size;
        this.hatchesImmediately = hatchesImmediately;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Immediate hatching skips the egg block entirely.
        if (this.hatchesImmediately) {
            return this.hatchBaby(context);
        }

        Level level = context.getLevel();
        // World changes happen only on the server; the client just reports success.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }

        ResourceLocation speciesId = getSpeciesId();
        if (speciesId == null) {
            return InteractionResult.FAIL;
        }

        ItemStack stack = context.getItemInHand();
        BlockPos clickedPos = context.getClickedPos();
        BlockState clickedState = level.getBlockState(clickedPos);
        // The clicked block is checked first, so using an egg on a matching egg block grows that
        // block instead of placing a new one beside it.
        if (tryAddToExistingEgg(level, clickedPos, clickedState, speciesId, stack, context.getPlayer())) {
            return InteractionResult.CONSUME;
        }

        // BlockPlaceContext picks the clicked position when that block is replaceable, otherwise
        // the neighbour on the clicked face.
        BlockPlaceContext placeContext = new BlockPlaceContext(context);
        BlockPos placePos = placeContext.getClickedPos();
        BlockState replacingState = level.getBlockState(placePos);
        if (!replacingState.canBeReplaced(placeContext)) {
            return InteractionResult.FAIL;
        }

        BlockState eggState = FossilsOriginsModBlocks.DINOSAUR_EGG.get().defaultBlockState()
                .setValue(DinosaurEggBlock.SIZE, this.size)
                .setValue(DinosaurEggBlock.EGGS, 1)
                .setValue(DinosaurEggBlock.HATCH, 0);

        // A refused placement consumes nothing.
        if (!level.setBlock(placePos, eggState, Block.UPDATE_ALL)) {
            return InteractionResult.FAIL;
        }

        // The block entity exists only once the block is set; a null player leaves the incubator
        // null.
        if (level.getBlockEntity(placePos) instanceof DinosaurEggBlockEntity blockEntity) {
            blockEntity.setSpecies(speciesId);
            blockEntity.setIncubator(context.getPlayer() == null ? null : context.getPlayer().getUUID());
        }

        consumeOne(stack, context.getPlayer());
        // Pitch varies between 0.9 and 1.1.
        level.playSound(null, placePos, SoundEvents.METAL_PLACE, SoundSource.BLOCKS, 0.7F, 0.9F + level.random.nextFloat() * 0.2F);
        level.gameEvent(context.getPlayer(), GameEvent.BLOCK_PLACE, placePos);
        return InteractionResult.CONSUME;
    }

    private InteractionResult hatchBaby(UseOnContext context) {
        Level level = context.getLevel();
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }

        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.FAIL;
        }

        // create may give no entity or a non-Mob; either fails without using the item.
        Entity entity = this.entityType.get().create(serverLevel);
        if (!(entity instanceof Mob mob)) {
            return InteractionResult.FAIL;
        }

        // Spawns centred in the block next to the clicked face, 0.15 above its floor, with a
        // random yaw from 0 to 360.
        BlockPos spawnPos = context.getClickedPos().relative(context.getClickedFace());
        mob.moveTo(spawnPos.getX() + 0.5D, spawnPos.getY() + 0.15D, spawnPos.getZ() + 0.5D, serverLevel.random.nextFloat() * 360.0F, 0.0F);
        DifficultyInstance difficulty = serverLevel.getCurrentDifficultyAt(spawnPos);
        // Gender, genetics and egg-born age are applied after finalizeSpawn, then the mob is kept
        // from despawning.
        mob.finalizeSpawn(serverLevel, difficulty, MobSpawnType.BREEDING, null);
        // Gender is an even coin flip.
        DinosaurGender.setMale(mob, serverLevel.random.nextBoolean());
        DinosaurGeneticsSystem.ensureInitialized(mob);
        DinosaurGrowthSystem.initializeEggBornAge(mob);
        mob.setPersistenceRequired();

        // If the level refuses the entity, nothing is consumed and no advancement fires.
        if (!serverLevel.addFreshEntity(mob)) {
            return InteractionResult.FAIL;
        }

        FossilsOriginsAdvancementSystem.onEggHatched(serverLevel, mob, context.getPlayer() == null ? null : context.getPlayer().getUUID());
        consumeOne(context.getItemInHand(), context.getPlayer());
        serverLevel.playSound(null, spawnPos, SoundEvents.TURTLE_EGG_HATCH, SoundSource.BLOCKS, 0.9F, 0.9F + serverLevel.random.nextFloat() * 0.2F);
        serverLevel.gameEvent(context.getPlayer(), GameEvent.ENTITY_PLACE, spawnPos);
        return InteractionResult.CONSUME;
    }

    /**
     * Returns false with no side effects unless the block is this mod's egg block of the same
     * size, below that size's egg limit, with a block entity whose species is unset or equal; on
     * success it fills an unset species, replaces the incubator with this player (null if none)
     * and adds one egg.
     */
    private boolean tryAddToExistingEgg(Level level, BlockPos pos, BlockState state, ResourceLocation speciesId, ItemStack stack, Player player) {
        if (!state.is(FossilsOriginsModBlocks.DINOSAUR_EGG.get()) || state.getValue(DinosaurEggBlock.SIZE) != this.size) {
            return false;
        }

        int eggs = state.getValue(DinosaurEggBlock.EGGS);
        if (eggs >= DinosaurEggBlock.getMaxEggs(this.size)) {
            return false;
        }

        if (!(level.getBlockEntity(pos) instanceof DinosaurEggBlockEntity blockEntity)) {
            return false;
        }

        ResourceLocation existingSpecies = blockEntity.getSpeciesId();
        if (existingSpecies != null && !existingSpecies.equals(speciesId)) {
            return false;
        }

        if (existingSpecies == null) {
            blockEntity.setSpecies(speciesId);
        }
        blockEntity.setIncubator(player == null ? null : player.getUUID());

        level.setBlock(pos, state.setValue(DinosaurEggBlock.EGGS, eggs + 1), Block.UPDATE_ALL);
        consumeOne(stack, player);
        level.playSound(null, pos, SoundEvents.METAL_PLACE, SoundSource.BLOCKS, 0.7F, 0.9F + level.random.nextFloat() * 0.2F);
        level.gameEvent(player, GameEvent.BLOCK_PLACE, pos);
        return true;
    }

    /**
     * Registry key of the entity type, stored in egg block entities and compared when adding to an
     * existing egg block.
     */
    public ResourceLocation getSpeciesId() {
        return BuiltInRegistries.ENTITY_TYPE.getKey(this.entityType.get());
    }

    public DinosaurEggBlock.EggSize getEggSize() {
        return this.size;
    }

    /**
     * A null player still uses up the item; only players with instant build keep it.
     */
    private static void consumeOne(ItemStack stack, Player player) {
        if (player == null || !player.getAbilities().instabuild) {
            stack.shrink(1);
        }
    }
}
