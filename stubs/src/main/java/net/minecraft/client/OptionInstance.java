// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.client;

/** One value of the game options. */
public final class OptionInstance<T> {
    /**
     * Fixed at construction in this stub, which has no setter, whereas the player can change
     * Minecraft's options.
     */
    private final T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
