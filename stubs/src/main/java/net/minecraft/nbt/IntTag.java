// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record IntTag(int value) implements Tag {
    public static final TagType<IntTag> TYPE = new TagType<>() {
        @Override public String getName() { return "INT"; }
        @Override public IntTag load(java.io.DataInput in, int depth) throws IOException { return new IntTag(in.readInt()); }
    };

    /**
     * Always allocates; the game's valueOf caches small values.
     */
    public static IntTag valueOf(int value) { return new IntTag(value); }

    @Override public byte getId() { return TAG_INT; }
    @Override public TagType<IntTag> getType() { return TYPE; }
    @Override public IntTag copy() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeInt(value); }
    @Override public String toString() { return Integer.toString(value); }
}
