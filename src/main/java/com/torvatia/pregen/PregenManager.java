/*
 * Runs at most one pre-generation task and one three-phase benchmark at a time, driven by the
 * server tick. Static fields hold the shared state: the task being ticked, the benchmark, the
 * owner's UUID, an optional boss bar and the last benchmark summary. tick advances the task, lets
 * the benchmark sample CPU, then refreshes the bar. A benchmark chains its phases: each
 * PregenTask's completion callback schedules next() on the following tick, and next() installs a
 * fresh task as current until finishReport clears the benchmark and the worldgen override. The
 * hash command hands off to ParityHash.compute and reports whether every chunk in the square had a
 * recorded terrain fingerprint.
 */
package com.torvatia.pregen;

import com.torvatia.Torvatia;
import com.torvatia.config.PolyConfig;
import com.torvatia.gen.StepProfiler;
import com.torvatia.gen.WorldgenHooks;
import com.torvatia.gen.WorldgenPool;
import com.torvatia.optim.Optimization;
import com.torvatia.util.Notifier;
import com.torvatia.util.ServerMetrics;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;

public final class PregenManager {
    /**
     * Stays referenced after it finishes; isBusy then looks at its state, so a DONE task no longer
     * blocks new work. During a benchmark each phase replaces it.
     */
    private static PregenTask current;
    private static Bench bench;
    private static UUID ownerId;
    private static ServerBossEvent bossBar;
    /**
     * Written only by finishReport. It can be an empty tag, or hold just "file", when fewer than
     * two measured phases completed.
     */
    private static CompoundTag lastBench = null;

    private PregenManager() {}

    public static PregenTask current() { return current; }

    public static boolean isBusy() {
        // Between benchmark phases, current may already be DONE while bench is still set, so the
        // manager stays busy across the gap.
        return (current != null && current.state() == PregenTask.State.RUNNING) || bench != null;
    }

    public static boolean benchRunning() { return bench != null; }

    public static String benchPhase() { return bench == null ? "" : bench.phaseName(); }

    /** {@code null} if no benchmark has been run since the server started. */
    public static CompoundTag lastBench() { return lastBench; }

    // === Ciclo de vida ===

    /** Advances whichever task is active. Called from the server tick. */
    public static void tick(MinecraftServer server) {
        if (current != null) current.tick();
        // bench.tick only samples CPU. Phase progress comes entirely from current.tick.
        if (bench != null) bench.tick();
        updateBossBar(server);
    }

    public static boolean startPregen(ServerLevel level, int cx, int cz, int radius,
                                      int concurrency, boolean keepTps, @Nullable ServerPlayer owner,
                                      CommandSourceStack source) {
        if (isBusy()) {
            Notifier.send(source, Notifier.Level.WARN, "Busy", "A pre-generation or benchmark is already running.");
            return false;
        }
        // A concurrency of zero or less falls back to the configured value.
        int conc = concurrency > 0 ? concurrency : PolyConfig.pregenConcurrency();
        current = new PregenTask(level, cx, cz, radius, conc, keepTps, true, "Pre-generation", t -> {
            // Any final state other than DONE is reported as a stop, with the chunks completed so
            // far.
            Notifier.send(source, t.state() == PregenTask.State.DONE ? Notifier.Level.SUCCESS : Notifier.Level.WARN,
                t.state() == PregenTask.State.DONE ? "Pre-generation finished" : "Pre-generation stopped",
                String.format("%d chunks in %s (%.1f chunks/s)", t.ok(), PregenTask.formatSeconds(t.elapsedSeconds()), t.rate()));
        });
        current.start();
        // The owner and bar are set after start, so the first bar update shows the new task's
        // progress.
        setOwner(owner);
        Notifier.send(source, Notifier.Level.INFO, "Pre-generation started",
            String.format("%d chunks around chunk %d, %d%s", current.total(), cx, cz, keepTps ? " (keeping TPS stable)" : ""));
        return true;
    }

