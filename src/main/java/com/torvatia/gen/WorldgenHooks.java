package com.torvatia.gen;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.torvatia.config.PolyConfig;
import com.torvatia.optim.Optimization;
import com.torvatia.util.Conflicts;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

/**
 * Static dispatch hooks for the worldgen mixins. Work is timed for the step profiler
 * (calc stages) and, when the worldgen pool is used, for pool busy-time.
 */
public final class WorldgenHooks {

    /** Bench-mode override; {@code null} = read the config normally. */
    public static volatile Boolean benchOverride = null;

    private WorldgenHooks() { }

    public static boolean isActive(Optimization o) {
        Boolean override = benchOverride;
        // The override forces every optimization on or off, but a block reason still keeps it off.
        if (override != null) return override && o.blockReason() == null;
        return o.isActive();
    }

    /** Effective fast-aquifer flag (config or bench override, unless blocked by a conflict). */
    public static boolean fastAquifer() {
        Boolean override = benchOverride;
        // This flag reads the config field directly instead of an Optimization, and a conflict
        // still blocks it.
        boolean on = (override != null) ? override : PolyConfig.get().fastAquiferEnabled;
        return on && !Conflicts.blocked(Conflicts.Feature.FAST_AQUIFER);
    }

    /** Is the worldgen pool currently used for dispatching. */
    public static boolean usePool() {
        return isActive(Optimization.WORLDGEN_POOL);
    }

    /** Shared dispatch entry: vanilla call + profiler (what) + pool busy-time. */
    public static <U> CompletableFuture<U> dispatch(String what, Supplier<U> supplier,
                                                    Executor vanillaExecutor, Operation<CompletableFuture<U>> original) {
        Optimization.WORLDGEN_POOL.markHookSeen();
        // Pool use and profiling are fixed when the task is dispatched, so a toggle only affects
        // later dispatches.
        boolean pool = usePool();
        boolean profile = StepProfiler.enabled();
        Supplier<U> timed = () -> {
            long t0 = System.nanoTime();
            try {
                return supplier.get();
            } finally {
                long dt = System.nanoTime() - t0;
                if (profile) StepProfiler.recordCalc(what, dt); // even if .get() just threw
                if (pool) WorldgenPool.recordBusy(dt);
            }
        };
        Executor executor = pool ? WorldgenPool.get() : vanillaExecutor;
        // original receives the timed supplier, so the timing covers the supplier on whichever
        // executor runs it.
        return original.call(timed, executor);
    }
}
