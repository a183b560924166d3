// Stand-in for Fabric Loader (host, not served by any registry): only what Torvatia uses.
package net.fabricmc.loader.api.metadata;

import com.google.gson.JsonObject;

import net.fabricmc.loader.api.Version;

/** A mod's fabric.mod.json. */
public record ModMetadata(JsonObject json) {
    public String getId() {
        return json.get("id").getAsString();
    }

    public Version getVersion() {
        return new Version(json.get("version").getAsString());
    }
}
