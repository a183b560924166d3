// Stand-in for Forge (host, not served by any registry): only what Torvatia uses.
package net.minecraftforge.network;

import io.netty.buffer.ByteBuf;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraftforge.event.network.CustomPayloadEvent;

/**
 * Builds a payload channel: its name, version and whether the remote may lack it, then the
 * payloads it carries, grouped by protocol and direction.
 */
public final class ChannelBuilder {
    private final Identifier name;
    private final Map<CustomPacketPayload.Type<?>, Channel.Registration<?>> registrations = new LinkedHashMap<>();
    private int protocolVersion;
    private boolean optional;
    private NetworkProtocol protocol;
    private PacketFlow flow;

    private ChannelBuilder(Identifier name) {
        this.name = name;
    }

    public static ChannelBuilder named(Identifier name) {
        return new ChannelBuilder(name);
    }

    public ChannelBuilder networkProtocolVersion(int version) {
        this.protocolVersion = version;
        return this;
    }

    /** The channel may be missing on the remote side; the connection is still allowed. */
    public ChannelBuilder optional() {
        this.optional = true;
        return this;
    }

    /** The channel carries custom payloads, each type with its own codec and handler. */
    public ChannelBuilder payloadChannel() {
        // Returns this same builder and records nothing, unlike Forge, where payloadChannel()
        // returns a separate payload-protocol builder.
        return this;
    }

    /** The protocol of the payloads added next. */
    public ChannelBuilder protocol(NetworkProtocol protocol) {
        this.protocol = protocol;
        return this;
    }

    /** The direction of the payloads added next. */
    public ChannelBuilder flow(PacketFlow flow) {
        this.flow = flow;
        return this;
    }

    public <T extends CustomPacketPayload> ChannelBuilder add(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, BiConsumer<T, CustomPayloadEvent.Context> handler) {
        if (protocol == null || flow == null) {
            throw new IllegalStateException("protocol() and flow() must be set before add()");
        }
        if (registrations.putIfAbsent(type, new Channel.Registration<>(protocol, flow, codec, handler)) != null) {
            throw new IllegalArgumentException("Payload type " + type.id() + " is already on channel " + name);
        }
        return this;
    }

    public Channel<CustomPacketPayload> build() {
        return new Channel<>(name, protocolVersion, optional, registrations);
    }
}
