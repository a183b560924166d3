// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;

/**
 * One end of a network connection between client and server. Two ends are joined in the same
 * process; payload bytes sent on a channel reach the other end's receiver. An end with no peer
 * stands for a client without mods: what is sent to it is dropped, and it has no channels.
 */
public class Connection {
    private final PacketFlow receiving;
    private final Set<Identifier> remoteChannels = ConcurrentHashMap.newKeySet();
    @Nullable
    private Connection peer;
    @Nullable
    private BiConsumer<Identifier, ByteBuf> receiver;

    public Connection(PacketFlow receiving) {
        this.receiving = receiving;
    }

    /** Joins a client's end and a server's end. */
    public static void pair(Connection client, Connection server) {
        client.peer = server;
        server.peer = client;
    }

    /** The direction of the packets this end receives. */
    public PacketFlow getReceiving() {
        return receiving;
    }

    /** The channels the other end announced it can receive. */
    public Set<Identifier> remoteChannels() {
        return remoteChannels;
    }

    /** Tells the other end which channels this end can receive, as the game's channel registration does. */
    public void announce(Collection<Identifier> channels) {
        Connection to = peer;
        if (to != null) to.remoteChannels.addAll(channels);
    }

    /** Where this end's loader networking takes the payloads that arrive. */
    public void setReceiver(BiConsumer<Identifier, ByteBuf> receiver) {
        this.receiver = receiver;
    }

    /** Sends payload bytes on a channel to the other end. */
    public void send(Identifier channel, ByteBuf data) {
        Connection to = peer;
        // Hands the bytes straight to the peer's receiver on the calling thread, where the game's
        // connection sends packets through a Netty channel; with no peer or no receiver the
        // payload is dropped.
        if (to != null && to.receiver != null) to.receiver.accept(channel, data);
    }
}
