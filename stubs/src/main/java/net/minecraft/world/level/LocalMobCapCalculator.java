// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.level;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.MobCategory;

/** Mob counts per chunk, so one crowded chunk does not stop spawning elsewhere. */
public class LocalMobCapCalculator {
    private final Map<Long, MobCounts> counts = new HashMap<>();

    public void addMob(ChunkPos pos, MobCategory category) {
        // Mobs are counted per chunk here; Minecraft counts them per nearby player, and canSpawn
        // checks each player's counts.
        counts.computeIfAbsent(pos.pack(), k -> new MobCounts()).add(category);
    }

    public boolean canSpawn(MobCategory category, ChunkPos pos) {
        MobCounts c = counts.get(pos.pack());
        return c == null || c.canSpawn(category);
    }

    /** The mobs of each category counted around one chunk. */
    public static class MobCounts {
        private final Map<MobCategory, Integer> counts = new EnumMap<>(MobCategory.class);

        public void add(MobCategory category) {
            counts.merge(category, 1, Integer::sum);
        }

        public boolean canSpawn(MobCategory category) {
            return counts.getOrDefault(category, 0) < category.getMaxInstancesPerChunk();
        }
    }
}
