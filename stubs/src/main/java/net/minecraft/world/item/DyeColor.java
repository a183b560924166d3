// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.item;

/** The dye colours Torvatia picks items by. */
public enum DyeColor {
    /**
     * Only four of Minecraft's sixteen colours exist here.
     */
    GRAY("gray"),
    LIME("lime"),
    CYAN("cyan"),
    RED("red");

    private final String name;

    DyeColor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
