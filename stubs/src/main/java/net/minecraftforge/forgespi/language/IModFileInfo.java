// Stand-in for Forge (host, not served by any registry): only what Torvatia uses.
package net.minecraftforge.forgespi.language;

/** A mod file's metadata. */
public interface IModFileInfo {
    String versionString();
}
