/*
 * Keeps the state of a placed dinosaur egg block and runs its hatching on the server tick.
 * serverTick counts incubation up to a randomly picked target, moving the block's HATCH stage
 * through 0 to 2. Once the target is reached it calls spawnBaby, one egg at a time, and waits a
 * random 150 to 700 ticks between eggs. Each baby gets its species, next genetics entry, family,
 * herd, rot severity and incubator from this entity, which passes them to the genetics, disease,
 * growth, family and advancement systems. All fields are written by saveAdditional and read by
 * loadAdditional, and the client update tag reuses the full save.
 */
package com.elnonix.jamesibm.block.entity;

import com.elnonix.jamesibm.advancement.FossilsOriginsAdvancementSystem;
import com.elnonix.jamesibm.block.DinosaurEggBlock;
import com.elnonix.jamesibm.entity.AnkylosaurusEntity;
import com.elnonix.jamesibm.entity.system.DinosaurDiseaseSystem;
import com.elnonix.jamesibm.entity.system.DinosaurFamilySystem;
import com.elnonix.jamesibm.entity.system.DinosaurGender;
import com.elnonix.jamesibm.entity.system.DinosaurGeneticsSystem;
import com.elnonix.jamesibm.entity.system.DinosaurGrowthSystem;
import com.elnonix.jamesibm.init.FossilsOriginsModBlockEntities;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class DinosaurEggBlockEntity extends BlockEntity {
    /**
     * loadAdditional and saveAdditional share these keys, so renaming one leaves that value unread
     * in existing saves.
     */
    private static final String SPECIES_KEY = "Species";
    private static final String INCUBATION_KEY = "IncubationTicks";
    private static final String TARGET_INCUBATION_KEY = "TargetIncubationTicks";
    private static final String HATCH_DELAY_KEY = "HatchDelayTicks";
    private static final String EGG_ROT_SEVERITY_KEY = "EggRotSeverity";
    private static final String GENETICS_KEY = "Genetics";
    private static final String ANKYLOSAUR_HERD_ID_KEY = "AnkylosaurHerdId";
    private static final String PARENT_A_KEY = "ParentA";
    private static final String PARENT_B_KEY = "ParentB";
    private static final String SOCIAL_GROUP_KEY = "SocialGroup";
    private static final String INCUBATOR_KEY = "Incubator";
    /**
     * randomBetweenEggHatchTicks uses both bounds inclusively, giving 150 to 700 ticks.
     */
    private static final int MIN_BETWEEN_EGG_HATCH_TICKS = 150;
    private static final int MAX_BETWEEN_EGG_HATCH_TICKS = 700;

    /**
     * A null value makes spawnBaby fail, so a fully incubated egg keeps retrying every tick
     * without hatching.
     */
    @Nullable
    private ResourceLocation speciesId;
    @Nullable
    private UUID ankylosaurHerdId;
    @Nullable
    private UUID parentA;
    @Nullable
    private UUID parentB;
    @Nullable
    private UUID socialGroupId;
    @Nullable
    private UUID incubator;
    /**
     * Counts up by one per server tick and stops at targetIncubationTicks.
     */
    private int incubationTicks;
    /**
     * Zero or less means no target has been picked yet; getOrCreateTargetIncubationTicks picks one
     * lazily.
     */
    private int targetIncubationTicks;
    /**
     * Countdown between eggs after incubation ends; it starts at 0, so the first egg hatches as
     * soon as the target is reached.
     */
    private int hatchDelayTicks;
    private int eggRotSeverity;
    /**
     * One compound per baby, used from the front by consumeNextGeneticsTag.
     */
    private ListTag geneticsTags = new ListTag();

    public DinosaurEggBlockEntity(BlockPos position, BlockState state) {
        super(FossilsOriginsModBlockEntities.DINOSAUR_EGG.get(), position, state);
    }

    /**
     * Does nothing on the client or once the block is no longer a DinosaurEggBlock. The order per
     * call is incubation, then the hatch delay, then hatching, and each stage returns early.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, DinosaurEggBlockEntity blockEntity) {
        if (!(level instanceof ServerLevel serverLevel) || !(state.getBlock() instanceof DinosaurEggBlock)) {
            return;
        }

        // Nest disease check once a minute, staggered per position
        if ((blockEntity.incubationTicks + pos.asLong()) % 1200L == 0L) {
            DinosaurDiseaseSystem.tickNestDisease(serverLevel, pos, blockEntity);
        }

        DinosaurEggBlock.EggSize size = state.getValue(DinosaurEggBlock.SIZE);
        int totalTicks = blockEntity.getOrCreateTargetIncubationTicks(serverLevel, size);
        if (blockEntity.incubationTicks < totalTicks) {
            blockEntity.incubationTicks++;
            // The stage is incubationTicks * 3 / totalTicks, capped at 2. For a 6000-tick target
            // it becomes 1 at tick 2000 and 2 at tick 4000, and the cap keeps tick 6000 at 2
            // instead of 3.
            int hatchStage = Math.min(2, blockEntity.incubationTicks * 3 / totalTicks);
            // The block is set only when the stage changes, so most ticks cause no block update.
            if (state.getValue(DinosaurEggBlock.HATCH) != hatchStage) {
                BlockState updatedState = state.setValue(DinosaurEggBlock.HATCH, hatchStage);
                level.setBlock(pos, updatedState, Block.UPDATE_ALL);
                state = updatedState;
            }
            blockEntity.setChanged();
            return;
        }

        if (blockEntity.hatchDelayTicks > 0) {
            blockEntity.hatchDelayTicks--;
            blockEntity.setChanged();
            return;
        }

        // On failure nothing changes and the delay stays at 0, so the hatch is retried next tick.
        // hatchOneEgg and a new delay happen only after the baby is in the world.
        if (blockEntity.spawnBaby(serverLevel, pos)) {
            DinosaurEggBlock.hatchOneEgg(level, pos, state);
            blockEntity.hatchDelayTicks = randomBetweenEggHatchTicks(serverLevel);
            blockEntity.setChanged();
        }
    }

    /**
     * Saved and pushed to clients through syncToClient.
     */
    public void setSpecies(ResourceLocation speciesId) {
        this.speciesId = speciesId;
        this.setChanged();
        this.syncToClient();
    }

    public boolean hasSpecies(ResourceLocation speciesId) {
        // Equality is called on the argument, so an unset species gives false.
        return speciesId.equals(this.speciesId);
    }

    @Nullable
    public ResourceLocation getSpeciesId() {
        return speciesId;
    }

    public void setAnkylosaurHerdId(@Nullable UUID herdId) {
        ankylosaurHerdId = herdId;
        setChanged();
        syncToClient();
    }

    @Nullable
    public UUID getAnkylosaurHerdId() {
        return ankylosaurHerdId;
    }

    /**
     * Unlike setSpecies, this sends no block update. Clients see the new values only in a later
     * update tag.
     */
    public void setFamily(@Nullable UUID parentA, @Nullable UUID parentB, @Nullable UUID socialGroupId) {
        this.parentA = parentA;
        this.parentB = parentB;
        this.socialGroupId = socialGroupId;
        this.setChanged();
    }

    public void setIncubator(@Nullable UUID incubator) {
        // Only the first non-null incubator is kept. Later calls, and null, never replace it.
        if (this.incubator == null && incubator != null) {
            this.incubator = incubator;
            this.setChanged();
        }
    }

    public void copyEggDataFrom(DinosaurEggBlockEntity source) {
        this.speciesId = source.speciesId;
        this.ankylosaurHerdId = source.ankylosaurHerdId;
        this.parentA = source.parentA;
        this.parentB = source.parentB;
        this.socialGroupId = source.socialGroupId;
        this.incubator = source.incubator;
        this.incubationTicks = source.incubationTicks;
        this.targetIncubationTicks = source.targetIncubationTicks;
        this.hatchDelayTicks = source.hatchDelayTicks;
        this.eggRotSeverity = source.eggRotSeverity;
        // The list is copied so removals on one entity don't affect the other.
        this.geneticsTags = source.geneticsTags.copy();
        this.setChanged();
        this.syncToClient();
    }

    public void setEggRotSeverity(int severity) {
        // Negative severities are stored as 0.
        this.eggRotSeverity = Math.max(0, severity);
        this.setChanged();
    }

    public int getEggRotSeverity() {
        return eggRotSeverity;
    }

    public void addIncubationPenalty(int ticks) {
        // Non-positive penalties are ignored. For example, a 6000-tick target with a 200-tick
        // penalty becomes 6200.
        if (ticks <= 0) {
            return;
        }

        // Penalties raise the target, so one added before the first pick has the target picked
        // first; otherwise the penalty alone would become the whole incubation time.
        if (targetIncubationTicks <= 0 && level instanceof ServerLevel serverLevel) {
            getOrCreateTargetIncubationTicks(serverLevel, getBlockState().getValue(DinosaurEggBlock.SIZE));
        }
        this.targetIncubationTicks += ticks;
        this.setChanged();
    }

    public void setGeneticsTags(ListTag geneticsTags) {
        // The copy keeps later removals in consumeNextGeneticsTag away from the caller's list.
        this.geneticsTags = geneticsTags.copy();
        this.setChanged();
        this.syncToClient();
    }

    // Each hatched baby takes the next genetics entry in order
    private CompoundTag consumeNextGeneticsTag() {
        // When the entries run out, each baby gets an empty compound.
        if (geneticsTags.isEmpty()) {
            return new CompoundTag();
        }

        // The entry is copied before removal so the returned tag doesn't depend on this list.
        CompoundTag genetics = geneticsTags.getCompound(0).copy();
        geneticsTags.remove(0);
        this.setChanged();
        return genetics;
    }

    private int getOrCreateTargetIncubationTicks(ServerLevel level, DinosaurEggBlock.EggSize size) {
        if (targetIncubationTicks <= 0) {
            int minTicks = DinosaurEggBlock.getIncubationTicks(size);
            int maxTicks = DinosaurEggBlock.getMaxIncubationTicks(size);
            // The result is uniform in [min, max]. With min 6000 and max 8000 this is 6000 +
            // nextInt(2001), so 6000 to 8000. If max is below min, Math.max keeps nextInt's bound
            // at 1 and the result is min.
            targetIncubationTicks = minTicks + level.random.nextInt(Math.max(1, maxTicks - minTicks + 1));
            setChanged();
        }

        return targetIncubationTicks;
    }

    private static int randomBetweenEggHatchTicks(ServerLevel level) {
        // 150 + nextInt(551), so 150 to 700 inclusive.
        return MIN_BETWEEN_EGG_HATCH_TICKS + level.random.nextInt(MAX_BETWEEN_EGG_HATCH_TICKS - MIN_BETWEEN_EGG_HATCH_TICKS + 1);
    }

    /**
     * Returns true only when the entity was added to the level. All data is applied before
     * addFreshEntity, so the baby enters the world fully set up.
     */
    private boolean spawnBaby(ServerLevel level, BlockPos pos) {
        if (speciesId == null) {
            return false;
        }

        EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(speciesId);
        if (entityType == null) {
            return false;
        }

        Entity entity = entityType.create(level);
        if (entity == null) {
            return false;
        }

        // Centred on the block, 0.1 above its base, facing a random direction.
        entity.moveTo(pos.getX() + 0.5D, pos.getY() + 0.1D, pos.getZ() + 0.5D, level.random.nextFloat() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) {
            DifficultyInstance difficulty = level.getCurrentDifficultyAt(pos);
            mob.finalizeSpawn(level, difficulty, MobSpawnType.BREEDING, null);
            // Marked persistent so the hatched baby isn't despawned by distance.
            mob.setPersistenceRequired();
        }

        if (entity instanceof LivingEntity living) {
            setBabyAttributes(living, level);
            if (living instanceof Mob mob) {
                DinosaurGeneticsSystem.applyEggGenetics(mob, consumeNextGeneticsTag());
                // The stored rot severity is passed to the disease system.
                DinosaurDiseaseSystem.applyHatchDiseases(mob, level, pos, eggRotSeverity);
            }
        }

        if (entity instanceof AnkylosaurusEntity ankylosaurus) {
            AnkylosaurusEntity.assignHatchedHerd(ankylosaurus, level, ankylosaurHerdId);
        }

        if (entity instanceof Mob mob) {
            DinosaurFamilySystem.assignHatchedFamily(mob, parentA, parentB, socialGroupId);
        }

        // If the level rejects the entity, no egg is used up and no delay is set.
        if (!level.addFreshEntity(entity)) {
            return false;
        }

        // The incubator may be null if none was recorded.
        FossilsOriginsAdvancementSystem.onEggHatched(level, entity, incubator);
        return true;
    }

    private static void setBabyAttributes(LivingEntity living, ServerLevel level) {
        // nextBoolean gives an even chance of male or female.
        boolean male = level.random.nextBoolean();
        DinosaurGender.setMale(living, male);

        if (living instanceof Mob mob) {
            DinosaurGrowthSystem.markBornFromEgg(mob);
            DinosaurGrowthSystem.initializeEggBornAge(mob);
        }
    }

    private void syncToClient() {
        // Runs only on the server. Passing the same state as old and new asks the level to resend
        // this block entity's data without a state change.
        if (level != null && !level.isClientSide) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_ALL);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Fields missing from the tag are reset to null or 0, so a reloaded entity keeps no
        // earlier values. tryParse yields null for a malformed species string.
        super.loadAdditional(tag, registries);
        if (tag.contains(SPECIES_KEY)) {
            speciesId = ResourceLocation.tryParse(tag.getString(SPECIES_KEY));
        } else {
            speciesId = null;
        }

        if (tag.hasUUID(ANKYLOSAUR_HERD_ID_KEY)) {
            ankylosaurHerdId = tag.getUUID(ANKYLOSAUR_HERD_ID_KEY);
        } else {
            ankylosaurHerdId = null;
        }

        parentA = tag.hasUUID(PARENT_A_KEY) ? tag.getUUID(PARENT_A_KEY) : null;
        parentB = tag.hasUUID(PARENT_B_KEY) ? tag.getUUID(PARENT_B_KEY) : null;
        socialGroupId = tag.hasUUID(SOCIAL_GROUP_KEY) ? tag.getUUID(SOCIAL_GROUP_KEY) : null;
        incubator = tag.hasUUID(INCUBATOR_KEY) ? tag.getUUID(INCUBATOR_KEY) : null;

        incubationTicks = tag.getInt(INCUBATION_KEY);
        targetIncubationTicks = tag.getInt(TARGET_INCUBATION_KEY);
        hatchDelayTicks = tag.getInt(HATCH_DELAY_KEY);
        eggRotSeverity = tag.getInt(EGG_ROT_SEVERITY_KEY);
        // The list is read only when the key holds a list, and is copied.
        geneticsTags = tag.contains(GENETICS_KEY, Tag.TAG_LIST) ? tag.getList(GENETICS_KEY, Tag.TAG_COMPOUND).copy() : new ListTag();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Null ids and an empty genetics list are left out; loadAdditional reads those back as
        // null and an empty list.
        super.saveAdditional(tag, registries);
        if (speciesId != null) {
            tag.putString(SPECIES_KEY, speciesId.toString());
        }

        if (ankylosaurHerdId != null) {
            tag.putUUID(ANKYLOSAUR_HERD_ID_KEY, ankylosaurHerdId);
        }

        if (parentA != null) {
            tag.putUUID(PARENT_A_KEY, parentA);
        }
        if (parentB != null) {
            tag.putUUID(PARENT_B_KEY, parentB);
        }
        if (socialGroupId != null) {
            tag.putUUID(SOCIAL_GROUP_KEY, socialGroupId);
        }
        if (incubator != null) {
            tag.putUUID(INCUBATOR_KEY, incubator);
        }

        tag.putInt(INCUBATION_KEY, incubationTicks);
        tag.putInt(TARGET_INCUBATION_KEY, targetIncubationTicks);
        tag.putInt(HATCH_DELAY_KEY, hatchDelayTicks);
        tag.putInt(EGG_ROT_SEVERITY_KEY, eggRotSeverity);
        if (!geneticsTags.isEmpty()) {
            tag.put(GENETICS_KEY, geneticsTags.copy());
        }
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet carries getUpdateTag's contents.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the full save with metadata, so clients receive every field that saveAdditional
        // writes.
        return saveWithFullMetadata(registries);
    }
}
