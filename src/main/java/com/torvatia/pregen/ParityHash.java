package com.torvatia.pregen;

import com.torvatia.config.PolyConfig;
import com.torvatia.gen.WorldgenHooks;

import it.unimi.dsi.fastutil.longs.Long2LongLinkedOpenHashMap;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Hash of the chunks generated in this session. Three kinds that must not be
 * mixed:
 * <ul>
 *   <li><b>terrain</b> = after the <i>carvers</i> stage, independent of
 *       generation order: it is the fingerprint that proves parity.</li>
 *   <li><b>full</b> = the finished chunk; decorations depend on the order the
 *       chunks were generated in.</li>
 *   <li><b>global</b> = the full ones mixed in order.</li>
 * </ul>
 * The hash is mixed, not summed, and block states are hashed by their
 * {@code toString}.
 */
public final class ParityHash {
    /** Per dimension. */
    private static final int MAX_RECORDED_PER_DIMENSION = 100_000;

    /**
     * Returned by the per-dimension maps for absent keys, which terrain() turns into null.
     */
    private static final long NONE = Long.MIN_VALUE;

    /** Per dimension, the chunk -> terrain hash map, in insertion order. */
    private static final Map<ResourceKey<Level>, Long2LongLinkedOpenHashMap> TERRAIN = new HashMap<>();

    /** How much the recording costs on the generation threads, averaged. */
    private static final LongAdder COST_NANOS = new LongAdder();
    private static final LongAdder COST_COUNT = new LongAdder();

    private ParityHash() {}

    /** Result of {@link #compute}. Numbers formatted in hex, ready to use. */
    public record Result(String terrain, int terrainChunks, String full, int chunks, Path file) {}

    /** True if {@link #recordTerrain} hashes the chunks as they are generated. */
    public static boolean recording() {
        // Off during a benchmark.
        return PolyConfig.get().parityRecordTerrain && WorldgenHooks.benchOverride == null;
    }

    /** Records the terrain of a brand new chunk, when it finishes the carvers stage. */
    public static void recordTerrain(ServerLevel level, ChunkAccess chunk) {
        // Any failure, errors included, is swallowed so that recording can never stop chunk
        // generation.
        try {
            long t0 = System.nanoTime();
            // Hashing runs outside the lock, so the generation threads only serialize on the map
            // insert.
            long h = hashChunk(chunk); // CPU work, on the generation thread
            // Only the hashing is timed. Time spent waiting for the lock is not part of the
            // reported cost.
            COST_NANOS.add(System.nanoTime() - t0);
            COST_COUNT.increment();
            // Called from several generation threads, and neither HashMap nor the fastutil map is
            // thread-safe.
            synchronized (TERRAIN) {
                Long2LongLinkedOpenHashMap map = TERRAIN.computeIfAbsent(level.dimension(), k -> {
                    Long2LongLinkedOpenHashMap m = new Long2LongLinkedOpenHashMap();
                    // Makes get() return NONE for chunks that were never recorded.
                    m.defaultReturnValue(NONE);
                    return m;
                });
                // Re-recording a chunk replaces its hash but keeps its place in the eviction
                // order. Evicted chunks later show as "-" in the report.
                map.put(chunk.getPos().pack(), h);
                // Evict the oldest entries beyond the limit.
                while (map.size() > MAX_RECORDED_PER_DIMENSION) map.removeFirstLong();
            }
        } catch (Throwable ignored) {
            // Recording failures are ignored.
        }
    }

    /** Recorded hash of the terrain of a chunk, or null if it is not recorded. */
    public static Long terrain(ResourceKey<Level> dimension, long chunkPos) {
        synchronized (TERRAIN) {
            Long2LongLinkedOpenHashMap map = TERRAIN.get(dimension);
            if (map == null) return null;
            long v = map.get(chunkPos);
            return v == NONE ? null : v;
        }
    }

    /** Drops the fingerprints. */
    public static void clear() {
        synchronized (TERRAIN) {
            TERRAIN.clear();
        }
    }

