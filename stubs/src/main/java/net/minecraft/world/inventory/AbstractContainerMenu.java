// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * A menu open on the server. It keeps the copy of each slot last sent to the client, so
 * {@link #broadcastChanges} only sends slots that differ.
 */
public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    /** Moves the stack in a slot elsewhere on shift-click; the stack left to move, or empty. */
    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** A click on a slot: a plain click swaps the carried stack with the slot's. */
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        if (input == ContainerInput.PICKUP && slotId >= 0 && slotId < slots.size()) {
            Slot slot = slots.get(slotId);
            ItemStack inSlot = slot.getItem();
            // The button is ignored and the stacks always swap; Minecraft's pickup also merges
            // equal stacks and splits on right-click.
            slot.set(carried);
            carried = inSlot;
        }
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    /** Sends the slots that changed since the last sync. */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (!ItemStack.matches(remoteSlots.get(i), now)) {
                // This only records the copy and sends nothing, unlike Minecraft, which sends the
                // changed slot.
                remoteSlots.set(i, now.copy());
            }
        }
    }

    /** Sends every slot and the carried stack again. */
    public void broadcastFullState() {
        for (int i = 0; i < slots.size(); i++) {
            // This also sends nothing, and unlike Minecraft it leaves the carried stack unsynced.
            remoteSlots.set(i, slots.get(i).getItem().copy());
        }
    }

    /** The stacks the client was last sent, by slot. */
    public List<ItemStack> getRemoteSlots() {
        return remoteSlots;
    }
}
