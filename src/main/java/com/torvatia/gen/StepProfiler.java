package com.torvatia.gen;

import com.torvatia.optim.Optimization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class StepProfiler {

    public static final class Stat {
        public final LongAdder count = new LongAdder();
        public final LongAdder totalNanos = new LongAdder();
        public final AtomicLong maxNanos = new AtomicLong();

        void add(long nanos) {
            count.increment();
            totalNanos.add(nanos);
            // accumulateAndGet keeps the largest duration even when several threads add at once.
            maxNanos.accumulateAndGet(nanos, Math::max);
        }
    }

    // Stage name → timing stats.
    private static final Map<String, Stat> STATS = new ConcurrentHashMap<>();

    // Rolling chunks/s buckets: each full chunk increments the one-second bucket for its
    // second; a stale bucket (from an older second) is reset on first hit, under the class lock
    // so that no other thread's increment is lost to the reset.
    // chunksPerSecond() sums the last N seconds excluding the partially-filled "now" bucket.
    private static final int WINDOW = 64;
    private static final AtomicLongArray BUCKET_SECOND = new AtomicLongArray(WINDOW); // monotonic second id
    private static final AtomicLongArray BUCKET_COUNT = new AtomicLongArray(WINDOW);
    private static final LongAdder TOTAL_FULL = new LongAdder();
    private static final LongAdder TOTAL_LOADED = new LongAdder();
    private static volatile long resetAtMillis = System.currentTimeMillis();

    private StepProfiler() {}

    public static boolean enabled() {
        return Optimization.STEP_PROFILER.isActive();
    }

    public static void record(String status, long nanos) {
        STATS.computeIfAbsent(status, k -> new Stat()).add(nanos);
        // Only the bare name "full" (as returned by shortName) counts a chunk; a namespaced status
        // does not.
        if ("full".equals(status)) onChunkFull();
    }

    /** Timing of a calc step, stored under "calc:" + name. */
    public static void recordCalc(String what, long nanos) {
        STATS.computeIfAbsent("calc:" + what, k -> new Stat()).add(nanos);
    }

    /** Counts a chunk that reached full status without going through {@link #record}. */
    public static void countFull() {
        onChunkFull();
    }

    private static synchronized void onChunkFull() {
        TOTAL_FULL.increment();
        // Seconds come from nanoTime, so wall-clock changes never shift buckets. Only differences
        // between these ids carry meaning.
        long sec = System.nanoTime() / 1_000_000_000L;
        // For example, second 130 maps to index 2, and second 194 reuses index 2 after the window
        // wraps.
        int idx = (int) (sec % WINDOW);
        if (BUCKET_SECOND.get(idx) != sec) { // a stale bucket — first chunk in this second
            BUCKET_SECOND.set(idx, sec);
            BUCKET_COUNT.set(idx, 0L);
        }
        BUCKET_COUNT.incrementAndGet(idx);
    }

    /** Average chunks/s over the last N (1..WINDOW-2) CLOSED seconds (excluding the "now" bucket). */
    public static double chunksPerSecond(int seconds) {
        // Clamped to 1..62. For example, 0 becomes 1 and 100 becomes 62.
        seconds = Math.max(1, Math.min(WINDOW - 2, seconds));
        long now = System.nanoTime() / 1_000_000_000L;
        long sum = 0;
        // The loop starts at 1 to skip the current, partly filled second.
        for (int i = 1; i <= seconds; i++) {
            long sec = now - i;
            int idx = (int) (sec % WINDOW);
            // A bucket still holding an older second id means no chunks arrived in that second, so
            // it adds zero.
            if (BUCKET_SECOND.get(idx) == sec) sum += BUCKET_COUNT.get(idx);
        }
        // For example, 120 chunks over 5 seconds gives 24.0.
        return sum / (double) seconds;
    }

    /** Counts a loaded chunk. */
    public static void recordLoaded() {
        TOTAL_LOADED.increment();
    }

    public static long totalLoaded() {
        return TOTAL_LOADED.sum();
    }

    /** Chunks that reached full status. */
    public static long totalChunks() {
        return TOTAL_FULL.sum();
    }

    /** Reset all counters. */
    public static void reset() {
        STATS.clear();
        TOTAL_FULL.reset();
        TOTAL_LOADED.reset();
        for (int i = 0; i < WINDOW; i++) {
            BUCKET_SECOND.set(i, 0L);
            BUCKET_COUNT.set(i, 0L);
        }
        resetAtMillis = System.currentTimeMillis();
    }

    // ---- Dump formatting ----

    /** Live view of raw counters. */
    public static Map<String, Stat> raw() {
        return STATS;
    }

    /** Sorted key list in pipeline order (unknown ones go last), tie-break by name. */
    public static List<String> sortedKeys() {
        List<String> keys = new ArrayList<>(STATS.keySet());
        // Position in ORDER; unknown names → 1000.
        keys.sort((a, b) -> {
            // Unknown names get rank 1000, after every ORDER entry, so they sort by name at the
            // end.
            int ia = ORDER.indexOf(a); if (ia < 0) ia = 1000;
            int ib = ORDER.indexOf(b); if (ib < 0) ib = 1000;
            return ia != ib ? Integer.compare(ia, ib) : a.compareTo(b);
        });
        return keys;
    }

    /** Snapshot of stats in pipeline order. */
    public static ListTag snapshot() {
        ListTag list = new ListTag();
        for (String key : sortedKeys()) {
            Stat s = STATS.get(key);
            // reset can clear STATS between listing keys and reading them, so a missing key is
            // skipped.
            if (s == null) continue;
            CompoundTag t = new CompoundTag();
            t.putString("name", key);
            t.putLong("count", s.count.sum());
            t.putLong("total", s.totalNanos.sum());
            t.putLong("max", s.maxNanos.get());
            list.add(t);
        }
        return list;
    }

    /** Per-step dump lines: header + row per step, in pipeline order. */
    public static List<String> formatTable() {
        List<String> lines = new ArrayList<>();
        lines.add(String.format("%-22s %9s %10s %10s", "Stage", "Count", "Avg ms", "Max ms"));
        for (String key : sortedKeys()) {
            Stat s = STATS.get(key);
            if (s == null) continue;
            long c = s.count.sum();
            // A zero count gives 0.0 rather than dividing by zero. Nanoseconds are divided by
            // 1_000_000 to give milliseconds.
            double avg = c == 0 ? 0.0D : (s.totalNanos.sum() / (double) c) / 1_000_000.0D;
            lines.add(String.format("%-22s %9d %10.2f %10.2f", key, c, avg, s.maxNanos.get() / 1_000_000.0D));
        }
        return lines;
    }

    public static long resetAtMillis() {
        return resetAtMillis;
    }

    /**
     * The calc entries follow the pipeline stages, so dumps list steps first and then calc
     * timings.
     */
    private static final List<String> ORDER = List.of(
            "structure_starts", "structure_references", "biomes", "terrain",
            "features", "initialize_light", "light", "spawn", "full",
            "calc:biomes", "calc:noise", "calc:terrain");

    /** Status name without its namespace prefix. */
    public static String shortName(Object status) {
        // For example, "minecraft:terrain" becomes "terrain". A null status becomes "null".
        String s = String.valueOf(status);
        int i = s.indexOf(':');
        return i >= 0 ? s.substring(i + 1) : s;
    }
}
