// Stand-in for Fabric Loader (host, not served by any registry): only what Torvatia uses.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.metadata.ModMetadata;
import net.minecraft.SharedConstants;

/** The mods found on the class path by their fabric.mod.json, and the game's folders. */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final Path gameDir = Path.of(System.getProperty("fabric.gameDir", ".")).toAbsolutePath().normalize();

    private FabricLoader() {
        JsonObject minecraft = new JsonObject();
        minecraft.addProperty("id", "minecraft");
        minecraft.addProperty("version", SharedConstants.VERSION_STRING);
        mods.put("minecraft", new ModContainer(new ModMetadata(minecraft)));
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (InputStream in = url.openStream()) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    ModMetadata meta = new ModMetadata(json);
                    // If two fabric.mod.json files share an id, the later one silently replaces
                    // the earlier here, unlike Fabric Loader, which refuses to start on duplicate
                    // mod ids.
                    mods.put(meta.getId(), new ModContainer(meta));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    /** Creates the classes that the mods name under this entrypoint key, in mod order. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (ModContainer mod : mods.values()) {
            JsonObject entrypoints = mod.getMetadata().json().getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) continue;
            for (JsonElement e : entrypoints.getAsJsonArray(key)) {
                try {
                    // Each entry must be a plain class name with a no-argument constructor in this
                    // stub. Fabric Loader also accepts entries given as objects with a language
                    // adapter, and member references such as Class::field.
                    out.add(type.cast(Class.forName(e.getAsString()).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException("Cannot create entrypoint " + e.getAsString(), ex);
                }
            }
        }
        return out;
    }
}
