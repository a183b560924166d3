// Stand-in for NeoForge (host, not served by any registry): only what Torvatia uses.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.network.Connection;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Registers play payloads under one network version, each with its codec and handler. */
public class PayloadRegistrar {
    private final String version;
    /** Every registrar's payloads, for the whole game. */
    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> REGISTRATIONS = new ConcurrentHashMap<>();
    private boolean optional;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    /** Payloads registered from now on may be missing on the remote side. */
    public PayloadRegistrar optional() {
        // Sets the flag on this registrar, so every payload it registers later is optional too. In
        // NeoForge, optional() returns a new registrar and leaves this one unchanged.
        this.optional = true;
        return this;
    }

    /** A payload sent from client to server. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, codec, handler, PacketFlow.SERVERBOUND);
    }

    /** A payload sent from server to client. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, codec, handler, PacketFlow.CLIENTBOUND);
    }

    private <T extends CustomPacketPayload> PayloadRegistrar add(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler, PacketFlow flow) {
        // The version and optional flag are stored but never checked by bind() or the receiver. In
        // NeoForge, they are compared with the remote side while the connection is negotiated.
        if (REGISTRATIONS.putIfAbsent(type, new Registration<>(version, optional, flow, codec, handler)) != null) {
            throw new IllegalArgumentException("Payload type " + type.id() + " is already registered");
        }
        return this;
    }

    /**
     * Takes one end of a new connection: a payload of a type registered for this end's direction
     * is decoded by its codec and handed to its handler, whose context queues work on
     * {@code mainThread}; those types are announced to the other end.
     *
     * @param player the player on the server's end; null on the client's
     */
    @SuppressWarnings("unchecked")
    public static void bind(Connection connection, @Nullable Player player, Executor mainThread) {
        PacketFlow flow = connection.getReceiving();
        IPayloadContext context = new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public void enqueueWork(Runnable task) {
                mainThread.execute(task);
            }
        };
        connection.setReceiver((id, buf) -> {
            var registration = (Registration<CustomPacketPayload>) REGISTRATIONS.get(new CustomPacketPayload.Type<>(id));
            if (registration != null && registration.flow() == flow) {
                registration.handler().handle(registration.codec().decode(buf), context);
            }
        });
        connection.announce(REGISTRATIONS.entrySet().stream().filter(e -> e.getValue().flow() == flow)
                .map(e -> e.getKey().id()).toList());
    }

    /** Encodes a registered payload for sending. */
    @SuppressWarnings("unchecked")
    public static ByteBuf encode(CustomPacketPayload payload) {
        Registration<?> registration = REGISTRATIONS.get(payload.type());
        if (registration == null) throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered");
        ByteBuf buf = Unpooled.buffer();
        ((StreamCodec<ByteBuf, CustomPacketPayload>) registration.codec()).encode(buf, payload);
        return buf;
    }

    /** One registered payload type. */
    record Registration<T extends CustomPacketPayload>(String version, boolean optional, PacketFlow flow,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
    }
}
