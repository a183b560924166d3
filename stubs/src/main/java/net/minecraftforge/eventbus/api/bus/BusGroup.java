// Stand-in for Forge (host, not served by any registry): only what Torvatia uses.
package net.minecraftforge.eventbus.api.bus;

/** A named group of event buses, such as the buses of one mod. */
public final class BusGroup {
    /** The group of the game's own event buses. */
    public static final BusGroup DEFAULT = create("default");

    private final String name;

    private BusGroup(String name) {
        this.name = name;
    }

    public static BusGroup create(String name) {
        return new BusGroup(name);
    }

    @Override
    public String toString() {
        return "BusGroup[" + name + "]";
    }
}
