// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StreamTagVisitor;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.chunk.status.ChunkPyramid;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.chunk.status.WorldGenContext;
import net.minecraft.world.level.chunk.storage.ChunkScanAccess;

/**
 * The chunks of a level: the tickets that keep them loaded, the chunks being generated, the full
 * chunks in memory and the data stored for chunks (only their status is stored).
 *
 * <p>A chunk with a ticket, or asked for directly, goes through every generation step
 * ({@code ChunkStep.apply}) and is then full. A full chunk that only tickets held is stored and
 * dropped when its last ticket goes.
 */
public class ChunkMap implements ChunkScanAccess {
    private final ServerLevel level;
    private final WorldGenContext worldGenContext;
    private final Map<Long, List<Ticket>> tickets = new HashMap<>();
    private final Map<Long, CompletableFuture<ChunkAccess>> pending = new HashMap<>();
    private final Map<Long, ChunkAccess> fullChunks = new ConcurrentHashMap<>();
    /** Chunks asked for directly, kept loaded with or without tickets. */
    private final Set<Long> kept = new HashSet<>();
    private final Map<Long, CompoundTag> storage = new ConcurrentHashMap<>();

    private record Ticket(TicketType type, int radius) {
    }

    private int ticks;

    public ChunkMap(ServerLevel level, WorldGenContext worldGenContext) {
        this.level = level;
        this.worldGenContext = worldGenContext;
    }

    /** Reads the stored data of chunks. */
    public ChunkScanAccess chunkScanner() {
        return this;
    }

    @Override
    public CompletableFuture<Void> scanChunk(ChunkPos pos, StreamTagVisitor visitor) {
        CompoundTag tag = storage.get(pos.pack());
        if (tag != null) {
            visitor.visitRoot(tag.copy());
        }
        return CompletableFuture.completedFuture(null);
    }

    @Nullable
    ChunkAccess getFullChunk(long pos) {
        return fullChunks.get(pos);
    }

    synchronized void addTicket(TicketType type, ChunkPos pos, int radius) {
        tickets.computeIfAbsent(pos.pack(), k -> new ArrayList<>()).add(new Ticket(type, radius));
        schedule(pos);
    }

    synchronized void removeTicket(TicketType type, ChunkPos pos, int radius) {
        long key = pos.pack();
        List<Ticket> list = tickets.get(key);
        if (list == null || !list.remove(new Ticket(type, radius))) {
            return;
        }
        if (list.isEmpty()) {
            tickets.remove(key);
            ChunkAccess chunk = fullChunks.get(key);
            if (chunk != null && !kept.contains(key)) {
                store(chunk);
                fullChunks.remove(key);
            }
        }
    }

    /** The full chunk, generated now if needed; it then stays loaded. */
    ChunkAccess getChunk(ChunkPos pos) {
        CompletableFuture<ChunkAccess> future;
        synchronized (this) {
            kept.add(pos.pack());
            future = schedule(pos);
        }
        return future.join();
    }

    /** The chunk map's share of a tick: every 6000 ticks (5 minutes) the loaded chunks are stored. */
    void tick(BooleanSupplier hasTimeLeft) {
        if (++ticks % 6000 == 0 && hasTimeLeft.getAsBoolean()) {
            saveAll();
        }
    }

    /** Stores the status of every full chunk in memory. */
    void saveAll() {
        for (ChunkAccess chunk : fullChunks.values()) {
            store(chunk);
        }
    }

    private CompletableFuture<ChunkAccess> schedule(ChunkPos pos) {
        long key = pos.pack();
        ChunkAccess loaded = fullChunks.get(key);
        if (loaded != null) {
            return CompletableFuture.completedFuture(loaded);
        }
        CompletableFuture<ChunkAccess> running = pending.get(key);
        if (running != null) {
            return running;
        }
        CompletableFuture<ChunkAccess> future = generate(pos).thenApply(chunk -> {
            synchronized (this) {
                pending.remove(key);
                if (tickets.containsKey(key) || kept.contains(key)) {
                    fullChunks.put(key, chunk);
                } else {
                    store(chunk);
                }
            }
            return chunk;
        });
        if (!future.isDone()) {
            pending.put(key, future);
        }
        return future;
    }

    /** Runs a fresh chunk through every generation step, in order. */
    private CompletableFuture<ChunkAccess> generate(ChunkPos pos) {
        ProtoChunk proto = new ProtoChunk(pos, UpgradeData.EMPTY, level, level.palettedContainerFactory(), null);
        StaticCache2D<GenerationChunkHolder> cache = StaticCache2D.create(pos.x(), pos.z(), 0,
                (x, z) -> new GenerationChunkHolder(new ChunkPos(x, z)));
        CompletableFuture<ChunkAccess> future = CompletableFuture.completedFuture(proto);
        for (ChunkStatus status : ChunkStatus.getStatusList()) {
            future = future.thenCompose(chunk ->
                    ChunkPyramid.GENERATION_PYRAMID.getStepTo(status).apply(worldGenContext, cache, chunk));
        }
        return future;
    }

    private void store(ChunkAccess chunk) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Status", "minecraft:" + chunk.getPersistedStatus().getName());
        storage.put(chunk.getPos().pack(), tag);
    }
}
