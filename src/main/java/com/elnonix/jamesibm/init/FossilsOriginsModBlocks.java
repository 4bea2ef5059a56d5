/*
 * Declares every block of the "fossils_origins" namespace as a deferred entry in one shared block
 * register, so each block object is built later from its supplier, not when the class loads. Some
 * entries build on a block declared earlier. Stairs, slabs and walls read an earlier holder with
 * get(), so they depend on the register creating entries in declaration order. Other code reaches
 * each block through the static holder fields, which resolve only after the block registry has
 * been filled.
 */
package com.elnonix.jamesibm.init;

import com.elnonix.jamesibm.block.AmphoraTuskanVase1Block;
import com.elnonix.jamesibm.block.AmphoraTuskanVase2Block;
import com.elnonix.jamesibm.block.AmphoraTuskanVase3Block;
import com.elnonix.jamesibm.block.AmphoraTuskanVaseBlock;
import com.elnonix.jamesibm.block.AncientButtonBlock;
import com.elnonix.jamesibm.block.AncientFenceBlock;
import com.elnonix.jamesibm.block.AncientFenceGateBlock;
import com.elnonix.jamesibm.block.AncientPressurePlateBlock;
import com.elnonix.jamesibm.block.AncientSlabBlock;
import com.elnonix.jamesibm.block.AncientStairsBlock;
import com.elnonix.jamesibm.block.AncientStoneBlock;
import com.elnonix.jamesibm.block.AncientStoneBricksBlock;
import com.elnonix.jamesibm.block.AncientWoodPlanksBlock;
import com.elnonix.jamesibm.block.DinosaurEggBlock;
import com.elnonix.jamesibm.block.KylixTuskanVase1Block;
import com.elnonix.jamesibm.block.KylixTuskanVase2Block;
import com.elnonix.jamesibm.block.KylixTuskanVase3Block;
import com.elnonix.jamesibm.block.KylixTuskanVaseBlock;
import com.elnonix.jamesibm.block.PalaeorapheWoodBlocks;
import com.elnonix.jamesibm.block.SkullBlock;
import com.elnonix.jamesibm.block.SkullLanternBlock;
import com.elnonix.jamesibm.block.TimeMachineBlock;
import com.elnonix.jamesibm.block.VolcanicBricksBlock;
import com.elnonix.jamesibm.block.VolcanicRockBlock;
import com.elnonix.jamesibm.block.VoluteTuskanVase1Block;
import com.elnonix.jamesibm.block.VoluteTuskanVase2Block;
import com.elnonix.jamesibm.block.VoluteTuskanVase3Block;
import com.elnonix.jamesibm.block.VoluteTuskanVaseBlock;
import com.elnonix.jamesibm.world.tree.PalaeorapheTreeGrower;

import net.minecraft.core.registries.Registries;
import net.minecraft.util.ColorRGBA;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.ColoredFallingBlock;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Each holder is bound once the register has run. Calling get() on a holder before then throws
 * instead of returning null, so block lookups must wait until registration has finished.
 */
public class FossilsOriginsModBlocks {
	/**
	 * The namespace given here prefixes every registry name below. For example, "skull" becomes
	 * fossils_origins:skull, so renaming either part changes the saved identifier of placed
	 * blocks.
	 */
	public static final DeferredRegister<Block> REGISTRY = DeferredRegister.create(Registries.BLOCK, "fossils_origins");

	/**
	 * The custom classes are passed as no-argument constructor references. Each class therefore
	 * picks its own block properties inside its constructor, and this line fixes only the registry
	 * name.
	 */
	public static final DeferredHolder<Block, Block> VOLUTE_TUSKAN_VASE = REGISTRY.register("volute_tuskan_vase", VoluteTuskanVaseBlock::new);
	public static final DeferredHolder<Block, Block> VOLUTE_TUSKAN_VASE_1 = REGISTRY.register("volute_tuskan_vase_1", VoluteTuskanVase1Block::new);
	public static final DeferredHolder<Block, Block> VOLUTE_TUSKAN_VASE_2 = REGISTRY.register("volute_tuskan_vase_2", VoluteTuskanVase2Block::new);
	public static final DeferredHolder<Block, Block> VOLUTE_TUSKAN_VASE_3 = REGISTRY.register("volute_tuskan_vase_3", VoluteTuskanVase3Block::new);
	public static final DeferredHolder<Block, Block> KYLIX_TUSKAN_VASE = REGISTRY.register("kylix_tuskan_vase", KylixTuskanVaseBlock::new);
	public static final DeferredHolder<Block, Block> KYLIX_TUSKAN_VASE_1 = REGISTRY.register("kylix_tuskan_vase_1", KylixTuskanVase1Block::new);
	public static final DeferredHolder<Block, Block> KYLIX_TUSKAN_VASE_2 = REGISTRY.register("kylix_tuskan_vase_2", KylixTuskanVase2Block::new);
	public static final DeferredHolder<Block, Block> KYLIX_TUSKAN_VASE_3 = REGISTRY.register("kylix_tuskan_vase_3", KylixTuskanVase3Block::new);
	public static final DeferredHolder<Block, Block> AMPHORA_TUSKAN_VASE = REGISTRY.register("amphora_tuskan_vase", AmphoraTuskanVaseBlock::new);
	public static final DeferredHolder<Block, Block> AMPHORA_TUSKAN_VASE_1 = REGISTRY.register("amphora_tuskan_vase_1", AmphoraTuskanVase1Block::new);
	public static final DeferredHolder<Block, Block> AMPHORA_TUSKAN_VASE_2 = REGISTRY.register("amphora_tuskan_vase_2", AmphoraTuskanVase2Block::new);
	public static final DeferredHolder<Block, Block> AMPHORA_TUSKAN_VASE_3 = REGISTRY.register("amphora_tuskan_vase_3", AmphoraTuskanVase3Block::new);

