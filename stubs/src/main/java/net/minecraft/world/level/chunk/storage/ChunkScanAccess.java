// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.level.chunk.storage;

import java.util.concurrent.CompletableFuture;

import net.minecraft.nbt.StreamTagVisitor;
import net.minecraft.world.level.ChunkPos;

/** Reads stored chunk data without loading the chunk. */
public interface ChunkScanAccess {
    /** Feeds the chunk's stored data, if any, to the visitor. */
    CompletableFuture<Void> scanChunk(ChunkPos pos, StreamTagVisitor visitor);
}
