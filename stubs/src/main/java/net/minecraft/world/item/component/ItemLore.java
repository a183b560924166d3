// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

/** The lore lines shown under an item's name. */
public record ItemLore(List<Component> lines) {
}
