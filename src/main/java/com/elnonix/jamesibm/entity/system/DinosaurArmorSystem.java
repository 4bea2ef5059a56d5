/*
 * Equips and removes species-specific armor on mobs by setting a custom armor attribute to 1 or 0,
 * then mirroring that flag as a fixed +15 bonus on the vanilla armor attribute.
 * tryArmorInteraction checks the held item, the player's right to command the mob and the species
 * before it calls setEquipped. setEquipped writes the flag, re-syncs the bonus and lets a
 * Stegosaurus refresh its chest state. A server-side tick handler also re-syncs every mob that has
 * the custom attribute once each 20 ticks, so the bonus follows the flag even when the flag is
 * changed without going through setEquipped.
 */
package com.elnonix.jamesibm.entity.system;

import com.elnonix.jamesibm.entity.StegosaurusEntity;
import com.elnonix.jamesibm.init.FossilsOriginsModAttributes;
import com.elnonix.jamesibm.item.DinosaurArmorCraftingSystem;
import com.elnonix.jamesibm.item.DinosaurArmorItem;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "fossils_origins")
public final class DinosaurArmorSystem {
    /**
     * A fixed modifier id lets syncArmorState find, replace or remove its own bonus without
     * touching other modifiers on the vanilla armor attribute.
     */
    private static final ResourceLocation ARMOR_BONUS_ID = ResourceLocation.fromNamespaceAndPath("fossils_origins", "dinosaur_armor");
    private static final double ARMOR_BONUS = 15.0D;

    private DinosaurArmorSystem() {
    }

    public static boolean hasArmorUpgrade(Mob mob) {
        AttributeInstance armor = mob.getAttribute(FossilsOriginsModAttributes.ARMOR);
        // Any value of 1 or more counts as armored, while setEquipped writes exactly 1 or 0. A mob
        // without the attribute is never armored.
        return armor != null && armor.getValue() >= 1.0D;
    }

    public static void syncArmorState(Mob mob) {
        AttributeInstance armor = mob.getAttribute(FossilsOriginsModAttributes.ARMOR);
        AttributeInstance vanillaArmor = mob.getAttribute(Attributes.ARMOR);
        if (armor == null || vanillaArmor == null) {
            return;
        }
        // The modifier is looked up by id, so the checks below can tell a missing bonus from one
        // with an outdated amount.
        AttributeModifier current = vanillaArmor.getModifier(ARMOR_BONUS_ID);
        if (hasArmorUpgrade(mob)) {
            // A bonus that exists but has a different amount is removed before the new one is
            // added, so only one modifier with this id stays on the attribute.
            if (current == null || current.amount() != ARMOR_BONUS) {
                if (current != null) {
                    vanillaArmor.removeModifier(current);
                }
                vanillaArmor.addPermanentModifier(new AttributeModifier(ARMOR_BONUS_ID, ARMOR_BONUS, AttributeModifier.Operation.ADD_VALUE));
            }
        } else if (current != null) {
            vanillaArmor.removeModifier(current);
        }
    }

