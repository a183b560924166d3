// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** Creates a menu for a player and names it. */
public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
