// Stand-in for Minecraft's net.minecraft.world.entity.Entity: the host game is not available here.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityEvent;

/**
 * Position, rotation, motion with simple collision against the level, size, passengers, fluids and
 * saved data. The level advances tickCount and the old position and rotation before tick() (or
 * rideTick() for passengers).
 */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    public int tickCount;
    public float yRotO;
    public float xRotO;
    public double xOld;
    public double yOld;
    public double zOld;
    public boolean horizontalCollision;
    public boolean hasImpulse;
    public boolean hurtMarked;
    public float fallDistance;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    protected UUID uuid = new UUID(random.nextLong(), random.nextLong());

    private final EntityType<?> type;
    private final Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private EntityDimensions dimensions;
    private AABB bb;
    private boolean onGround;
    private boolean noGravity;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private int airSupply;
    private double waterHeight;
    private double lavaHeight;
    @Nullable
    private Component customName;
    @Nullable
    private RemovalReason removalReason;
    @Nullable
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.airSupply = getMaxAirSupply();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        // NeoForge posts the size event while the entity is still being constructed.
        this.dimensions = sizeEvent(type.getDimensions(), type.getDimensions());
        this.bb = dimensions.makeBoundingBox(position);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    // ---- identity ----

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public RandomSource getRandom() {
        return random;
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    public Component getName() {
        return customName != null ? customName : getTypeName();
    }

    protected Component getTypeName() {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return Component.translatable(key == null ? "entity.unknown" : "entity." + key.getNamespace() + "." + key.getPath().replace('/', '.'));
    }

    public Component getDisplayName() {
        return getName();
    }

    @Nullable
    public Component getCustomName() {
        return customName;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public void setCustomName(@Nullable Component name) {
        this.customName = name;
    }

    /**
     * Always false here; Minecraft's compares the two entities' scoreboard teams.
     */
    public boolean isAlliedTo(Entity other) {
        return false;
    }

    // ---- life ----

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
        ejectPassengers();
        // Leaves the vehicle for every reason; Minecraft's does so only for KILLED and DISCARDED,
        // so an entity unloaded with its vehicle stays on it.
        stopRiding();
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void tick() {
        baseTick();
    }

    /** Called by the level before each tick, with tickCount++. */
    public void setOldPosAndRot() {
        xOld = getX();
        yOld = getY();
        zOld = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public void baseTick() {
        waterHeight = fluidHeight(FluidTags.WATER);
        lavaHeight = fluidHeight(FluidTags.LAVA);
        // Lava clears the fall distance here; Minecraft's halves it each tick in lava and clears
        // it only in water.
        if (isInWater() || isInLava()) {
            fallDistance = 0.0F;
        }
    }

    /** Ticks a passenger and lets its vehicle place it. */
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (vehicle != null) {
            vehicle.positionRider(this);
        }
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public boolean killedEntity(ServerLevel level, LivingEntity killed) {
        return true;
    }

    public boolean isPickable() {
        return false;
    }

    public float getPickRadius() {
        return 0.0F;
    }

    public boolean isSpectator() {
        return false;
    }

    /**
     * Ignores passengers here; Minecraft's first asks a controlling player passenger whether it is
     * the local player, then falls back to the side check.
     */
    public boolean isControlledByLocalInstance() {
        return !level.isClientSide();
    }

    // ---- position and rotation ----

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public double getEyeY() {
        return position.y + dimensions.eyeHeight();
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    public int getBlockX() {
        return Mth.floor(position.x);
    }

    public int getBlockY() {
        return Mth.floor(position.y);
    }

    public int getBlockZ() {
        return Mth.floor(position.z);
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        bb = dimensions.makeBoundingBox(position);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xOld = x;
        yOld = y;
        zOld = z;
        setYRot(yRot);
        setXRot(xRot);
        yRotO = this.yRot;
        xRotO = this.xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) {
            this.yRot = yRot;
        }
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) {
            this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
        }
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? yRot : Mth.lerp(partialTick, yRotO, yRot);
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? xRot : Mth.lerp(partialTick, xRotO, xRot);
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    public Vec3 getViewVector(float partialTick) {
        return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick));
    }

    private Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * ((float) Math.PI / 180.0F);
        float yaw = -yRot * ((float) Math.PI / 180.0F);
        float cosYaw = Mth.cos(yaw);
        float sinYaw = Mth.sin(yaw);
        float cosPitch = Mth.cos(pitch);
        return new Vec3(sinYaw * cosPitch, -Mth.sin(pitch), cosYaw * cosPitch);
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public Vec3 getEyePosition(float partialTick) {
        double x = Mth.lerp(partialTick, xOld, getX());
        double y = Mth.lerp(partialTick, yOld, getY()) + getEyeHeight();
        double z = Mth.lerp(partialTick, zOld, getZ());
        return new Vec3(x, y, z);
    }

    public float getEyeHeight() {
        return dimensions.eyeHeight();
    }

    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    public Direction getMotionDirection() {
        return getDirection();
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    // ---- size ----

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    /** Recomputes the size from the type, lets EntityEvent.Size change it, and rebuilds the box at the same feet position. */
    public void refreshDimensions() {
        dimensions = sizeEvent(dimensions, getDimensions(Pose.STANDING));
        bb = dimensions.makeBoundingBox(position);
    }

    private EntityDimensions sizeEvent(EntityDimensions oldSize, EntityDimensions newSize) {
        EntityEvent.Size event = new EntityEvent.Size(this, Pose.STANDING, oldSize, newSize);
        NeoForge.EVENT_BUS.post(event);
        return event.getNewSize();
    }

    // ---- motion ----

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
        hasImpulse = true;
    }

    /** Pushes two overlapping entities apart, as the game does for bumping mobs. */
    public void push(Entity other) {
        // Minecraft's also skips the push for an entity that has noPhysics set or is not pushable;
        // neither check is made here.
        if (isPassengerOfSameVehicle(other)) {
            return;
        }
        double dx = other.getX() - getX();
        double dz = other.getZ() - getZ();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max >= 0.01D) {
            double dist = Math.sqrt(max);
            dx /= dist;
            dz /= dist;
            double scale = Math.min(1.0D, 1.0D / dist) * 0.05D;
            dx *= scale;
            dz *= scale;
            if (!isVehicle()) {
                push(-dx, 0.0D, -dz);
            }
            if (!other.isVehicle()) {
                other.push(dx, 0.0D, dz);
            }
        }
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public float maxUpStep() {
        return 0.0F;
    }

    public void moveRelative(float amount, Vec3 input) {
        double lengthSqr = input.lengthSqr();
        if (lengthSqr < 1.0E-7D) {
            return;
        }
        Vec3 v = (lengthSqr > 1.0D ? input.normalize() : input).scale(amount);
        float sin = Mth.sin(yRot * ((float) Math.PI / 180.0F));
        float cos = Mth.cos(yRot * ((float) Math.PI / 180.0F));
        setDeltaMovement(deltaMovement.add(v.x * cos - v.z * sin, v.y, v.z * cos + v.x * sin));
    }

    /** Moves by the wanted amount, stopped by the level's collision boxes axis by axis, stepping up low ledges. */
    public void move(MoverType type, Vec3 wanted) {
        AABB start = getBoundingBox();
        Vec3 moved = collide(start, wanted);
        boolean blockedHorizontally = moved.x != wanted.x || moved.z != wanted.z;
        boolean fallingOrGrounded = onGround || wanted.y < 0.0D && moved.y != wanted.y;
        float step = maxUpStep();
        if (blockedHorizontally && fallingOrGrounded && step > 0.0F) {
            double up = clip(start, 1, step);
            if (up > 0.0D) {
                Vec3 stepped = collide(start.move(0.0D, up, 0.0D), new Vec3(wanted.x, 0.0D, wanted.z));
                AABB after = start.move(stepped.x, up, stepped.z);
                double down = clip(after, 1, -up + Math.min(0.0D, wanted.y));
                stepped = new Vec3(stepped.x, up + down, stepped.z);
                if (stepped.horizontalDistanceSqr() > moved.horizontalDistanceSqr()) {
                    moved = stepped;
                }
            }
        }
        setPos(getX() + moved.x, getY() + moved.y, getZ() + moved.z);
        boolean xBlocked = moved.x != wanted.x;
        boolean zBlocked = moved.z != wanted.z;
        horizontalCollision = xBlocked || zBlocked;
        boolean verticalCollision = moved.y != wanted.y;
        onGround = verticalCollision && wanted.y < 0.0D;
        BlockPos below = BlockPos.containing(getX(), getY() - 0.2D, getZ());
        BlockState belowState = level.getBlockState(below);
        checkFallDamage(moved.y, onGround, belowState, below);
        if (onGround && moved.horizontalDistanceSqr() > 0.0D) {
            belowState.getBlock().stepOn(level, below, belowState, this);
        }
        Vec3 motion = getDeltaMovement();
        // Zeroes vertical motion on any vertical hit; Minecraft's hands this to the block below
        // through updateEntityAfterFallOn, which is how slime blocks bounce.
        setDeltaMovement(xBlocked ? 0.0D : motion.x, verticalCollision ? 0.0D : motion.y, zBlocked ? 0.0D : motion.z);
    }

    /**
     * Always resolves X before Z; Minecraft's resolves Z first when the Z move is the larger one.
     */
    private Vec3 collide(AABB box, Vec3 wanted) {
        double dy = clip(box, 1, wanted.y);
        box = box.move(0.0D, dy, 0.0D);
        double dx = clip(box, 0, wanted.x);
        box = box.move(dx, 0.0D, 0.0D);
        double dz = clip(box, 2, wanted.z);
        return new Vec3(dx, dy, dz);
    }

    /** The part of a move along one axis that stays free of collisions: up to the block grid if that is free, else by bisection. */
    private double clip(AABB box, int axis, double amount) {
        if (amount == 0.0D || isFree(box, axis, amount)) {
            return amount;
        }
        double min = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
        double max = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
        double toGrid = amount > 0.0D ? Math.floor(max + amount) - max : Math.ceil(min + amount) - min;
        if (toGrid * amount >= 0.0D && Math.abs(toGrid) < Math.abs(amount) && isFree(box, axis, toGrid)) {
            return Math.abs(toGrid) < 1.0E-7D ? 0.0D : toGrid;
        }
        // Bisection stops within a 4096th of the move, short of the face; Minecraft's collision
        // gives the exact gap to the nearest shape.
        double free = 0.0D;
        double blocked = 1.0D;
        for (int i = 0; i < 12; i++) {
            double mid = (free + blocked) / 2.0D;
            if (isFree(box, axis, amount * mid)) {
                free = mid;
            } else {
                blocked = mid;
            }
        }
        return free < 1.0E-3D ? 0.0D : amount * free;
    }

    /** Free when the moved box meets no block collision part, leaving out the parts the box is already inside, as the game lets an entity move out of them. */
    private boolean isFree(AABB box, int axis, double amount) {
        AABB moved = box.move(axis == 0 ? amount : 0.0D, axis == 1 ? amount : 0.0D, axis == 2 ? amount : 0.0D);
        if (level.noCollision(this, moved)) {
            return true;
        }
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(moved.minX, moved.minY, moved.minZ), BlockPos.containing(moved.maxX, moved.maxY, moved.maxZ))) {
            for (AABB part : level.getBlockState(pos).getCollisionShape(level, pos).toAabbs()) {
                AABB placed = part.move(pos);
                if (placed.intersects(moved) && !placed.intersects(box)) {
                    return false;
                }
            }
        }
        return true;
    }

    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        if (onGround) {
            if (fallDistance > 0.0F) {
                state.getBlock().fallOn(level, state, pos, this, fallDistance);
            }
            fallDistance = 0.0F;
        } else if (y < 0.0D) {
            fallDistance -= (float) y;
        }
    }

    /**
     * Returns false without passing the fall on to passengers, which Minecraft's Entity does for a
     * vehicle.
     */
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /**
     * Always false here; Minecraft's reads the invisible shared flag.
     */
    public boolean isInvisible() {
        return false;
    }

    // ---- fluids and air ----

    /** How deep the fluid reaches above the feet, looking up the column through the entity's centre. */
    private double fluidHeight(TagKey<Fluid> fluid) {
        AABB box = getBoundingBox();
        int x = Mth.floor(getX());
        int z = Mth.floor(getZ());
        double top = box.minY;
        for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); y++) {
            if (level.getFluidState(new BlockPos(x, y, z)).is(fluid)) {
                top = y + 1.0D;
            } else if (top > box.minY) {
                break;
            }
        }
        return top - box.minY;
    }

    public double getFluidHeight(TagKey<Fluid> fluid) {
        return fluid == FluidTags.WATER ? waterHeight : fluid == FluidTags.LAVA ? lavaHeight : 0.0D;
    }

    public boolean isInWater() {
        return waterHeight > 0.0D;
    }

    /**
     * Bubble columns are not checked here, unlike Minecraft's; the rain check below also looks
     * only at the entity's own block, where Minecraft's checks the block at the top of the box
     * too.
     */
    public boolean isInWaterOrBubble() {
        return isInWater();
    }

    public boolean isInWaterRainOrBubble() {
        return isInWater() || level.isRainingAt(blockPosition());
    }

    public boolean isInLava() {
        return lavaHeight > 0.0D;
    }

    /**
     * Counts the whole block at eye level; Minecraft's uses fluids recorded during the tick and
     * needs the eyes below the fluid's surface.
     */
    public boolean isEyeInFluid(TagKey<Fluid> fluid) {
        return level.getFluidState(BlockPos.containing(getX(), getEyeY(), getZ())).is(fluid);
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int airSupply) {
        this.airSupply = airSupply;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    // ---- passengers ----

    public boolean startRiding(Entity vehicle, boolean force) {
        // No canRide check and no NeoForge mount event here, both of which can refuse a ride in
        // the game.
        if (vehicle == this.vehicle || vehicle == this) {
            return false;
        }
        for (Entity e = vehicle; e != null; e = e.vehicle) {
            if (e.vehicle == this) {
                return false;
            }
        }
        if (!force && !vehicle.canAddPassenger(this)) {
            return false;
        }
        stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.positionRider(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.passengers.remove(this);
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : new ArrayList<>(passengers)) {
            passenger.stopRiding();
        }
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    @Nullable
    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    @Nullable
    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassengerOfSameVehicle(Entity other) {
        return getRootVehicle() == other.getRootVehicle();
    }

    public Entity getRootVehicle() {
        Entity e = this;
        while (e.vehicle != null) {
            e = e.vehicle;
        }
        return e;
    }

    @Nullable
    public LivingEntity getControllingPassenger() {
        return null;
    }

    public final void positionRider(Entity passenger) {
        positionRider(passenger, Entity::setPos);
    }

    protected void positionRider(Entity passenger, MoveFunction move) {
        if (hasPassenger(passenger)) {
            Vec3 seat = getPassengerRidingPosition(passenger);
            Vec3 attach = passenger.getVehicleAttachmentPoint(this);
            move.accept(passenger, seat.x - attach.x, seat.y - attach.y, seat.z - attach.z);
        }
    }

    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return position().add(0.0D, getBbHeight(), 0.0D);
    }

    public Vec3 getVehicleAttachmentPoint(Entity vehicle) {
        return Vec3.ZERO;
    }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    // ---- effects in the world ----

    public void playSound(SoundEvent sound, float volume, float pitch) {
        // Always uses the NEUTRAL source with no silent check; Minecraft's uses the entity's own
        // sound source and skips silent entities.
        level.playSound(null, getX(), getY(), getZ(), sound, SoundSource.NEUTRAL, volume, pitch);
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) {
        if (stack.isEmpty() || level.isClientSide()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, getX(), getY(), getZ(), stack);
        level.addFreshEntity(item);
        return item;
    }

    // ---- saving ----

    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", doubles(getX(), getY(), getZ()));
        tag.put("Motion", doubles(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rotation);
        tag.putFloat("FallDistance", fallDistance);
        tag.putShort("Air", (short) airSupply);
        tag.putBoolean("OnGround", onGround);
        tag.putUUID("UUID", uuid);
        if (customName != null) {
            // Saves only the plain text, so formatting and translations are lost; Minecraft's
            // stores the component as JSON.
            tag.putString("CustomName", customName.getString());
        }
        if (noGravity) {
            tag.putBoolean("NoGravity", true);
        }
        if (persistentData != null) {
            tag.put("NeoForgeData", persistentData.copy());
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
        // Restores motion as saved; Minecraft's load zeroes any component larger than 10 and
        // rejects a non-finite position.
        setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        moveTo(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2), rotation.getFloat(0), rotation.getFloat(1));
        fallDistance = tag.getFloat("FallDistance");
        airSupply = tag.getShort("Air");
        onGround = tag.getBoolean("OnGround");
        if (tag.hasUUID("UUID")) {
            uuid = tag.getUUID("UUID");
        }
        customName = tag.contains("CustomName") ? Component.literal(tag.getString("CustomName")) : null;
        noGravity = tag.getBoolean("NoGravity");
        if (tag.contains("NeoForgeData")) {
            persistentData = tag.getCompound("NeoForgeData").copy();
        }
        readAdditionalSaveData(tag);
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) {
            list.add(DoubleTag.valueOf(v));
        }
        return list;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[id=" + id + ", x=" + String.format("%.2f", getX()) + ", y=" + String.format("%.2f", getY())
                + ", z=" + String.format("%.2f", getZ()) + "]";
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }
}
