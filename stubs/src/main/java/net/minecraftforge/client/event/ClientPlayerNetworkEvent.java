// Stand-in for Forge (host, not served by any registry): only what Torvatia uses.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.bus.EventBus;

/** Events of the client player's connection. */
public final class ClientPlayerNetworkEvent {
    private ClientPlayerNetworkEvent() {
    }

    /** Posted when the client leaves a world or server. */
    public record LoggingOut() {
        public static final EventBus<LoggingOut> BUS = EventBus.create(LoggingOut.class);
    }
}
