// Stand-in for Fabric Loader (host, not served by any registry): only what Torvatia uses.
package net.fabricmc.api;

/** The "client" entrypoint: run on the client after every main entrypoint. */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
