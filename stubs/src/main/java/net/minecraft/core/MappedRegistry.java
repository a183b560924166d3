// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;

/** A plain registry that keeps its entries in a map. */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceKey<T>, Holder<T>> entries = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public Holder<T> register(ResourceKey<T> id, T value) {
        Holder<T> holder = Holder.direct(value);
        // A duplicate key replaces the old entry here; Minecraft's registry rejects duplicates and
        // registration after freezing.
        entries.put(id, holder);
        return holder;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public Holder<T> getOrThrow(ResourceKey<T> id) {
        Holder<T> holder = entries.get(id);
        if (holder == null) {
            throw new IllegalStateException("Missing key in " + key + ": " + id);
        }
        return holder;
    }
}
