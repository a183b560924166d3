// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;

/** Holds one chunk position while its chunk goes through the generation steps. */
public class GenerationChunkHolder {
    /**
     * Holds no chunk or status, unlike Minecraft's holder, which tracks the chunk's generation
     * futures.
     */
    private final ChunkPos pos;

    public GenerationChunkHolder(ChunkPos pos) {
        this.pos = pos;
    }

    public ChunkPos getPos() {
        return pos;
    }
}