    /**
     * On the client, both handled branches return SUCCESS at once. On the server, every handled
     * case returns CONSUME, refusals included. PASS is returned only when the held item is neither
     * armor nor shears used on an armored mob.
     */
    public static InteractionResult tryArmorInteraction(Mob mob, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (held.getItem() instanceof DinosaurArmorItem armor) {
            if (mob.level().isClientSide()) {
                return InteractionResult.SUCCESS;
            }
            if (DinosaurArmorCraftingSystem.isIncompleteArmor(held)) {
                DinosaurArmorCraftingSystem.notifyIncompleteArmor(player, held);
                return InteractionResult.CONSUME;
            }
            if (!DinosaurTamingSystem.canReceiveCommand(mob, player)) {
                player.displayClientMessage(Component.literal("Only this dinosaur's owner can equip armor."), true);
                return InteractionResult.CONSUME;
            }
            // The species id must equal the armor item's key, so a mob of type
            // fossils_origins:stegosaurus only accepts armor whose key is "stegosaurus".
            String speciesId = speciesId(mob);
            if (!speciesId.equals(armor.getArmorKey())) {
                player.displayClientMessage(Component.literal("That armor does not fit this species."), true);
                return InteractionResult.CONSUME;
            }
            if (hasArmorUpgrade(mob)) {
                player.displayClientMessage(Component.literal("This dinosaur is already armored."), true);
                return InteractionResult.CONSUME;
            }
            setEquipped(mob, true);
            // Creative players keep the armor item.
            if (!player.getAbilities().instabuild) {
                held.shrink(1);
            }
            mob.level().playSound(null, mob.blockPosition(), SoundEvents.ARMOR_EQUIP_IRON.value(), SoundSource.NEUTRAL, 1.0F, 0.9F);
            player.displayClientMessage(Component.literal("Armor equipped."), true);
            return InteractionResult.CONSUME;
        }
        if (held.is(Items.SHEARS) && hasArmorUpgrade(mob)) {
            if (mob.level().isClientSide()) {
                return InteractionResult.SUCCESS;
            }
            if (!DinosaurTamingSystem.canReceiveCommand(mob, player)) {
                player.displayClientMessage(Component.literal("Only this dinosaur's owner can remove armor."), true);
                return InteractionResult.CONSUME;
            }
            // The refund item is found by naming convention: a stegosaurus yields the item
            // fossils_origins:stegosaurus_armor. If the lookup returns null, no item is handed
            // back.
            Item speciesArmor = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("fossils_origins", speciesId(mob) + "_armor"));
            // The Stegosaurus chest storage is dropped and detached before the armor flag is
            // cleared.
            if (mob instanceof StegosaurusEntity stegosaurus) {
                stegosaurus.dropChestStorageAndDetach();
            }
            setEquipped(mob, false);
            if (speciesArmor != null) {
                ItemStack returned = new ItemStack(speciesArmor);
                // If the inventory is full, the returned armor is dropped at the player instead.
                if (!player.getInventory().add(returned)) {
                    player.drop(returned, false);
                }
            }
            if (!player.getAbilities().instabuild) {
                // Each removal costs the shears one point of durability, unless the player is in
                // creative mode.
                held.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
            }
            mob.level().playSound(null, mob.blockPosition(), SoundEvents.ARMOR_EQUIP_IRON.value(), SoundSource.NEUTRAL, 0.8F, 0.75F);
            player.displayClientMessage(Component.literal("Armor removed."), true);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    public static void setEquipped(Mob mob, boolean equipped) {
        AttributeInstance armor = mob.getAttribute(FossilsOriginsModAttributes.ARMOR);
        if (armor == null) {
            return;
        }
        armor.setBaseValue(equipped ? 1.0D : 0.0D);
        syncArmorState(mob);
        if (mob instanceof StegosaurusEntity stegosaurus) {
            stegosaurus.refreshChestUpgradeState();
        }
    }

    @SubscribeEvent
    public static void onLivingTick(EntityTickEvent.Post event) {
        // The sync runs only when tickCount mod 20 equals the id mod 20. A mob with id 43 syncs at
        // tickCount 3, 23, 43 and so on. floorMod keeps negative ids in the range 0 to 19, which
        // spreads the work across ticks.
        if (!(event.getEntity() instanceof Mob mob) || mob.level().isClientSide() || mob.tickCount % 20 != Math.floorMod(mob.getId(), 20) || mob.getAttribute(FossilsOriginsModAttributes.ARMOR) == null) {
            return;
        }
        syncArmorState(mob);
    }

    private static String speciesId(Mob mob) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        // Only entity types in the fossils_origins namespace yield their registry path. Any other
        // type yields an empty id.
        return id != null && "fossils_origins".equals(id.getNamespace()) ? id.getPath() : "";
    }
}
