/*
 * Keeps the last 120 samples of four server series in parallel rings that share one head and
 * count. sample() writes one slot in each ring and advances the head, and toTag() returns each
 * series oldest first; class-level synchronization keeps head and count consistent across the
 * arrays.
 */
package com.torvatia.util;

import com.torvatia.gen.StepProfiler;

import net.minecraft.nbt.CompoundTag;

/** A ring of the last {@link #SIZE} samples of how the server is doing.
 *  Values are stored fixed-point as ints. */
public final class History {
    public static final int SIZE = 120;

    private static final int[] CPS = new int[SIZE];
    private static final int[] MSPT = new int[SIZE];
    private static final int[] CPU = new int[SIZE];
    private static final int[] POOL = new int[SIZE];
    private static int head = 0;
    private static int count = 0;

    private History() {}

    /** Records one sample of each series. */
    public static synchronized void sample() {
        // CPS and MSPT are stored in tenths, CPU and pool use in hundredths; a negative CPU
        // reading is stored as 0.
        CPS[head] = (int) Math.round(StepProfiler.chunksPerSecond(1) * 10);
        MSPT[head] = (int) Math.round(ServerMetrics.mspt() * 10);
        double cpu = ServerMetrics.processCpu();
        CPU[head] = cpu < 0 ? 0 : (int) Math.round(cpu * 100);
        POOL[head] = (int) Math.round(StatsSnapshot.poolUtilization() * 100);
        head = (head + 1) % SIZE;
        if (count < SIZE) count++;
    }

    private static int[] ordered(int[] ring) {
        int[] out = new int[count];
        // Oldest filled slot: with head 2 and count 120, start is 2 and reading wraps from 119
        // back to 1.
        int start = (head - count + SIZE) % SIZE;
        for (int i = 0; i < count; i++) out[i] = ring[(start + i) % SIZE];
        return out;
    }

    public static synchronized CompoundTag toTag() {
        CompoundTag t = new CompoundTag();
        t.putIntArray("cps", ordered(CPS));
        t.putIntArray("mspt", ordered(MSPT));
        t.putIntArray("cpu", ordered(CPU));
        t.putIntArray("pool", ordered(POOL));
        return t;
    }

    /** Drops all samples. */
    public static synchronized void reset() {
        // Old values stay in the arrays, but ordered() reads only count slots, so they never
        // reappear.
        head = 0;
        count = 0;
    }
}
