// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.level.chunk;

import java.util.Arrays;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Makes the block storage of a chunk section, all air at first. */
public final class PalettedContainerFactory {
    public BlockState[] createForBlockStates() {
        // A plain array, where Minecraft keeps paletted, bit-packed storage.
        BlockState[] states = new BlockState[LevelChunkSection.SECTION_SIZE];
        Arrays.fill(states, Blocks.AIR.defaultBlockState());
        return states;
    }
}
