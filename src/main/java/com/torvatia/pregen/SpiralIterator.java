package com.torvatia.pregen;

import java.util.NoSuchElementException;

/**
 * Énumère les positions de chunks (coordonnées relatives au centre) en spirale carrée, depuis le
 * centre, sur une zone carrée de demi-côté {@code radius}.
 *
 * <p>Les positions sont packées dans un {@code long} ({@code x} dans les 32 bits bas).
 */
public final class SpiralIterator {

    private final int radius;
    private final long total;

    private long emitted = 0L;

    // état de la marche spirale
    private int x = 0, z = 0;
    private int dx = 1, dz = 0;
    private int segmentLength = 1;
    private int segmentPassed = 0;
    private int turns = 0;

    public SpiralIterator(int radius) {
        this.radius = radius;
        // Computed in long to avoid int overflow. For example, radius 2 gives 5 × 5 = 25.
        long d = 2L * radius + 1L;
        this.total = d * d;
    }

    public long total() { return total; }

    public long emitted() { return emitted; }

    public boolean hasNext() { return emitted < total; }

    /** @return la position suivante packée via {@link #pack(int, int)}. */
    public long next() {
        if (!hasNext()) throw new NoSuchElementException();
        for (;;) {
            int cx = x, cz = z;
            step();
            // Walked positions outside the square are skipped. hasNext() ends the walk once total
            // positions have been emitted.
            if (Math.abs(cx) <= radius && Math.abs(cz) <= radius) {
                emitted++;
                return pack(cx, cz);
            }
        }
    }

    // Parcours spiral classique : on suit un segment de longueur croissante, on tourne de 90°
    // après chaque segment complet, et la longueur du segment augmente tous les deux tours.
    private void step() {
        x += dx;
        z += dz;
        segmentPassed++;
        if (segmentPassed == segmentLength) {
            segmentPassed = 0;
            int t = dx;
            // (dx, dz) becomes (-dz, dx), a 90° turn. For example, (1, 0) becomes (0, 1).
            dx = -dz;
            dz = t;
            turns++;
            // Segment lengths run 1, 1, 2, 2, 3, 3 and so on.
            if (turns % 2 == 0) segmentLength++;
        }
    }

    public static long pack(int x, int z) {
        // x is masked so that a negative x cannot set the high bits. For example, pack(-1, 2) is
        // 0x00000002FFFFFFFF.
        return ((long) x & 0xFFFFFFFFL) | ((long) z << 32);
    }

    public static int unpackX(long packed) {
        return (int) packed;
    }

    public static int unpackZ(long packed) {
        // The arithmetic shift keeps the sign of z.
        return (int) (packed >> 32);
    }
}