    /** Computes and writes the report. */
    public static Result compute(ServerLevel level, int centerX, int centerZ, int radius) {
        List<String> lines = new ArrayList<>();
        // Both accumulators start from the FNV-1a 64-bit offset basis.
        long full = 0xcbf29ce484222325L;
        long terrain = 0xcbf29ce484222325L;
        int count = 0;
        int recorded = 0;

        lines.add("# Torvatia - generation fingerprint");
        lines.add("# seed=" + level.getSeed()
            + " dimension=" + level.dimension().identifier()
            + " center=" + centerX + "," + centerZ + " radius=" + radius);
        lines.add("# terrain = after the carvers stage, independent of generation order: this one proves parity.");
        lines.add("# full = the finished chunk; decorations depend on the order chunks were generated in.");
        lines.add("# chunk terrain full");

        // Covers (2r+1)^2 chunks, so radius 2 gives 25. Because mix is order-sensitive, swapping
        // the x/z loops changes the global value.
        for (int x = centerX - radius; x <= centerX + radius; x++) {
            for (int z = centerZ - radius; z <= centerZ + radius; z++) {
                ChunkAccess chunk = level.getChunk(x, z);
                long h = hashChunk(chunk);
                Long t = terrain(level.dimension(), ChunkPos.pack(x, z));
                lines.add(x + "," + z + " " + (t == null ? "-" : Long.toHexString(t)) + " " + Long.toHexString(h));
                full = mix(full, h);
                // Only recorded chunks feed the terrain accumulator, so it only means something
                // when every chunk was recorded.
                if (t != null) {
                    terrain = mix(terrain, t);
                    recorded++;
                }
                count++;
            }
        }

        String fullHex = String.format("%016x", full);
        // A partial terrain hash cannot be compared between runs, so only the word "partial" or
        // "none" is reported.
        String terrainHex = recorded == count
            ? String.format("%016x", terrain)
            : (recorded == 0 ? "none" : "partial");

        // The summary goes right below the title, before the per-chunk rows.
        lines.add(1, "# global=" + fullHex);
        // Index 1 then 2 keeps the summary in title, global, terrain order.
        lines.add(2, "# terrain=" + terrainHex + " (" + recorded + " of " + count + " chunks recorded)");

        long costCount = COST_COUNT.sum();
        if (costCount > 0) {
            lines.add(3, String.format(Locale.ROOT,
                "# recording cost: %.2f ms per new chunk, on the generation threads (average of %d)",
                COST_NANOS.sum() / 1.0e6 / costCount, costCount));
        }
        // This also inserts at 3, which pushes the cost line down to 4, so the warning sits above
        // it.
        if (recorded < count) {
            lines.add(3, "# Chunks without a terrain fingerprint were generated before recording was on (setting parity.recordTerrain), by an older Torvatia, or during a benchmark.");
        }

        // With center 10,-3 and radius 2, the name ends in "-10_-3-r2.txt".
        String name = "hash-" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss"))
            + "-" + centerX + "_" + centerZ + "-r" + radius + ".txt";
        Path file = Reports.write(name, lines);
        return new Result(terrainHex, recorded, fullHex, count, file);
    }

    /** Hash of a chunk: every block state of every section, empty sections by their index. */
    public static long hashChunk(ChunkAccess chunk) {
        long h = 0xcbf29ce484222325L;
        LevelChunkSection[] sections = chunk.getSections();
        for (int s = 0; s < sections.length; s++) {
            LevelChunkSection section = sections[s];
            // Air-only and null sections hash the same. Mixing the index still makes it matter
            // where in the column they sit.
            if (section == null || section.hasOnlyAir()) {
                h = mix(h, s + 0x9e3779b97f4a7c15L);
                continue;
            }
            // The y, z, x order fixes the hash. Changing it makes every value differ from earlier
            // reports.
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        h = mix(h, stateHash(section.getBlockState(x, y, z)));
                    }
                }
            }
        }
        return h;
    }

    /**
     * Concurrent because it is filled from generation threads. Two threads may both compute the
     * same entry, which is harmless because the value is deterministic.
     */
    private static final ConcurrentHashMap<BlockState, Long> STATE_HASH = new ConcurrentHashMap<>();

    /** Hash of a block state by its string, cached (a chunk repeats its states). */
    private static long stateHash(BlockState st) {
        Long v = STATE_HASH.get(st);
        if (v == null) {
            // The string form is stable across runs, unlike identity hash codes, so fingerprints
            // can be compared between sessions.
            v = fnv(st.toString());
            STATE_HASH.put(st, v);
        }
        return v;
    }

    /**
     * FNV-1a over UTF-16 chars. Each char is XORed whole, not byte by byte.
     */
    private static long fnv(String s) {
        long h = 0xcbf29ce484222325L;
        for (int i = 0; i < s.length(); i++) {
            h ^= s.charAt(i);
            h *= 0x100000001b3L;
        }
        return h;
    }

    /** Order-sensitive mixing: avoids the cancellations of a sum. */
    private static long mix(long h, long v) {
        h ^= v;
        h *= 0x100000001b3L;
        h ^= h >>> 29;
        return h;
    }
}
