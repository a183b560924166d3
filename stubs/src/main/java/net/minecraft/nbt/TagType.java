// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.IOException;

/** The kind of a tag, able to read its payload. */
public interface TagType<T extends Tag> {
    String getName();

    /**
     * Takes a plain nesting depth, where the game's loader takes an NbtAccounter.
     */
    T load(DataInput in, int depth) throws IOException;
}
