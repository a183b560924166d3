/*
 * Builds NBT compound tags that describe server and world-generation state for one player's menu,
 * and keeps a rolling worker-pool utilization figure. sample() must be called at least twice
 * before poolUtilization holds a real value. Only build() includes poolUtilization in its payload;
 * buildHud() does not read it. Both builders first write the permission flags and return early for
 * players who fail canView. buildHud() writes a reduced set of keys, while build() adds options,
 * settings, machine metrics, pool and step stats, history, lag, guard, task, benchmark, reports
 * and conflicts.
 */
package com.torvatia.util;

import com.torvatia.config.PolyConfig;
import com.torvatia.gen.StepProfiler;
import com.torvatia.gen.WorldgenHooks;
import com.torvatia.gen.WorldgenPool;
import com.torvatia.guard.TpsGuard;
import com.torvatia.lag.LagMonitor;
import com.torvatia.network.PolyNetwork;
import com.torvatia.optim.Optimization;
import com.torvatia.platform.Services;
import com.torvatia.pregen.PregenManager;
import com.torvatia.pregen.PregenTask;
import com.torvatia.pregen.Reports;
import com.torvatia.settings.Settings;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Builds the NBT payload sent to a player to populate the torvatia menu.
 */
public final class StatsSnapshot {

    /**
     * Cumulative pool busy time and nanoTime at the previous sample(), kept so each call works
     * from the difference since the last one.
     */
    private static long lastBusy = 0L;
    private static long lastSampleNanos = 0L;
    /**
     * Volatile so a thread calling build() sees the most recent value written by sample().
     */
    private static volatile double poolUtilization = 0.0;

    private StatsSnapshot() {}

    /** Computes worker pool utilization since the previous sample. */
    public static void sample() {
        long now = System.nanoTime();
        long busy = WorldgenPool.busyNanos();
        // A zero timestamp marks the first call: it only stores a baseline, so utilization stays
        // 0.0 until the second call.
        if (lastSampleNanos != 0L) {
            // Available worker time is elapsed wall time times thread count. For example, 4
            // threads over 1 second gives 4,000,000,000 ns of capacity.
            double capacity = (double) (now - lastSampleNanos) * WorldgenPool.size();
            // Busy time over capacity, capped at 1.0. For example, 2,000,000,000 busy ns against
            // 4,000,000,000 ns of capacity gives 0.5. Zero capacity, such as a pool size of 0,
            // yields 0.0 instead of dividing by zero.
            poolUtilization = capacity <= 0 ? 0.0 : Math.min(1.0, (busy - lastBusy) / capacity);
        }
        // The baseline is updated even on the first call, so the next interval is measured from
        // here.
        lastBusy = busy;
        lastSampleNanos = now;
    }

    public static double poolUtilization() {
        return poolUtilization;
    }

    /**
     * Compact HUD-only payload. Covers tps/mspt/cpu/chunks-per-sec, pool on/off and task progress,
     * but skips the heavy parts of {@link #build(ServerPlayer)}.
     */
    public static CompoundTag buildHud(net.minecraft.server.level.ServerPlayer player) {
        CompoundTag root = new CompoundTag();
        // Lets the receiver tell this reduced payload apart from the full one built by build().
        root.putBoolean("hudOnly", true);
        root.putString("protocol", PolyNetwork.PROTOCOL);
        boolean canView = Permissions.canView(player);
        root.putBoolean("canView", canView);
        // A player who cannot view receives only hudOnly, protocol and canView.
        if (!canView) return root;
        root.putDouble("tps", ServerMetrics.tps());
        root.putDouble("mspt", ServerMetrics.mspt());
        root.putDouble("cpu", ServerMetrics.processCpu());
        root.putDouble("cps1", StepProfiler.chunksPerSecond(1));
        root.putLong("chunksGenerated", StepProfiler.totalChunks());
        // True when the pool is in use or the parallel-stages optimization is active. The same
        // expression is used in build().
        root.putBoolean("genTorvatia", WorldgenHooks.usePool() || WorldgenHooks.isActive(Optimization.PARALLEL_STAGES));
        PregenTask task = PregenManager.current();
        // Only a RUNNING task counts here. The HUD attaches progress only in that case, so a task
        // in any other state shows no fraction.
        boolean running = task != null && task.state() == PregenTask.State.RUNNING;
        root.putBoolean("taskRunning", running);
        root.putBoolean("benchRunning", PregenManager.benchRunning());
        if (running) {
            CompoundTag t = new CompoundTag();
            t.putDouble("fraction", task.progressFraction());
            root.put("task", t);
        }
        return root;
    }

