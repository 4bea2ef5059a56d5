/*
 * Checks dinosaur armour from forging to wearing: pieces are built stage by stage in an anvil,
 * equipped on a tamed dinosaur by its owner, and removed with shears. One game, booted once for
 * the class, is shared by all three tests, so each test adds its own named player and spawns its
 * creatures at its own coordinates. The forge helper takes the anvil's result, which spends the
 * inputs and the smith's levels, while the result helper only reads the preview. The use helper
 * returns the last chat message a player received, and tooltip renders an item's hover text as
 * strings.
 */
package com.elnonix.jamesibm.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.entity.system.DinosaurTamingSystem;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import com.elnonix.jamesibm.init.FossilsOriginsModItems;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class ArmorJobTest {
    /**
     * Booted once for the whole class, so anything one test leaves in the level, such as spawned
     * creatures, is still there for the next test.
     */
    private static final StandInLauncher GAME = StandInLauncher.boot(false);

    @Test
    void anvilForgedArmourIsEquippedOnTheOwnersDinosaurAndShearedOff() {
        ServerPlayer smith = GAME.addPlayer("Smith");
        // Thirty levels cover all three stage costs taken below; the first stage alone brings the
        // smith down to 28.
        smith.experienceLevel = 30;
        AnvilMenu anvil = new AnvilMenu(1, smith.getInventory());
        // An iron block plus feathers starts velociraptor armour at stage 1. Two of the five
        // feathers are taken, leaving three in the extra slot.
        ItemStack piece = forge(anvil, smith, new ItemStack(Items.IRON_BLOCK), new ItemStack(Items.FEATHER, 5));
        assertTrue(piece.is(FossilsOriginsModItems.VELOCIRAPTOR_ARMOR.get()));
        assertEquals(3, anvil.getInputSlots().getItem(AnvilMenu.ADDITIONAL_SLOT).getCount(), "the stage's 2 feathers are used");
        // Worked cost: stage 1 gives 1 and half of the 2 feathers used gives 1, so 30 - 2 = 28.
        assertEquals(28, smith.experienceLevel, "stage 1 plus half the 2 feathers");
        assertEquals("Forge progress: 1/3", tooltip(piece).get(0));
        // The piece from the previous step is fed back in, so progress is carried on the stack:
        // leather makes stage 2 and iron ingots make stage 3, the last of three.
        piece = forge(anvil, smith, piece, new ItemStack(Items.LEATHER, 2));
        assertEquals("Forge progress: 2/3", tooltip(piece).get(0));
        piece = forge(anvil, smith, piece, new ItemStack(Items.IRON_INGOT, 3));
        assertEquals(List.of("Completed Velociraptor armor."), tooltip(piece));

        Mob raptor = FossilsOriginsModEntities.VELOCIRAPTOR.get().spawn(GAME.level, new BlockPos(0, 64, 900), MobSpawnType.SPAWN_EGG);
        DinosaurTamingSystem.setTamed(raptor, smith);
        smith.moveTo(1.5D, 64.0D, 900.5D, 0.0F, 0.0F);
        // The base armour value is read first so the later checks are relative: wearing the piece
        // adds 15, and shearing brings the value back exactly.
        double armour = raptor.getAttributeValue(Attributes.ARMOR);
        smith.setItemInHand(InteractionHand.MAIN_HAND, piece);
        assertTrue(smith.interactOn(raptor, InteractionHand.MAIN_HAND).consumesAction());
        assertEquals(armour + 15.0D, raptor.getAttributeValue(Attributes.ARMOR), "armour raised");
        assertTrue(smith.getMainHandItem().isEmpty(), "the piece is worn");

        // Shears on the armoured raptor remove the piece, return it to the inventory, and cost the
        // shears one point of durability.
        smith.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SHEARS));
        assertTrue(smith.interactOn(raptor, InteractionHand.MAIN_HAND).consumesAction());
        assertEquals(armour, raptor.getAttributeValue(Attributes.ARMOR), "armour back to normal");
        assertEquals(1, smith.getInventory().items.stream().filter(stack -> stack.is(FossilsOriginsModItems.VELOCIRAPTOR_ARMOR.get())).count(), "the piece is given back");
        assertEquals(1, smith.getMainHandItem().getDamageValue(), "the shears wear");
    }

    @Test
    void theAnvilTakesOnlyTheRightInputsInOrder() {
        ServerPlayer smith = GAME.addPlayer("Apprentice");
        AnvilMenu anvil = new AnvilMenu(2, smith.getInventory());
        // Each of these inputs yields an empty result: a stack of two iron blocks, a single
        // feather where two are needed, and leather, which starts no armour.
        assertTrue(result(anvil, new ItemStack(Items.IRON_BLOCK, 2), new ItemStack(Items.FEATHER, 2)).isEmpty(), "exactly one iron block");
        assertTrue(result(anvil, new ItemStack(Items.IRON_BLOCK), new ItemStack(Items.FEATHER, 1)).isEmpty(), "too few feathers");
        assertTrue(result(anvil, new ItemStack(Items.IRON_BLOCK), new ItemStack(Items.LEATHER, 8)).isEmpty(), "no armour starts with leather");

        // A nautilus shell with the iron block starts mosasaurus armour, whose forge has eight
        // stages.
        ItemStack started = result(anvil, new ItemStack(Items.IRON_BLOCK), new ItemStack(Items.NAUTILUS_SHELL));
        assertTrue(started.is(FossilsOriginsModItems.MOSASAURUS_ARMOR.get()));
        assertEquals(2, anvil.getCost(), "stage 1 costs at least 1 besides the stage");
        assertTrue(result(anvil, started, new ItemStack(Items.LEATHER, 4)).isEmpty(), "stage 2 wants kelp, not leather");
        ItemStack second = result(anvil, started, new ItemStack(Items.KELP, 8));
        assertEquals("Forge progress: 2/8", tooltip(second).get(0));
        // Worked cost: stage 2 gives 2 and half of the 8 kelp gives 4, for a total of 6.
        assertEquals(6, anvil.getCost(), "stage 2 plus half of 8 kelp");
        // The result helper only previews the output, so the stack in the left slot still shows
        // 1/8.
        assertTrue(tooltip(started).contains("Forge progress: 1/8"), "the input piece is left as it was");

        // A freshly made stack counts as finished, since its tooltip reads Completed, so the anvil
        // must refuse to add further stages to it.
        ItemStack finished = new ItemStack(FossilsOriginsModItems.MOSASAURUS_ARMOR.get());
        assertTrue(result(anvil, finished, new ItemStack(Items.KELP, 8)).isEmpty(), "a finished piece takes no more stages");

        // Every armour item in the registry must name a fossils_origins entity type through its
        // armour key. It must also have a forge profile, shown by a fresh stack's tooltip starting
        // with Completed.
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof DinosaurArmorItem armour) {
                assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(ResourceLocation.fromNamespaceAndPath("fossils_origins", armour.getArmorKey())), armour.getArmorKey());
                assertTrue(tooltip(new ItemStack(item)).get(0).startsWith("Completed "), "a forge profile for " + armour.getArmorKey());
            }
        }
    }

    @Test
    void armourIsRefusedWhenUnfinishedOffTheOwnerOnAnotherSpeciesOrTwice() {
        ServerPlayer owner = GAME.addPlayer("Owner");
        ServerPlayer stranger = GAME.addPlayer("Passer");
        Mob rex = FossilsOriginsModEntities.TYRANNOSAURUS.get().spawn(GAME.level, new BlockPos(100, 64, 900), MobSpawnType.SPAWN_EGG);
        DinosaurTamingSystem.setTamed(rex, owner);
        // The owner and the stranger stand three blocks to either side of the rex.
        owner.moveTo(103.0D, 64.0D, 900.0D, 0.0F, 0.0F);
        stranger.moveTo(97.0D, 64.0D, 900.0D, 0.0F, 0.0F);
        double armour = rex.getAttributeValue(Attributes.ARMOR);

        // The bone block starts tyrannosaurus armour, which is left at stage 1 of 8.
        ItemStack unfinished = result(new AnvilMenu(3, owner.getInventory()), new ItemStack(Items.IRON_BLOCK), new ItemStack(Items.BONE_BLOCK));
        // The refusal names the next stage, four leather, with the item shown by its translation
        // key rather than a display name.
        assertEquals("Tyrannosaurus armor is unfinished (1/8). Next: 4x item.minecraft.leather - Wrap the massive harness around the chest and neck.",
                use(owner, rex, unfinished));
        assertEquals("Only this dinosaur's owner can equip armor.", use(stranger, rex, new ItemStack(FossilsOriginsModItems.TYRANNOSAURUS_ARMOR.get())));
        assertEquals("That armor does not fit this species.", use(owner, rex, new ItemStack(FossilsOriginsModItems.SPINOSAURUS_ARMOR.get())));
        assertEquals(armour, rex.getAttributeValue(Attributes.ARMOR), "none of these equips it");

        assertEquals("Armor equipped.", use(owner, rex, new ItemStack(FossilsOriginsModItems.TYRANNOSAURUS_ARMOR.get())));
        ItemStack spare = new ItemStack(FossilsOriginsModItems.TYRANNOSAURUS_ARMOR.get());
        // A second piece used on an already armoured rex is refused, and the held stack keeps its
        // one item.
        assertEquals("This dinosaur is already armored.", use(owner, rex, spare));
        assertEquals(1, spare.getCount(), "the spare is kept");
        assertEquals("Only this dinosaur's owner can remove armor.", use(stranger, rex, new ItemStack(Items.SHEARS)));
        // The stranger's shears leave the worn armour in place, so the raised armour value stays.
        assertEquals(armour + 15.0D, rex.getAttributeValue(Attributes.ARMOR));
    }

    private static ItemStack forge(AnvilMenu anvil, ServerPlayer smith, ItemStack left, ItemStack right) {
        anvil.getInputSlots().setItem(AnvilMenu.INPUT_SLOT, left);
        anvil.getInputSlots().setItem(AnvilMenu.ADDITIONAL_SLOT, right);
        // takeResult spends the inputs and charges the cost in levels, unlike the result helper,
        // which leaves the slots and levels unchanged.
        return anvil.takeResult(smith);
    }

    private static ItemStack result(AnvilMenu anvil, ItemStack left, ItemStack right) {
        anvil.getInputSlots().setItem(AnvilMenu.INPUT_SLOT, left);
        anvil.getInputSlots().setItem(AnvilMenu.ADDITIONAL_SLOT, right);
        return anvil.getResult();
    }

    private static String use(ServerPlayer player, Mob mob, ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        assertTrue(player.interactOn(mob, InteractionHand.MAIN_HAND).consumesAction());
        // Every interaction must consume the action, refusals included. The returned message is
        // the last one received, and an empty message list makes the index -1 and throws.
        return player.receivedMessages.get(player.receivedMessages.size() - 1).getString();
    }

    private static List<String> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        // Builds the hover text with an empty tooltip context and the normal flag, then flattens
        // each line to a plain string.
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        return lines.stream().map(Component::getString).toList();
    }
}
