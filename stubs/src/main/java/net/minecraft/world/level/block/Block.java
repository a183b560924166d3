// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import net.minecraft.world.level.block.state.BlockState;

/** A kind of block, with its one state. */
public class Block {
    /** Every block state, in registration order: the index is the state's id. */
    private static final List<BlockState> STATES = new CopyOnWriteArrayList<>();

    private final String id;
    @Nullable
    private final String blockEntityType;
    private final BlockState defaultState;

    /**
     * @param id the block's identifier, e.g. "minecraft:stone"
     * @param blockEntityType the ticking block entity placed with this block, or null
     */
    public Block(String id, @Nullable String blockEntityType) {
        this.id = id;
        this.blockEntityType = blockEntityType;
        // One state per block here; Minecraft registers one per combination of property values.
        this.defaultState = new BlockState(this);
        STATES.add(defaultState);
    }

    public static int getId(@Nullable BlockState state) {
        return state == null ? 0 : Math.max(0, STATES.indexOf(state));
    }

    /** The block state numbered {@code id} by {@link #getId}. */
    public static BlockState stateById(int id) {
        // An id with no state throws here, unlike Minecraft, which gives air.
        return STATES.get(id);
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    /** The type of ticking block entity this block carries, or null when it has none. */
    @Nullable
    public String blockEntityType() {
        return blockEntityType;
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
