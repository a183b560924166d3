/*
 * Builds one registry of options in a static initializer, each a Setting bound to a field of
 * PolyConfig.get() and keyed by a fixed string. A LinkedHashMap keeps registration order, which
 * both all and toTag follow, so consumers get the categories in the order written here, not in the
 * order of the key constants. set looks up the key and lets the Setting parse, range-check and
 * save the value. Only on success does it call applyRuntime, which pushes current values into the
 * worldgen pool, if one exists, and into TpsGuard.
 */
package com.torvatia.settings;

import com.torvatia.config.PolyConfig;
import com.torvatia.gen.WorldgenPool;
import com.torvatia.guard.TpsGuard;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.ListTag;

/**
 * The settings registry. Every configurable option of Torvatia is an entry
 * here, grouped by category and addressed by a stable key.
 */
public final class Settings {

    private Settings() {}

    // ---------------------------------------------------------------- keys

    // Generation
    public static final String WORLDGEN_POOL = "worldgenPool.enabled";
    /**
     * These strings are the keys accepted by get and set. Nothing rejects a repeated key: add
     * would overwrite the earlier map entry, and the registry would silently lose one option.
     */
    public static final String POOL_THREADS = "worldgenPool.threads";
    public static final String POOL_PRIORITY = "worldgenPool.priority";
    public static final String PARALLEL_STAGES = "parallelStages.enabled";
    public static final String FAST_AQUIFER = "fastAquifer.enabled";
    public static final String PROFILER = "profiler.enabled";
    // Pre-generation
    public static final String PREGEN_CONCURRENCY = "pregen.concurrency";
    public static final String PREGEN_KEEP_TPS = "pregen.keepTps";
    public static final String PREGEN_TARGET_MSPT = "pregen.targetMspt";
    public static final String PREGEN_SAVE_EVERY = "pregen.saveEvery";
    // Benchmark
    public static final String BENCH_RADIUS = "bench.defaultRadius";
    public static final String PARITY_RECORD = "parity.recordTerrain";
    public static final String BENCH_BASELINE = "bench.baselineConcurrency";
    // Permissions
    public static final String NON_OP_VIEW = "permissions.allowNonOpView";
    // Lag analyzer
    public static final String LAG_THRESHOLD = "lag.thresholdMs";
    public static final String LAG_AUTO = "lag.autoCapture";
    public static final String LAG_SECONDS = "lag.captureSeconds";
    // TPS Guard
    public static final String GUARD_ENABLED = "guard.enabled";
    public static final String GUARD_THRESHOLD = "guard.thresholdMs";
    public static final String GUARD_ITEM_MERGE = "guard.itemMerge";
    public static final String GUARD_MOB_AI = "guard.mobAi";
    public static final String GUARD_MOB_AI_DISTANCE = "guard.mobAiDistance";
    public static final String GUARD_SPAWN_LIMIT = "guard.spawnLimit";
    public static final String GUARD_SPAWN_PERCENT = "guard.spawnPercent";
    public static final String GUARD_SIM_DISTANCE = "guard.simDistance";
    public static final String GUARD_SIM_DISTANCE_MIN = "guard.simDistanceMin";

    // ------------------------------------------------------------ registry

    private static final Map<String, Setting> ALL = new LinkedHashMap<>();

