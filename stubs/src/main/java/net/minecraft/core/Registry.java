// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/** A registry: entries by key. */
public interface Registry<T> {
    ResourceKey<? extends Registry<T>> key();

    /** The entry for the key; throws when there is none. */
    Holder<T> getOrThrow(ResourceKey<T> key);
}
