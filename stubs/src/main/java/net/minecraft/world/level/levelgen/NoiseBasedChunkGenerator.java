// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.level.levelgen;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;

/**
 * Terrain from a plain rule: a blocky surface around sea level from the seed, with holes below
 * it, filled by the aquifer with air, water or lava.
 */
public class NoiseBasedChunkGenerator extends ChunkGenerator {
    private final Holder<NoiseGeneratorSettings> settings;

    /** The biome source is not kept: biomes are not stored in this stand-in. */
    public NoiseBasedChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        this.settings = settings;
    }

    /**
     * The terrain stage (noise, surface and carvers), run off-thread on the given executor or the
     * background one. Completes with the chunk it was given.
     */
    public CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk, Blender blender, RandomState random,
            StructureManager structures, BiomeManager biomes, @Nullable WorldGenRegion region,
            @Nullable Executor executor) {
        // The blender, structures, biome manager and region are ignored here, whereas Minecraft's
        // terrain stage uses the blender to fit new terrain against old chunks.
        return CompletableFuture.supplyAsync(() -> doFill(chunk, random), executor != null ? executor : BACKGROUND);
    }

    private ChunkAccess doFill(ChunkAccess chunk, RandomState random) {
        NoiseGeneratorSettings s = settings.value();
        int seaLevel = s.seaLevel();
        int minY = Math.max(s.minY(), chunk.getMinY());
        int maxY = Math.min(s.minY() + s.height(), chunk.getMinY() + chunk.getHeight());
        Aquifer.FluidStatus lava = new Aquifer.FluidStatus(-54, Blocks.LAVA.defaultBlockState());
        Aquifer.FluidStatus water = new Aquifer.FluidStatus(seaLevel, Blocks.WATER.defaultBlockState());
        Aquifer.FluidPicker picker = (x, y, z) -> y < Math.min(-54, seaLevel) ? lava : water;
        ChunkPos pos = chunk.getPos();
        Aquifer aquifer = Aquifer.create(pos, random.aquiferRandom(), chunk.getMinY(), chunk.getHeight(), picker,
                seaLevel + 8);
        PositionalRandomFactory terrain = random.terrainRandom();
        BlockState stone = Blocks.STONE.defaultBlockState();
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int x = pos.getMinBlockX() + lx;
                int z = pos.getMinBlockZ() + lz;
                // Unlike Minecraft's noise terrain, each 4x4 column gets one random surface
                // height, from sea level minus 8 to plus 7, and holes below are a one-in-eight
                // roll per 4-block cell.
                int surface = seaLevel - 8 + terrain.at(x >> 2, 0, z >> 2).nextInt(16);
                for (int y = minY; y < maxY; y++) {
                    double substance;
                    if (y >= surface) {
                        substance = (surface - 1 - y) / 16.0;
                    } else if (terrain.at(x >> 2, y >> 2, z >> 2).nextInt(8) == 0) {
                        substance = -0.1; // a hole in the ground
                    } else {
                        substance = (surface - y) / 16.0;
                    }
                    BlockState state = aquifer.computeSubstance(x, y, z, substance);
                    if (state == null) state = stone;
                    if (state.isAir()) continue;
                    BlockPos at = new BlockPos(x, y, z);
                    chunk.setBlockState(at, state);
                    if (aquifer.shouldScheduleFluidUpdate() && !state.is(Blocks.STONE)) chunk.markPosForPostprocessing(at);
                }
            }
        }
        return chunk;
    }
}
