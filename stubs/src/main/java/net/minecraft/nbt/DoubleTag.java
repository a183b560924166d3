// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record DoubleTag(double value) implements Tag {
    public static final TagType<DoubleTag> TYPE = new TagType<>() {
        @Override public String getName() { return "DOUBLE"; }
        @Override public DoubleTag load(java.io.DataInput in, int depth) throws IOException { return new DoubleTag(in.readDouble()); }
    };

    /**
     * A new tag on every call; the game's valueOf reuses one shared tag for zero.
     */
    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }

    @Override public byte getId() { return TAG_DOUBLE; }
    @Override public TagType<DoubleTag> getType() { return TYPE; }
    @Override public DoubleTag copy() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeDouble(value); }
    @Override public String toString() { return value + "d"; }
}