    /** Stops whatever is running: the current pre-generation and/or the benchmark. */
    public static boolean stop(CommandSourceStack source) {
        boolean any = false;
        if (bench != null) {
            // onPhaseDone also checks bench == this, so a stopped benchmark records no result,
            // never reaches finishReport, and leaves lastBench unchanged.
            bench = null; // with the bench null, next() starts no new phases
            any = true;
        }
        if (current != null && current.state() == PregenTask.State.RUNNING) {
            current.stop();
            any = true;
        }
        WorldgenHooks.benchOverride = null; // restore the normal state, whatever was running
        Notifier.send(source, any ? Notifier.Level.INFO : Notifier.Level.WARN, "Stop",
            any ? "Task stopped." : "Nothing was running.");
        return any;
    }

    /** Drops the tasks without messages or saves. For when the server shuts down. */
    public static void shutdown() {
        bench = null;
        // Unlike stop, this sends no notification and does not touch lastBench.
        if (current != null && current.state() == PregenTask.State.RUNNING) current.stop();
        WorldgenHooks.benchOverride = null;
        if (bossBar != null) bossBar.removeAllPlayers();
        bossBar = null;
        ownerId = null;
    }

    // === Verificación ===

    public static void hash(ServerLevel level, int cx, int cz, int radius, CommandSourceStack source) {
        ParityHash.Result r = ParityHash.compute(level, cx, cz, radius);
        // Terrain is complete only when every chunk of the (2r+1)² square was recorded. Otherwise
        // r.terrain() is "none" or "partial", so the full hash is shown instead.
        if (r.terrainChunks() == r.chunks()) {
            Notifier.send(source, Notifier.Level.SUCCESS, "Terrain fingerprint " + r.terrain(),
                r.chunks() + " chunks. Same seed and place must give the same value, whatever the generation order.");
        } else {
            Notifier.send(source, Notifier.Level.WARN, "Terrain fingerprint incomplete",
                r.terrainChunks() + " of " + r.chunks() + " chunks were recorded: generate a fresh area with recording on. Full: " + r.full());
        }
    }

    // === Barra de progreso ===

    private static void setOwner(@Nullable ServerPlayer owner) {
        // Replacing the owner always drops the previous bar first. An owner with the client mod
        // keeps an ownerId but gets no vanilla bar.
        ownerId = owner == null ? null : owner.getUUID();
        if (bossBar != null) bossBar.removeAllPlayers();
        bossBar = null;
        // The vanilla bar is only for owners without the client mod.
        if (owner != null && !Notifier.hasClientMod(owner)) {
            bossBar = new ServerBossEvent(UUID.randomUUID(), Component.literal("Torvatia"),
                BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.PROGRESS);
            bossBar.addPlayer(owner);
        }
    }

    private static void updateBossBar(MinecraftServer server) {
        if (bossBar == null) return;
        // The bar is removed on the first tick after nothing is running, whether the work finished
        // or was stopped.
        if (!isBusy()) {
            bossBar.removeAllPlayers();
            bossBar = null;
            return;
        }
        PregenTask t = current;
        if (t == null) return;

        // During a benchmark, the phase name replaces the task's own label.
        String phase = bench != null ? "Benchmark (" + bench.phaseName() + ")" : t.label;
        bossBar.setName(Component.literal(String.format("Torvatia - %s: %.0f%% - %.1f chunks/s",
            phase, t.progressFraction() * 100.0, t.rate())));
        // Boss bar progress is a 0..1 fraction, so the task's value is clamped to that range.
        bossBar.setProgress((float) Math.max(0, Math.min(1, t.progressFraction())));

        if (ownerId != null) {
            // Re-adds the owner when they are online but missing from the bar, such as after
            // reconnecting. The contains check avoids adding them twice.
            ServerPlayer p = server.getPlayerList().getPlayer(ownerId);
            if (p != null && !bossBar.getPlayers().contains(p)) bossBar.addPlayer(p);
        }
    }

    // === Benchmark: baseline vanilla vs Torvatia ===

    public static boolean startBench(ServerLevel level, int radius, @Nullable ServerPlayer owner,
                                     CommandSourceStack source) {
        if (isBusy()) {
            Notifier.send(source, Notifier.Level.WARN, "Busy", "A pre-generation or benchmark is already running.");
            return false;
        }
        // bench must be assigned before next(), because next() does nothing unless
        // PregenManager.bench is this instance.
        bench = new Bench(level, radius, source);
        setOwner(owner);
        Notifier.send(source, Notifier.Level.INFO, "Benchmark started",
            "3 phases of " + (2 * radius + 1) * (2 * radius + 1) + " chunks in fresh areas. Use a test world.");
        bench.next();
        return true;
    }

