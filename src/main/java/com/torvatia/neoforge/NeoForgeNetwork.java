package com.torvatia.neoforge;

import com.torvatia.network.PolyNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Registers all Torvatia payloads and bridges them to {@link PolyNetwork}. */
public final class NeoForgeNetwork {

    private NeoForgeNetwork() {}

    /**
     * Runs on the mod bus. Every payload below is registered under version
     * {@link PolyNetwork#PROTOCOL} with one shared registrar.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // "optional": peers without these payloads can still connect.
        PayloadRegistrar r = event.registrar(PolyNetwork.PROTOCOL).optional();

        // Handlers are called off the main thread. enqueueWork defers each call to the main
        // thread, so PolyNetwork handlers can touch game state. A sender that is not a
        // ServerPlayer is dropped without a reply.
        r.playToServer(PolyNetwork.RequestState.TYPE, PolyNetwork.RequestState.CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> {
                    if (ctx.player() instanceof ServerPlayer sp) PolyNetwork.onRequestState(sp, p);
                }));

        r.playToServer(PolyNetwork.Action.TYPE, PolyNetwork.Action.CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> {
                    if (ctx.player() instanceof ServerPlayer sp) PolyNetwork.onAction(sp, p);
                }));

        // Client-bound handlers get no player and only act on client state.
        r.playToClient(PolyNetwork.State.TYPE, PolyNetwork.State.CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> PolyNetwork.onState(p)));

        r.playToClient(PolyNetwork.ReportContent.TYPE, PolyNetwork.ReportContent.CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> PolyNetwork.onReportContent(p)));

        r.playToClient(PolyNetwork.OpenMenu.TYPE, PolyNetwork.OpenMenu.CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> PolyNetwork.onOpenMenu(p)));

        r.playToClient(PolyNetwork.Notify.TYPE, PolyNetwork.Notify.CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> PolyNetwork.onNotify(p)));
    }
}
