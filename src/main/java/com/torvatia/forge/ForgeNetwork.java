/*
 * Builds one optional Forge payload channel named torvatia:main and keeps it in a static field
 * that send and remoteHasChannel both read, so register must run before any send. Serverbound
 * request and action payloads are tied to the sending ServerPlayer. Clientbound state, report,
 * menu and notify payloads need no sender. Every handler queues the matching PolyNetwork callback
 * with enqueueWork and marks the packet handled at once, so the shared logic runs later as queued
 * work rather than inside the handler.
 */
package com.torvatia.forge;

import com.torvatia.network.PolyNetwork;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.Channel;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.NetworkProtocol;

/** Forge payload networking for the packets defined in {@link PolyNetwork}. */
public final class ForgeNetwork {
    /**
     * Stays null until register runs; remoteHasChannel treats null as "not present", but send does
     * not check it.
     */
    private static Channel<CustomPacketPayload> channel;

    private ForgeNetwork() {}

    static void register() {
        // The version is PolyNetwork.PROTOCOL parsed as an int, so a non-numeric string throws
        // NumberFormatException here. Each flow call sets the direction for the add calls after
        // it, so the first two payloads are serverbound and the last four are clientbound.
        channel = ChannelBuilder.named(Identifier.fromNamespaceAndPath("torvatia", "main"))
                .networkProtocolVersion(Integer.parseInt(PolyNetwork.PROTOCOL))
                .optional() // the remote side does not need to have this channel
                .payloadChannel()
                .protocol(NetworkProtocol.PLAY)
                .flow(PacketFlow.SERVERBOUND)
                .add(PolyNetwork.RequestState.TYPE, PolyNetwork.RequestState.CODEC.cast(),
                        (payload, ctx) -> {
                            // The sender is read before the work is queued. The null check inside
                            // the task then drops the request when no player is attached.
                            ServerPlayer player = ctx.getSender();
                            ctx.enqueueWork(() -> { if (player != null) PolyNetwork.onRequestState(player, payload); });
                            ctx.setPacketHandled(true);
                        })
                .add(PolyNetwork.Action.TYPE, PolyNetwork.Action.CODEC.cast(),
                        (payload, ctx) -> {
                            ServerPlayer player = ctx.getSender();
                            ctx.enqueueWork(() -> { if (player != null) PolyNetwork.onAction(player, payload); });
                            ctx.setPacketHandled(true);
                        })
                .flow(PacketFlow.CLIENTBOUND)
                .add(PolyNetwork.State.TYPE, PolyNetwork.State.CODEC.cast(),
                        (payload, ctx) -> {
                            // Clientbound handlers get no sender, so only the payload is passed
                            // on.
                            ctx.enqueueWork(() -> PolyNetwork.onState(payload));
                            ctx.setPacketHandled(true);
                        })
                .add(PolyNetwork.ReportContent.TYPE, PolyNetwork.ReportContent.CODEC.cast(),
                        (payload, ctx) -> {
                            ctx.enqueueWork(() -> PolyNetwork.onReportContent(payload));
                            ctx.setPacketHandled(true);
                        })
                .add(PolyNetwork.OpenMenu.TYPE, PolyNetwork.OpenMenu.CODEC.cast(),
                        (payload, ctx) -> {
                            ctx.enqueueWork(() -> PolyNetwork.onOpenMenu(payload));
                            ctx.setPacketHandled(true);
                        })
                .add(PolyNetwork.Notify.TYPE, PolyNetwork.Notify.CODEC.cast(),
                        (payload, ctx) -> {
                            ctx.enqueueWork(() -> PolyNetwork.onNotify(payload));
                            ctx.setPacketHandled(true);
                        })
                .build();
    }

    /** Sends a packet to the connection's peer. */
    public static void send(CustomPacketPayload payload, Connection connection) {
        // Throws NullPointerException if register has not run yet, since the channel field is
        // still null.
        channel.send(payload, connection);
    }

    public static boolean remoteHasChannel(Connection connection) {
        // Returns false before registration or when the peer lacks the channel. Because the
        // channel is optional, callers can use this to skip peers that never announced it.
        return channel != null && channel.isRemotePresent(connection);
    }
}
