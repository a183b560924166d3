// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.level.biome;

import net.minecraft.world.level.chunk.ChunkAccess;

/** Looks up biomes around a chunk, with the seed that jitters the biome borders. */
public class BiomeManager {
    private final ChunkAccess source;
    private final long biomeZoomSeed;

    /**
     * Only stores both; Minecraft's also looks biomes up.
     */
    public BiomeManager(ChunkAccess source, long biomeZoomSeed) {
        this.source = source;
        this.biomeZoomSeed = biomeZoomSeed;
    }
}
