/*
 * Registers the mod's payload types with Fabric networking, four sent from server to client and
 * two from client to server. It also routes the two client-to-server payloads to PolyNetwork
 * handlers along with the sending player.
 */
package com.torvatia.fabric;

import com.torvatia.network.PolyNetwork;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

public final class FabricNetwork {

    private FabricNetwork() {
    }

    public static void register() {
        PayloadTypeRegistry.serverboundPlay().register(PolyNetwork.RequestState.TYPE, PolyNetwork.RequestState.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(PolyNetwork.Action.TYPE, PolyNetwork.Action.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(PolyNetwork.State.TYPE, PolyNetwork.State.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(PolyNetwork.ReportContent.TYPE, PolyNetwork.ReportContent.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(PolyNetwork.OpenMenu.TYPE, PolyNetwork.OpenMenu.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(PolyNetwork.Notify.TYPE, PolyNetwork.Notify.CODEC);

        // ctx.player() is the server-side player whose client sent the payload.
        ServerPlayNetworking.registerGlobalReceiver(PolyNetwork.RequestState.TYPE,
                (p, ctx) -> PolyNetwork.onRequestState(ctx.player(), p));
        ServerPlayNetworking.registerGlobalReceiver(PolyNetwork.Action.TYPE,
                (p, ctx) -> PolyNetwork.onAction(ctx.player(), p));
    }
}
