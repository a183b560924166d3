// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world;

import net.minecraft.world.inventory.MenuConstructor;

/** Creates a menu for a player; the stand-in shows no menu titles. */
public interface MenuProvider extends MenuConstructor {
}
