// Stand-in for Fabric Loader (host, not served by any registry): only what Torvatia uses.
package net.fabricmc.api;

/** The "main" entrypoint: run on both sides when the game starts. */
@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
