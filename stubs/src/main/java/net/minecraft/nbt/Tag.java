// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A value in a tag tree. */
public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    /**
     * The game's short, float, byte-array and long-array ids are not defined here.
     */
    byte TAG_INT_ARRAY = 11;

    byte getId();

    TagType<?> getType();

    Tag copy();

    /** Writes the payload only (no id, no name). */
    void write(DataOutput out) throws IOException;
}
