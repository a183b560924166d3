// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.client;

/** The game options. */
public final class Options {
    /** Every key mapping shown in the controls screen; loaders append theirs. */
    public KeyMapping[] keyMappings = new KeyMapping[0];
    /**
     * Always 12 in this stub, whereas the player can change Minecraft's render distance.
     */
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);

    /** Render distance in chunks. */
    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }
}
