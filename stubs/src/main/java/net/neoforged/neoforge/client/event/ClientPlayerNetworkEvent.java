// Stand-in for NeoForge (host, not served by any registry): only what Torvatia uses.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Events of the client player's connection. */
public abstract class ClientPlayerNetworkEvent extends Event {
    /** Posted when the client leaves a world or server. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
