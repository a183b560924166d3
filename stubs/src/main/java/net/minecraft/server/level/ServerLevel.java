// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.server.level;

import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.ticks.LevelTicks;

/** A level on the server: its seed, registries, chunk source, structures and scheduled block ticks. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final long seed;
    private final RegistryAccess registryAccess;
    private final ServerChunkCache chunkSource;
    private final StructureManager structureManager = new StructureManager();
    private final LevelTicks<Block> blockTicks = new LevelTicks<>();
    /**
     * Starts at zero with each level and is never saved, whereas Minecraft keeps game time in the
     * level data.
     */
    private long gameTime;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed, RegistryAccess registryAccess,
            ChunkGenerator generator, RandomState randomState) {
        super(dimension);
        this.server = server;
        this.seed = seed;
        this.registryAccess = registryAccess;
        this.chunkSource = new ServerChunkCache(this, generator, randomState);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public long getSeed() {
        return seed;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    /** Schedules a tick of the block at this position, {@code delay} game ticks from now. */
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        blockTicks.schedule(pos, block, gameTime + delay);
    }

    /**
     * One game tick of the level: its scheduled block ticks, its chunks, its entities, then its
     * block entities.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        blockTicks.tick(++gameTime, 65536, this::tickBlock);
        getChunkSource().tick(hasTimeLeft, true);
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved()) guardEntityTick(this::tickNonPassenger, entity);
        }
        tickBlockEntities();
    }

    /** A block's scheduled tick: the stand-in's blocks do nothing on it. */
    private void tickBlock(BlockPos pos, Block block) {
        server.busy("block_ticks");
    }

    /** Ticks an entity (one riding none, as every entity here). */
    public void tickNonPassenger(Entity entity) {
        // Riders are not ticked after their vehicle here, unlike Minecraft's tickNonPassenger.
        server.busy("entities");
        entity.tick();
    }

    @Override
    public ChunkAccess getChunk(int x, int z) {
        return chunkSource.getChunk(x, z);
    }
}
