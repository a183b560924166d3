// Stand-in for Fabric API (host, not served by any registry): only what Torvatia uses.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client-side receivers of play payloads. */
public final class ClientPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {
    }

    /** Adds the receiver for a payload type; false if the type already has one. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /**
     * Takes the client's end of a new connection: payloads from the server are decoded with their
     * registered codec and handed to their receiver on the client thread, and the types that have
     * a receiver are announced to the server.
     */
    @SuppressWarnings("unchecked")
    public static void bind(Connection connection, Executor clientThread) {
        // Receivers get an empty context in this stub, unlike Fabric API, whose client Context
        // gives the client, the player and a response sender.
        Context context = new Context() { };
        connection.setReceiver((id, buf) -> {
            CustomPacketPayload payload = PayloadTypeRegistry.clientboundPlay().decode(id, buf);
            var handler = payload == null ? null : (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type());
            if (handler != null) clientThread.execute(() -> handler.receive(payload, context));
        });
        connection.announce(RECEIVERS.keySet().stream().map(CustomPacketPayload.Type::id).toList());
    }

    /** Sends a payload to the server. */
    public static void send(CustomPacketPayload payload) {
        Minecraft.getInstance().getConnection().getConnection().send(payload.type().id(),
                PayloadTypeRegistry.serverboundPlay().encode(payload));
    }

    /** True if the server can receive this payload type. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return Minecraft.getInstance().getConnection().getConnection().remoteChannels().contains(type.id());
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** What a client receiver knows about the payload it got. */
    public interface Context {
    }
}
