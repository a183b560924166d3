// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.level.chunk.status;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

/** What the generation steps of a level work with. */
public record WorldGenContext(ServerLevel level, ChunkGenerator generator, RandomState randomState) {
}
