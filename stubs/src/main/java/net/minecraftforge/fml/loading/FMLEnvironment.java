// Stand-in for Forge (host, not served by any registry): only what Torvatia uses.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/** Facts about the running game, set by the launcher before mods load. */
public final class FMLEnvironment {
    /** Which side is running. */
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {
    }
}
