// Stand-in for NeoForge (host, not served by any registry): only what Torvatia uses.
package net.neoforged.fml;

/** The loader's record of one loaded mod. */
public class ModContainer {
    private final String modId;

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }
}
