// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.inventory;

/** The kind of a menu, which tells the client what screen to show. */
public final class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x6 = new MenuType<>("minecraft:generic_9x6");

    private final String name;

    private MenuType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
