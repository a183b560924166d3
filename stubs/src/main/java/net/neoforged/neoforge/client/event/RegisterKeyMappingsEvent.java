// Stand-in for NeoForge (host, not served by any registry): only what Torvatia uses.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

/** Posted on the mod bus so mods can add key mappings and their categories to the controls. */
public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping.Category> categories;
    private final List<KeyMapping> mappings;

    /** Registered categories and mappings are added to the given lists, which the game owns. */
    public RegisterKeyMappingsEvent(List<KeyMapping.Category> categories, List<KeyMapping> mappings) {
        this.categories = categories;
        this.mappings = mappings;
    }

    public void registerCategory(KeyMapping.Category category) {
        if (categories.contains(category)) {
            throw new IllegalArgumentException("Key category " + category + " is already registered");
        }
        categories.add(category);
    }

    public void register(KeyMapping mapping) {
        mappings.add(mapping);
    }
}
