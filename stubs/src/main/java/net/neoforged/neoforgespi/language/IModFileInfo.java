// Stand-in for NeoForge (host, not served by any registry): only what Torvatia uses.
package net.neoforged.neoforgespi.language;

/** A mod file's metadata. */
public interface IModFileInfo {
    String versionString();
}
