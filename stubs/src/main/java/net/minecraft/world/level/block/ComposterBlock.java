// Stand-in for Minecraft's net.minecraft.world.level.block.ComposterBlock: the host game is not available here.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class ComposterBlock extends Block {
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL_COMPOSTER;
    /** Item to chance that it raises the level; filled by bootStrap() once items exist (a level's creation runs it). */
    public static final Map<ItemLike, Float> COMPOSTABLES = new HashMap<>();

    public ComposterBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LEVEL, 0));
    }

    /**
     * Holds only these twelve items, whereas Minecraft's table is far longer. Its float map also
     * answers -1 for an item that is not listed, where this HashMap gives null.
     */
    public static synchronized void bootStrap() {
        if (!COMPOSTABLES.isEmpty()) {
            return;
        }
        add(0.3F, Items.WHEAT_SEEDS);
        add(0.3F, Items.BEETROOT_SEEDS);
        add(0.3F, Items.MELON_SEEDS);
        add(0.3F, Items.PUMPKIN_SEEDS);
        add(0.3F, Items.KELP);
        add(0.3F, Items.SWEET_BERRIES);
        add(0.3F, Items.GLOW_BERRIES);
        add(0.5F, Items.MELON_SLICE);
        add(0.5F, Items.CACTUS);
        add(0.65F, Items.APPLE);
        add(0.65F, Items.WHEAT);
        add(0.85F, Items.HAY_BLOCK);
    }

    private static void add(float chance, ItemLike item) {
        COMPOSTABLES.put(item.asItem(), chance);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }
}
