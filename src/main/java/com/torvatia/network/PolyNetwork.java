/*
 * Defines the custom payloads that Torvatia sends between client and server, with their stream
 * codecs and the handlers on both sides. The client sends an Action or a RequestState. The server
 * answers with State snapshots, ReportContent and notices, and its Action handler checks
 * permissions before it dispatches the action to the subsystem that owns it. The client-side
 * handlers only forward each payload's fields into ClientBridge's static store and its hooks, so
 * the screens read the data from there rather than from the packets.
 */
package com.torvatia.network;

import com.torvatia.Torvatia;
import com.torvatia.config.PolyConfig;
import com.torvatia.gen.StepProfiler;
import com.torvatia.lag.LagCapture;
import com.torvatia.lag.LagMonitor;
import com.torvatia.optim.Optimization;
import com.torvatia.platform.Services;
import com.torvatia.pregen.PregenManager;
import com.torvatia.pregen.Reports;
import com.torvatia.settings.Settings;
import com.torvatia.util.Notifier;
import com.torvatia.util.Permissions;
import com.torvatia.util.StatsSnapshot;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class PolyNetwork {
    private PolyNetwork() {
    }

    /** Network protocol version. */
    public static final String PROTOCOL = "2";

    /**
     * Every payload type gets an id in the "torvatia" namespace, so each path passed here must be
     * unique across the types below.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("torvatia", path);
    }

    // ---- Client -> Server -------------------------------------------------

    /** The client sends actions. "set" changes a setting; "toggle" turns an optimization on/off. */
    public record Action(String action, String arg, String value) implements CustomPacketPayload {
        public static final Type<Action> TYPE = new Type<>(id("action"));
        /**
         * The three strings are written and read in exactly this order and fed to the canonical
         * constructor, so reordering them changes the wire format and client and server must
         * change together.
         */
        public static final StreamCodec<ByteBuf, Action> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Action::action,
                ByteBufCodecs.STRING_UTF8, Action::arg,
                ByteBufCodecs.STRING_UTF8, Action::value, Action::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Asks the server for the state; {@code full} asks for the menu data, {@code false} only
     * the HUD one, a fraction of the size.
     */
    public record RequestState(boolean full) implements CustomPacketPayload {
        public static final Type<RequestState> TYPE = new Type<>(id("request_state"));
        /**
         * The whole payload is a single boolean, so a request costs almost nothing; the size
         * difference is in the State that answers it.
         */
        public static final StreamCodec<ByteBuf, RequestState> CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, RequestState::full, RequestState::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // ---- Server -> Client -------------------------------------------------

    /** The server sends the snapshot for the client to show it. */
    public record State(CompoundTag data) implements CustomPacketPayload {
        public static final Type<State> TYPE = new Type<>(id("state"));
        /**
         * The snapshot travels as one NBT compound, and the client reads keys such as hudOnly
         * straight from it.
         */
        public static final StreamCodec<ByteBuf, State> CODEC =
                StreamCodec.composite(ByteBufCodecs.COMPOUND_TAG, State::data, State::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Content of one report the player asked to view on the menu screen. */
    public record ReportContent(CompoundTag data) implements CustomPacketPayload {
        public static final Type<ReportContent> TYPE = new Type<>(id("report_content"));
        public static final StreamCodec<ByteBuf, ReportContent> CODEC =
                StreamCodec.composite(ByteBufCodecs.COMPOUND_TAG, ReportContent::data, ReportContent::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** The server asks the client to open its menu, on a page. */
    public record OpenMenu(String page) implements CustomPacketPayload {
        public static final Type<OpenMenu> TYPE = new Type<>(id("open_menu"));
        public static final StreamCodec<ByteBuf, OpenMenu> CODEC =
                StreamCodec.composite(ByteBufCodecs.STRING_UTF8, OpenMenu::page, OpenMenu::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** The server notifies the player: level, title, message. */
    public record Notify(String level, String title, String message) implements CustomPacketPayload {
        public static final Type<Notify> TYPE = new Type<>(id("notify"));
        public static final StreamCodec<ByteBuf, Notify> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Notify::level,
                ByteBufCodecs.STRING_UTF8, Notify::title,
                ByteBufCodecs.STRING_UTF8, Notify::message, Notify::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // ---- Sending (server) -------------------------------------------------

    public static void sendState(ServerPlayer player) {
        // ClientBridge puts any tag without hudOnly=true into both the menu slot and the HUD slot,
        // and stamps the time it arrived.
        Services.PLATFORM.sendToPlayer(player, new State(StatsSnapshot.build(player)));
    }

    /** Responds to the client's request with the proper variant: full for the menu, HUD otherwise. */
    public static void onRequestState(ServerPlayer player, RequestState payload) {
        if (payload.full()) {
            sendState(player);
        } else {
            // If the HUD tag carries hudOnly=true, ClientBridge updates only its HUD slot, so an
            // open menu keeps the full data it last received.
            Services.PLATFORM.sendToPlayer(player, new State(StatsSnapshot.buildHud(player)));
        }
    }

    // ---- Receiving (server) -----------------------------------------------

    public static void onAction(ServerPlayer player, Action a) {
        // The report content is read-only: any player allowed to view can see it.
        if (a.action().equals("report")) {
            // A player who cannot view gets no reply and no error notice. The return also skips
            // the edit check and the state resend that follow.
            if (Permissions.canView(player)) {
                Services.PLATFORM.sendToPlayer(player, new ReportContent(Reports.read(a.arg())));
            }
            return;
        }

        // Everything else changes the server: only players allowed to edit.
        if (!Permissions.canEdit(player)) {
            // This return means a rejected player gets only the notice, with no refreshed state.
            Notifier.send(player, Notifier.Level.ERROR,
                    "Read-only", "Only operators can change the server.");
            return;
        }

        // Every case that finishes normally, including the default for an unknown action, falls
        // through to the full sendState after the switch.
        switch (a.action()) {
            case "set" -> {
                // A null result is treated as success. Any other value is shown to the player as
                // the error text.
                String err = Settings.set(a.arg(), a.value());
                if (err != null) {
                    Notifier.send(player, Notifier.Level.ERROR, "Setting not saved", err);
                }
            }
            case "toggle" -> {
                var o = Optimization.byId(a.arg());
                // An unknown id and a module that cannot be toggled both end up as an error string
                // here, so err stays null only when o was found and the setting was accepted.
                String err = o == null ? "Unknown optimization." : o.setEnabled(Boolean.parseBoolean(a.value()));
                if (err != null) {
                    Notifier.send(player, Notifier.Level.ERROR, "Not changed", err);
                } else {
                    // o cannot be null in this branch, because a null o always produces an error
                    // string above.
                    Notifier.send(player, Notifier.Level.SUCCESS,
                            o.displayName, o.isEnabled() ? "Enabled" : "Disabled");
                }
            }
            case "pregen" -> {
                // An unreadable radius falls back to 32 and is then clamped to 1..5000, so "abc"
                // gives 32, "9000" gives 5000 and "0" gives 1. The area is centred on the player's
                // current chunk.
                int radius = parseInt(a.arg(), 32);
                boolean keepTps = Boolean.parseBoolean(a.value());
                PregenManager.startPregen(player.level(), player.chunkPosition().x(), player.chunkPosition().z(),
                        Math.max(1, Math.min(5000, radius)), 0, keepTps, player, player.createCommandSourceStack());
            }
            case "stop" -> PregenManager.stop(player.createCommandSourceStack());
            // The benchmark size defaults to 10 and is clamped to 2..64, so "100" becomes 64.
            case "bench" -> PregenManager.startBench(player.level(), Math.max(2, Math.min(64, parseInt(a.arg(), 10))),
                    player, player.createCommandSourceStack());
            // The hash radius defaults to 4 and is clamped to 0..8, around the player's chunk.
            case "hash" -> PregenManager.hash(player.level(), player.chunkPosition().x(),
                    player.chunkPosition().z(), Math.max(0, Math.min(8, parseInt(a.arg(), 4))),
                    player.createCommandSourceStack());
            case "lag_capture" -> LagCapture.start(
                    PolyConfig.get().lagCaptureSeconds, player.createCommandSourceStack(), false);
            // When arg is not a number, -1 is passed on to LagCapture.
            case "lag_tp" -> LagCapture.teleport(player, parseInt(a.arg(), -1));
            // Only the exact value "go" passes true; any other value passes false.
            case "lag_back" -> LagCapture.back(player, "go".equals(a.value()));
            case "lag_alerts" -> LagMonitor.setAlerts(player, Boolean.parseBoolean(a.value()));
            case "profiler_reset" -> {
                StepProfiler.reset();
                Notifier.send(player, Notifier.Level.INFO, "Profiler", "Reset");
            }
            default -> Torvatia.LOGGER.warn("[Torvatia] Unknown action received: {}", a.action());
        }
        // Every change is reflected immediately.
        sendState(player);
    }

    // ---- Receiving (client) -----------------------------------------------

    public static void onState(State p) {
        // ClientBridge replaces its stored tags rather than merging them, so each State fully
        // supersedes the previous one.
        ClientBridge.onState(p.data());
    }

    public static void onReportContent(ReportContent p) {
        ClientBridge.onReport(p.data());
    }

    public static void onOpenMenu(OpenMenu p) {
        ClientBridge.onOpenMenu(p.page());
    }

    public static void onNotify(Notify p) {
        // ClientBridge stamps the notice with the local time, keeps the 30 most recent ones,
        // newest first, and then calls notifyHook.
        ClientBridge.onNotify(p.level(), p.title(), p.message());
    }

    /**
     * The catch also covers a null string, since the trim call then throws. For example, " 12 "
     * gives 12, while "12.5" and "" give def.
     */
    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