    private record PhaseResult(String name, int chunks, double seconds, double rate,
                               double avgMspt, double maxMspt, double avgCpu, boolean optimized,
                               int concurrency, List<String> steps) {}

    /** The three phases run one after another, so they never overlap. */
    private static final class Bench {
        private final ServerLevel level;
        private final int radius;
        private final CommandSourceStack source;
        private final int baseX;
        private final int baseZ;
        private final List<PhaseResult> results = new ArrayList<>();

        /**
         * Starts at -1 so the first next() moves to phase 0, the warm-up.
         */
        private int phase = -1;
        private double cpuSum = 0;
        private int cpuSamples = 0;
        private int tickCounter = 0;

        Bench(ServerLevel level, int radius, CommandSourceStack source) {
            this.level = level;
            this.radius = radius;
            this.source = source;
            Random r = new Random();
            // Each phase in its own area.
            this.baseX = 100_000 + r.nextInt(50_000);
            this.baseZ = 100_000 + r.nextInt(50_000);
        }

        String phaseName() {
            return switch (phase) {
                case 0 -> "warm-up";
                case 1 -> "baseline";
                case 2 -> "Torvatia";
                default -> "";
            };
        }

        void next() {
            if (PregenManager.bench != this) return; // cancelled
            phase++;
            if (phase > 2) {
                finishReport();
                return;
            }
            // The warm-up is capped at radius 4: with radius 10 it covers 81 chunks, while each
            // measured phase covers 441.
            int phaseRadius = phase == 0 ? Math.min(4, radius) : radius;
            // Phases are spaced along x. With radius 10 the offset is 21 + 64 = 85, so the areas
            // start at baseX, baseX+85 and baseX+170, leaving a 64-chunk gap after each 21-wide
            // area.
            int offset = 2 * radius + 1 + 64; // the areas never touch
            // Phases 0 (warm-up) and 2 run with the optimizations on, phase 1 (baseline) without.
            boolean optimized = phase != 1;
            int conc = (phase == 1)
                ? PolyConfig.get().benchBaselineConcurrency : PolyConfig.pregenConcurrency();
            // A non-null override also makes ParityHash.recording() return false, so benchmark
            // chunks get no terrain fingerprint.
            WorldgenHooks.benchOverride = optimized;
            // The profiler, MSPT metrics and CPU sums are reset here so each PhaseResult covers
            // only its own phase.
            StepProfiler.reset();
            ServerMetrics.phaseReset();
            cpuSum = 0;
            cpuSamples = 0;

            // keepTps is false, so phases run at full speed.
            current = new PregenTask(level, baseX + phase * offset, baseZ, phaseRadius, conc, false, false,
                "Benchmark " + phaseName(), this::onPhaseDone);
            current.start();
        }

        void tick() {
            // CPU sampled every 20 ticks while the phase runs.
            if (++tickCounter % 20 != 0) return;
            double cpu = ServerMetrics.processCpu();
            // A negative reading means CPU load is unavailable, and it is skipped.
            if (cpu >= 0) {
                cpuSum += cpu;
                cpuSamples++;
            }
        }

        private void onPhaseDone(PregenTask t) {
            // Callbacks from a cancelled benchmark, or from a phase that did not end DONE, are
            // ignored.
            if (PregenManager.bench != this || t.state() != PregenTask.State.DONE) return;
            // results ends up holding baseline at index 0 and Torvatia at index 1.
            if (phase >= 1) { // the warm-up is discarded; the two measured phases are kept
                // The phase is still current here, so phaseName() and phase == 2 describe the
                // phase that just finished.
                results.add(new PhaseResult(phaseName(), t.ok(), t.elapsedSeconds(), t.rate(),
                    ServerMetrics.phaseAvgMspt(), ServerMetrics.phaseMaxMspt(),
                    cpuSamples == 0 ? -1 : cpuSum / cpuSamples, phase == 2, t.concurrency,
                    StepProfiler.formatTable()));
            }
            // The next phase starts on the next tick.
            Torvatia.runNextTick(this::next);
        }

