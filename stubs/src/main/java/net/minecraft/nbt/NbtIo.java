// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** Reads and writes tags in the binary NBT layout: id, name, payload. */
public final class NbtIo {
    private NbtIo() {}

    /** Writes a named (empty name) root compound. */
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        out.writeUTF("");
        tag.write(out);
    }

    /** Reads a root compound written by {@link #write}. */
    public static CompoundTag read(DataInput in) throws IOException {
        byte id = in.readByte();
        if (id != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return CompoundTag.TYPE.load(in, 0);
    }

    static TagType<?> type(byte id) throws IOException {
        return switch (id) {
            case Tag.TAG_BYTE -> ByteTag.TYPE;
            case Tag.TAG_INT -> IntTag.TYPE;
            case Tag.TAG_LONG -> LongTag.TYPE;
            case Tag.TAG_DOUBLE -> DoubleTag.TYPE;
            case Tag.TAG_STRING -> StringTag.TYPE;
            case Tag.TAG_LIST -> ListTag.TYPE;
            case Tag.TAG_COMPOUND -> CompoundTag.TYPE;
            case Tag.TAG_INT_ARRAY -> IntArrayTag.TYPE;
            // Ids the game's format also reads, such as short, float, byte-array and long-array
            // tags, throw IOException here.
            default -> throw new IOException("Unknown tag id " + id);
        };
    }
}
