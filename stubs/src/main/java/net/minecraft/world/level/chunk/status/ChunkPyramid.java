// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.level.chunk.status;

import java.util.ArrayList;
import java.util.List;

/** The steps in order, one per status: those that generate a chunk, or those that load one already past them. */
public final class ChunkPyramid {
    public static final ChunkPyramid GENERATION_PYRAMID = new ChunkPyramid(true);
    /** For a chunk loaded from storage: nothing is generated again. */
    public static final ChunkPyramid LOADING_PYRAMID = new ChunkPyramid(false);

    private final List<ChunkStep> steps = new ArrayList<>();

    private ChunkPyramid(boolean generate) {
        for (ChunkStatus status : ChunkStatus.getStatusList()) {
            // Only biomes and terrain do work here; Minecraft's steps also build structures,
            // features, light and spawns, with neighbour dependencies.
            ChunkStatusTask task = !generate ? ChunkStatusTasks::passThrough
                    : status == ChunkStatus.BIOMES ? ChunkStatusTasks::generateBiomes
                    : status == ChunkStatus.TERRAIN ? ChunkStatusTasks::generateTerrain
                    : ChunkStatusTasks::passThrough;
            steps.add(new ChunkStep(status, task));
        }
    }

    /** The step that brings a chunk to this status. */
    public ChunkStep getStepTo(ChunkStatus status) {
        return steps.get(status.getIndex());
    }
}
