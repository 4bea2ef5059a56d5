// Stand-in for Minecraft's net.minecraft.util.valueproviders.UniformInt: the host game is not available here.
package net.minecraft.util.valueproviders;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

public class UniformInt extends IntProvider {
    private final int min;
    private final int max;

    private UniformInt(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static UniformInt of(int min, int max) {
        if (max < min) throw new IllegalArgumentException("Max must be at least min, min_inclusive: " + min + ", max_inclusive: " + max);
        return new UniformInt(min, max);
    }

    @Override
    public int sample(RandomSource random) { return Mth.randomBetweenInclusive(random, min, max); }

    @Override
    public int getMinValue() { return min; }

    @Override
    public int getMaxValue() { return max; }
}
