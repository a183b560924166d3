// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.entity.player;

import javax.annotation.Nullable;

import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

/** A player: their profile, inventory and the menu they have open. */
public abstract class Player extends LivingEntity {
    private final NameAndId nameAndId;
    private final Inventory inventory;
    /** The menu the player has open, or null when none is. */
    @Nullable
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, NameAndId nameAndId) {
        super(EntityTypes.PLAYER, level);
        this.nameAndId = nameAndId;
        this.uuid = nameAndId.id();
        this.inventory = new Inventory(this);
    }

    public NameAndId nameAndId() {
        return nameAndId;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void closeContainer() {
        // Minecraft instead returns the player to their inventory menu, so containerMenu is never
        // null there.
        this.containerMenu = null;
    }
}
