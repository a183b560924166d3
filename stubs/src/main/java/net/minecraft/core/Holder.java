// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.core;

/** A reference to a value, usually a registry entry. */
public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }
}
