// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal: the host game is not available here.
package net.minecraft.world.entity.ai.goal;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        super(mob, speedModifier);
    }

    @Nullable
    @Override
    protected Vec3 getPosition() {
        // Tries a few spots and keeps the first one that is not in water.
        for (int i = 0; i < 10; i++) {
            // Minecraft picks land spots with LandRandomPos instead of retrying like this.
            Vec3 pos = super.getPosition();
            if (pos != null && !mob.level().getFluidState(BlockPos.containing(pos)).is(FluidTags.WATER)) {
                return pos;
            }
        }
        return null;
    }
}