	// NATURAL BLOCKS
	public static final DeferredHolder<Block, Block> VOLCANIC_ROCK = REGISTRY.register("volcanic_rock", VolcanicRockBlock::new);
	/**
	 * The volcanic stairs, slabs and walls below take their material from these two holders, so
	 * both must stay declared above them.
	 */
	public static final DeferredHolder<Block, Block> VOLCANIC_BRICKS = REGISTRY.register("volcanic_bricks", VolcanicBricksBlock::new);

	/**
	 * StairBlock needs the base block's default state. It calls VOLCANIC_ROCK.get() inside the
	 * supplier, which only works because the rock entry was registered earlier in the same
	 * register.
	 */
	public static final DeferredHolder<Block, Block> VOLCANIC_ROCK_STAIRS = REGISTRY.register("volcanic_rock_stairs", () -> new StairBlock(VOLCANIC_ROCK.get().defaultBlockState(), BlockBehaviour.Properties.ofFullCopy(VOLCANIC_ROCK.get())));
	/**
	 * ofFullCopy takes over hardness, sound, map colour and tool requirements from the base block.
	 * Changing the rock's properties therefore changes its stairs, slab and wall with it.
	 */
	public static final DeferredHolder<Block, Block> VOLCANIC_ROCK_SLAB = REGISTRY.register("volcanic_rock_slab", () -> new SlabBlock(BlockBehaviour.Properties.ofFullCopy(VOLCANIC_ROCK.get())));
	/**
	 * forceSolidOn marks every wall state as solid even though its shape is narrower than a full
	 * cube.
	 */
	public static final DeferredHolder<Block, Block> VOLCANIC_ROCK_WALL = REGISTRY.register("volcanic_rock_wall", () -> new WallBlock(BlockBehaviour.Properties.ofFullCopy(VOLCANIC_ROCK.get()).forceSolidOn()));
	public static final DeferredHolder<Block, Block> VOLCANIC_BRICK_STAIRS = REGISTRY.register("volcanic_brick_stairs", () -> new StairBlock(VOLCANIC_BRICKS.get().defaultBlockState(), BlockBehaviour.Properties.ofFullCopy(VOLCANIC_BRICKS.get())));
	public static final DeferredHolder<Block, Block> VOLCANIC_BRICK_SLAB = REGISTRY.register("volcanic_brick_slab", () -> new SlabBlock(BlockBehaviour.Properties.ofFullCopy(VOLCANIC_BRICKS.get())));
	public static final DeferredHolder<Block, Block> VOLCANIC_BRICK_WALL = REGISTRY.register("volcanic_brick_wall", () -> new WallBlock(BlockBehaviour.Properties.ofFullCopy(VOLCANIC_BRICKS.get()).forceSolidOn()));

	/**
	 * Skull and skull lantern are self-contained blocks with no derived variants built from them.
	 */
	public static final DeferredHolder<Block, Block> SKULL = REGISTRY.register("skull", SkullBlock::new);
	public static final DeferredHolder<Block, Block> SKULL_LANTERN = REGISTRY.register("skull_lantern", SkullLanternBlock::new);

	// ANCIENT BLOCKS
	public static final DeferredHolder<Block, Block> ANCIENT_WOOD_PLANKS = REGISTRY.register("ancient_wood_planks", AncientWoodPlanksBlock::new);
	/**
	 * The stone and brick variants below derive from these two entries, while the planks share no
	 * holder with the ancient wooden variants further down.
	 */
	public static final DeferredHolder<Block, Block> ANCIENT_STONE = REGISTRY.register("ancient_stone", AncientStoneBlock::new);
	public static final DeferredHolder<Block, Block> ANCIENT_STONE_BRICKS = REGISTRY.register("ancient_stone_bricks", AncientStoneBricksBlock::new);

