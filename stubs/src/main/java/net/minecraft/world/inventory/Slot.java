// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** One slot of a menu, showing one slot of a container. */
public class Slot {
    public final Container container;
    private final int slot;

    public Slot(Container container, int slot) {
        this.container = container;
        this.slot = slot;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public void set(ItemStack stack) {
        // Minecraft's Slot.set also calls setChanged; this stub does not.
        container.setItem(slot, stack);
    }
}
