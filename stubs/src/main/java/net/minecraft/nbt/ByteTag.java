// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record ByteTag(byte value) implements Tag {
    public static final TagType<ByteTag> TYPE = new TagType<>() {
        @Override public String getName() { return "BYTE"; }
        @Override public ByteTag load(java.io.DataInput in, int depth) throws IOException { return new ByteTag(in.readByte()); }
    };

    /**
     * A new tag on each call; the game's valueOf hands out cached instances, which changes
     * identity only, not equals.
     */
    public static ByteTag valueOf(byte value) { return new ByteTag(value); }

    public static ByteTag valueOf(boolean value) { return new ByteTag((byte) (value ? 1 : 0)); }

    @Override public byte getId() { return TAG_BYTE; }
    @Override public TagType<ByteTag> getType() { return TYPE; }
    @Override public ByteTag copy() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeByte(value); }
    @Override public String toString() { return value + "b"; }
}