    static {
        // ---- Generation ----
        add(Setting.bool(WORLDGEN_POOL, "Generation", "Dedicated worldgen pool",
                "Noise and biome computation run on Torvatia's own threads.",
                () -> PolyConfig.get().worldgenPoolEnabled, v -> PolyConfig.get().worldgenPoolEnabled = v));
        // Registered in the same order as the lines here, so in listings Parallel surface and Fast
        // aquifers come before Pool threads, even though the key constants list them after.
        add(Setting.bool(PARALLEL_STAGES, "Generation", "Parallel surface & carvers",
                "Surface and carver stages run in parallel instead of one chunk at a time.",
                () -> PolyConfig.get().parallelStagesEnabled, v -> PolyConfig.get().parallelStagesEnabled = v));
        add(Setting.bool(FAST_AQUIFER, "Generation", "Fast aquifers",
                "Aquifers (underground water and lava) reuse the work shared by neighbouring blocks. Same world.",
                () -> PolyConfig.get().fastAquiferEnabled, v -> PolyConfig.get().fastAquiferEnabled = v));
        // The upper bound is PolyConfig::cores, queried on each set and toTag call rather than
        // once. On a machine where it returns 8, values 0 to 8 are accepted, and 0 is shown as
        // "Auto".
        add(Setting.integer(POOL_THREADS, "Generation", "Pool threads",
                "Threads used by the Torvatia pool. Auto = cores - 2. Never more than this machine's logical cores.",
                0, PolyConfig::cores, "Auto", "",
                () -> PolyConfig.get().worldgenPoolThreads, v -> PolyConfig.get().worldgenPoolThreads = v));
        // The range is Thread.MIN_PRIORITY to Thread.MAX_PRIORITY, that is 1 to 10. With no
        // special zero, 0 falls below min and is rejected.
        add(Setting.integer(POOL_PRIORITY, "Generation", "Pool thread priority",
                "1 to 10, 5 = normal. Lower it to favour the main server thread.",
                Thread.MIN_PRIORITY, () -> Thread.MAX_PRIORITY, null, "",
                () -> PolyConfig.get().worldgenPoolPriority, v -> PolyConfig.get().worldgenPoolPriority = v));
        add(Setting.bool(PROFILER, "Generation", "Stage profiler",
                "Measures the time of each generation stage. Very low overhead.",
                () -> PolyConfig.get().profilerEnabled, v -> PolyConfig.get().profilerEnabled = v));
        // ---- Pre-generation ----
        add(Setting.integer(PREGEN_CONCURRENCY, "Pre-generation", "Chunks in flight",
                "Maximum chunks requested at once. Auto = cores x 8 (32 to 512).",
                0, () -> 4096, "Auto", "",
                () -> PolyConfig.get().pregenConcurrency, v -> PolyConfig.get().pregenConcurrency = v));
        // Simple switch; the numeric target it works against is the next setting.
        add(Setting.bool(PREGEN_KEEP_TPS, "Pre-generation", "Keep TPS stable",
                "Slows pre-generation down automatically when the server starts to lag.",
                () -> PolyConfig.get().pregenKeepTps, v -> PolyConfig.get().pregenKeepTps = v));
        // Accepted from 10 to 50 ms. The upper end equals one tick at 20 TPS, because 1000 / 50 =
        // 20.
        add(Setting.integer(PREGEN_TARGET_MSPT, "Pre-generation", "Target tick time",
                "Tick time the adaptive mode tries to stay under. 50 ms = 20 TPS.",
                10, () -> 50, null, "ms",
                () -> PolyConfig.get().pregenTargetMspt, v -> PolyConfig.get().pregenTargetMspt = v));
        // Zero shows as "Never"; any other value shows with its unit, for example "2000 chunks".
        add(Setting.integer(PREGEN_SAVE_EVERY, "Pre-generation", "Save every",
                "Periodic save during pre-generation, in chunks. 0 = rely on autosave.",
                0, () -> 1_000_000, "Never", "chunks",
                () -> PolyConfig.get().pregenSaveEvery, v -> PolyConfig.get().pregenSaveEvery = v));
        // ---- Benchmark ----
        add(Setting.bool(PARITY_RECORD, "Benchmark", "Record terrain fingerprints",
                "Hashes every new chunk right after its carvers stage, so the parity fingerprint can compare "
                        + "terrain between worlds whatever the generation order. About 0.5 ms per new chunk on the "
                        + "generation threads, never on the server tick; off during benchmarks.",
                () -> PolyConfig.get().parityRecordTerrain, v -> PolyConfig.get().parityRecordTerrain = v));
        // Accepted from 2 to 64 and shown with the "chunks" unit.
        add(Setting.integer(BENCH_RADIUS, "Benchmark", "Default radius",
                "Radius of each benchmark phase, in chunks.", 2, () -> 64, null, "chunks",
                () -> PolyConfig.get().benchDefaultRadius, v -> PolyConfig.get().benchDefaultRadius = v));
        // The minimum of 1 means this value has no Auto or zero case, unlike the pre-generation
        // concurrency above, which starts at 0.
        add(Setting.integer(BENCH_BASELINE, "Benchmark", "Baseline chunks in flight",
                "Chunks in flight in the baseline phase (32 = /neoforge generate).",
                1, () -> 4096, null, "",
                () -> PolyConfig.get().benchBaselineConcurrency, v -> PolyConfig.get().benchBaselineConcurrency = v));
        // ---- Lag analyzer ----
        add(Setting.integer(LAG_THRESHOLD, "Lag analyzer", "Lag threshold",
                "A tick longer than this is logged as a lag spike. When ticks stay over it for a few seconds, alerts and automatic analysis start. 50 ms = 20 TPS.",
                20, () -> 1000, null, "ms",
                () -> PolyConfig.get().lagThresholdMs, v -> PolyConfig.get().lagThresholdMs = v));
        // A plain switch; the capture length it uses is set by the next entry.
        add(Setting.bool(LAG_AUTO, "Lag analyzer", "Automatic analysis",
                "Starts a detailed analysis by itself when the server lags (at most once every 10 minutes).",
                () -> PolyConfig.get().lagAutoCapture, v -> PolyConfig.get().lagAutoCapture = v));
        // Accepted from 5 to 300 and shown in seconds, for example "30 s".
        add(Setting.integer(LAG_SECONDS, "Lag analyzer", "Analysis length",
                "How long a detailed analysis measures every entity and block entity.",
                5, () -> 300, null, "s",
                () -> PolyConfig.get().lagCaptureSeconds, v -> PolyConfig.get().lagCaptureSeconds = v));
        // ---- TPS Guard ----
        add(Setting.bool(GUARD_ENABLED, "TPS Guard", "TPS Guard",
                "When the server lags, turns on the measures below one at a time, then off again once it is fine.",
                () -> PolyConfig.get().guardEnabled, v -> PolyConfig.get().guardEnabled = v));
        // Accepted from 20 to 200 ms, so the Guard can be set to trigger below the 50 ms tick of
        // 20 TPS.
        add(Setting.integer(GUARD_THRESHOLD, "TPS Guard", "Starts above",
                "Average tick time over 3 s that turns the Guard on. Below 50 ms the server still runs at 20 TPS, so the Guard can act before players notice.",
                20, () -> 200, null, "ms",
                () -> PolyConfig.get().guardThresholdMs, v -> PolyConfig.get().guardThresholdMs = v));
        add(Setting.bool(GUARD_ITEM_MERGE, "TPS Guard", "Item & XP merging",
                "Items and experience orbs on the ground merge within 2 blocks while the server lags.",
                () -> PolyConfig.get().guardItemMerge, v -> PolyConfig.get().guardItemMerge = v));
        add(Setting.bool(GUARD_MOB_AI, "TPS Guard", "Far mob AI",
                "Mobs far from every player think less often while the server lags.",
                () -> PolyConfig.get().guardMobAi, v -> PolyConfig.get().guardMobAi = v));
        // Accepted from 32 to 256 blocks; it only matters while the Far mob AI switch above is on.
        add(Setting.integer(GUARD_MOB_AI_DISTANCE, "TPS Guard", "Far from players beyond",
                "Distance to the nearest player after which a mob counts as far.",
                32, () -> 256, null, "blocks",
                () -> PolyConfig.get().guardMobAiDistance, v -> PolyConfig.get().guardMobAiDistance = v));
        add(Setting.bool(GUARD_SPAWN_LIMIT, "TPS Guard", "Mob spawn limit",
                "Natural mob caps are lowered while the server lags.",
                () -> PolyConfig.get().guardSpawnLimit, v -> PolyConfig.get().guardSpawnLimit = v));
        // Accepted from 10 to 90 %, so the limit can neither remove the caps entirely nor leave
        // them at full size; 50 shows as "50 %".
        add(Setting.integer(GUARD_SPAWN_PERCENT, "TPS Guard", "Mob caps lowered to",
                "Share of the normal mob caps kept while the limit is on.",
                10, () -> 90, null, "%",
                () -> PolyConfig.get().guardSpawnPercent, v -> PolyConfig.get().guardSpawnPercent = v));
        add(Setting.bool(GUARD_SIM_DISTANCE, "TPS Guard", "Simulation distance",
                "Lowers the simulation distance while the server lags. Off by default: farms far from players pause.",
                () -> PolyConfig.get().guardSimDistance, v -> PolyConfig.get().guardSimDistance = v));
        // Accepted from 2 to 32 chunks and used only while the Simulation distance switch is on.
        add(Setting.integer(GUARD_SIM_DISTANCE_MIN, "TPS Guard", "Simulation distance lowered to",
                "Simulation distance used while the measure is on. The view distance never changes.",
                2, () -> 32, null, "chunks",
                () -> PolyConfig.get().guardSimDistanceMin, v -> PolyConfig.get().guardSimDistanceMin = v));
        // ---- Permissions ----
        add(Setting.bool(NON_OP_VIEW, "Permissions", "Non-operators can view",
                "Every player can open the menu in read-only mode. Editing always needs operator rights.",
                () -> PolyConfig.get().allowNonOpView, v -> PolyConfig.get().allowNonOpView = v));
    }

