/*
 * Adds a chest-storage upgrade to a tamed, armored dinosaur. The owner right-clicks with a chest
 * to attach chests one at a time. Once four are attached, an empty-handed click opens one of two
 * 54-slot containers, the second one when secondary use is active. The chest count and a
 * confirmation flag live in the entity's persistent data, and every change to the count goes
 * through setChestCount, which clamps it and recomputes the CHEST attribute that the client
 * checks. Saving and loading copy the flag, the count and both containers to NBT, and death drops
 * the contents plus the attached chests. Riding is disabled, and spawning is limited to
 * non-Peaceful ground placement.
 */
package com.elnonix.jamesibm.entity;

import com.elnonix.jamesibm.entity.base.AbstractDinosaurEntity;
import com.elnonix.jamesibm.entity.system.DinosaurArmorSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSpeciesBehaviorSystem;
import com.elnonix.jamesibm.entity.system.DinosaurTamingSystem;
import com.elnonix.jamesibm.init.FossilsOriginsModAttributes;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.Containers;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public class StegosaurusEntity extends AbstractDinosaurEntity
{
    /**
     * Chests needed before storage opens, and also the upper clamp bound for the count, so a fifth
     * chest is never accepted.
     */
    private static final int REQUIRED_CHESTS = 4;
    /**
     * Six rows of nine slots, matching the ChestMenu.sixRows layout built in createStorageMenu.
     */
    private static final int STORAGE_SIZE = 54;
    /**
     * These keys serve both as persistent-data keys and as keys in the saved compound.
     */
    private static final String DATA_CHEST_COUNT = "fossilsStegosaurusChestCount";
    private static final String DATA_CHEST_INSTALLATION_CONFIRMED = "fossilsStegosaurusChestInstallationConfirmed";
    private static final String DATA_STORAGE_PRIMARY = "fossilsStegosaurusStoragePrimary";
    private static final String DATA_STORAGE_SECONDARY = "fossilsStegosaurusStorageSecondary";

    /**
     * Two independent inventories; the boolean passed to the inner class only selects which dirty
     * marker its setChanged writes.
     */
    private final SimpleContainer primaryStorage;
    private final SimpleContainer secondaryStorage;

    public StegosaurusEntity(EntityType<StegosaurusEntity> type, Level level)
    {
        super(type, level);

        this.xpReward = 0;
        this.primaryStorage = new StegosaurusStorageContainer(false);
        this.secondaryStorage = new StegosaurusStorageContainer(true);
    }

    @Override
    protected void registerGoals()
    {
        // No AI goals are registered for this species.
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand)
    {
        // Base interactions take priority; storage handling runs only when the base result does
        // not consume the action, and a non-consuming storage result falls back to the base
        // result.
        InteractionResult superResult = super.mobInteract(player, hand);

        if (superResult.consumesAction())
        {
            return superResult;
        }

        InteractionResult storageResult = this.handleChestStorageInteraction(player, hand);
        return storageResult.consumesAction() ? storageResult : superResult;
    }

    @Override
    public boolean canAddPassenger(Entity passenger)
    {
        // Riding is disabled: no passenger can be added, and no passenger ever controls movement.
        return false;
    }

    @Override
    public LivingEntity getControllingPassenger()
    {
        return null;
    }

    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction moveFunction)
    {
        super.positionRider(passenger, moveFunction);
    }

    @Override
    public void travel(Vec3 travelVector)
    {
        super.travel(travelVector);
    }

    @Override
    public void die(DamageSource damageSource)
    {
        // Storage and chest items are dropped on the server before the base death handling runs.
        if (!this.level().isClientSide())
        {
            this.dropChestStorageAndDetach();
        }

        super.die(damageSource);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound)
    {
        super.addAdditionalSaveData(compound);

        // getChestCount yields 0 unless installation is confirmed, so an unconfirmed entity always
        // saves a count of 0.
        compound.putInt(DATA_CHEST_COUNT, this.getChestCount());
        compound.putBoolean(DATA_CHEST_INSTALLATION_CONFIRMED, this.hasConfirmedChestInstallation());
        compound.put(DATA_STORAGE_PRIMARY, this.primaryStorage.createTag(this.registryAccess()));
        compound.put(DATA_STORAGE_SECONDARY, this.secondaryStorage.createTag(this.registryAccess()));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound)
    {
        super.readAdditionalSaveData(compound);

        // The flag must be stored before setChestCount, because the attribute refresh reads the
        // count through getChestCount, which ignores the count while the flag is false; for
        // example, confirmed=false with a saved count of 3 loads as 0.
        boolean confirmed = compound.getBoolean(DATA_CHEST_INSTALLATION_CONFIRMED);
        this.getPersistentData().putBoolean(DATA_CHEST_INSTALLATION_CONFIRMED, confirmed);
        this.setChestCount(confirmed ? compound.getInt(DATA_CHEST_COUNT) : 0);

        // Storage is restored only when the saved entry is a list of item compounds.
        if (compound.contains(DATA_STORAGE_PRIMARY, Tag.TAG_LIST))
        {
            this.primaryStorage.fromTag(compound.getList(DATA_STORAGE_PRIMARY, Tag.TAG_COMPOUND), this.registryAccess());
        }

        if (compound.contains(DATA_STORAGE_SECONDARY, Tag.TAG_LIST))
        {
            this.secondaryStorage.fromTag(compound.getList(DATA_STORAGE_SECONDARY, Tag.TAG_COMPOUND), this.registryAccess());
        }

        DinosaurArmorSystem.syncArmorState(this);
    }

    public boolean hasChestUpgrade()
    {
        // On the client, the CHEST attribute value written by refreshChestUpgradeState (1.0 or
        // 0.0) is read, with 0.5 splitting the two; the server recomputes from taming, armor and
        // count.
        if (this.level().isClientSide())
        {
            AttributeInstance attribute = this.getAttribute(FossilsOriginsModAttributes.CHEST);
            return attribute != null && attribute.getValue() >= 0.5D;
        }

        return DinosaurTamingSystem.isTamed(this) && this.hasArmorUpgrade() && this.getChestCount() >= REQUIRED_CHESTS;
    }

    public void refreshChestUpgradeState()
    {
        AttributeInstance attribute = this.getAttribute(FossilsOriginsModAttributes.CHEST);

        if (attribute != null)
        {
            boolean active = DinosaurTamingSystem.isTamed(this)
                    && this.hasArmorUpgrade()
                    && this.getChestCount() >= REQUIRED_CHESTS;
            // The base value is 1.0 only when the entity is tamed, armored and holds all four
            // chests; otherwise it is 0.0.
            attribute.setBaseValue(active ? 1.0D : 0.0D);
        }
    }

    public void dropChestStorageAndDetach()
    {
        if (this.level().isClientSide())
        {
            return;
        }

        // The count is captured before it is reset so that the same number of chest items can be
        // returned.
        int installedChests = this.getChestCount();
        Containers.dropContents(this.level(), this.blockPosition(), this.primaryStorage);
        Containers.dropContents(this.level(), this.blockPosition(), this.secondaryStorage);
        // Emptying both containers after dropping means a repeated call drops no further items.
        this.primaryStorage.clearContent();
        this.secondaryStorage.clearContent();

        if (installedChests > 0)
        {
            this.spawnAtLocation(new ItemStack(Items.CHEST, installedChests));
        }

        // Clearing the flag and zeroing the count also resets the CHEST attribute through
        // setChestCount.
        this.getPersistentData().putBoolean(DATA_CHEST_INSTALLATION_CONFIRMED, false);
        this.setChestCount(0);
    }

    public static void init(RegisterSpawnPlacementsEvent event)
    {
        // REPLACE overrides any earlier placement for this type: ground spawns never happen on
        // Peaceful and otherwise follow the standard mob spawn rules.
        event.register(
                FossilsOriginsModEntities.STEGOSAURUS.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, world, reason, pos, random) -> world.getDifficulty() != Difficulty.PEACEFUL
                        && Mob.checkMobSpawnRules(type, world, reason, pos, random),
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    public static AttributeSupplier.Builder createAttributes()
    {
        // Attributes come from the shared species table, keyed by this species name.
        return DinosaurSpeciesBehaviorSystem.createAttributes("stegosaurus");
    }

    private InteractionResult handleChestStorageInteraction(Player player, InteractionHand hand)
    {
        // Untamed animals give PASS, so mobInteract returns the base result.
        if (!DinosaurTamingSystem.isTamed(this))
        {
            return InteractionResult.PASS;
        }

        ItemStack stack = player.getItemInHand(hand);

        // The chest branch runs only while fewer than four chests are attached; at four, a held
        // chest falls through to the non-empty-hand PASS below.
        if (stack.is(Items.CHEST) && this.getChestCount() < REQUIRED_CHESTS)
        {
            if (!DinosaurTamingSystem.isOwnedBy(this, player))
            {
                if (!this.level().isClientSide())
                {
                    player.displayClientMessage(Component.literal(this.getName().getString() + " does not obey you."), true);
                }

                // A refusal still consumes the click on both sides, while the message is sent only
                // from the server.
                return InteractionResult.sidedSuccess(this.level().isClientSide());
            }

            if (!this.hasArmorUpgrade())
            {
                if (!this.level().isClientSide())
                {
                    player.displayClientMessage(Component.literal("Equip Stegosaurus armor before attaching chests."), true);
                }

                return InteractionResult.sidedSuccess(this.level().isClientSide());
            }

            if (!this.level().isClientSide())
            {
                // The flag is set before the count is incremented so getChestCount reads the
                // stored value; for example, 2 becomes 3 and the message shows "3/4".
                this.getPersistentData().putBoolean(DATA_CHEST_INSTALLATION_CONFIRMED, true);
                this.setChestCount(this.getChestCount() + 1);
                this.consumeHeldItem(player, hand, stack);
                player.displayClientMessage(Component.literal("Stegosaurus chests: " + this.getChestCount() + "/" + REQUIRED_CHESTS), true);
            }

            return InteractionResult.sidedSuccess(this.level().isClientSide());
        }

        // Any other held item passes, so only an empty hand can open storage.
        if (!stack.isEmpty())
        {
            return InteractionResult.PASS;
        }

        if (!DinosaurTamingSystem.isOwnedBy(this, player))
        {
            if (!this.level().isClientSide())
            {
                player.displayClientMessage(Component.literal(this.getName().getString() + " does not obey you."), true);
            }

            return InteractionResult.sidedSuccess(this.level().isClientSide());
        }

        // The fourth chest may be attached while the upgrade check still fails for other reasons,
        // such as armor later removed.
        if (!this.hasChestUpgrade())
        {
            if (!this.level().isClientSide())
            {
                player.displayClientMessage(Component.literal("Stegosaurus requires 4 chests before storage opens."), true);
            }

            return InteractionResult.sidedSuccess(this.level().isClientSide());
        }

        if (!this.level().isClientSide())
        {
            // Only the server opens the menu; secondary use selects the second container.
            this.openStorage(player, player.isSecondaryUseActive());
        }

        return InteractionResult.sidedSuccess(this.level().isClientSide());
    }

    private int getChestCount()
    {
        CompoundTag data = this.getPersistentData();
        // Both the flag and the key are required; the value is clamped to 0..4, so a stored 9
        // reads as 4 and a stored -1 as 0.
        return this.hasConfirmedChestInstallation() && data.contains(DATA_CHEST_COUNT)
                ? Mth.clamp(data.getInt(DATA_CHEST_COUNT), 0, REQUIRED_CHESTS)
                : 0;
    }

    private boolean hasConfirmedChestInstallation()
    {
        return this.getPersistentData().getBoolean(DATA_CHEST_INSTALLATION_CONFIRMED);
    }

    private void setChestCount(int count)
    {
        // Clamping, then refreshing the attribute, keeps the CHEST attribute in step with every
        // count change.
        int clamped = Mth.clamp(count, 0, REQUIRED_CHESTS);
        this.getPersistentData().putInt(DATA_CHEST_COUNT, clamped);
        this.refreshChestUpgradeState();
    }

    private void openStorage(Player player, boolean secondary)
    {
        // Menus can only be opened for a server-side player.
        if (!(player instanceof ServerPlayer serverPlayer))
        {
            return;
        }

        SimpleContainer storage = secondary ? this.secondaryStorage : this.primaryStorage;
        Component title = Component.literal(secondary ? "Stegosaurus Storage II" : "Stegosaurus Storage I");
        // The provider captures the chosen container, and the title shows which of the two it is.
        MenuProvider provider = new SimpleMenuProvider((id, inventory, menuPlayer) ->
                this.createStorageMenu(id, inventory, storage), title);
        serverPlayer.openMenu(provider);
    }

    private AbstractContainerMenu createStorageMenu(int id, Inventory inventory, SimpleContainer storage)
    {
        return ChestMenu.sixRows(id, inventory, storage);
    }

    private void consumeHeldItem(Player player, InteractionHand hand, ItemStack stack)
    {
        // In creative build mode the chest is attached without being used up.
        if (!player.getAbilities().instabuild)
        {
            stack.shrink(1);

            if (stack.isEmpty())
            {
                // An emptied stack is replaced with ItemStack.EMPTY in the hand.
                player.setItemInHand(hand, ItemStack.EMPTY);
            }
        }
    }

    private class StegosaurusStorageContainer extends SimpleContainer
    {
        private final boolean secondary;

        private StegosaurusStorageContainer(boolean secondary)
        {
            super(STORAGE_SIZE);
            this.secondary = secondary;
        }

        @Override
        public boolean stillValid(Player player)
        {
            // An open menu stays valid only while the entity is alive and upgraded, the player
            // owns it, and the player is within 8 blocks (64 is 8 squared).
            return StegosaurusEntity.this.isAlive()
                    && StegosaurusEntity.this.hasChestUpgrade()
                    && DinosaurTamingSystem.isOwnedBy(StegosaurusEntity.this, player)
                    && player.distanceToSqr(StegosaurusEntity.this) <= 64.0D;
        }

        @Override
        public void setChanged()
        {
            super.setChanged();
            // Each container sets its own dirty key in the entity's persistent data on every
            // change.
            StegosaurusEntity.this.getPersistentData().putBoolean(this.secondary
                    ? "fossilsStegosaurusStorageSecondaryDirty"
                    : "fossilsStegosaurusStoragePrimaryDirty",
                    true);
        }
    }
}
