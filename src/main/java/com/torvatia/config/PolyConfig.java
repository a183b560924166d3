/*
 * Loads the mod settings from torvatia.json in the platform config directory, clamps them into
 * fixed ranges and publishes them as one snapshot. load() reads the file with Gson and falls back
 * to defaults when it is absent or unreadable. It then sanitizes the result, swaps the shared
 * reference and calls save(), so the file on disk is rewritten with clamped values and any fields
 * it lacked. The helpers at the end turn a zero thread or concurrency setting into a value derived
 * from the CPU core count.
 */
package com.torvatia.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torvatia.Torvatia;
import com.torvatia.platform.Services;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the mod settings from torvatia.json. Readers take a snapshot with get(); load() swaps in a
 * whole new Data object instead of editing the current one.
 */
public final class PolyConfig {

    /**
     * Gson builds this through its implicit no-arg constructor, so any key missing from the JSON
     * keeps the default written here.
     */
    public static final class Data {
        public boolean worldgenPoolEnabled = true;
        /**
         * A value of 0 (or less) means automatic: poolThreads() then uses autoPoolThreads().
         */
        public int worldgenPoolThreads = 0;
        public int worldgenPoolPriority = Thread.NORM_PRIORITY;
        public boolean parallelStagesEnabled = true;
        public boolean fastAquiferEnabled = true;
        public boolean parityRecordTerrain = true;
        public boolean profilerEnabled = true;
        /**
         * A value of 0 means automatic: pregenConcurrency() then uses autoPregenConcurrency().
         */
        public int pregenConcurrency = 0;
        public boolean pregenKeepTps = true;
        public int pregenTargetMspt = 40;
        public int pregenSaveEvery = 2000;
        public int pregenTimeoutSeconds = 120;
        public int benchDefaultRadius = 10;
        public int benchBaselineConcurrency = 32;
        public boolean allowNonOpView = true;
        public int lagThresholdMs = 50;
        public boolean lagAutoCapture = true;
        public int lagCaptureSeconds = 30;
        /**
         * A JSON null here would leave this field null, which sanitize() replaces with an empty
         * list.
         */
        public List<String> lagAlertPlayers = new ArrayList<>();
        public boolean guardEnabled = true;
        public int guardThresholdMs = 45;
        public boolean guardItemMerge = true;
        public boolean guardMobAi = true;
        public int guardMobAiDistance = 64;
        public boolean guardSpawnLimit = true;
        public int guardSpawnPercent = 50;
        public boolean guardSimDistance = false;
        public int guardSimDistanceMin = 6;
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Volatile so that a Data reference published by load() on one thread is seen by readers on
     * other threads without locking.
     */
    private static volatile Data data = new Data();

    private PolyConfig() {
    }

    public static Data get() {
        return data;
    }

    public static Path file() {
        return Services.PLATFORM.configDir().resolve("torvatia.json");
    }

    /**
     * Synchronized with save() so that two loads, or a load and a save, cannot interleave their
     * file access.
     */
    public static synchronized void load() {
        Path f = file();
        Data loaded = null;
        if (Files.exists(f)) {
            try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
                // Gson returns null for an empty file, which the next step treats like a missing
                // file.
                loaded = GSON.fromJson(r, Data.class);
            } catch (Exception e) {
                Torvatia.LOGGER.error("[Torvatia] Could not read {}, using defaults", f, e);
            }
        }
        Data d = loaded != null ? loaded : new Data();
        // Clamped before it is published, so get() never hands out unchecked values.
        sanitize(d);
        data = d;
        // Writes the sanitized values back, so out-of-range numbers in the file are corrected on
        // disk as well.
        save();
    }

    public static synchronized void save() {
        Path f = file();
        try {
            Files.createDirectories(f.getParent());
            // The temp file plus atomic move keeps a crash during the write from leaving a
            // truncated torvatia.json.
            Path tmp = f.resolveSibling("torvatia.json.tmp");
            try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                // Serializes the current published snapshot, which load() has just replaced.
                GSON.toJson(data, w);
            }
            // On file systems without atomic moves this throws an IOException and falls through to
            // the direct write below.
            Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            // Fall back to writing the file directly
            try {
                // This write is not atomic, and a leftover torvatia.json.tmp is not removed.
                Files.writeString(f, GSON.toJson(data), StandardCharsets.UTF_8);
            } catch (IOException e2) {
                Torvatia.LOGGER.error("[Torvatia] Could not save {}", f, e2);
            }
        }
    }

    private static void sanitize(Data d) {
        int cores = cores();
        // Upper bound is the core count at load time; e.g. 20 on an 8-core machine becomes 8,
        // while 0 stays 0 for auto.
        d.worldgenPoolThreads = clamp(d.worldgenPoolThreads, 0, cores);
        d.worldgenPoolPriority = clamp(d.worldgenPoolPriority, Thread.MIN_PRIORITY, Thread.MAX_PRIORITY);
        d.pregenConcurrency = clamp(d.pregenConcurrency, 0, 4096);
        d.pregenTargetMspt = clamp(d.pregenTargetMspt, 10, 50);
        d.pregenSaveEvery = clamp(d.pregenSaveEvery, 0, 1_000_000);
        d.pregenTimeoutSeconds = clamp(d.pregenTimeoutSeconds, 10, 3600);
        d.benchDefaultRadius = clamp(d.benchDefaultRadius, 2, 64);
        d.benchBaselineConcurrency = clamp(d.benchBaselineConcurrency, 1, 4096);
        d.lagThresholdMs = clamp(d.lagThresholdMs, 20, 1000);
        d.lagCaptureSeconds = clamp(d.lagCaptureSeconds, 5, 300);
        if (d.lagAlertPlayers == null) {
            d.lagAlertPlayers = new ArrayList<>();
        }
        d.guardThresholdMs = clamp(d.guardThresholdMs, 20, 200);
        d.guardMobAiDistance = clamp(d.guardMobAiDistance, 32, 256);
        d.guardSpawnPercent = clamp(d.guardSpawnPercent, 10, 90);
        d.guardSimDistanceMin = clamp(d.guardSimDistanceMin, 2, 32);
    }

    /**
     * Example: clamp(5000, 0, 4096) gives 4096 and clamp(-3, 0, 4096) gives 0; if min exceeds max
     * the result is min.
     */
    public static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    public static int cores() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static int autoPoolThreads() {
        // Leaves two cores free but never goes below one: 8 cores give 6, and 2 cores give 1.
        return Math.max(1, cores() - 2);
    }

    public static int poolThreads() {
        int v = data.worldgenPoolThreads;
        // Clamped again because the core count can differ from the one used when loading; on 8
        // cores, 0 gives 6 and 12 gives 8.
        return v <= 0 ? autoPoolThreads() : clamp(v, 1, cores());
    }

    public static int autoPregenConcurrency() {
        // Eight per core, held between 32 and 512: 2 cores give 32, 16 cores give 128, 128 cores
        // give 512.
        return clamp(cores() * 8, 32, 512);
    }

    public static int pregenConcurrency() {
        int v = data.pregenConcurrency;
        // No upper clamp here, since sanitize() already bounds the stored value to 4096.
        return v > 0 ? v : autoPregenConcurrency();
    }
}
