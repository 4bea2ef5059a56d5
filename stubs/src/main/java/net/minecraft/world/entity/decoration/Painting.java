// Stand-in for Minecraft's net.minecraft.world.entity.decoration.Painting: the host game is not available here.
package net.minecraft.world.entity.decoration;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * A painting hung on the face of a wall block: it covers width x height blocks in front of the
 * wall, centred on its block position, and survives while the wall behind is solid and the space
 * in front is free.
 */
public class Painting extends Entity {
    private static final Holder<PaintingVariant> DEFAULT_VARIANT =
            Holder.direct(new PaintingVariant(1, 1, ResourceLocation.withDefaultNamespace("kebab")));

    private BlockPos pos = BlockPos.ZERO;
    private Direction direction = Direction.SOUTH;
    private Holder<PaintingVariant> variant = DEFAULT_VARIANT;

    public Painting(EntityType<? extends Painting> type, Level level) {
        super(type, level);
    }

    /** A painting with the plain default variant, or empty when it cannot hang there. */
    public static Optional<Painting> create(Level level, BlockPos pos, Direction direction) {
        // Always the default variant here, while the game picks at random among the variants that
        // fit.
        Painting painting = new Painting(EntityType.PAINTING, level);
        painting.pos = pos;
        painting.setDirection(direction);
        return painting.survives() ? Optional.of(painting) : Optional.empty();
    }

    public Holder<PaintingVariant> getVariant() {
        return variant;
    }

    public void setVariant(Holder<PaintingVariant> variant) {
        this.variant = variant;
        setDirection(direction);
    }

    protected void setDirection(Direction direction) {
        this.direction = direction;
        setYRot(direction.toYRot());
        // Flat against the wall, in the middle of the covered area.
        double along = variant.value().width() % 2 == 0 ? 0.5D : 0.0D;
        double up = variant.value().height() % 2 == 0 ? 0.5D : 0.0D;
        Direction side = direction.getCounterClockWise();
        setPos(pos.getX() + 0.5D - direction.getStepX() * 0.46875D + side.getStepX() * along,
                pos.getY() + 0.5D + up,
                pos.getZ() + 0.5D - direction.getStepZ() * 0.46875D + side.getStepZ() * along);
    }

    public boolean survives() {
        int width = variant.value().width();
        int height = variant.value().height();
        Direction side = direction.getCounterClockWise();
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                BlockPos cell = pos.relative(side, i - (width - 1) / 2).above(j - (height - 1) / 2);
                // Only air is checked here; the game also needs a solid block behind and no other
                // hanging entity overlapping.
                if (!level().getBlockState(cell).isAir() || level().getBlockState(cell.relative(direction.getOpposite())).isAir()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Any hit breaks it: removed, dropping a plain painting item unless a creative player broke it. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isRemoved() || level().isClientSide()) {
            return false;
        }
        discard();
        if (!(source.getEntity() instanceof Player player && player.getAbilities().instabuild)) {
            spawnAtLocation(new ItemStack(Items.PAINTING));
        }
        return true;
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putByte("facing", (byte) direction.get2DDataValue());
        tag.putInt("TileX", pos.getX());
        tag.putInt("TileY", pos.getY());
        tag.putInt("TileZ", pos.getZ());
        variant.unwrapKey().ifPresent(key -> tag.putString("variant", key.location().toString()));
    }

    public void readAdditionalSaveData(CompoundTag tag) {
        pos = new BlockPos(tag.getInt("TileX"), tag.getInt("TileY"), tag.getInt("TileZ"));
        if (tag.contains("variant")) {
            level().registryAccess().registryOrThrow(Registries.PAINTING_VARIANT)
                    .getHolder(ResourceLocation.parse(tag.getString("variant")))
                    .ifPresent(holder -> variant = holder);
        }
        setDirection(Direction.from2DDataValue(tag.getByte("facing")));
    }
}
