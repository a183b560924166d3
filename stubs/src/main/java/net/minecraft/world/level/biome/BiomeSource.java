// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.level.biome;

/** Where a chunk generator takes its biomes from. */
public abstract class BiomeSource {
}