    // --------------------------------------------------------------- lookup

    private static void add(Setting s) { ALL.put(s.key, s); }

    /**
     * Returns null for an unknown key, whereas set turns the same case into an error message.
     */
    public static Setting get(String key) { return ALL.get(key); }

    /**
     * List.copyOf gives an unmodifiable snapshot in registration order, so callers cannot add to
     * or remove from the registry through it.
     */
    public static List<Setting> all() { return List.copyOf(ALL.values()); }

    /** Parses and applies a setting; returns an error message or null. */
    public static String set(String key, String raw) {
        Setting s = ALL.get(key);
        // The unknown key is checked first, so no Setting code runs and nothing is saved for a
        // misspelled key.
        if (s == null) return "Unknown setting: " + key;
        String err = s.set(raw);
        // A parse or range error returns before applyRuntime, and Setting.set has not saved in
        // that case either.
        if (err != null) return err;
        // Runs after Setting.set has already saved, and for every successful change, whatever key
        // changed. The pool is therefore resized and reprioritized even when, say, a lag setting
        // was edited.
        applyRuntime();
        return null;
    }

    /** Re-applies values to live subsystems that read them at creation. */
    public static void applyRuntime() {
        // When no pool has been created yet, only TpsGuard is refreshed.
        if (WorldgenPool.isCreated()) {
            // Passes PolyConfig.poolThreads() rather than the raw worldgenPoolThreads field, which
            // can hold 0 for "Auto".
            WorldgenPool.resize(PolyConfig.poolThreads());
            WorldgenPool.setPriority(PolyConfig.get().worldgenPoolPriority);
        }
        TpsGuard.refresh();
    }

    /** Every setting with its current value, as NBT. */
    public static ListTag toTag() {
        ListTag list = new ListTag();
        // Each entry's value and max are read at this moment, so the list reflects the current
        // state of every setting in registration order.
        for (Setting s : ALL.values()) list.add(s.toTag());
        return list;
    }
}
