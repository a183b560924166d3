// Stand-in for Fabric Loader (host, not served by any registry): only what Torvatia uses.
package net.fabricmc.loader.api;

public record Version(String getFriendlyString) {
}
