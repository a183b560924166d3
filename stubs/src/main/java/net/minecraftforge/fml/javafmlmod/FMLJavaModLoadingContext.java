// Stand-in for Forge (host, not served by any registry): only what Torvatia uses.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.bus.BusGroup;

/** Handed to a mod's constructor while the mod is loaded. */
public final class FMLJavaModLoadingContext {
    private final BusGroup modBusGroup;

    public FMLJavaModLoadingContext(BusGroup modBusGroup) {
        this.modBusGroup = modBusGroup;
    }

    /** The buses of the mod being loaded. */
    public BusGroup getModBusGroup() {
        return modBusGroup;
    }
}
