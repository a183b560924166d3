// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.level.chunk;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;

import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

/** Makes the contents of new chunks. */
public abstract class ChunkGenerator {
    /** Where generation work runs unless another executor is given. */
    protected static final Executor BACKGROUND = ForkJoinPool.commonPool();

    /** The biome stage, run off-thread. Biomes are not stored in this stand-in: the chunk passes through. */
    public CompletableFuture<ChunkAccess> createBiomes(RandomState random, Blender blender,
            StructureManager structures, ChunkAccess chunk) {
        // Runs on the common fork-join pool, where Minecraft uses its own background executor.
        return CompletableFuture.supplyAsync(() -> chunk, BACKGROUND);
    }
}
