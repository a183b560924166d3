// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.state.BlockState;

/** A 16x16x16 cube of blocks inside a chunk. */
public class LevelChunkSection {
    public static final int SECTION_SIZE = 16 * 16 * 16;

    private final BlockState[] states;
    private int nonEmptyBlockCount;

    public LevelChunkSection(PalettedContainerFactory factory) {
        this.states = factory.createForBlockStates();
    }

    private static int index(int x, int y, int z) {
        return (y << 8) | (z << 4) | x;
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states[index(x, y, z)];
    }

    /** Sets a block by its coordinates inside the section (0..15), returning the previous one. */
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        int i = index(x, y, z);
        BlockState old = states[i];
        states[i] = state;
        if (!old.isAir()) nonEmptyBlockCount--;
        // Only non-air blocks are counted; Minecraft's section also counts ticking blocks and
        // fluids.
        if (!state.isAir()) nonEmptyBlockCount++;
        return old;
    }

    public boolean hasOnlyAir() {
        return nonEmptyBlockCount == 0;
    }
}
