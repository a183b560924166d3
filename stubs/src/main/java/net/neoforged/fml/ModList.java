// Stand-in for NeoForge (host, not served by any registry): only what Torvatia uses.
package net.neoforged.fml;

import java.util.Map;

import host.ModScan;
import net.neoforged.neoforgespi.language.IModFileInfo;

/** The loaded mods, from the META-INF/neoforge.mods.toml files on the class path. */
public final class ModList {
    private static final ModList INSTANCE = new ModList(ModScan.versions("META-INF/neoforge.mods.toml"));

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
        return version == null ? null : () -> version;
    }
}
