// Stand-in for Forge (host, not served by any registry): only what Torvatia uses.
package net.minecraftforge.network;

import io.netty.buffer.ByteBuf;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.minecraft.network.Connection;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraftforge.event.network.CustomPayloadEvent;

/** A built payload channel: the payload types it carries, each with its codec and handler. */
public final class Channel<T extends CustomPacketPayload> {
    private final Identifier name;
    private final int protocolVersion;
    private final boolean optional;
    private final Map<CustomPacketPayload.Type<?>, Registration<?>> registrations;
    private final Set<Connection> remotesWithChannel = ConcurrentHashMap.newKeySet();

    Channel(Identifier name, int protocolVersion, boolean optional,
            Map<CustomPacketPayload.Type<?>, Registration<?>> registrations) {
        this.name = name;
        this.protocolVersion = protocolVersion;
        this.optional = optional;
        this.registrations = Map.copyOf(registrations);
    }

    /**
     * Sends the payload to the connection's peer. Its type must be registered on this channel;
     * carrying the bytes is the game's networking.
     */
    public void send(T payload, Connection connection) {
        if (!registrations.containsKey(payload.type())) {
            throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not on channel " + name);
        }
    }

    /**
     * Whether the connection's peer has this channel. A required channel is always there, since a
     * peer without it cannot connect; an optional one only once the peer has announced it.
     */
    public boolean isRemotePresent(Connection connection) {
        return !optional || remotesWithChannel.contains(connection);
    }

    /** Records that the peer of the connection announced this channel at the given version. */
    public void markRemotePresent(Connection connection, int remoteVersion) {
        if (remoteVersion == protocolVersion) {
            remotesWithChannel.add(connection);
        }
    }

    record Registration<P extends CustomPacketPayload>(NetworkProtocol protocol, PacketFlow flow,
            StreamCodec<? super ByteBuf, P> codec, BiConsumer<P, CustomPayloadEvent.Context> handler) {
    }
}
