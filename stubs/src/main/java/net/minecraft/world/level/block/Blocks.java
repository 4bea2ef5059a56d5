// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the host game is not available here.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.ColorRGBA;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.common.Tags;

/** The vanilla blocks the mod and the flat world name, registered under their vanilla ids. */
public class Blocks {
    /**
     * The tags filled in the static block hold only the blocks named there, whereas Minecraft
     * fills the logs, leaves and ores tags from data with every wood type and ore.
     */
    public static final Block AIR = register("air", new AirBlock(Properties.of().replaceable().noCollission().noLootTable().air()));
    public static final Block STONE = register("stone", new Block(Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().randomTicks().strength(0.6F).sound(SoundType.GRASS)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1.0F, 3600000.0F).noLootTable()));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().replaceable().noCollission().strength(100.0F).pushReaction(PushReaction.DESTROY).noLootTable().liquid()));
    /**
     * The two fire blocks are plain blocks here, so fire neither spreads nor burns out, unlike
     * Minecraft's fire and soul fire.
     */
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Properties.of().replaceable().noCollission().randomTicks().strength(100.0F).lightLevel(s -> 15).pushReaction(PushReaction.DESTROY).noLootTable().liquid()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block ACACIA_LOG = register("acacia_log", new RotatedPillarBlock(Properties.of().strength(2.0F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block ACACIA_WOOD = register("acacia_wood", new RotatedPillarBlock(Properties.of().strength(2.0F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block ACACIA_PLANKS = register("acacia_planks", new Block(Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block ACACIA_LEAVES = register("acacia_leaves", new LeavesBlock(Properties.of().strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion().ignitedByLava().pushReaction(PushReaction.DESTROY)));
    public static final Block ACACIA_SAPLING = register("acacia_sapling", new SaplingBlock(TreeGrower.ACACIA, Properties.of().noCollission().randomTicks().instabreak().sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY)));
    public static final Block ACACIA_STAIRS = register("acacia_stairs", new StairBlock(ACACIA_PLANKS.defaultBlockState(), Properties.ofLegacyCopy(ACACIA_PLANKS)));
    public static final Block ACACIA_SLAB = register("acacia_slab", new SlabBlock(Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block ACACIA_FENCE = register("acacia_fence", new FenceBlock(Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block ACACIA_FENCE_GATE = register("acacia_fence_gate", new FenceGateBlock(WoodType.ACACIA, Properties.of().forceSolidOn().strength(2.0F, 3.0F).ignitedByLava()));
    public static final Block ACACIA_PRESSURE_PLATE = register("acacia_pressure_plate", new PressurePlateBlock(BlockSetType.ACACIA, Properties.of().forceSolidOn().noCollission().strength(0.5F).ignitedByLava().pushReaction(PushReaction.DESTROY)));
    public static final Block ACACIA_BUTTON = register("acacia_button", new ButtonBlock(BlockSetType.ACACIA, 30, Properties.of().noCollission().strength(0.5F).pushReaction(PushReaction.DESTROY)));
    public static final Block COAL_ORE = register("coal_ore", ore(0, 2, 3.0F));
    public static final Block DEEPSLATE_COAL_ORE = register("deepslate_coal_ore", ore(0, 2, 4.5F));
    public static final Block IRON_ORE = register("iron_ore", ore(0, 0, 3.0F));
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", ore(0, 0, 4.5F));
    public static final Block COPPER_ORE = register("copper_ore", ore(0, 0, 3.0F));
    public static final Block DEEPSLATE_COPPER_ORE = register("deepslate_copper_ore", ore(0, 0, 4.5F));
    public static final Block GOLD_ORE = register("gold_ore", ore(0, 0, 3.0F));
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", ore(0, 0, 4.5F));
    /**
     * Both redstone ores are plain experience-dropping blocks here, without the lit state that
     * Minecraft's redstone ore gains when touched.
     */
    public static final Block REDSTONE_ORE = register("redstone_ore", ore(1, 5, 3.0F));
    public static final Block DEEPSLATE_REDSTONE_ORE = register("deepslate_redstone_ore", ore(1, 5, 4.5F));
    public static final Block EMERALD_ORE = register("emerald_ore", ore(3, 7, 3.0F));
    public static final Block DEEPSLATE_EMERALD_ORE = register("deepslate_emerald_ore", ore(3, 7, 4.5F));
    public static final Block LAPIS_ORE = register("lapis_ore", ore(2, 5, 3.0F));
    public static final Block DEEPSLATE_LAPIS_ORE = register("deepslate_lapis_ore", ore(2, 5, 4.5F));
    public static final Block DIAMOND_ORE = register("diamond_ore", ore(3, 7, 3.0F));
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", ore(3, 7, 4.5F));
    public static final Block NETHER_GOLD_ORE = register("nether_gold_ore", ore(0, 1, 3.0F));
    public static final Block NETHER_QUARTZ_ORE = register("nether_quartz_ore", ore(2, 5, 3.0F));
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", new Block(Properties.of().requiresCorrectToolForDrops().strength(30.0F, 1200.0F)));
    public static final Block SHORT_GRASS = register("short_grass", new BushBlock(plant()) {
    });
    public static final Block TALL_GRASS = register("tall_grass", new DoublePlantBlock(plant()));
    /**
     * The bush has no age property and does not hurt entities that walk through it, unlike
     * Minecraft's sweet berry bush.
     */
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new BushBlock(Properties.of().randomTicks().noCollission().sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY)) {
    });
    public static final Block CAVE_VINES = register("cave_vines", new GrowingPlantHeadBlock(Properties.of().randomTicks().noCollission().instabreak().pushReaction(PushReaction.DESTROY)) {
    });
    public static final Block CAVE_VINES_PLANT = register("cave_vines_plant", new GrowingPlantBodyBlock(Properties.of().noCollission().instabreak().pushReaction(PushReaction.DESTROY)) {
    });
    public static final Block FIRE = register("fire", new Block(Properties.of().replaceable().noCollission().instabreak().lightLevel(s -> 15).pushReaction(PushReaction.DESTROY).noLootTable()));
    public static final Block SOUL_FIRE = register("soul_fire", new Block(Properties.of().replaceable().noCollission().instabreak().lightLevel(s -> 10).pushReaction(PushReaction.DESTROY).noLootTable()));
    /**
     * The campfires give light level 15 and 10 in every state, whereas Minecraft's campfires give
     * light only while lit.
     */
    public static final Block CAMPFIRE = register("campfire", new Block(Properties.of().strength(2.0F).sound(SoundType.WOOD).lightLevel(s -> 15).noOcclusion().ignitedByLava()));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new Block(Properties.of().strength(2.0F).sound(SoundType.WOOD).lightLevel(s -> 10).noOcclusion().ignitedByLava()));
    /**
     * A plain block, so standing on it does no harm, unlike Minecraft's magma block, which burns
     * entities that step on it.
     */
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Properties.of().requiresCorrectToolForDrops().lightLevel(s -> 3).randomTicks().strength(0.5F)));
    public static final Block CAULDRON = register("cauldron", new Block(Properties.of().requiresCorrectToolForDrops().strength(2.0F).noOcclusion()));
    public static final Block WATER_CAULDRON = register("water_cauldron", new LayeredCauldronBlock(Properties.ofLegacyCopy(CAULDRON)));
    public static final Block POWDER_SNOW = register("powder_snow", new Block(Properties.of().strength(0.25F).noCollission()));
    /**
     * A plain block, so fallOn deals full fall damage, whereas Minecraft's hay block cuts it to a
     * fifth.
     */
    public static final Block HAY_BLOCK = register("hay_block", new Block(Properties.of().strength(0.5F).sound(SoundType.GRASS)));
    /**
     * A colored falling block, so it never hardens when touching water, unlike Minecraft's
     * concrete powder.
     */
    public static final Block GRAY_CONCRETE_POWDER = register("gray_concrete_powder", new ColoredFallingBlock(new ColorRGBA(0x3E4447), Properties.of().strength(0.5F).sound(SoundType.SAND)));
    public static final Block COMPOSTER = register("composter", new ComposterBlock(Properties.of().strength(0.6F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block HOPPER = register("hopper", new HopperBlock(Properties.of().requiresCorrectToolForDrops().strength(3.0F, 4.8F).sound(SoundType.METAL).noOcclusion()));
    public static final Block VOID_AIR = register("void_air", new AirBlock(Properties.of().replaceable().noCollission().noLootTable().air()));

    static {
        // The vanilla tag contents the mod's checks rely on.
        BuiltInRegistries.BLOCK.addToTag(BlockTags.LOGS, ACACIA_LOG);
        BuiltInRegistries.BLOCK.addToTag(BlockTags.LOGS, ACACIA_WOOD);
        BuiltInRegistries.BLOCK.addToTag(BlockTags.LEAVES, ACACIA_LEAVES);
        for (Block ore : new Block[] {COAL_ORE, DEEPSLATE_COAL_ORE, IRON_ORE, DEEPSLATE_IRON_ORE, COPPER_ORE, DEEPSLATE_COPPER_ORE, GOLD_ORE,
            DEEPSLATE_GOLD_ORE, REDSTONE_ORE, DEEPSLATE_REDSTONE_ORE, EMERALD_ORE, DEEPSLATE_EMERALD_ORE, LAPIS_ORE, DEEPSLATE_LAPIS_ORE,
            DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE, NETHER_GOLD_ORE, NETHER_QUARTZ_ORE, ANCIENT_DEBRIS}) {
            BuiltInRegistries.BLOCK.addToTag(Tags.Blocks.ORES, ore);
        }
    }

    private static Properties plant() {
        return Properties.of().replaceable().noCollission().instabreak().sound(SoundType.GRASS).ignitedByLava().pushReaction(PushReaction.DESTROY);
    }

    private static Block ore(int minXp, int maxXp, float hardness) {
        return new DropExperienceBlock(UniformInt.of(minXp, maxXp), Properties.of().requiresCorrectToolForDrops().strength(hardness, 3.0F));
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }
}
