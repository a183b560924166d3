// Stand-in for Forge (host, not served by any registry): only what Torvatia uses.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

/** The game's folders: the working directory and its config folder. */
public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        // Here from the working directory, not Forge's launcher-given game folder.
        return Path.of("").toAbsolutePath().resolve(relative);
    }
}
