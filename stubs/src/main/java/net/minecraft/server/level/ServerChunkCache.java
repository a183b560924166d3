// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.server.level;

import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.status.WorldGenContext;
import net.minecraft.world.level.levelgen.RandomState;

/** The chunk source of a server level. */
public class ServerChunkCache {
    public final ChunkMap chunkMap;

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, RandomState randomState) {
        this.chunkMap = new ChunkMap(level, new WorldGenContext(level, generator, randomState));
    }

    /** The chunk if it is loaded and full, without loading or generating it. */
    @Nullable
    public ChunkAccess getChunkNow(int x, int z) {
        return chunkMap.getFullChunk(ChunkPos.pack(x, z));
    }

    /** The full chunk, loaded or generated as needed. */
    public ChunkAccess getChunk(int x, int z) {
        return chunkMap.getChunk(new ChunkPos(x, z));
    }

    /** Keeps the chunk loaded (generating it first when needed) until the ticket is removed. */
    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        chunkMap.addTicket(type, pos, radius);
    }

    public void removeTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        chunkMap.removeTicket(type, pos, radius);
    }

    /** The chunks' share of a level tick. */
    public void tick(BooleanSupplier hasTimeLeft, boolean tickChunks) {
        chunkMap.tick(hasTimeLeft);
    }

    public void save(boolean flush) {
        chunkMap.saveAll();
    }
}
