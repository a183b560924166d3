// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.item.component;

import java.util.Set;

import net.minecraft.core.component.DataComponentType;

/** Whether an item's tooltip shows, and which components it leaves out. */
public record TooltipDisplay(boolean hideTooltip, Set<DataComponentType<?>> hiddenComponents) {
}
