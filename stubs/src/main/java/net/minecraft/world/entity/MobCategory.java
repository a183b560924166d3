// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.entity;

/** Spawn groups, each with its cap of mobs per chunk. */
public enum MobCategory {
    MONSTER("monster", 70),
    CREATURE("creature", 10),
    MISC("misc", -1);

    private final String name;
    private final int max;

    MobCategory(String name, int max) {
        this.name = name;
        this.max = max;
    }

    public String getName() {
        return name;
    }

    public int getMaxInstancesPerChunk() {
        return max;
    }
}
