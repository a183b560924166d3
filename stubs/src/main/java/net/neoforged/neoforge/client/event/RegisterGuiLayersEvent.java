// Stand-in for NeoForge (host, not served by any registry): only what Torvatia uses.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.gui.GuiLayer;

/** Posted on the mod bus so mods can add HUD layers. */
public class RegisterGuiLayersEvent extends Event {
    private final Map<Identifier, GuiLayer> layers;

    /** @param layers the HUD layers in drawing order; registered ones are added to it */
    public RegisterGuiLayersEvent(Map<Identifier, GuiLayer> layers) {
        this.layers = layers;
    }

    /** Adds a layer drawn after (on top of) every other layer. */
    public void registerAboveAll(Identifier id, GuiLayer layer) {
        if (layers.containsKey(id)) {
            throw new IllegalArgumentException("GUI layer " + id + " is already registered");
        }
        layers.put(id, layer);
    }
}
