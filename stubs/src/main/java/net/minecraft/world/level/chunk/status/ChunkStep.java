// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.level.chunk.status;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.GenerationChunkHolder;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ProtoChunk;

/** One generation step: the status it brings a chunk to and the task that does it. */
public record ChunkStep(ChunkStatus targetStatus, ChunkStatusTask task) {
    /**
     * Runs the step's task. A chunk not yet at the target status is marked with it once the task
     * completes; a chunk already past it (loaded from disk) only goes through the task.
     */
    public CompletableFuture<ChunkAccess> apply(WorldGenContext context, StaticCache2D<GenerationChunkHolder> cache,
            ChunkAccess chunk) {
        if (chunk.getPersistedStatus().isBefore(this.targetStatus)) {
            // Minecraft also times this work with its JVM profiler; nothing is recorded here.
            return this.task.doWork(context, this, cache, chunk).thenApply(this::completeChunkGeneration);
        }
        return this.task.doWork(context, this, cache, chunk);
    }

    private ChunkAccess completeChunkGeneration(ChunkAccess chunk) {
        if (chunk instanceof ProtoChunk proto && proto.getPersistedStatus().isBefore(this.targetStatus)) {
            proto.setPersistedStatus(this.targetStatus);
        }
        return chunk;
    }
}
