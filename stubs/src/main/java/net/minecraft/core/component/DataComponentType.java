// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.core.component;

/** The type of one data component an item stack can carry. */
public final class DataComponentType<T> {
    private final String name;

    DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
