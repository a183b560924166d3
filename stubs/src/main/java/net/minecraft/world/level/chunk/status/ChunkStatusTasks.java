// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.level.chunk.status;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.GenerationChunkHolder;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;

/** The tasks of the generation steps. */
public final class ChunkStatusTasks {
    private ChunkStatusTasks() {}

    /** Steps with nothing to do in this stand-in (structures, features, light, spawning, full). */
    static CompletableFuture<ChunkAccess> passThrough(WorldGenContext context, ChunkStep step,
            StaticCache2D<GenerationChunkHolder> cache, ChunkAccess chunk) {
        return CompletableFuture.completedFuture(chunk);
    }

    static CompletableFuture<ChunkAccess> generateBiomes(WorldGenContext context, ChunkStep step,
            StaticCache2D<GenerationChunkHolder> cache, ChunkAccess chunk) {
        // Uses an empty blender and the level's own structure manager, where Minecraft builds a
        // WorldGenRegion over neighbouring chunks for both.
        return context.generator().createBiomes(context.randomState(), Blender.empty(),
                context.level().structureManager(), chunk);
    }

    static CompletableFuture<ChunkAccess> generateTerrain(WorldGenContext context, ChunkStep step,
            StaticCache2D<GenerationChunkHolder> cache, ChunkAccess chunk) {
        if (context.generator() instanceof NoiseBasedChunkGenerator noise) {
            return noise.buildTerrain(chunk, Blender.empty(), context.randomState(), context.level().structureManager(),
                    new BiomeManager(chunk, context.level().getSeed()), null, null);
        }
        return CompletableFuture.completedFuture(chunk);
    }
}