    /**
     * Writes the full menu payload. The permission gate comes before any data, and the task and
     * benchmark sections are written only when present.
     */
    public static CompoundTag build(ServerPlayer player) {
        CompoundTag root = new CompoundTag();
        root.putString("protocol", PolyNetwork.PROTOCOL);
        root.putString("version", Services.PLATFORM.modVersion());
        root.putString("loader", Services.PLATFORM.loaderName());
        root.putString("mcVersion", Services.PLATFORM.minecraftVersion());
        root.putBoolean("dedicated", player.level().getServer().isDedicatedServer());
        root.putBoolean("owner", Permissions.isOwner(player));
        // Two permission bits: `canView` gates access to the menu; `canEdit` gates editable controls.
        boolean canView = Permissions.canView(player);
        root.putBoolean("canView", canView);
        root.putBoolean("canEdit", Permissions.canEdit(player));
        if (!canView) {
            // Short-circuit: non-viewers get nothing but the gate.
            return root;
        }

        // One entry per Optimization value, in enum order. The block key is added only for locked
        // options.
        ListTag opts = new ListTag();
        for (Optimization o : Optimization.values()) {
            CompoundTag t = new CompoundTag();
            t.putString("id", o.id);
            t.putString("name", o.displayName);
            t.putString("desc", o.description);
            t.putString("category", o.category.name());
            t.putString("kind", o.kind.name());
            t.putString("status", o.status());
            t.putBoolean("enabled", o.isEnabled());
            t.putBoolean("hook", o.isHookSeen());
            t.putBoolean("toggleable", o.isToggleable());
            // Why this is locked (null = not locked).
            String block = o.blockReason();
            if (block != null) t.putString("block", block);
            opts.add(t);
        }
        root.put("opts", opts);

        root.put("settings", Settings.toTag());

        root.putDouble("mspt", ServerMetrics.mspt());
        root.putDouble("msptMax", ServerMetrics.maxMspt());
        root.putDouble("tps", ServerMetrics.tps());
        root.putDouble("cpu", ServerMetrics.processCpu());
        root.putInt("cores", ServerMetrics.cores());
        root.putLong("memUsed", ServerMetrics.usedMemoryMb());
        root.putLong("memMax", ServerMetrics.maxMemoryMb());

        // Worker pool + per-stage generation panel.
        root.putInt("poolSize", WorldgenPool.size());
        root.putInt("poolMax", WorldgenPool.maxThreads());
        root.putInt("poolActive", WorldgenPool.active());
        root.putInt("poolQueued", WorldgenPool.queued());
        root.putLong("poolTasks", WorldgenPool.tasks());
        // Uses the cached value from the last sample() call rather than measuring now.
        root.putDouble("poolUtil", poolUtilization);
        root.putBoolean("poolInUse", WorldgenHooks.usePool());
        root.putBoolean("genTorvatia", WorldgenHooks.usePool() || WorldgenHooks.isActive(Optimization.PARALLEL_STAGES));
        root.putDouble("cps1", StepProfiler.chunksPerSecond(1));
        root.putDouble("cps10", StepProfiler.chunksPerSecond(10));
        root.putLong("chunksGenerated", StepProfiler.totalChunks());
        root.putLong("chunksLoaded", StepProfiler.totalLoaded());
        root.put("steps", StepProfiler.snapshot());

        root.put("history", History.toTag());
        root.put("lag", LagMonitor.toTag(player));
        root.put("guard", TpsGuard.toTag());

        // running needs state RUNNING, but the task tag below only needs a non-null task. A task
        // in any other state still sends its details with taskRunning false.
        PregenTask task = PregenManager.current();
        boolean running = task != null && task.state() == PregenTask.State.RUNNING;
        root.putBoolean("taskRunning", running);
        if (task != null) {
            CompoundTag t = new CompoundTag();
            t.putString("label", task.label);
            t.putString("state", task.state().name());
            t.putDouble("fraction", task.progressFraction());
            t.putDouble("rate", task.rate());
            t.putLong("total", task.total());
            // Counts every finished chunk whatever its outcome. For example, 90 ok, 3 errors and 7
            // skipped give done = 100.
            t.putInt("done", task.ok() + task.errors() + task.skipped());
            t.putInt("errors", task.errors());
            t.putInt("skipped", task.skipped());
            t.putInt("inFlight", task.inFlight());
            t.putInt("limit", task.currentLimit());
            t.putInt("maxLimit", task.concurrency);
            t.putBoolean("keepTps", task.keepTps);
            t.putDouble("elapsed", task.elapsedSeconds());
            t.putInt("radius", task.radius);
            t.putInt("centerX", task.centerX);
            t.putInt("centerZ", task.centerZ);
            root.put("task", t);
        }

        // In-progress + last benchmark state.
        root.putBoolean("benchRunning", PregenManager.benchRunning());
        root.putString("benchPhase", PregenManager.benchPhase());
        // lastBench() is called once for the null check and again to attach the tag, so the key is
        // absent when no benchmark has been recorded.
        if (PregenManager.lastBench() != null) root.put("lastBench", PregenManager.lastBench());

        // Saved benchmark reports, capped at 30.
        root.put("reports", Reports.list(30));
        root.putInt("benchDefaultRadius", PolyConfig.get().benchDefaultRadius);
        root.put("conflicts", Conflicts.toTag());

        return root;
    }
}
