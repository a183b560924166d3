// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** An ordered list of tags. */
public final class ListTag extends AbstractList<Tag> implements Tag {
    public static final TagType<ListTag> TYPE = new TagType<>() {
        @Override public String getName() { return "LIST"; }

        @Override
        public ListTag load(DataInput in, int depth) throws IOException {
            // The game enforces this depth limit and also a byte quota through an NbtAccounter;
            // this stub checks depth only, so it does not refuse an oversized element count.
            if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
            byte id = in.readByte();
            int n = in.readInt();
            ListTag list = new ListTag();
            if (n > 0) {
                TagType<?> type = NbtIo.type(id);
                for (int i = 0; i < n; i++) list.list.add(type.load(in, depth + 1));
            }
            return list;
        }
    };

    private final List<Tag> list;

    public ListTag() {
        this.list = new ArrayList<>();
    }

    @Override public byte getId() { return TAG_LIST; }
    @Override public TagType<ListTag> getType() { return TYPE; }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.list.add(t.copy());
        return copy;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : list.get(0).getId());
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    @Override public Tag get(int index) { return list.get(index); }
    @Override public Tag set(int index, Tag tag) { return list.set(index, tag); }
    @Override public void add(int index, Tag tag) { list.add(index, tag); }
    @Override public Tag remove(int index) { return list.remove(index); }
    @Override public int size() { return list.size(); }

    public CompoundTag getCompoundOrEmpty(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public String getStringOr(int index, String fallback) {
        return index >= 0 && index < list.size() && list.get(index) instanceof StringTag s ? s.value() : fallback;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) sb.append(i == 0 ? "" : ",").append(list.get(i));
        return sb.append(']').toString();
    }
}
