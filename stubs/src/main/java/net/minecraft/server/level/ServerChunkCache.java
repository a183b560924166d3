// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.status.WorldGenContext;
import net.minecraft.world.level.levelgen.RandomState;

/** The chunk source of a server level. */
public class ServerChunkCache {
    public final ChunkMap chunkMap;
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, RandomState randomState) {
        this.level = level;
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

    /** The chunks' share of a level tick: their ticking, if asked (the autosave stores them). */
    public void tick(BooleanSupplier hasTimeLeft, boolean tickChunks) {
        if (tickChunks) tickChunks();
        level.getServer().busy("chunks");
    }

    /**
     * Mob spawning in the loaded chunks within 8 chunks of a player of this level (the stand-in's
     * blocks have no random ticks).
     */
    private void tickChunks() {
        Set<ChunkAccess> chunks = new LinkedHashSet<>();
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            if (player.level() != level) continue;
            ChunkPos center = player.chunkPosition();
            for (int x = center.x() - 8; x <= center.x() + 8; x++) {
                for (int z = center.z() - 8; z <= center.z() + 8; z++) {
                    ChunkAccess chunk = getChunkNow(x, z);
                    if (chunk != null) chunks.add(chunk);
                }
            }
        }
        NaturalSpawner.SpawnState state = NaturalSpawner.createState(chunks.size(), level.getAllEntities());
        for (ChunkAccess chunk : chunks) NaturalSpawner.spawnForChunk(level, chunk, state);
        level.getServer().busy("spawning");
    }

    /**
     * The flush flag is ignored: every full chunk goes to the in-memory store either way.
     */
    public void save(boolean flush) {
        chunkMap.saveAll();
    }
}
