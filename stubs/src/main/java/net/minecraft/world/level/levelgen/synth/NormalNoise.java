// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.level.levelgen.synth;

import java.util.List;

/** Noise; only its registry entry type is used. */
public final class NormalNoise {
    private NormalNoise() {}

    /** A noise's definition: its first octave and the amplitude of each octave. */
    public record NoiseParameters(int firstOctave, List<Double> amplitudes) {
    }
}
