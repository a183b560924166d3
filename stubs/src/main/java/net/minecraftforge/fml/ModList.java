// Stand-in for Forge (host, not served by any registry): only what Torvatia uses.
package net.minecraftforge.fml;

import java.util.Map;

import host.ModScan;
import net.minecraftforge.forgespi.language.IModFileInfo;

/** The loaded mods, from the META-INF/mods.toml files on the class path. */
public final class ModList {
    private static final ModList INSTANCE = new ModList(ModScan.versions("META-INF/mods.toml"));

    private final Map<String, String> versions;

    private ModList(Map<String, String> versions) {
        this.versions = versions;
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return versions.containsKey(modId);
    }

    public IModFileInfo getModFileById(String modId) {
        String version = versions.get(modId);
        // Only the version is filled in here; Forge gives the mod file's full metadata.
        return version == null ? null : () -> version;
    }
}
