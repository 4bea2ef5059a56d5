/*
 * A block holding a clutch of one to six dinosaur eggs of one size, whose block entity runs
 * incubation on the server tick. Size picks the outline, the largest clutch and the incubation
 * time, and static helpers let the block entity hatch or consume one egg at a time. A player
 * breaking the block removes only one egg: the block is put back with one egg fewer and the old
 * block entity's data is copied in.
 */
package com.elnonix.jamesibm.block;

import com.mojang.serialization.MapCodec;
import com.elnonix.jamesibm.block.entity.DinosaurEggBlockEntity;
import com.elnonix.jamesibm.init.FossilsOriginsModBlockEntities;
import com.elnonix.jamesibm.item.DinosaurEggItem;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DinosaurEggBlock extends BaseEntityBlock {
	public static final MapCodec<DinosaurEggBlock> CODEC = simpleCodec(DinosaurEggBlock::new);
	public static final EnumProperty<EggSize> SIZE = EnumProperty.create("size", EggSize.class);
	/**
	 * The upper bound 6 matches getMaxEggs for SMALL, the largest clutch any size allows.
	 */
	public static final IntegerProperty EGGS = IntegerProperty.create("eggs", 1, 6);
	public static final IntegerProperty HATCH = IntegerProperty.create("hatch", 0, 2);
	public static final int SMALL_INCUBATION_TICKS = 24000;
	public static final int MEDIUM_INCUBATION_TICKS = 32000;
	public static final int LARGE_INCUBATION_TICKS = 48000;
	/**
	 * Caps incubation at 2.5 times the base time: getMaxIncubationTicks turns 24000 into 60000,
	 * 32000 into 80000 and 48000 into 120000.
	 */
	public static final double INCUBATION_MAX_MULTIPLIER = 2.5D;
	/**
	 * Shapes are measured in pixels of a 16-unit block; the small and medium eggs are 10 high,
	 * while the large egg reaches the full 16.
	 */
	private static final VoxelShape SMALL_SHAPE = Shapes.or(Block.box(0.0D, 0.0D, 1.75D, 15.0D, 10.0D, 15.75D));
	private static final VoxelShape MEDIUM_SHAPE = Shapes.or(Block.box(1.25D, 0.0D, 1.0D, 16.0D, 10.0D, 14.75D));
	private static final VoxelShape LARGE_SHAPE = Shapes.or(Block.box(2.0D, 0.0D, 2.0D, 14.0D, 16.0D, 14.0D));

	public DinosaurEggBlock() {
		this(BlockBehaviour.Properties.of().sound(SoundType.METAL).strength(0.5F, 1.0F).noOcclusion()
			.isRedstoneConductor((state, reader, pos) -> false));
	}

	public DinosaurEggBlock(Properties properties) {
		super(properties);
		// New blocks start as one small egg at hatch stage 0, and getStateForPlacement returns
		// this state unchanged.
		this.registerDefaultState(this.stateDefinition.any().setValue(SIZE, EggSize.SMALL).setValue(EGGS, 1).setValue(HATCH, 0));
	}

	@Override
	protected MapCodec<DinosaurEggBlock> codec() {
		return CODEC;
	}

	@Override
	public VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
		return switch (state.getValue(SIZE)) {
			case SMALL -> SMALL_SHAPE;
			case MEDIUM -> MEDIUM_SHAPE;
			case LARGE -> LARGE_SHAPE;
		};
	}

	@Override
	public boolean propagatesSkylightDown(BlockState state, BlockGetter reader, BlockPos pos) {
		return true;
	}

	@Override
	public int getLightBlock(BlockState state, BlockGetter world, BlockPos pos) {
		return 0;
	}

	@Override
	public RenderShape getRenderShape(BlockState state) {
		return RenderShape.MODEL;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(SIZE, EGGS, HATCH);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		return this.defaultBlockState();
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new DinosaurEggBlockEntity(pos, state);
	}

	@Nullable
	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// Incubation runs only on the server; the client gets no ticker.
		if (level.isClientSide) {
			return null;
		}

		// createTickerHelper yields this ticker only when the requested type is the registered
		// dinosaur egg block entity type, and null otherwise.
		return createTickerHelper(type, FossilsOriginsModBlockEntities.DINOSAUR_EGG.get(),
			(blockLevel, pos, blockState, blockEntity) -> DinosaurEggBlockEntity.serverTick(blockLevel, pos, blockState, blockEntity));
	}

	@Override
	public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
		// Each server step by an entity that canEntityBreakEgg accepts removes one egg with a 1 in
		// 100 chance.
		if (!level.isClientSide && canEntityBreakEgg(entity) && level.random.nextInt(100) == 0) {
			breakOneEgg(level, pos, state);
		}

		super.stepOn(level, pos, state, entity);
	}

	@Override
	public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, float fallDistance) {
		// A fall of at least one block by an accepted entity removes one egg with a 1 in 3 chance.
		if (!level.isClientSide && canEntityBreakEgg(entity) && fallDistance >= 1.0F && level.random.nextInt(3) == 0) {
			breakOneEgg(level, pos, state);
		}

		super.fallOn(level, state, pos, entity, fallDistance);
	}

	@Override
	public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, ItemStack tool) {
		// The superclass call runs first and handles the usual drops; blockEntity is the one
		// captured before the block was removed, so its data can still be read.
		super.playerDestroy(level, player, pos, state, blockEntity, tool);

		if (level.isClientSide || !(blockEntity instanceof DinosaurEggBlockEntity eggEntity)) {
			return;
		}

		// Creative players get no extra drop, and only tools with an enchantment in the tag that
		// stops ice melting give the species egg item.
		if (!player.getAbilities().instabuild && EnchantmentHelper.hasTag(tool, EnchantmentTags.PREVENTS_ICE_MELTING)) {
			ItemStack drop = createSpeciesEggDrop(eggEntity.getSpeciesId());
			if (!drop.isEmpty()) {
				popResource(level, pos, drop);
			}
		}

		// Breaking a clutch of four eggs, for example, leaves three in place instead of clearing
		// the block.
		restoreRemainingEggsAfterPlayerBreak(level, pos, state, eggEntity);
	}

	public static int getMaxEggs(EggSize size) {
		return switch (size) {
			case SMALL -> 6;
			case MEDIUM -> 3;
			case LARGE -> 1;
		};
	}

	public static int getIncubationTicks(EggSize size) {
		return switch (size) {
			case SMALL -> SMALL_INCUBATION_TICKS;
			case MEDIUM -> MEDIUM_INCUBATION_TICKS;
			case LARGE -> LARGE_INCUBATION_TICKS;
		};
	}

	public static int getMaxIncubationTicks(EggSize size) {
		return (int) Math.round(getIncubationTicks(size) * INCUBATION_MAX_MULTIPLIER);
	}

	/**
	 * Hatching and consuming differ only in the sound: hatching plays the hatch sound, consuming
	 * plays the break sound.
	 */
	public static void hatchOneEgg(Level level, BlockPos pos, BlockState state) {
		removeOneEgg(level, pos, state, true);
	}

	public static void consumeOneEgg(Level level, BlockPos pos, BlockState state) {
		removeOneEgg(level, pos, state, false);
	}

	private static void breakOneEgg(Level level, BlockPos pos, BlockState state) {
		removeOneEgg(level, pos, state, false);
	}

	private static void removeOneEgg(Level level, BlockPos pos, BlockState state, boolean hatched) {
		int eggs = state.getValue(EGGS);

		// The last egg removes the block with no drops; otherwise the count drops by one and
		// clients are updated.
		if (eggs <= 1) {
			level.destroyBlock(pos, false);
		} else {
			level.setBlock(pos, state.setValue(EGGS, eggs - 1), Block.UPDATE_ALL);
		}

		level.playSound(null, pos, hatched ? SoundEvents.TURTLE_EGG_HATCH : SoundEvents.TURTLE_EGG_BREAK, SoundSource.BLOCKS, 0.7F,
			0.9F + level.random.nextFloat() * 0.2F);
		level.levelEvent(hatched ? 2001 : 2001, pos, Block.getId(state));
	}

	/**
	 * The player has already removed the block when this runs, so setBlock places a fresh block
	 * with a new block entity; a clutch of one stays removed.
	 */
	private static void restoreRemainingEggsAfterPlayerBreak(Level level, BlockPos pos, BlockState state, DinosaurEggBlockEntity oldBlockEntity) {
		int eggs = state.getValue(EGGS);
		if (eggs <= 1) {
			return;
		}

		BlockState remainingState = state.setValue(EGGS, eggs - 1);
		level.setBlock(pos, remainingState, Block.UPDATE_ALL);

		// The new block entity only exists after setBlock, so the egg data must be copied
		// afterwards, or the remaining eggs would keep a blank block entity.
		if (level.getBlockEntity(pos) instanceof DinosaurEggBlockEntity remainingBlockEntity) {
			remainingBlockEntity.copyEggDataFrom(oldBlockEntity);
		}

		level.playSound(null, pos, SoundEvents.TURTLE_EGG_BREAK, SoundSource.BLOCKS, 0.7F,
			0.9F + level.random.nextFloat() * 0.2F);
		level.levelEvent(2001, pos, Block.getId(state));
	}

	/**
	 * Scans the item registry in order and returns the first DinosaurEggItem whose species id
	 * equals the given one. It returns an empty stack when the id is null or nothing matches.
	 */
	private static ItemStack createSpeciesEggDrop(@Nullable ResourceLocation speciesId) {
		if (speciesId == null) {
			return ItemStack.EMPTY;
		}

		for (Item item : BuiltInRegistries.ITEM) {
			if (item instanceof DinosaurEggItem eggItem && speciesId.equals(eggItem.getSpeciesId())) {
				return new ItemStack(item);
			}
		}

		return ItemStack.EMPTY;
	}

	private static boolean canEntityBreakEgg(Entity entity) {
		return false;
	}

	/**
	 * Each constant's lowercase name is the string stored for the size property.
	 */
	public enum EggSize implements StringRepresentable {
		SMALL("small"), MEDIUM("medium"), LARGE("large");

		private final String name;

		private EggSize(String name) {
			this.name = name;
		}

		@Override
		public String getSerializedName() {
			return this.name;
		}
	}
}