	/**
	 * Same pattern as the volcanic set: the stairs take ANCIENT_STONE's default state and a full
	 * copy of its properties, so ancient stone must be registered first.
	 */
	public static final DeferredHolder<Block, Block> ANCIENT_STONE_STAIRS = REGISTRY.register("ancient_stone_stairs", () -> new StairBlock(ANCIENT_STONE.get().defaultBlockState(), BlockBehaviour.Properties.ofFullCopy(ANCIENT_STONE.get())));
	public static final DeferredHolder<Block, Block> ANCIENT_STONE_SLAB = REGISTRY.register("ancient_stone_slab", () -> new SlabBlock(BlockBehaviour.Properties.ofFullCopy(ANCIENT_STONE.get())));
	public static final DeferredHolder<Block, Block> ANCIENT_STONE_WALL = REGISTRY.register("ancient_stone_wall", () -> new WallBlock(BlockBehaviour.Properties.ofFullCopy(ANCIENT_STONE.get()).forceSolidOn()));
	public static final DeferredHolder<Block, Block> ANCIENT_STONE_BRICK_STAIRS = REGISTRY.register("ancient_stone_brick_stairs", () -> new StairBlock(ANCIENT_STONE_BRICKS.get().defaultBlockState(), BlockBehaviour.Properties.ofFullCopy(ANCIENT_STONE_BRICKS.get())));
	public static final DeferredHolder<Block, Block> ANCIENT_STONE_BRICK_SLAB = REGISTRY.register("ancient_stone_brick_slab", () -> new SlabBlock(BlockBehaviour.Properties.ofFullCopy(ANCIENT_STONE_BRICKS.get())));
	public static final DeferredHolder<Block, Block> ANCIENT_STONE_BRICK_WALL = REGISTRY.register("ancient_stone_brick_wall", () -> new WallBlock(BlockBehaviour.Properties.ofFullCopy(ANCIENT_STONE_BRICKS.get()).forceSolidOn()));

	/**
	 * These wooden variants are separate classes built with no arguments, so, unlike the stone
	 * variants above, they do not read ANCIENT_WOOD_PLANKS through its holder.
	 */
	public static final DeferredHolder<Block, Block> ANCIENT_STAIRS = REGISTRY.register("ancient_stairs", AncientStairsBlock::new);
	public static final DeferredHolder<Block, Block> ANCIENT_SLAB = REGISTRY.register("ancient_slab", AncientSlabBlock::new);
	public static final DeferredHolder<Block, Block> ANCIENT_FENCE = REGISTRY.register("ancient_fence", AncientFenceBlock::new);
	public static final DeferredHolder<Block, Block> ANCIENT_FENCE_GATE = REGISTRY.register("ancient_fence_gate", AncientFenceGateBlock::new);
	public static final DeferredHolder<Block, Block> ANCIENT_PRESSURE_PLATE = REGISTRY.register("ancient_pressure_plate", AncientPressurePlateBlock::new);
	public static final DeferredHolder<Block, Block> ANCIENT_BUTTON = REGISTRY.register("ancient_button", AncientButtonBlock::new);

	/**
	 * The lambda has the same effect as a constructor reference, since a new egg block is built
	 * each time the supplier is called.
	 */
	public static final DeferredHolder<Block, Block> DINOSAUR_EGG = REGISTRY.register("dinosaur_egg", () -> new DinosaurEggBlock());
	/**
	 * The time machine is built by its own no-argument class like the vases.
	 */
	public static final DeferredHolder<Block, Block> TIME_MACHINE = REGISTRY.register("time_machine", TimeMachineBlock::new);

	// ORES
	public static final DeferredHolder<Block, Block> AMBER_ORE = REGISTRY.register("amber_ore", () -> new DropExperienceBlock(UniformInt.of(3, 7), BlockBehaviour.Properties.ofFullCopy(Blocks.DIAMOND_ORE)));

