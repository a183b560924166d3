// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record LongTag(long value) implements Tag {
    public static final TagType<LongTag> TYPE = new TagType<>() {
        @Override public String getName() { return "LONG"; }
        @Override public LongTag load(java.io.DataInput in, int depth) throws IOException { return new LongTag(in.readLong()); }
    };

    /**
     * Always allocates; the game's valueOf caches small values.
     */
    public static LongTag valueOf(long value) { return new LongTag(value); }

    @Override public byte getId() { return TAG_LONG; }
    @Override public TagType<LongTag> getType() { return TYPE; }
    @Override public LongTag copy() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeLong(value); }
    @Override public String toString() { return value + "L"; }
}
