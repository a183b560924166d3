/*
 * Builds a separate overworld noise generator and RandomState from the level's registries and a
 * given seed, then fills a new proto-chunk with biomes and terrain on the calling thread. The
 * generator and random state are fixed at construction, so repeated fill calls for one position
 * see the same noise. hash then folds a chunk's post-processing lists and every block state into
 * one long, so two fills can be compared by value.
 */
package com.torvatia.test;

import it.unimi.dsi.fastutil.shorts.ShortList;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterLists;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

/** Runs the biome and noise stages of overworld chunk generation outside the
 *  chunk system, so the same chunk can be generated twice with the same seed. */
final class NoiseHarness {

    private final ServerLevel level;
    private final NoiseBasedChunkGenerator generator;
    private final RandomState random;

    NoiseHarness(ServerLevel level, long seed) {
        this.level = level;
        RegistryAccess ra = level.registryAccess();
        Holder<NoiseGeneratorSettings> settings = ra.lookupOrThrow(Registries.NOISE_SETTINGS)
                .getOrThrow(NoiseGeneratorSettings.OVERWORLD);
        Holder<MultiNoiseBiomeSourceParameterList> biomes = ra
                .lookupOrThrow(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST)
                .getOrThrow(MultiNoiseBiomeSourceParameterLists.OVERWORLD);
        this.generator = new NoiseBasedChunkGenerator(MultiNoiseBiomeSource.createFromPreset(biomes), settings);
        // Created once and shared by every fill, so two fills of one position draw on identical
        // noise.
        this.random = RandomState.create(ra.lookupOrThrow(Registries.NOISE), seed, settings.value());
    }

    /** Biomes and terrain for one chunk. */
    ProtoChunk fill(int cx, int cz) {
        ProtoChunk chunk = new ProtoChunk(new ChunkPos(cx, cz), UpgradeData.EMPTY, level,
                level.palettedContainerFactory(), null);
        // join blocks until the biomes are filled, so terrain is never built on a chunk without
        // them.
        generator.createBiomes(random, Blender.empty(), level.structureManager(), chunk).join();
        chunk.setPersistedStatus(ChunkStatus.BIOMES);
        return (ProtoChunk) generator.buildTerrain(chunk, Blender.empty(), random,
                        level.structureManager(), new BiomeManager(chunk, 0L), null, null)
                .join();
    }

    /** Polynomial hash over the post-processing lists and all block states. */
    static long hash(ProtoChunk chunk) {
        // Each element multiplies by 31 and adds, so order counts: the same values in another
        // order give a different result. Overflow wraps, as Java long arithmetic defines.
        long h = 1125899906842597L;
        for (ShortList list : chunk.getPostProcessing()) {
            // A null list adds -1 and an empty one adds 0, which keeps the two apart. The size
            // also marks where one list's entries end.
            h = h * 31 + (list == null ? -1 : list.size());
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    h = h * 31 + list.getShort(i);
                }
            }
        }
        for (LevelChunkSection section : chunk.getSections()) {
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        // Blocks are read by y, then z, then x within each section, giving 4096
                        // ids per section.
                        h = h * 31 + Block.getId(section.getBlockState(x, y, z));
                    }
                }
            }
        }
        return h;
    }
}
