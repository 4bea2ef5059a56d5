// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: the host game is not available here.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** A player: inventory and hands, abilities, the messages it was shown, and the interact/attack actions. */
public abstract class Player extends LivingEntity {
    /**
     * Messages are recorded rather than sent, and creative state comes from instabuild rather than
     * a game mode, unlike the game's player.
     */
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public int experienceLevel;
    /** Stand-in record of every displayClientMessage/sendSystemMessage, in order, so a run can read what the player was told. */
    public final List<Component> receivedMessages = new ArrayList<>();

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final String name;
    private int containerCounter;

    protected Player(Level level, UUID uuid, String name) {
        super(EntityType.PLAYER, level);
        this.uuid = uuid;
        this.name = name;
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.1D)
                .add(Attributes.ATTACK_SPEED)
                .add(Attributes.ATTACK_KNOCKBACK);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public String getScoreboardName() {
        return name;
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        receivedMessages.add(message);
    }

    public void giveExperienceLevels(int levels) {
        experienceLevel = Math.max(0, experienceLevel + levels);
    }

    /** The arrows a bow shoots: an arrow stack in a hand, else the first in the inventory; empty if none. */
    public ItemStack getProjectile(ItemStack weapon) {
        // weapon is ignored here; the game looks only for ammo that weapon supports, and gives a
        // creative player a plain arrow when none is found.
        if (getOffhandItem().getItem() instanceof ArrowItem) {
            return getOffhandItem();
        }
        if (getMainHandItem().getItem() instanceof ArrowItem) {
            return getMainHandItem();
        }
        for (ItemStack stack : inventory.items) {
            if (stack.getItem() instanceof ArrowItem) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    public boolean canEat(boolean canAlwaysEat) {
        // Always true here; the game lets a player eat only when invulnerable, when canAlwaysEat
        // is set, or when its hunger is not full.
        return true;
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source) || abilities.invulnerable;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case BODY -> ItemStack.EMPTY;
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case BODY -> { }
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
    }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        // Unlike the game, the item gets no throw motion, pickup delay or thrower, and
        // includeThrowerName is ignored.
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3D, getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    /** Posts PlayerTickEvent.Pre and Post around the living tick. */
    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    /** Right-click on an entity: the cancellable EntityInteract event, then the entity's own handling, then the held item's. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        if (isSpectator()) {
            return InteractionResult.PASS;
        }
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, target);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            return event.getCancellationResult();
        }
        ItemStack stack = getItemInHand(hand);
        ItemStack before = stack.copy();
        InteractionResult result = target.interact(this, hand);
        if (result.consumesAction()) {
            if (abilities.instabuild && stack == getItemInHand(hand) && stack.getCount() < before.getCount()) {
                stack.setCount(before.getCount());
            }
            return result;
        }
        if (!stack.isEmpty() && target instanceof LivingEntity living) {
            if (abilities.instabuild) {
                stack = before;
            }
            result = stack.getItem().interactLivingEntity(stack, this, living, hand);
            if (result.consumesAction()) {
                if (stack.isEmpty() && !abilities.instabuild) {
                    setItemInHand(hand, ItemStack.EMPTY);
                }
                return result;
            }
        }
        return InteractionResult.PASS;
    }

    /** Left-click on an entity: the cancellable AttackEntityEvent, then a hit with the main-hand weapon's damage. */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) {
            return;
        }
        // Much simpler than the game: no attack cooldown, critical hits, sweeping or enchantment
        // damage; only additive attack-damage modifiers not tied to the offhand are added.
        ItemStack weapon = getMainHandItem();
        double damage = getAttributeValue(Attributes.ATTACK_DAMAGE);
        if (!weapon.isEmpty()) {
            ItemAttributeModifiers modifiers = weapon.getItem().getDefaultAttributeModifiers(weapon);
            for (ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
                if (entry.attribute().value() == Attributes.ATTACK_DAMAGE.value() && entry.slot() != EquipmentSlotGroup.OFFHAND
                        && entry.modifier().operation() == AttributeModifier.Operation.ADD_VALUE) {
                    damage += entry.modifier().amount();
                }
            }
        }
        if (target.hurt(damageSources().playerAttack(this), (float) damage)) {
            if (target instanceof LivingEntity living) {
                float yaw = getYRot() * ((float) Math.PI / 180.0F);
                if (isSprinting()) {
                    living.knockback(0.5D, Math.sin(yaw), -Math.cos(yaw));
                }
                if (!weapon.isEmpty()) {
                    weapon.getItem().hurtEnemy(weapon, living, this);
                }
            }
            setLastHurtMob(target);
        }
    }
}
