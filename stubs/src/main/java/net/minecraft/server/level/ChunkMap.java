// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StreamTagVisitor;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.chunk.status.ChunkPyramid;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.chunk.status.WorldGenContext;
import net.minecraft.world.level.chunk.storage.ChunkScanAccess;

/**
 * The chunks of a level: the tickets that keep them loaded, the chunks being generated, the full
 * chunks in memory and the data stored for chunks (their status and blocks, as the game's region
 * files hold them).
 *
 * <p>A chunk with a ticket, or asked for directly, goes through every step ({@code ChunkStep.apply})
 * and is then full: a new chunk through the generation steps, a stored one, with its stored blocks,
 * through the loading steps of the statuses it is already past. A full chunk that only tickets held
 * is stored and dropped when its last ticket goes.
 */
public class ChunkMap implements ChunkScanAccess {
    private final ServerLevel level;
    private final WorldGenContext worldGenContext;
    private final Map<Long, List<Ticket>> tickets = new HashMap<>();
    private final Map<Long, CompletableFuture<ChunkAccess>> pending = new HashMap<>();
    private final Map<Long, ChunkAccess> fullChunks = new ConcurrentHashMap<>();
    /** Chunks asked for directly, kept loaded with or without tickets. */
    private final Set<Long> kept = new HashSet<>();
    /**
     * Chunk data lives only in this map and is lost with the process, whereas Minecraft writes it
     * to region files on disk.
     */
    private final Map<Long, CompoundTag> storage = new ConcurrentHashMap<>();

    private record Ticket(TicketType type, int radius) {
    }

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
        // The radius is kept only so the ticket can be matched on removal, and only the centre
        // chunk is loaded. In Minecraft, a ticket's radius also loads the chunks around it.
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
                // The chunk is stored and unloaded at once, whereas Minecraft queues a chunk that
                // lost its tickets and unloads it later.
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

    /** Stores every full chunk that is in memory. */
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

    /** Runs the chunk, as stored or fresh, through every step in order. */
    private CompletableFuture<ChunkAccess> generate(ChunkPos pos) {
        ProtoChunk proto = new ProtoChunk(pos, UpgradeData.EMPTY, level, level.palettedContainerFactory(), null);
        CompoundTag stored = storage.get(pos.pack());
        if (stored != null) {
            read(stored, proto);
        }
        // A cache of radius 0 holds only this chunk, so no step sees its neighbours. Minecraft's
        // cache spans the neighbours each step depends on.
        StaticCache2D<GenerationChunkHolder> cache = StaticCache2D.create(pos.x(), pos.z(), 0,
                (x, z) -> new GenerationChunkHolder(new ChunkPos(x, z)));
        CompletableFuture<ChunkAccess> future = CompletableFuture.completedFuture(proto);
        for (ChunkStatus status : ChunkStatus.getStatusList()) {
            future = future.thenCompose(chunk -> (chunk.getPersistedStatus().isOrAfter(status)
                    ? ChunkPyramid.LOADING_PYRAMID : ChunkPyramid.GENERATION_PYRAMID)
                    .getStepTo(status).apply(worldGenContext, cache, chunk));
        }
        return future;
    }

    /**
     * Stores the status of a chunk and its sections that hold blocks: for each, the ids of its block
     * states (the palette) and each block's index into it, in y, z, x order, packed into ints with
     * as few bits as the palette needs.
     */
    private void store(ChunkAccess chunk) {
        // This is not Minecraft's chunk format. Palette entries are numeric block ids rather than
        // block-state compounds, data is ints rather than longs, an index may take 1 bit where
        // Minecraft uses at least 4, and Y is the section's array index rather than its section
        // coordinate.
        CompoundTag tag = new CompoundTag();
        tag.putString("Status", "minecraft:" + chunk.getPersistedStatus().getName());
        ListTag sections = new ListTag();
        LevelChunkSection[] all = chunk.getSections();
        for (int y = 0; y < all.length; y++) {
            if (all[y].hasOnlyAir()) {
                continue;
            }
            IntArrayList palette = new IntArrayList();
            int[] indices = new int[LevelChunkSection.SECTION_SIZE];
            for (int i = 0; i < indices.length; i++) {
                int id = Block.getId(all[y].getBlockState(i & 15, i >> 8, i >> 4 & 15));
                int index = palette.indexOf(id);
                if (index < 0) {
                    index = palette.size();
                    palette.add(id);
                }
                indices[i] = index;
            }
            int bits = bits(palette.size());
            int perInt = 32 / bits;
            int[] data = new int[(indices.length + perInt - 1) / perInt];
            for (int i = 0; i < indices.length; i++) {
                data[i / perInt] |= indices[i] << i % perInt * bits;
            }
            CompoundTag section = new CompoundTag();
            section.putInt("Y", y);
            section.putIntArray("palette", palette.toIntArray());
            section.putIntArray("data", data);
            sections.add(section);
        }
        tag.put("sections", sections);
        storage.put(chunk.getPos().pack(), tag);
    }

    /** Gives a fresh chunk the status and the blocks stored for it. */
    private static void read(CompoundTag tag, ProtoChunk chunk) {
        for (ChunkStatus status : ChunkStatus.getStatusList()) {
            if (status.toString().equals(tag.getStringOr("Status", ""))) {
                chunk.setPersistedStatus(status);
            }
        }
        ListTag sections = tag.getListOrEmpty("sections");
        for (int s = 0; s < sections.size(); s++) {
            CompoundTag section = sections.getCompoundOrEmpty(s);
            int[] palette = section.getIntArray("palette").orElseThrow();
            int[] data = section.getIntArray("data").orElseThrow();
            int bits = bits(palette.length);
            int perInt = 32 / bits;
            LevelChunkSection into = chunk.getSections()[section.getIntOr("Y", 0)];
            for (int i = 0; i < LevelChunkSection.SECTION_SIZE; i++) {
                int index = data[i / perInt] >>> i % perInt * bits & (1 << bits) - 1;
                into.setBlockState(i & 15, i >> 8, i >> 4 & 15, Block.stateById(palette[index]));
            }
        }
    }

    /** The bits an index into a palette of this size takes: at least one. */
    private static int bits(int paletteSize) {
        return Math.max(1, 32 - Integer.numberOfLeadingZeros(paletteSize - 1));
    }
}
