// Stand-in for Forge (host, not served by any registry): only what Torvatia uses.
package net.minecraftforge.client.gui.overlay;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/** The HUD layers, drawn in the order they were added. */
public final class ForgeLayeredDraw {
    private final Map<Identifier, Layer> layers = new LinkedHashMap<>();

    /** Adds a layer drawn after (on top of) those already added. */
    public ForgeLayeredDraw add(Identifier id, Layer layer) {
        if (layers.putIfAbsent(id, layer) != null) {
            throw new IllegalArgumentException("GUI layer " + id + " is already added");
        }
        return this;
    }

    /** Draws every layer, in order. */
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        for (Layer layer : layers.values()) {
            layer.extractRenderState(graphics, deltaTracker);
        }
    }

    /** One HUD layer, drawn every frame. */
    @FunctionalInterface
    public interface Layer {
        void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker);
    }
}
