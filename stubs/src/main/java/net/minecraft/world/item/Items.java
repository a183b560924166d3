// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** The items Torvatia shows in its chest menu. */
public final class Items {
    public static final Item NETHER_STAR = item("nether_star");
    public static final Item COMPARATOR = item("comparator");
    public static final Item GRASS_BLOCK = item("grass_block");
    public static final Item HOPPER = item("hopper");
    public static final Item BARRIER = item("barrier");
    public static final Item MAP = item("map");
    public static final Item FILLED_MAP = item("filled_map");
    public static final Item CLOCK = item("clock");
    public static final Item SPYGLASS = item("spyglass");
    public static final Item COMPASS = item("compass");
    public static final Item RECOVERY_COMPASS = item("recovery_compass");
    public static final Item BOOK = item("book");
    public static final Item BELL = item("bell");
    public static final Item SHIELD = item("shield");
    public static final Item REDSTONE_TORCH = item("redstone_torch");
    /**
     * Minecraft has no such lookup and declares each coloured item, such as RED_DYE, as its own
     * field.
     */
    public static final ByColor DYE = new ByColor("dye");
    public static final ByColor STAINED_GLASS_PANE = new ByColor("stained_glass_pane");

    private Items() {
    }

    private static Item item(String path) {
        // Each call builds a fresh item from its id, while Minecraft's items are registered once
        // in its item registry.
        return new Item(Identifier.fromNamespaceAndPath("minecraft", path));
    }

    /** One item per dye colour, such as {@code minecraft:red_dye}. */
    public static final class ByColor {
        private final Map<DyeColor, Item> items = new EnumMap<>(DyeColor.class);

        private ByColor(String suffix) {
            for (DyeColor color : DyeColor.values()) {
                items.put(color, item(color.getName() + "_" + suffix));
            }
        }

        public Item pick(DyeColor color) {
            return items.get(color);
        }
    }
}
