// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record StringTag(String value) implements Tag {
    public static final TagType<StringTag> TYPE = new TagType<>() {
        @Override public String getName() { return "STRING"; }
        @Override public StringTag load(java.io.DataInput in, int depth) throws IOException { return new StringTag(in.readUTF()); }
    };

    public static StringTag valueOf(String value) { return new StringTag(value); }

    @Override public byte getId() { return TAG_STRING; }
    @Override public TagType<StringTag> getType() { return TYPE; }
    @Override public StringTag copy() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeUTF(value); }

    @Override
    public String toString() {
        return quote(value);
    }

    /**
     * Always uses double quotes and escapes only quotes and backslashes; the game's quoting may
     * pick single quotes instead.
     */
    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') sb.append('\\');
            sb.append(c);
        }
        return sb.append('"').toString();
    }
}
