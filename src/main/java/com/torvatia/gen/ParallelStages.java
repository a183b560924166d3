package com.torvatia.gen;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.torvatia.optim.Optimization;
import com.torvatia.pregen.ParityHash;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.minecraft.server.level.GenerationChunkHolder;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.chunk.status.ChunkStatusTask;
import net.minecraft.world.level.chunk.status.ChunkStep;
import net.minecraft.world.level.chunk.status.WorldGenContext;

public final class ParallelStages {
    private ParallelStages() { }

    private static ChunkAccess recordTerrain(WorldGenContext context, ChunkAccess chunk) {
        // A null chunk is passed through without being recorded.
        if (chunk != null) ParityHash.recordTerrain(context.level(), chunk);
        return chunk;
    }

    /** Only terrain is dispatched off-thread; every other step runs the vanilla path. */
    public static boolean isParallelCapable(ChunkStatus status) {
        return status == ChunkStatus.TERRAIN;
    }

    /**
     * Wraps a chunk step.
     * <ul>
     *   <li>Terrain being generated while {@code PARALLEL_STAGES} is active: {@code original} runs
     *       on the worldgen pool, timed as pool busy-time and (if profiling) as {@code calc:terrain}.</li>
     *   <li>Everything else: call {@code original} immediately.</li>
     * </ul>
     * In both cases a generated terrain chunk is recorded for parity hashing while recording is on.
     */
    public static CompletableFuture<ChunkAccess> dispatch(
            ChunkStatus status,
            ChunkStatusTask task,
            WorldGenContext context,
            ChunkStep step,
            StaticCache2D<GenerationChunkHolder> cache,
            ChunkAccess chunk,
            Operation<CompletableFuture<ChunkAccess>> original) {
        // Only a chunk whose persisted status is still before this step counts as generating. A
        // chunk already at or past the step goes straight to original, with no pool dispatch and
        // no parity record.
        boolean generating = chunk != null && chunk.getPersistedStatus().isBefore(status);
        String name = "terrain";
        // Decided once, before dispatch, so toggling recording mid-generation does not change what
        // happens to this chunk.
        boolean record = generating && status == ChunkStatus.TERRAIN && ParityHash.recording();

        if (generating && isParallelCapable(status) && WorldgenHooks.isActive(Optimization.PARALLEL_STAGES)) {
            Optimization.PARALLEL_STAGES.markHookSeen();
            // supplyAsync yields a future of a future, which thenCompose(identity) flattens.
            // Timing covers only the call to original until it returns its future, not the moment
            // that future completes.
            return CompletableFuture.supplyAsync(() -> {
                long t0 = System.nanoTime();
                try {
                    CompletableFuture<ChunkAccess> f = original.call(task, context, step, cache, chunk);
                    return record ? f.thenApply(c -> recordTerrain(context, c)) : f;
                } finally {
                    // Runs in finally, so busy time is counted even when original throws.
                    long dt = System.nanoTime() - t0;
                    WorldgenPool.recordBusy(dt);
                    if (StepProfiler.enabled()) StepProfiler.recordCalc(name, dt);
                }
            }, WorldgenPool.get()).thenCompose(Function.identity());
        }
        CompletableFuture<ChunkAccess> f = original.call(task, context, step, cache, chunk);
        return record ? f.thenApply(c -> recordTerrain(context, c)) : f;
    }
}
