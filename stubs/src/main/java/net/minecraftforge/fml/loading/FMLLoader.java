// Stand-in for Forge (host, not served by any registry): only what Torvatia uses.
package net.minecraftforge.fml.loading;

import net.minecraft.SharedConstants;

/** The versions the loader runs with. */
public final class FMLLoader {
    private FMLLoader() {
    }

    public static VersionInfo versionInfo() {
        return new VersionInfo(SharedConstants.VERSION_STRING);
    }

    public record VersionInfo(String mcVersion) {
    }
}
