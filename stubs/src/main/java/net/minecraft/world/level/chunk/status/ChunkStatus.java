// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.level.chunk.status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** How far a chunk has come through generation; statuses are ordered. */
public final class ChunkStatus {
    private static final List<ChunkStatus> STATUSES = new ArrayList<>();

    public static final ChunkStatus EMPTY = register("empty");
    public static final ChunkStatus STRUCTURE_STARTS = register("structure_starts");
    public static final ChunkStatus STRUCTURE_REFERENCES = register("structure_references");
    public static final ChunkStatus BIOMES = register("biomes");
    /**
     * TERRAIN has no Minecraft counterpart; Minecraft has noise, surface and carvers here, so
     * later indices differ from Minecraft's.
     */
    public static final ChunkStatus TERRAIN = register("terrain");
    public static final ChunkStatus FEATURES = register("features");
    public static final ChunkStatus INITIALIZE_LIGHT = register("initialize_light");
    public static final ChunkStatus LIGHT = register("light");
    public static final ChunkStatus SPAWN = register("spawn");
    public static final ChunkStatus FULL = register("full");

    private final String name;
    private final int index;

    private ChunkStatus(String name, int index) {
        this.name = name;
        this.index = index;
    }

    private static ChunkStatus register(String name) {
        ChunkStatus status = new ChunkStatus(name, STATUSES.size());
        STATUSES.add(status);
        return status;
    }

    /** Every status, from EMPTY to FULL. */
    public static List<ChunkStatus> getStatusList() {
        return Collections.unmodifiableList(STATUSES);
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public boolean isOrAfter(ChunkStatus other) {
        return index >= other.index;
    }

    public boolean isBefore(ChunkStatus other) {
        return index < other.index;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
