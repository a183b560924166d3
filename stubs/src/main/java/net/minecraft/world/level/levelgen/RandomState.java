// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.Registry;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/** The seeded randomness of one dimension's generation. */
public final class RandomState {
    private final NoiseGeneratorSettings settings;
    private final PositionalRandomFactory aquiferRandom;
    private final PositionalRandomFactory terrainRandom;

    private RandomState(long seed, NoiseGeneratorSettings settings) {
        this.settings = settings;
        this.aquiferRandom = positional(seed ^ 0x61717569666572L);
        this.terrainRandom = positional(seed ^ 0x74657272616EL);
    }

    public static RandomState create(Registry<NormalNoise.NoiseParameters> noises, long seed,
            NoiseGeneratorSettings settings) {
        // The noise registry is ignored here; Minecraft builds the dimension's noises from it,
        // while this stub derives only two positional randoms from the seed.
        return new RandomState(seed, settings);
    }

    public NoiseGeneratorSettings settings() {
        return settings;
    }

    public PositionalRandomFactory aquiferRandom() {
        return aquiferRandom;
    }

    /** Randomness for the terrain shape. */
    public PositionalRandomFactory terrainRandom() {
        return terrainRandom;
    }

    private static PositionalRandomFactory positional(long seed) {
        return (x, y, z) -> {
            long h = seed;
            h = (h ^ x) * 0x9E3779B97F4A7C15L;
            h = (h ^ y) * 0xC2B2AE3D27D4EB4FL;
            h = (h ^ z) * 0x165667B19E3779F9L;
            return RandomSource.create(h ^ (h >>> 31));
        };
    }
}
