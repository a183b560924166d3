// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.nbt.visitors;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StreamTagVisitor;
import net.minecraft.nbt.Tag;

/** Keeps only the selected fields of the visited root compound. */
public class CollectFields implements StreamTagVisitor {
    private final List<FieldSelector> wanted;
    @Nullable
    private Tag result;

    public CollectFields(FieldSelector... wanted) {
        this.wanted = List.of(wanted);
    }

    @Override
    public void visitRoot(Tag root) {
        CompoundTag out = new CompoundTag();
        if (root instanceof CompoundTag c) {
            for (FieldSelector f : wanted) {
                Tag t = c.get(f.name());
                if (t != null && t.getType() == f.type()) out.put(f.name(), t.copy());
            }
        }
        this.result = out;
    }

    /** The collected fields, or null when nothing was visited. */
    @Nullable
    public Tag getResult() {
        return result;
    }
}
