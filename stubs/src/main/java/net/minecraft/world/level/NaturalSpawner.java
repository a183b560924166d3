// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.level;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.chunk.ChunkAccess;

/** Decides whether more mobs of a category may spawn, and spawns them in a chunk. */
public final class NaturalSpawner {
    /** The area one player keeps spawnable, in chunks (17 x 17). */
    private static final int MAGIC_NUMBER = 17 * 17;
    /** The mobs the stand-in's one biome spawns. */
    private static final List<EntityType<?>> SPAWNS = List.of(EntityTypes.PIG);

    private NaturalSpawner() {}

    /** Counts the mobs in the level by category, globally and per chunk. */
    public static SpawnState createState(int spawnableChunkCount, Iterable<Entity> entities) {
        SpawnState state = new SpawnState(spawnableChunkCount, new EnumMap<>(MobCategory.class), new LocalMobCapCalculator());
        for (Entity e : entities) {
            // Minecraft also leaves out mobs that never despawn; this stub counts them.
            if (e instanceof Mob && !e.isRemoved() && e.getType().getCategory() != MobCategory.MISC) state.afterSpawn(e);
        }
        return state;
    }

    /** Spawns one mob of each type the biome has, on the chunk's surface, while its category is below both caps. */
    public static void spawnForChunk(ServerLevel level, ChunkAccess chunk, SpawnState state) {
        // Each type spawns one mob at the chunk centre's surface; Minecraft picks random positions
        // and groups from the biome's spawn list, checking light and placement.
        for (EntityType<?> type : SPAWNS) {
            MobCategory category = type.getCategory();
            if (!state.canSpawnForCategoryGlobal(category) || !state.canSpawnForCategoryLocal(category, chunk.getPos())) continue;
            int x = chunk.getPos().getMinBlockX() + 8;
            int z = chunk.getPos().getMinBlockZ() + 8;
            int y = chunk.getMinY() + chunk.getHeight();
            while (y > chunk.getMinY() && chunk.getBlockState(new BlockPos(x, y - 1, z)).isAir()) y--;
            Entity mob = type.create(level);
            mob.setPos(x + 0.5, y, z + 0.5);
            level.addFreshEntity(mob);
            state.afterSpawn(mob);
        }
    }

    /** The mob counts of one spawning pass. */
    public static class SpawnState {
        private final int spawnableChunkCount;
        private final Map<MobCategory, Integer> mobCategoryCounts;
        private final LocalMobCapCalculator localMobCapCalculator;

        SpawnState(int spawnableChunkCount, Map<MobCategory, Integer> mobCategoryCounts,
                LocalMobCapCalculator localMobCapCalculator) {
            this.spawnableChunkCount = spawnableChunkCount;
            this.mobCategoryCounts = mobCategoryCounts;
            this.localMobCapCalculator = localMobCapCalculator;
        }

        /** Below the level-wide cap: the per-chunk cap times the spawnable chunks, per player area. */
        public boolean canSpawnForCategoryGlobal(MobCategory category) {
            int max = category.getMaxInstancesPerChunk() * spawnableChunkCount / MAGIC_NUMBER;
            return mobCategoryCounts.getOrDefault(category, 0) < max;
        }

        public boolean canSpawnForCategoryLocal(MobCategory category, ChunkPos pos) {
            return localMobCapCalculator.canSpawn(category, pos);
        }

        /** Counts a mob, globally and in its chunk. */
        void afterSpawn(Entity mob) {
            mobCategoryCounts.merge(mob.getType().getCategory(), 1, Integer::sum);
            localMobCapCalculator.addMob(mob.chunkPosition(), mob.getType().getCategory());
        }
    }
}
