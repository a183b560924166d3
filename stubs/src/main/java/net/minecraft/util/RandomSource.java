// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.util;

import java.util.SplittableRandom;

/** A seeded source of random numbers. */
public interface RandomSource {
    static RandomSource create(long seed) {
        // Sequences differ from Minecraft's, which seeds a java.util.Random-style generator.
        SplittableRandom random = new SplittableRandom(seed);
        return new RandomSource() {
            @Override public int nextInt(int bound) { return random.nextInt(bound); }
            @Override public double nextDouble() { return random.nextDouble(); }
        };
    }

    /** Uniform in [0, bound). */
    int nextInt(int bound);

    double nextDouble();
}
