// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

/** An item kind, known by its id. */
public class Item {
    private final Identifier id;

    public Item(Identifier id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
