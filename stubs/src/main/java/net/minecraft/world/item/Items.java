// Stand-in for Minecraft's net.minecraft.world.item.Items: the host game is not available here.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Blocks;

/** The vanilla items the mod names, each registered under its vanilla id. */
public class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    /**
     * Foods made by food() carry only nutrition and saturation. In vanilla, eating chicken, rotten
     * flesh or pufferfish can also apply status effects, and this stub applies none.
     */
    public static final Item APPLE = register("apple", food(4, 0.3F));
    public static final Item BEEF = register("beef", food(3, 0.3F));
    public static final Item BEETROOT_SEEDS = register("beetroot_seeds", new Item(new Item.Properties()));
    /**
     * Several items that vanilla registers as block items are plain Items in this stub, so using
     * them places nothing. These include the bone block, cactus, chain, chest, iron block, kelp,
     * obsidian, the seeds and both berries.
     */
    public static final Item BONE_BLOCK = register("bone_block", new Item(new Item.Properties()));
    public static final Item BOW = register("bow", new BowItem(new Item.Properties().durability(384)));
    public static final Item CACTUS = register("cactus", new Item(new Item.Properties()));
    public static final Item CHAIN = register("chain", new Item(new Item.Properties()));
    public static final Item CHEST = register("chest", new Item(new Item.Properties()));
    public static final Item CHICKEN = register("chicken", food(2, 0.3F));
    public static final Item COD = register("cod", food(2, 0.1F));
    public static final Item COOKED_BEEF = register("cooked_beef", food(8, 0.8F));
    public static final Item COOKED_CHICKEN = register("cooked_chicken", food(6, 0.6F));
    public static final Item COOKED_COD = register("cooked_cod", food(5, 0.6F));
    public static final Item COOKED_MUTTON = register("cooked_mutton", food(6, 0.8F));
    public static final Item COOKED_PORKCHOP = register("cooked_porkchop", food(8, 0.8F));
    public static final Item COOKED_RABBIT = register("cooked_rabbit", food(5, 0.6F));
    public static final Item COOKED_SALMON = register("cooked_salmon", food(6, 0.8F));
    public static final Item COPPER_INGOT = register("copper_ingot", new Item(new Item.Properties()));
    /**
     * This is a plain Item that only copies the vanilla durability. Unlike vanilla's PickaxeItem,
     * it has no tier, mining speed or attack attributes.
     */
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new Item(new Item.Properties().durability(1561)));
    /**
     * The egg, lead, glass bottle, painting, shears, shield and spyglass are plain Items here.
     * None of them throws, leashes, fills, hangs, shears, blocks or zooms as the vanilla items do.
     */
    public static final Item EGG = register("egg", new Item(new Item.Properties().stacksTo(16)));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item FEATHER = register("feather", new Item(new Item.Properties()));
    public static final Item FLINT = register("flint", new Item(new Item.Properties()));
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item(new Item.Properties()));
    public static final Item GLOW_BERRIES = register("glow_berries", food(2, 0.1F));
    public static final Item IRON_BLOCK = register("iron_block", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item IRON_NUGGET = register("iron_nugget", new Item(new Item.Properties()));
    public static final Item KELP = register("kelp", new Item(new Item.Properties()));
    public static final Item LEAD = register("lead", new Item(new Item.Properties()));
    public static final Item LEATHER = register("leather", new Item(new Item.Properties()));
    public static final Item MELON_SEEDS = register("melon_seeds", new Item(new Item.Properties()));
    public static final Item MELON_SLICE = register("melon_slice", food(2, 0.3F));
    public static final Item MUTTON = register("mutton", food(2, 0.3F));
    public static final Item NAUTILUS_SHELL = register("nautilus_shell", new Item(new Item.Properties()));
    public static final Item OBSIDIAN = register("obsidian", new Item(new Item.Properties()));
    public static final Item PAINTING = register("painting", new Item(new Item.Properties()));
    public static final Item PHANTOM_MEMBRANE = register("phantom_membrane", new Item(new Item.Properties()));
    public static final Item PORKCHOP = register("porkchop", food(3, 0.3F));
    public static final Item PRISMARINE_SHARD = register("prismarine_shard", new Item(new Item.Properties()));
    public static final Item PUFFERFISH = register("pufferfish", food(1, 0.1F));
    public static final Item PUMPKIN_SEEDS = register("pumpkin_seeds", new Item(new Item.Properties()));
    public static final Item RABBIT = register("rabbit", food(3, 0.3F));
    public static final Item RABBIT_HIDE = register("rabbit_hide", new Item(new Item.Properties()));
    public static final Item ROTTEN_FLESH = register("rotten_flesh", food(4, 0.1F));
    public static final Item SALMON = register("salmon", food(2, 0.1F));
    public static final Item SHEARS = register("shears", new Item(new Item.Properties().durability(238)));
    public static final Item SHIELD = register("shield", new Item(new Item.Properties().durability(336)));
    public static final Item SLIME_BALL = register("slime_ball", new Item(new Item.Properties()));
    public static final Item SPYGLASS = register("spyglass", new Item(new Item.Properties().stacksTo(1)));
    public static final Item STRING = register("string", new Item(new Item.Properties()));
    public static final Item SWEET_BERRIES = register("sweet_berries", food(2, 0.1F));
    public static final Item TROPICAL_FISH = register("tropical_fish", food(1, 0.1F));
    public static final Item WHEAT = register("wheat", new Item(new Item.Properties()));
    public static final Item WHEAT_SEEDS = register("wheat_seeds", new Item(new Item.Properties()));
    public static final Item HAY_BLOCK = register("hay_block", new BlockItem(Blocks.HAY_BLOCK, new Item.Properties()));
    public static final Item SHORT_GRASS = register("short_grass", new BlockItem(Blocks.SHORT_GRASS, new Item.Properties()));
    public static final Item COMPOSTER = register("composter", new BlockItem(Blocks.COMPOSTER, new Item.Properties()));
    public static final Item HOPPER = register("hopper", new BlockItem(Blocks.HOPPER, new Item.Properties()));

    static {
        // Meat tag membership is fixed in code here. Vanilla loads item tags from data packs
        // instead.
        for (Item meat : new Item[] {BEEF, CHICKEN, COOKED_BEEF, COOKED_CHICKEN, COOKED_MUTTON, COOKED_PORKCHOP, COOKED_RABBIT, MUTTON, PORKCHOP, RABBIT, ROTTEN_FLESH}) {
            BuiltInRegistries.ITEM.addToTag(ItemTags.MEAT, meat);
        }
    }

    private static Item food(int nutrition, float saturationModifier) {
        return new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturationModifier).build()));
    }

    private static Item register(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
    }
}
