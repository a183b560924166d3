// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.server.level;

import java.util.function.BooleanSupplier;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

/** A level on the server: its seed, registries, chunk source and structures. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final long seed;
    private final RegistryAccess registryAccess;
    private final ServerChunkCache chunkSource;
    private final StructureManager structureManager = new StructureManager();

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

    /** One game tick of the level: its entities (passengers ride with their vehicle), then its block entities. */
    public void tick(BooleanSupplier hasTimeLeft) {
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved() && !entity.isPassenger()) guardEntityTick(Entity::tick, entity);
        }
        tickBlockEntities();
    }

    @Override
    public ChunkAccess getChunk(int x, int z) {
        return chunkSource.getChunk(x, z);
    }
}
