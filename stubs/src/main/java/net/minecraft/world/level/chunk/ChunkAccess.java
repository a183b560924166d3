// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.shorts.ShortArrayList;
import it.unimi.dsi.fastutil.shorts.ShortList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/** A chunk column: its sections, bottom to top, and the blocks marked for post-processing. */
public abstract class ChunkAccess {
    protected final ChunkPos chunkPos;
    protected final LevelChunkSection[] sections;
    protected final ShortList[] postProcessing;
    private final int minY;

    protected ChunkAccess(ChunkPos pos, int minY, int height, PalettedContainerFactory factory) {
        this.chunkPos = pos;
        this.minY = minY;
        int count = height >> 4;
        this.sections = new LevelChunkSection[count];
        this.postProcessing = new ShortList[count];
        for (int i = 0; i < count; i++) sections[i] = new LevelChunkSection(factory);
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public ShortList[] getPostProcessing() {
        return postProcessing;
    }

    public int getMinY() {
        return minY;
    }

    public int getHeight() {
        return sections.length << 4;
    }

    public abstract ChunkStatus getPersistedStatus();

    private int sectionIndex(int y) {
        return (y >> 4) - (minY >> 4);
    }

    public BlockState getBlockState(BlockPos pos) {
        int s = sectionIndex(pos.getY());
        // Outside the height range this gives plain air, where Minecraft's ProtoChunk gives void
        // air.
        if (s < 0 || s >= sections.length) return Blocks.AIR.defaultBlockState();
        return sections[s].getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    /** Sets a block, returning the previous one (air outside the height range). */
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        int s = sectionIndex(pos.getY());
        if (s < 0 || s >= sections.length) return Blocks.AIR.defaultBlockState();
        // Only the section changes; Minecraft's chunks also update heightmaps, and a LevelChunk
        // its block entities, when a block is set.
        return sections[s].setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state);
    }

    /** Marks a block to be updated once the chunk is in the world, e.g. a fluid that should flow. */
    public void markPosForPostprocessing(BlockPos pos) {
        int s = sectionIndex(pos.getY());
        if (s < 0 || s >= sections.length) return;
        if (postProcessing[s] == null) postProcessing[s] = new ShortArrayList();
        postProcessing[s].add((short) ((pos.getX() & 15) | (pos.getY() & 15) << 4 | (pos.getZ() & 15) << 8));
    }
}
