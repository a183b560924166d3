package com.torvatia.util;

import com.torvatia.lag.LagMonitor;
import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;

/**
 * Rolling MSPT tracker. MSPT = milliseconds per tick, averaged over a fixed window.
 * TPS is taken from {@link LagMonitor}.
 */
public final class ServerMetrics {
    private static final int SAMPLES = 100;
    private static final long[] TICK_NANOS = new long[SAMPLES];
    private static int index = 0;
    private static int filled = 0;
    private static long tickStart = 0L;
    // MSPT / max accumulated since the last phaseReset(), for profiling a single window only.
    private static long phaseSum = 0L, phaseCount = 0L, phaseMax = 0L;

    private static volatile double avgMspt = 0.0;
    private static volatile double maxMspt = 0.0;

    private ServerMetrics() {}

    public static void onTickStart() {
        tickStart = System.nanoTime();
    }

    public static void onTickEnd() {
        // Skips any end that arrives before a first onTickStart, so no bogus duration is recorded.
        if (tickStart == 0L) return;
        long dt = System.nanoTime() - tickStart;
        TICK_NANOS[index] = dt;
        index = (index + 1) % SAMPLES;
        if (filled < SAMPLES) filled++;

        long sum = 0;
        long max = 0;
        // Slots fill from index 0, so while fewer than SAMPLES ticks exist the first filled
        // entries are exactly the valid ones.
        for (int i = 0; i < filled; i++) {
            sum += TICK_NANOS[i];
            max = Math.max(max, TICK_NANOS[i]);
        }
        // Nanoseconds to milliseconds, e.g. an average of 50,000,000 ns gives 50.0 MSPT.
        avgMspt = (sum / (double) filled) / 1_000_000.0;
        maxMspt = max / 1_000_000.0;

        // Windowed accumulators (since last phaseReset) — never read by the rolling getters above.
        phaseSum += dt;
        phaseCount++;
        phaseMax = Math.max(phaseMax, dt);
    }

    public static double mspt() {
        return avgMspt;
    }

    public static double maxMspt() {
        return maxMspt;
    }

    public static double tps() {
        return LagMonitor.tps();
    }

    // ---- Windowed MSPT ----

    /** Start a fresh MSPT profiling window. */
    public static void phaseReset() {
        phaseSum = 0;
        phaseCount = 0;
        phaseMax = 0;
    }

    /** Average MSPT since the last {@link #phaseReset()} — 0 if no ticks were observed. */
    public static double phaseAvgMspt() {
        return phaseCount == 0 ? 0.0 : (phaseSum / (double) phaseCount) / 1_000_000.0;
    }

    /** Worst single-tick MSPT since the last {@link #phaseReset()}. */
    public static double phaseMaxMspt() {
        return phaseMax / 1_000_000.0;
    }

    // ---- CPU / machine resources (read off the platform MXBeans) ----

    private static long lastCpuNanos = -1L;
    private static long lastCpuWall = 0L;
    private static volatile double cpuLoad = -1.0;

    /** Updates process CPU as a 0..1 fraction of all cores since the previous sample. */
    public static void sampleCpu() {
        long cpu = -1L;
        try {
            if (ManagementFactory.getOperatingSystemMXBean() instanceof OperatingSystemMXBean sun)
                cpu = sun.getProcessCpuTime(); // nanos
        } catch (Throwable ignored) {}
        // Returns when the platform bean is absent or reports a negative time, leaving cpuLoad at
        // its last value (-1 until a first success).
        if (cpu < 0) return;
        long wall = System.nanoTime();
        // The first successful call only records a baseline; the clock check avoids dividing by
        // zero.
        if (lastCpuNanos >= 0 && wall > lastCpuWall) {
            // Normalised by core count and clamped, e.g. 1 s of CPU over 1 s wall on 2 cores gives
            // 0.5.
            cpuLoad = Math.max(0.0, Math.min(1.0,
                    (double) (cpu - lastCpuNanos) / ((wall - lastCpuWall) * (double) cores())));
        }
        lastCpuNanos = cpu;
        lastCpuWall = wall;
    }

    /** Whole-process CPU load, 0..1 (× cores() for raw cores), -1 if the JVM can't report it. */
    public static double processCpu() {
        return cpuLoad;
    }

    public static int cores() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static long usedMemoryMb() {
        Runtime r = Runtime.getRuntime();
        return (r.totalMemory() - r.freeMemory()) / (1024 * 1024);
    }

    public static long maxMemoryMb() {
        return Runtime.getRuntime().maxMemory() / (1024 * 1024);
    }
}
