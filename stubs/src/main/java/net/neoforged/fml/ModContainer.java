// Stand-in for NeoForge (host, not served by any registry): only what Torvatia uses.
package net.neoforged.fml;

/** The loader's record of one loaded mod; the mod reads nothing of it here. */
public class ModContainer {
}
