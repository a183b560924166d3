// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.nbt;

/** Looks at a stored tag tree, e.g. a chunk read from disk, without keeping all of it. */
public interface StreamTagVisitor {
    /** Called once with the root of the stored data. */
    void visitRoot(Tag root);
}