        private void finishReport() {
            // Cleared before the report is built, so normal generation resumes even if writing the
            // report fails.
            WorldgenHooks.benchOverride = null; // back to the configuration
            PregenManager.bench = null;

            List<String> lines = new ArrayList<>();
            String date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            lines.add("=== Torvatia benchmark - " + date + " ===");
            lines.add(String.format("Machine: %d logical cores, max RAM %d MB, Torvatia pool %d threads",
                ServerMetrics.cores(), ServerMetrics.maxMemoryMb(), WorldgenPool.size()));
            lines.add(String.format("Area: radius %d (%d chunks per phase), dimension %s",
                radius, (2 * radius + 1) * (2 * radius + 1), level.dimension().identifier()));
            String blockReason = Optimization.WORLDGEN_POOL.blockReason();
            // blockReason is non-null only when the worldgen pool cannot be used. Then the two
            // measured phases differ only in concurrency.
            if (blockReason != null) lines.add("Warning: " + blockReason + " - only concurrency changes between phases.");
            lines.add("");

            for (PhaseResult r : results) {
                lines.add(String.format("[%s] optimizations %s, %d chunks in flight",
                    r.name(), r.optimized() ? "ON" : "OFF", r.concurrency()));
                lines.add(String.format("  %d chunks in %.1f s -> %.1f chunks/s",
                    r.chunks(), r.seconds(), r.rate()));
                lines.add(String.format("  Avg MSPT %.1f ms (max %.1f ms), avg CPU %s",
                    r.avgMspt(), r.maxMspt(), r.avgCpu() < 0 ? "?" : String.format("%.0f%%", r.avgCpu() * 100)));
                for (String s : r.steps()) lines.add("    " + s);
                lines.add("");
            }

            // Summary kept for lastBench().
            CompoundTag summary = new CompoundTag();
            if (results.size() == 2) {
                PhaseResult baseline = results.get(0);
                PhaseResult optimized = results.get(1);
                // Example: a baseline of 20 chunks/s and an optimized rate of 30 gives (30/20 − 1)
                // × 100 = +50%. A zero baseline reports 0 rather than dividing by zero.
                double gain = baseline.rate() > 0 ? (optimized.rate() / baseline.rate() - 1.0) * 100.0 : 0.0;
                lines.add(String.format("RESULT: %.1f -> %.1f chunks/s, %+.0f%% generation speed", baseline.rate(), optimized.rate(), gain));
                lines.add("Note: the two areas have different terrain; small radii can vary by 5-10%.");
                summary.putDouble("baseline", baseline.rate());
                summary.putDouble("torvatia", optimized.rate());
                summary.putDouble("gain", gain);
                summary.putDouble("baselineMspt", baseline.avgMspt());
                summary.putDouble("torvatiaMspt", optimized.avgMspt());
                summary.putString("date", date);
                summary.putInt("radius", radius);
            }

            Path file = Reports.write(
                "bench-" + LocalDateTime.now().format(FILE_TIME) + ".txt", lines);
            // Reports.write may return null, in which case the summary simply has no "file" key.
            if (file != null) summary.putString("file", file.getFileName().toString());
            lastBench = summary;

            // The full report goes to the log as well as to the file.
            Torvatia.LOGGER.info("[Torvatia] Benchmark report:\n{}", String.join("\n", lines));

            // "gain" is present only when both measured phases completed.
            if (summary.contains("gain")) {
                Notifier.send(source, Notifier.Level.SUCCESS, "Benchmark finished",
                    String.format("%.1f -> %.1f chunks/s (%+.0f%%)",
                        summary.getDoubleOr("baseline", 0), summary.getDoubleOr("torvatia", 0), summary.getDoubleOr("gain", 0)));
            } else {
                Notifier.send(source, Notifier.Level.WARN, "Benchmark finished", "Incomplete results, see the report.");
            }
        }
    }

    /**
     * Compact timestamp used in the benchmark report's file name.
     */
    private static final DateTimeFormatter FILE_TIME =
        DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");
}
