// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.nbt.visitors;

import net.minecraft.nbt.TagType;

/** A field of the root compound, by name and kind. */
public record FieldSelector(TagType<?> type, String name) {
}
