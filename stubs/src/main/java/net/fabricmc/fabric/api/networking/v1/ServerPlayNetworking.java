// Stand-in for Fabric API (host, not served by any registry): only what Torvatia uses.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Server-side receivers of play payloads. */
public final class ServerPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {
    }

    /** Adds the receiver for a payload type; false if the type already has one. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /**
     * Takes a joining player's connection: payloads from the client are decoded with their
     * registered codec and handed to their receiver on the server thread, and the types that have
     * a receiver are announced to the client.
     */
    @SuppressWarnings("unchecked")
    public static void bind(ServerPlayer player, Executor serverThread) {
        Connection connection = player.connection.getConnection();
        // The context here gives only the sending player, unlike Fabric API, whose server Context
        // also gives the server and a response sender.
        Context context = () -> player;
        connection.setReceiver((id, buf) -> {
            CustomPacketPayload payload = PayloadTypeRegistry.serverboundPlay().decode(id, buf);
            var handler = payload == null ? null : (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type());
            if (handler != null) serverThread.execute(() -> handler.receive(payload, context));
        });
        connection.announce(RECEIVERS.keySet().stream().map(CustomPacketPayload.Type::id).toList());
    }

    /** Sends a payload to a player. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.getConnection().send(payload.type().id(), PayloadTypeRegistry.clientboundPlay().encode(payload));
    }

    /** True if the player's client can receive this payload type. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player.connection.getConnection().remoteChannels().contains(type.id());
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** What a server receiver knows about the payload it got. */
    public interface Context {
        /** The player who sent the payload. */
        ServerPlayer player();
    }
}
