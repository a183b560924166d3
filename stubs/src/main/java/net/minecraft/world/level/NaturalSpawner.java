// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.level;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;

/** Decides whether more mobs of a category may spawn. */
public final class NaturalSpawner {
    /** The area one player keeps spawnable, in chunks (17 x 17). */
    private static final int MAGIC_NUMBER = 17 * 17;

    private NaturalSpawner() {}

    /** Counts the mobs in the level by category, globally and per chunk. */
    public static SpawnState createState(int spawnableChunkCount, Iterable<Entity> entities) {
        Map<MobCategory, Integer> counts = new EnumMap<>(MobCategory.class);
        LocalMobCapCalculator local = new LocalMobCapCalculator();
        for (Entity e : entities) {
            if (!(e instanceof Mob) || e.isRemoved()) continue;
            MobCategory category = e.getType().getCategory();
            if (category == MobCategory.MISC) continue;
            counts.merge(category, 1, Integer::sum);
            local.addMob(e.chunkPosition(), category);
        }
        return new SpawnState(spawnableChunkCount, counts, local);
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
    }
}
