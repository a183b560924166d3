// Stand-in for Fabric API (host, not served by any registry): only what Torvatia uses.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.KeyMapping;

/** Adds mod key mappings to the game's controls. */
public final class KeyMappingHelper {
    private static final List<KeyMapping> MAPPINGS = new CopyOnWriteArrayList<>();

    private KeyMappingHelper() {
    }

    /** The registered mappings, which the game adds to its options' key mappings. */
    public static List<KeyMapping> mappings() {
        return List.copyOf(MAPPINGS);
    }

    /** Registers the mapping and returns it. A mapping with a name already taken is refused. */
    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        for (KeyMapping existing : MAPPINGS) {
            if (existing.getName().equals(mapping.getName())) {
                throw new IllegalArgumentException("Key mapping " + mapping.getName() + " is already registered");
            }
        }
        MAPPINGS.add(mapping);
        return mapping;
    }
}
