// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.level.chunk.status;

import java.util.ArrayList;
import java.util.List;

/** The generation steps in order, one per status. */
public final class ChunkPyramid {
    public static final ChunkPyramid GENERATION_PYRAMID = new ChunkPyramid();

    private final List<ChunkStep> steps = new ArrayList<>();

    private ChunkPyramid() {
        for (ChunkStatus status : ChunkStatus.getStatusList()) {
            ChunkStatusTask task = status == ChunkStatus.BIOMES ? ChunkStatusTasks::generateBiomes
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
