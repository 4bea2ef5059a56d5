// Stand-in for Minecraft's net.minecraft.util.RandomSource: the host game is not available here.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    // Seeds come from one fixed sequence per process, so a run repeats itself.
    static RandomSource create() { return new Simple(new Random(Simple.SEEDS.nextLong())); }

    static RandomSource create(long seed) { return new Simple(new Random(seed)); }

    RandomSource fork();

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    default int nextInt(int min, int max) {
        if (min >= max) throw new IllegalArgumentException("bound - origin is non positive");
        return min + nextInt(max - min);
    }

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    /** A value around center, at most deviation off, likelier near the center. */
    default double triangle(double center, double deviation) {
        return center + deviation * (nextDouble() - nextDouble());
    }

    final class Simple implements RandomSource {
        private static final Random SEEDS = new Random(0L);
        private final Random random;

        Simple(Random random) { this.random = random; }

        public RandomSource fork() { return new Simple(new Random(random.nextLong())); }
        public void setSeed(long seed) { random.setSeed(seed); }
        public int nextInt() { return random.nextInt(); }
        public int nextInt(int bound) { return random.nextInt(bound); }
        public long nextLong() { return random.nextLong(); }
        public boolean nextBoolean() { return random.nextBoolean(); }
        public float nextFloat() { return random.nextFloat(); }
        public double nextDouble() { return random.nextDouble(); }
        public double nextGaussian() { return random.nextGaussian(); }
    }
}