	// GLACIAL BLOCKS
	public static final DeferredHolder<Block, Block> ICED_STONE = REGISTRY.register("iced_stone", () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.STONE).friction(0.98F)));
	/**
	 * Friction sets how much horizontal speed is kept per tick on the block. Iced stone at 0.98
	 * slides like ice, and this block at 0.82 sits between it and the plain stone default of 0.6.
	 */
	public static final DeferredHolder<Block, Block> SLIGHTLY_ICED_STONE = REGISTRY.register("slightly_iced_stone", () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.STONE).friction(0.82F)));

	// OTHER
	public static final DeferredHolder<Block, Block> VOLCANIC_ASH = REGISTRY.register("volcanic_ash", () -> new ColoredFallingBlock(new ColorRGBA(0x737373), BlockBehaviour.Properties.ofFullCopy(Blocks.GRAY_CONCRETE_POWDER)));

	// PALAEORAPHE
	public static final DeferredHolder<Block, Block> PALAEORAPHE_LOG = REGISTRY.register("palaeoraphe_log", () -> new PalaeorapheWoodBlocks.Log(BlockBehaviour.Properties.ofFullCopy(Blocks.ACACIA_LOG)));
	/**
	 * The stairs below use these planks for their base state, so the planks entry must stay above
	 * them.
	 */
	public static final DeferredHolder<Block, Block> PALAEORAPHE_PLANKS = REGISTRY.register("palaeoraphe_planks", () -> new PalaeorapheWoodBlocks.Planks(BlockBehaviour.Properties.ofFullCopy(Blocks.ACACIA_PLANKS)));
	/**
	 * The full-bark wood block reuses the Log class with acacia wood properties, so it behaves
	 * like the log while copying acacia wood's values.
	 */
	public static final DeferredHolder<Block, Block> PALAEORAPHE_WOOD = REGISTRY.register("palaeoraphe_wood", () -> new PalaeorapheWoodBlocks.Log(BlockBehaviour.Properties.ofFullCopy(Blocks.ACACIA_WOOD)));
	/**
	 * Only the base state comes from the planks; the properties are copied from acacia stairs, so
	 * hardness and sound follow acacia, not the custom planks.
	 */
	public static final DeferredHolder<Block, Block> PALAEORAPHE_STAIRS = REGISTRY.register("palaeoraphe_stairs", () -> new StairBlock(PALAEORAPHE_PLANKS.get().defaultBlockState(), BlockBehaviour.Properties.ofFullCopy(Blocks.ACACIA_STAIRS)));
	/**
	 * Copying acacia slab properties means these wooden variants never depend on another entry in
	 * this register.
	 */
	public static final DeferredHolder<Block, Block> PALAEORAPHE_SLAB = REGISTRY.register("palaeoraphe_slab", () -> new SlabBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.ACACIA_SLAB)));
	public static final DeferredHolder<Block, Block> PALAEORAPHE_FENCE = REGISTRY.register("palaeoraphe_fence", () -> new FenceBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.ACACIA_FENCE)));
	/**
	 * WoodType.ACACIA supplies the sounds the gate plays when it opens and closes.
	 */
	public static final DeferredHolder<Block, Block> PALAEORAPHE_FENCE_GATE = REGISTRY.register("palaeoraphe_fence_gate", () -> new FenceGateBlock(WoodType.ACACIA, BlockBehaviour.Properties.ofFullCopy(Blocks.ACACIA_FENCE_GATE)));
	/**
	 * BlockSetType.ACACIA gives the plate its acacia click sounds and its wooden sensitivity
	 * setting, which decides which entities press it.
	 */
	public static final DeferredHolder<Block, Block> PALAEORAPHE_PRESSURE_PLATE = REGISTRY.register("palaeoraphe_pressure_plate", () -> new PressurePlateBlock(BlockSetType.ACACIA, BlockBehaviour.Properties.ofFullCopy(Blocks.ACACIA_PRESSURE_PLATE)));
	/**
	 * 30 is the number of ticks the button stays pressed. At 20 ticks per second that is 1.5
	 * seconds before it releases and stops powering.
	 */
	public static final DeferredHolder<Block, Block> PALAEORAPHE_BUTTON = REGISTRY.register("palaeoraphe_button", () -> new ButtonBlock(BlockSetType.ACACIA, 30, BlockBehaviour.Properties.ofFullCopy(Blocks.ACACIA_BUTTON)));
	/**
	 * Leaves behaviour comes from the custom Leaves class, while the copied acacia properties set
	 * strength, sound and other base values.
	 */
	public static final DeferredHolder<Block, Block> PALAEORAPHE_LEAVES = REGISTRY.register("palaeoraphe_leaves", () -> new PalaeorapheWoodBlocks.Leaves(BlockBehaviour.Properties.ofFullCopy(Blocks.ACACIA_LEAVES)));
	/**
	 * The sapling hands growth to PalaeorapheTreeGrower.INSTANCE. When random ticks or bone meal
	 * push it past its stage, that grower chooses the tree that replaces it.
	 */
	public static final DeferredHolder<Block, Block> PALAEORAPHE_SAPLING = REGISTRY.register("palaeoraphe_sapling", () -> new SaplingBlock(PalaeorapheTreeGrower.INSTANCE, BlockBehaviour.Properties.ofFullCopy(Blocks.ACACIA_SAPLING)));
}
