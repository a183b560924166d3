// Stand-in for Fabric API (host, not served by any registry): only what Torvatia uses.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** The payload types of one direction of the play phase, each with its codec. */
public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry SERVERBOUND_PLAY = new PayloadTypeRegistry();
    private static final PayloadTypeRegistry CLIENTBOUND_PLAY = new PayloadTypeRegistry();

    private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super ByteBuf, ?>> codecs = new LinkedHashMap<>();

    private PayloadTypeRegistry() {
    }

    /** Payloads sent from client to server. */
    public static PayloadTypeRegistry serverboundPlay() {
        return SERVERBOUND_PLAY;
    }

    /** Payloads sent from server to client. */
    public static PayloadTypeRegistry clientboundPlay() {
        return CLIENTBOUND_PLAY;
    }

    /**
     * Returns nothing in this stub, unlike Fabric API, whose register returns the type paired with
     * its codec.
     */
    public synchronized <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec) {
        if (codecs.putIfAbsent(type, codec) != null) {
            throw new IllegalArgumentException("Payload type " + type.id() + " is already registered");
        }
    }

    /** Decodes a payload that arrived on a channel, or null if no registered type has that id. */
    @SuppressWarnings("unchecked")
    public synchronized CustomPacketPayload decode(Identifier id, ByteBuf buf) {
        StreamCodec<ByteBuf, CustomPacketPayload> codec =
                (StreamCodec<ByteBuf, CustomPacketPayload>) codecs.get(new CustomPacketPayload.Type<>(id));
        return codec == null ? null : codec.decode(buf);
    }

    /** Encodes a registered payload for sending. */
    @SuppressWarnings("unchecked")
    public synchronized ByteBuf encode(CustomPacketPayload payload) {
        StreamCodec<ByteBuf, CustomPacketPayload> codec = (StreamCodec<ByteBuf, CustomPacketPayload>) codecs.get(payload.type());
        if (codec == null) throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered");
        ByteBuf buf = Unpooled.buffer();
        codec.encode(buf, payload);
        return buf;
    }
}
