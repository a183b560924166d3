// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** A map of named tags. Getters ending in {@code Or} give the fallback when the key is absent or of another kind. */
public final class CompoundTag implements Tag {
    public static final TagType<CompoundTag> TYPE = new TagType<>() {
        @Override public String getName() { return "COMPOUND"; }

        @Override
        public CompoundTag load(DataInput in, int depth) throws IOException {
            if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
            CompoundTag tag = new CompoundTag();
            byte id;
            while ((id = in.readByte()) != TAG_END) {
                String key = in.readUTF();
                tag.tags.put(key, NbtIo.type(id).load(in, depth + 1));
            }
            return tag;
        }
    };

    private final Map<String, Tag> tags;

    public CompoundTag() {
        // Keeps keys in insertion order, so write and toString follow it; the game's compound is
        // backed by a hash map and keeps no such order.
        this.tags = new LinkedHashMap<>();
    }

    private CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    @Override public byte getId() { return TAG_COMPOUND; }
    @Override public TagType<CompoundTag> getType() { return TYPE; }

    @Override
    public CompoundTag copy() {
        Map<String, Tag> copy = new LinkedHashMap<>();
        tags.forEach((k, v) -> copy.put(k, v.copy()));
        return new CompoundTag(copy);
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    public Set<String> keySet() { return tags.keySet(); }
    public int size() { return tags.size(); }
    public boolean isEmpty() { return tags.isEmpty(); }
    public boolean contains(String key) { return tags.containsKey(key); }
    public Tag get(String key) { return tags.get(key); }
    public Tag put(String key, Tag value) { return tags.put(key, value); }

    public void putBoolean(String key, boolean value) { tags.put(key, ByteTag.valueOf(value)); }
    public void putInt(String key, int value) { tags.put(key, IntTag.valueOf(value)); }
    public void putLong(String key, long value) { tags.put(key, LongTag.valueOf(value)); }
    public void putDouble(String key, double value) { tags.put(key, DoubleTag.valueOf(value)); }
    public void putString(String key, String value) { tags.put(key, StringTag.valueOf(value)); }
    public void putIntArray(String key, int[] value) { tags.put(key, new IntArrayTag(value)); }

    public Optional<int[]> getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag t ? Optional.of(t.getAsIntArray()) : Optional.empty();
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        Tag t = tags.get(key);
        if (t instanceof ByteTag b) return b.value() != 0;
        if (t instanceof IntTag i) return i.value() != 0;
        return fallback;
    }

    public int getIntOr(String key, int fallback) {
        Tag t = tags.get(key);
        if (t instanceof IntTag i) return i.value();
        if (t instanceof ByteTag b) return b.value();
        if (t instanceof LongTag l) return (int) l.value();
        if (t instanceof DoubleTag d) return (int) d.value();
        return fallback;
    }

    public long getLongOr(String key, long fallback) {
        Tag t = tags.get(key);
        if (t instanceof LongTag l) return l.value();
        if (t instanceof IntTag i) return i.value();
        if (t instanceof ByteTag b) return b.value();
        if (t instanceof DoubleTag d) return (long) d.value();
        return fallback;
    }

    public double getDoubleOr(String key, double fallback) {
        Tag t = tags.get(key);
        if (t instanceof DoubleTag d) return d.value();
        if (t instanceof IntTag i) return i.value();
        if (t instanceof LongTag l) return l.value();
        if (t instanceof ByteTag b) return b.value();
        return fallback;
    }

    public String getStringOr(String key, String fallback) {
        return tags.get(key) instanceof StringTag s ? s.value() : fallback;
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getListOrEmpty(String key) {
        return tags.get(key) instanceof ListTag l ? l : new ListTag();
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && tags.equals(c.tags); }
    @Override public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            String k = e.getKey();
            sb.append(k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.quote(k)).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
