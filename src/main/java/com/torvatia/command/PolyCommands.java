/*
 * Registers the /torvatia Brigadier command tree and the /pc alias, which redirects to it. Viewing
 * needs Permissions.canView on the root, and each subcommand that changes something also needs
 * canEdit. Most read-only subcommands go through openMenu, which sends a client-mod player a
 * page-open packet plus state, gives a vanilla-client player a server-side container menu, or
 * prints a text summary to a source that is not a player. The editing subcommands hand their work
 * to Settings, Optimization, PregenManager, LagCapture, LagMonitor or StepProfiler and report the
 * outcome through Notifier, returning 1 on success and 0 on a reported error.
 */
package com.torvatia.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.torvatia.config.PolyConfig;
import com.torvatia.gen.StepProfiler;
import com.torvatia.gen.WorldgenPool;
import com.torvatia.guard.TpsGuard;
import com.torvatia.lag.LagCapture;
import com.torvatia.lag.LagMonitor;
import com.torvatia.menu.VanillaMenu;
import com.torvatia.network.PolyNetwork;
import com.torvatia.optim.Optimization;
import com.torvatia.platform.Services;
import com.torvatia.pregen.PregenManager;
import com.torvatia.pregen.PregenTask;
import com.torvatia.settings.Setting;
import com.torvatia.settings.Settings;
import com.torvatia.util.Notifier;
import com.torvatia.util.Permissions;
import com.torvatia.util.ServerMetrics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** The /torvatia command tree; mostly everything opens the in-game menu. */
public final class PolyCommands {
    private PolyCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // The node returned by register is kept so that /pc can redirect to it. Several literals
        // (menu, stats and the bare command) open the same dashboard page.
        var root = d.register(Commands.literal("torvatia")
                .requires(Permissions::canView)
                .executes(c -> openMenu(c, "server.dashboard"))
                .then(Commands.literal("menu").executes(c -> openMenu(c, "server.dashboard")))
                .then(Commands.literal("status").executes(c -> openMenu(c, "server.optimizations")))
                .then(Commands.literal("stats").executes(c -> openMenu(c, "server.dashboard")))
                .then(Commands.literal("profiler")
                        .executes(c -> openMenu(c, "server.profiler"))
                        .then(Commands.literal("reset").requires(Permissions::canEdit)
                                .executes(PolyCommands::profilerReset)))
                .then(Commands.literal("report").executes(c -> openMenu(c, "server.reports")))
                .then(Commands.literal("guard").executes(c -> openMenu(c, "server.guard")))
                .then(Commands.literal("lag")
                        .executes(c -> openMenu(c, "server.lag"))
                        .then(Commands.literal("analyze").requires(Permissions::canEdit)
                                .executes(c -> lagAnalyze(c, PolyConfig.get().lagCaptureSeconds))
                                .then(Commands.argument("seconds", IntegerArgumentType.integer(5, 300))
                                        .executes(c -> lagAnalyze(c, IntegerArgumentType.getInteger(c, "seconds")))))
                        .then(Commands.literal("alerts").requires(Permissions::canEdit)
                                .then(Commands.argument("enabled", BoolArgumentType.bool())
                                        .executes(PolyCommands::lagAlerts))))
                .then(Commands.literal("toggle").requires(Permissions::canEdit)
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                        Arrays.stream(Optimization.values())
                                                .filter(o -> o.kind == Optimization.Kind.ACTIVE)
                                                .map(o -> o.id), b))
                                .executes(c -> toggle(c, null))
                                .then(Commands.argument("enabled", BoolArgumentType.bool())
                                        .executes(c -> toggle(c, BoolArgumentType.getBool(c, "enabled"))))))
                .then(Commands.literal("set").requires(Permissions::canEdit)
                        .then(Commands.argument("key", StringArgumentType.string())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                        Settings.all().stream().map(s -> s.key), b))
                                .then(Commands.argument("value", StringArgumentType.word())
                                        .executes(PolyCommands::set))))
                .then(Commands.literal("threads").requires(Permissions::canEdit)
                        .then(Commands.argument("count", IntegerArgumentType.integer(0, WorldgenPool.maxThreads()))
                                .executes(c -> setValue(c, Settings.POOL_THREADS,
                                        Integer.toString(IntegerArgumentType.getInteger(c, "count"))))))
                .then(Commands.literal("reload").requires(Permissions::canEdit).executes(PolyCommands::reload))
                .then(Commands.literal("pregen").requires(Permissions::canEdit)
                        .then(Commands.literal("start")
                                .then(Commands.argument("radius", IntegerArgumentType.integer(1, 5000))
                                        .executes(c -> pregenStart(c, 0))
                                        .then(Commands.argument("concurrency", IntegerArgumentType.integer(1, 4096))
                                                .executes(c -> pregenStart(c, IntegerArgumentType.getInteger(c, "concurrency"))))))
                        .then(Commands.literal("stop").executes(c -> {
                            PregenManager.stop(c.getSource());
                            return 1;
                        }))
                        .then(Commands.literal("status").executes(PolyCommands::pregenStatus)))
                .then(Commands.literal("bench").requires(Permissions::canEdit)
                        .executes(c -> bench(c, PolyConfig.get().benchDefaultRadius))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(2, 64))
                                .executes(c -> bench(c, IntegerArgumentType.getInteger(c, "radius")))))
                .then(Commands.literal("hash").requires(Permissions::canEdit)
                        .executes(c -> hash(c, 4))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(0, 8))
                                .executes(c -> hash(c, IntegerArgumentType.getInteger(c, "radius"))))));

        // The executes on /pc handles the bare alias, and the redirect sends arguments such as
        // "/pc lag" through the root's children, so those children's permission checks still
        // apply.
        d.register(Commands.literal("pc")
                .requires(Permissions::canView)
                .executes(c -> openMenu(c, "server.dashboard"))
                .redirect(root));
    }

    /** Opens the menu; players with the client mod get the requested page, players on
     *  plain vanilla clients fall back to the server-hosted vanilla-container menu.
     *  Without a player (console) the same information is sent as text. */
    private static int openMenu(CommandContext<CommandSourceStack> c, String page) {
        CommandSourceStack s = c.getSource();
        // getPlayer returns null when the source is not a player, such as the server console or a
        // command block, and that case takes the text branch.
        ServerPlayer p = s.getPlayer();
        if (p == null) {
            // Only the lag and guard pages have their own text form; every other page, including
            // profiler, reports and tools, falls back to the general summary.
            if (page.equals("server.lag")) {
                for (String l : LagMonitor.textSummary()) {
                    s.sendSuccess(() -> Component.literal(l), false);
                }
            } else if (page.equals("server.guard")) {
                for (String l : TpsGuard.textSummary()) {
                    s.sendSuccess(() -> Component.literal(l), false);
                }
            } else {
                printConsoleSummary(s);
            }
            return 1;
        }
        // Players with the client mod are sent the menu-open packet first and the current state
        // after it. Vanilla clients get the container menu whatever page was asked for.
        if (Notifier.hasClientMod(p)) {
            Services.PLATFORM.sendToPlayer(p, new PolyNetwork.OpenMenu(page));
            PolyNetwork.sendState(p);
        } else {
            VanillaMenu.open(p);
        }
        return 1;
    }

    private static void printConsoleSummary(CommandSourceStack s) {
        List<String> lines = new ArrayList<>();
        lines.add("=== Torvatia " + Services.PLATFORM.modVersion() + " ===");
        // A negative processCpu means the value is unavailable and is printed as "?"; otherwise
        // the fraction is shown as a whole percentage, so 0.42 prints "42%".
        lines.add(String.format("Server: %.1f ms/tick (max %.1f), %.1f TPS, CPU %s of %d cores, memory %d / %d MB",
                ServerMetrics.mspt(), ServerMetrics.maxMspt(), ServerMetrics.tps(),
                ServerMetrics.processCpu() < 0 ? "?" : String.format("%.0f%%", ServerMetrics.processCpu() * 100),
                ServerMetrics.cores(), ServerMetrics.usedMemoryMb(), ServerMetrics.maxMemoryMb()));
        lines.add(String.format("Generation: %.1f chunks/s, %d generated, pool %d/%d threads",
                StepProfiler.chunksPerSecond(10), StepProfiler.totalChunks(),
                WorldgenPool.size(), WorldgenPool.maxThreads()));
        // Each Optimization constant gets one line with its name, id and current status, whatever
        // its kind.
        for (Optimization o : Optimization.values()) {
            lines.add(" - " + o.displayName + " [" + o.id + "]: " + o.status());
        }
        com.torvatia.pregen.PregenTask t = com.torvatia.pregen.PregenManager.current();
        // Pre-generation progress appears only while a task is RUNNING; finished or stopped tasks
        // are left out of the summary.
        if (t != null && t.state() == com.torvatia.pregen.PregenTask.State.RUNNING) {
            lines.add(t.label + ": " + t.progressLine());
        }
        lines.add("Settings: /torvatia set <key> <value> - keys: "
                + String.join(", ", Settings.all().stream().map(x -> x.key).toList()));
        for (String l : lines) {
            s.sendSuccess(() -> Component.literal(l), false);
        }
    }

    private static int toggle(CommandContext<CommandSourceStack> c, Boolean value) {
        CommandSourceStack s = c.getSource();
        String id = StringArgumentType.getString(c, "id");
        Optimization o = Optimization.byId(id);
        if (o == null) {
            Notifier.send(s, Notifier.Level.ERROR, "Unknown optimization", id);
            return 0;
        }
        // With no enabled argument, value is null and the command flips the current state; an
        // explicit true or false is applied as given.
        boolean v = value != null ? value : !o.isEnabled();
        // setEnabled returns null on success or an error message, which is shown as "Not changed"
        // with a result of 0.
        String err = o.setEnabled(v);
        if (err != null) {
            Notifier.send(s, Notifier.Level.ERROR, "Not changed", err);
            return 0;
        }
        Notifier.send(s, Notifier.Level.SUCCESS, o.displayName, v ? "Enabled (saved)" : "Disabled (saved)");
        return 1;
    }

    private static int set(CommandContext<CommandSourceStack> c) {
        return setValue(c, StringArgumentType.getString(c, "key"), StringArgumentType.getString(c, "value"));
    }

    /**
     * The threads command routes through here too, so it gets the same validation and saving as
     * /torvatia set.
     */
    private static int setValue(CommandContext<CommandSourceStack> c, String key, String value) {
        CommandSourceStack s = c.getSource();
        // Settings.set does the parsing and range checks and returns an error string or null; the
        // setting is looked up again afterwards so the reply shows its label and formatted value.
        String err = Settings.set(key, value);
        if (err != null) {
            Notifier.send(s, Notifier.Level.ERROR, "Setting not saved", err);
            return 0;
        }
        Setting setting = Settings.get(key);
        Notifier.send(s, Notifier.Level.SUCCESS, setting.label, setting.displayValue() + " (saved)");
        return 1;
    }

    private static int reload(CommandContext<CommandSourceStack> c) {
        // The file is loaded before applyRuntime so that the runtime values come from the freshly
        // read config.
        PolyConfig.load();
        Settings.applyRuntime();
        Notifier.send(c.getSource(), Notifier.Level.SUCCESS, "Config reloaded", PolyConfig.file().getFileName().toString());
        return 1;
    }

    private static int profilerReset(CommandContext<CommandSourceStack> c) {
        StepProfiler.reset();
        Notifier.send(c.getSource(), Notifier.Level.INFO, "Profiler", "Reset");
        return 1;
    }

    private static int lagAnalyze(CommandContext<CommandSourceStack> c, int seconds) {
        // The result is 0 when LagCapture.start declines to begin a capture. The length is either
        // 5–300 seconds from the argument or the configured default.
        return LagCapture.start(seconds, c.getSource(), false) ? 1 : 0;
    }

    private static int lagAlerts(CommandContext<CommandSourceStack> c) {
        ServerPlayer p = c.getSource().getPlayer();
        // Alerts are a per-player opt-in, so a source that is not a player is refused with an
        // error and a result of 0.
        if (p == null) {
            Notifier.send(c.getSource(), Notifier.Level.ERROR, "Lag alerts", "Only players receive alerts; the console always gets them.");
            return 0;
        }
        boolean on = BoolArgumentType.getBool(c, "enabled");
        LagMonitor.setAlerts(p, on);
        Notifier.send(p, Notifier.Level.SUCCESS, "Lag alerts", on ? "On: you will be told when the server lags" : "Off");
        return 1;
    }

    private static int pregenStart(CommandContext<CommandSourceStack> c, int concurrency) {
        CommandSourceStack s = c.getSource();
        int radius = IntegerArgumentType.getInteger(c, "radius");
        // Shifting right by 4 turns block coordinates into chunk coordinates and rounds toward
        // negative infinity, so block x 33 gives chunk 2 and block x -1 gives chunk -1.
        BlockPos pos = BlockPos.containing(s.getPosition());
        // When the concurrency argument is left out, 0 is passed on and PregenManager decides what
        // it means; the TPS target comes from config and the player may be null.
        PregenManager.startPregen(s.getLevel(), pos.getX() >> 4, pos.getZ() >> 4,
                radius, concurrency, PolyConfig.get().pregenKeepTps, s.getPlayer(), s);
        return 1;
    }

    private static int pregenStatus(CommandContext<CommandSourceStack> c) {
        CommandSourceStack s = c.getSource();
        PregenTask t = PregenManager.current();
        // Players are sent to the tools page instead of getting a text line, so the task fetched
        // above is only used for the console reply.
        if (s.getPlayer() != null) {
            return openMenu(c, "server.tools");
        }
        s.sendSuccess(() -> Component.literal(t == null ? "No pre-generation has been started."
                : t.label + " (" + t.state() + "): " + t.progressLine()), false);
        return 1;
    }

    private static int bench(CommandContext<CommandSourceStack> c, int radius) {
        CommandSourceStack s = c.getSource();
        // The radius is either 2–64 from the argument or the configured benchDefaultRadius; the
        // work and all reporting are left to PregenManager.
        PregenManager.startBench(s.getLevel(), radius, s.getPlayer(), s);
        return 1;
    }

    private static int hash(CommandContext<CommandSourceStack> c, int radius) {
        CommandSourceStack s = c.getSource();
        BlockPos pos = BlockPos.containing(s.getPosition());
        // The hash is centred on the source's current chunk, with a default radius of 4 and an
        // allowed range of 0–8.
        PregenManager.hash(s.getLevel(), pos.getX() >> 4, pos.getZ() >> 4, radius, s);
        return 1;
    }
}
