// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.List;

/** A fixed square of values around a centre, filled once at creation. */
public final class StaticCache2D<T> {
    private final int minX;
    private final int minZ;
    private final int size;
    private final List<T> cache;

    private StaticCache2D(int minX, int minZ, int size, List<T> cache) {
        this.minX = minX;
        this.minZ = minZ;
        this.size = size;
        this.cache = cache;
    }

    public static <T> StaticCache2D<T> create(int centerX, int centerZ, int range, Initializer<T> initializer) {
        int size = range * 2 + 1;
        int minX = centerX - range;
        int minZ = centerZ - range;
        List<T> cache = new ArrayList<>(size * size);
        for (int z = 0; z < size; z++) {
            for (int x = 0; x < size; x++) {
                cache.add(initializer.get(minX + x, minZ + z));
            }
        }
        return new StaticCache2D<>(minX, minZ, size, cache);
    }

    public boolean contains(int x, int z) {
        int dx = x - minX;
        int dz = z - minZ;
        return dx >= 0 && dz >= 0 && dx < size && dz < size;
    }

    public T get(int x, int z) {
        if (!contains(x, z)) throw new IllegalArgumentException("Requested out of range value (" + x + "," + z + ") from " + this);
        return cache.get((z - minZ) * size + (x - minX));
    }

    @Override
    public String toString() {
        return "StaticCache2D[" + minX + ", " + minZ + ", " + (minX + size) + ", " + (minZ + size) + "]";
    }

    @FunctionalInterface
    public interface Initializer<T> {
        T get(int x, int z);
    }
}
