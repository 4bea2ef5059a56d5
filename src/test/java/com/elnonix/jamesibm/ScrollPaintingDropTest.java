/*
 * Checks what breaking a hung painting drops. A painting placed from a Tusken scroll item gives
 * back that scroll alone, and a painting with no scroll variant gives back the plain painting
 * item. Both tests build the same stone wall with buildWall, hang a painting on its north face,
 * have a player attack it, and collect the item entities near the wall with drops.
 */
package com.elnonix.jamesibm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.init.FossilsOriginsModItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class ScrollPaintingDropTest {

    @Test
    void attackingAScrollPaintingDropsItsScroll() {
        StandInLauncher game = StandInLauncher.boot(false);
        ServerPlayer player = game.addPlayer("Collector");
        BlockPos wall = buildWall(game, 100);
        // Index 7 picks the eighth scroll, and the same index is expected back below.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.tuskenScrolls().get(7).get()));
        player.gameMode.useItemOn(player, game.level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(wall), Direction.NORTH, wall, false));
        // The painting hangs one block north of the clicked block, inside the three-block search
        // box.
        Painting painting = game.level.getEntitiesOfClass(Painting.class, new AABB(wall).inflate(3.0D)).get(0);

        player.attack(painting);

        assertTrue(painting.isRemoved());
        // Exactly one item is expected, so the scroll drops in place of the painting item, not
        // beside it.
        assertEquals(List.of(FossilsOriginsModItems.tuskenScrolls().get(7).get()), drops(game, wall));
    }

    @Test
    void aPaintingWithoutAScrollVariantBreaksAsAPlainPainting() {
        StandInLauncher game = StandInLauncher.boot(false);
        ServerPlayer player = game.addPlayer("Vandal");
        BlockPos wall = buildWall(game, 200);
        // Placed directly at wall.north(), facing north, with no scroll variant.
        Painting plain = Painting.create(game.level, wall.north(), Direction.NORTH).orElseThrow();
        game.level.addFreshEntity(plain);

        player.attack(plain);

        assertTrue(plain.isRemoved());
        List<Item> drops = drops(game, wall);
        assertEquals(List.of(Items.PAINTING), drops);
        assertFalse(drops.contains(FossilsOriginsModItems.tuskenScrolls().get(0).get()));
    }

    /**
     * Fills x - 3 to x + 3 and y 64 to 68 with stone at z = 0, and returns (x, 65, 0), the block
     * that paintings are hung on.
     */
    private static BlockPos buildWall(StandInLauncher game, int x) {
        for (int dx = -3; dx <= 3; dx++) {
            for (int y = 64; y <= 68; y++) {
                game.level.setBlock(new BlockPos(x + dx, y, 0), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        return new BlockPos(x, 65, 0);
    }

    private static List<Item> drops(StandInLauncher game, BlockPos wall) {
        // Returns every item entity within four blocks of the wall, each reduced to its item.
        return game.level.getEntitiesOfClass(ItemEntity.class, new AABB(wall).inflate(4.0D)).stream()
                .map(entity -> entity.getItem().getItem()).toList();
    }
}
