// Stand-in for Forge (host, not served by any registry): only what Torvatia uses.
package net.minecraftforge.event;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.bus.EventBus;

/** Tick events of the server and the client. */
public final class TickEvent {
    private TickEvent() {
    }

    /** Around each server tick. */
    public static final class ServerTickEvent {
        private ServerTickEvent() {
        }

        /** Before the server tick runs. */
        public record Pre(MinecraftServer server) {
            public static final EventBus<Pre> BUS = EventBus.create(Pre.class);
        }

        /** After the server tick has run. */
        public record Post(MinecraftServer server) {
            public static final EventBus<Post> BUS = EventBus.create(Post.class);
        }
    }

    /** Around each client tick. */
    public static final class ClientTickEvent {
        private ClientTickEvent() {
        }

        /** After the client tick has run. */
        public record Post() {
            public static final EventBus<Post> BUS = EventBus.create(Post.class);
        }
    }
}
