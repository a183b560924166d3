// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.PalettedContainerFactory;

/**
 * A dimension: its chunks (through {@link #getChunk}), the entities in it and the block entities
 * that tick.
 */
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION,
            Identifier.fromNamespaceAndPath("minecraft", "overworld"));

    private final ResourceKey<Level> dimension;
    private final PalettedContainerFactory palettedContainerFactory = new PalettedContainerFactory();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    protected final List<TickingBlockEntity> blockEntityTickers = new ArrayList<>();
    private final List<TickingBlockEntity> pendingBlockEntityTickers = new ArrayList<>();
    private boolean tickingBlockEntities;
    private final Map<BlockPos, PlacedBlockEntity> blockEntities = new HashMap<>();

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /** The server running this level, or null on a client. */
    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public boolean isClientSide() {
        // This is always false in this stub; Minecraft's Level takes it from a field set at
        // construction, which is true on the client.
        return false;
    }

    public PalettedContainerFactory palettedContainerFactory() {
        return palettedContainerFactory;
    }

    public int getMinY() {
        // These are fixed at the overworld's values for every dimension; Minecraft reads them from
        // the dimension type, such as 0 and 256 for the Nether.
        return -64;
    }

    public int getHeight() {
        return 384;
    }

    /** The chunk at these chunk coordinates, loading or generating it as needed. */
    public abstract ChunkAccess getChunk(int x, int z);

    public BlockState getBlockState(BlockPos pos) {
        if (pos.getY() < getMinY() || pos.getY() >= getMinY() + getHeight()) return Blocks.AIR.defaultBlockState();
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockState(pos);
    }

    /** Places a block; a block with a block entity gets its ticker added. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // flags is ignored, so no neighbour updates, client sync or lighting follow, unlike
        // Minecraft.
        if (pos.getY() < getMinY() || pos.getY() >= getMinY() + getHeight()) return false;
        getChunk(pos.getX() >> 4, pos.getZ() >> 4).setBlockState(pos, state);
        PlacedBlockEntity old = blockEntities.remove(pos);
        if (old != null) old.removed = true;
        String type = state.getBlock().blockEntityType();
        if (type != null) {
            PlacedBlockEntity placed = new PlacedBlockEntity(pos, type);
            blockEntities.put(pos, placed);
            addBlockEntityTicker(placed);
        }
        // This returns true even when the same state was already there; Minecraft returns false
        // when nothing changed.
        return true;
    }

    public void addBlockEntityTicker(TickingBlockEntity ticker) {
        (tickingBlockEntities ? pendingBlockEntityTickers : blockEntityTickers).add(ticker);
    }

    /** Ticks every block entity, dropping those that were removed; tickers added meanwhile join after. */
    public void tickBlockEntities() {
        tickingBlockEntities = true;
        if (!pendingBlockEntityTickers.isEmpty()) {
            blockEntityTickers.addAll(pendingBlockEntityTickers);
            pendingBlockEntityTickers.clear();
        }
        Iterator<TickingBlockEntity> it = blockEntityTickers.iterator();
        while (it.hasNext()) {
            TickingBlockEntity ticker = it.next();
            if (ticker.isRemoved()) it.remove();
            else ticker.tick();
        }
        tickingBlockEntities = false;
    }

    /** Ticks one entity, as the level's entity loop does for each. */
    public <T extends Entity> void guardEntityTick(Consumer<T> tick, T entity) {
        try {
            tick.accept(entity);
        } catch (Throwable t) {
            // Minecraft wraps the failure in a crash report instead.
            throw new RuntimeException("Ticking entity " + entity, t);
        }
    }

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    /** Called by {@link Entity#remove} and when an entity changes level. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Iterable<Entity> getAllEntities() {
        return entities;
    }

    /**
     * There is no area argument and every entity is scanned; Minecraft's version takes a bounding
     * box.
     */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && !e.isRemoved()) {
                T t = type.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    public List<? extends Player> players() {
        return getEntitiesOfClass(Player.class, p -> true);
    }

    /** The block entity a block with one carries once placed; it only stands where it was put. */
    private final class PlacedBlockEntity implements TickingBlockEntity {
        private final BlockPos pos;
        private final String type;
        private boolean removed;

        PlacedBlockEntity(BlockPos pos, String type) {
            this.pos = pos;
            this.type = type;
        }

        @Override
        public void tick() {
            MinecraftServer server = getServer();
            if (server != null) server.busy("block_entities");
        }

        @Override
        public boolean isRemoved() {
            return removed;
        }

        @Override
        public BlockPos getPos() {
            return pos;
        }

        @Override
        public String getType() {
            return type;
        }
    }
}
