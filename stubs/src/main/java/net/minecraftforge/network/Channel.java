// Stand-in for Forge (host, not served by any registry): only what Torvatia uses.
package net.minecraftforge.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import net.minecraft.network.Connection;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

/** A built payload channel: the payload types it carries, each with its codec and handler. */
public final class Channel<T extends CustomPacketPayload> {
    /** Every built channel, by name. */
    private static final Map<Identifier, Channel<?>> CHANNELS = new ConcurrentHashMap<>();

    private final Identifier name;
    /**
     * Never compared in this stub; Forge checks channel versions as the peer connects and refuses
     * a mismatch.
     */
    private final int protocolVersion;
    private final boolean optional;
    private final Map<CustomPacketPayload.Type<?>, Registration<?>> registrations;

    Channel(Identifier name, int protocolVersion, boolean optional,
            Map<CustomPacketPayload.Type<?>, Registration<?>> registrations) {
        this.name = name;
        this.protocolVersion = protocolVersion;
        this.optional = optional;
        this.registrations = Map.copyOf(registrations);
        CHANNELS.put(name, this);
    }

    /**
     * Takes one end of a new connection: a payload arriving on a channel is decoded by the codec of
     * its type for this end's direction and handed to its handler, on the network side (the
     * handler queues its work on {@code mainThread}); the channels are announced to the other end.
     *
     * @param sender the player on the server's end, null on the client's
     */
    public static void bind(Connection connection, @Nullable ServerPlayer sender, Executor mainThread) {
        connection.setReceiver((name, buf) -> {
            Channel<?> channel = CHANNELS.get(name);
            if (channel != null) channel.receive(connection.getReceiving(), buf, new CustomPayloadEvent.Context(sender, mainThread));
        });
        connection.announce(CHANNELS.keySet());
    }

    @SuppressWarnings("unchecked")
    private <P extends CustomPacketPayload> void receive(PacketFlow flow, ByteBuf buf, CustomPayloadEvent.Context context) {
        String type = ByteBufCodecs.STRING_UTF8.decode(buf);
        int colon = type.indexOf(':');
        Identifier id = Identifier.fromNamespaceAndPath(type.substring(0, colon), type.substring(colon + 1));
        Registration<P> registration = (Registration<P>) registrations.get(new CustomPacketPayload.Type<>(id));
        // Only the direction is checked; the registration's protocol is ignored here, while Forge
        // carries each payload only in its registered connection phase.
        if (registration != null && registration.flow() == flow) {
            registration.handler().accept(registration.codec().decode(buf), context);
        }
    }

    /** Sends the payload to the connection's peer: its type's id, then its codec's bytes. */
    @SuppressWarnings("unchecked")
    public void send(T payload, Connection connection) {
        Registration<T> registration = (Registration<T>) registrations.get(payload.type());
        if (registration == null) {
            throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not on channel " + name);
        }
        ByteBuf buf = Unpooled.buffer();
        ByteBufCodecs.STRING_UTF8.encode(buf, payload.type().id().toString());
        ((StreamCodec<ByteBuf, T>) registration.codec()).encode(buf, payload);
        connection.send(name, buf);
    }

    /**
     * Whether the connection's peer has this channel. A required channel is always there, since a
     * peer without it cannot connect; an optional one only once the peer has announced it.
     */
    public boolean isRemotePresent(Connection connection) {
        return !optional || connection.remoteChannels().contains(name);
    }

    record Registration<P extends CustomPacketPayload>(NetworkProtocol protocol, PacketFlow flow,
            StreamCodec<? super ByteBuf, P> codec, BiConsumer<P, CustomPayloadEvent.Context> handler) {
    }
}
