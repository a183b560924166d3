// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class IntArrayTag implements Tag {
    public static final TagType<IntArrayTag> TYPE = new TagType<>() {
        @Override public String getName() { return "INT[]"; }

        @Override
        public IntArrayTag load(java.io.DataInput in, int depth) throws IOException {
            // Unlike the game, which charges each array's length against an NbtAccounter byte
            // quota before reading it, this stub allocates whatever length it reads, with no
            // limit.
            int[] data = new int[in.readInt()];
            for (int i = 0; i < data.length; i++) data[i] = in.readInt();
            return new IntArrayTag(data);
        }
    };

    private final int[] data;

    public IntArrayTag(int[] data) {
        this.data = data;
    }

    public int[] getAsIntArray() { return data; }

    @Override public byte getId() { return TAG_INT_ARRAY; }
    @Override public TagType<IntArrayTag> getType() { return TYPE; }
    @Override public IntArrayTag copy() { return new IntArrayTag(data.clone()); }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (int v : data) out.writeInt(v);
    }

    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(data, t.data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++) sb.append(i == 0 ? "" : ",").append(data[i]);
        return sb.append(']').toString();
    }
}
