/*
 * Builds a server-side 9x6 chest screen that shows the mod's live status as named items with gray
 * lore and turns left or right clicks on its top 54 slots into actions. open checks view
 * permission, then builds a menu over a fresh container, and the constructor fills it once. Each
 * click goes through clicked to handle, which checks edit permission and runs the action; clicked
 * then rebuilds every slot and re-sends the full state. refreshOpenMenus lets other code push live
 * updates to whoever is viewing. The slot constants are the one shared layout, so handle and
 * refresh must use the same numbers.
 */
package com.torvatia.menu;

import com.torvatia.config.PolyConfig;
import com.torvatia.gen.StepProfiler;
import com.torvatia.gen.WorldgenPool;
import com.torvatia.guard.TpsGuard;
import com.torvatia.lag.LagCapture;
import com.torvatia.lag.LagMonitor;
import com.torvatia.optim.Optimization;
import com.torvatia.platform.Services;
import com.torvatia.pregen.PregenManager;
import com.torvatia.pregen.PregenTask;
import com.torvatia.settings.Settings;
import com.torvatia.util.Notifier;
import com.torvatia.util.Permissions;
import com.torvatia.util.ServerMetrics;
import com.torvatia.util.StatsSnapshot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Server-side vanilla fallback menu: a chest inventory that is read-only for players
 * who are not operators.
 */
public final class VanillaMenu extends ChestMenu {
    /**
     * Slot count of the top container: 6 rows of 9; player inventory slots in this menu start
     * after it.
     */
    private static final int SIZE = 54;

    /**
     * Slot layout: row 0 holds status tiles (0-8), rows 1 and 3 are filler panes, row 2 holds
     * optimization toggles (19-25), row 4 holds pre-generation tools (37-43), row 5 holds thread,
     * TPS, report and alert controls (46-53); unlisted slots stay empty.
     */
    private static final int INFO = 0, GUARD = 1, SERVER = 2, GENERATION = 4, POOL = 6, LAG = 7, CLOSE = 8,
            OPT_POOL = 19, OPT_STAGES = 21, OPT_PROFILER = 23, OPT_PREGEN = 25,
            PREGEN_32 = 37, PREGEN_64 = 38, PREGEN_128 = 39, BENCH = 41, HASH = 42, STOP = 43,
            THREADS_MINUS = 46, THREADS = 47, THREADS_PLUS = 48, KEEP_TPS = 50, REPORT = 52, LAG_ALERTS = 53;

    /**
     * The player this instance renders for; refresh uses it for the edit check, lag data and
     * per-player alert state, even when another player clicks.
     */
    private final ServerPlayer viewer;
    /**
     * Backing container whose contents refresh wipes and rebuilds; nothing placed here survives a
     * click.
     */
    private final SimpleContainer box;

    private VanillaMenu(int id, Inventory inventory, ServerPlayer viewer, SimpleContainer box) {
        // Row count 6 must match GENERIC_9x6 and SIZE, or slot indices would not line up with the
        // client layout.
        super(MenuType.GENERIC_9x6, id, inventory, box, 6);
        this.viewer = viewer;
        this.box = box;
        // Filled at construction so the first sync to the client already carries every item.
        refresh();
    }

    /** Opens the menu for players allowed to view it; editing is checked separately. */
    public static void open(ServerPlayer p) {
        // Only viewing is gated here; handle checks edit rights per click, so a viewer without
        // edit rights still sees the menu.
        if (!Permissions.canView(p)) {
            Notifier.send(p, Notifier.Level.ERROR, "Torvatia", "This server only lets operators open the menu.");
            return;
        }
        // Each open gets its own new container, so two viewers never share item state; the
        // factory's player argument is ignored in favour of p.
        p.openMenu(new SimpleMenuProvider((id, inv, pl) -> new VanillaMenu(id, inv, p, new SimpleContainer(SIZE)),
                Component.literal("Torvatia " + Services.PLATFORM.modVersion())));
    }

    /** Refreshes every open Torvatia menu on the server. */
    public static void refreshOpenMenus(MinecraftServer server) {
        // Only players whose current screen is this menu are touched; others are skipped.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p.containerMenu instanceof VanillaMenu m) {
                m.refresh();
                // Sends just the slots that changed since the last sync, unlike clicked which
                // re-sends everything.
                m.broadcastChanges();
            }
        }
    }

    /**
     * super.clicked is never called, so no click can move, take or place an item; the slot test
     * keeps clicks in the player's own inventory out of handle.
     */
    @Override
    public void clicked(int slotId, int button, ContainerInput containerInput, Player player) {
        // Only plain pickup clicks trigger actions; shift-clicks, number-key swaps, drags and
        // similar inputs fall through to the re-sync below without doing anything.
        if (slotId >= 0 && slotId < SIZE && containerInput == ContainerInput.PICKUP
                && player instanceof ServerPlayer sp) {
            handle(slotId, button, sp);
        }
        // The menu never gives out items: clear the cursor and re-sync the whole UI.
        setCarried(ItemStack.EMPTY);
        // Rebuilds before the full broadcast so the client's predicted change is overwritten by
        // the server's view, including any state the action just changed.
        refresh();
        broadcastFullState();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Returning empty ends the shift-click transfer loop at once, so shift-clicks never move
        // items.
        return ItemStack.EMPTY; // never accepts or moves items
    }

    @Override
    public boolean stillValid(Player player) {
        // No distance or block check, since the menu is not tied to a block in the world.
        return true; // stays open until the player closes it
    }

    /**
     * button is the mouse button from the click packet: 0 for left, 1 for right; only the thread
     * buttons look at it.
     */
    private void handle(int slot, int button, ServerPlayer p) {
        // Handled before the permission check so read-only viewers can always close the screen.
        if (slot == CLOSE) {
            p.closeContainer();
            return; // this is the one button that works for everyone
        }
        boolean edit = Permissions.canEdit(p);
        // Slots not listed here (info, server, generation, pool, pre-gen header, thread count,
        // report, panes) reach the default branch and do nothing, so they need no permission.
        boolean isAction = slot == OPT_POOL || slot == OPT_STAGES || slot == OPT_PROFILER
                || slot == PREGEN_32 || slot == PREGEN_64 || slot == PREGEN_128 || slot == BENCH
                || slot == HASH || slot == STOP || slot == THREADS_MINUS || slot == THREADS_PLUS
                || slot == KEEP_TPS || slot == LAG || slot == LAG_ALERTS || slot == GUARD;
        if (isAction && !edit) {
            Notifier.send(p, Notifier.Level.ERROR, "Read-only", "Only operators can change the server.");
            return;
        }
        // The clicker's chunk coordinates become the centre for pre-generation and the parity
        // hash.
        int cx = p.chunkPosition().x();
        int cz = p.chunkPosition().z();
        // Read before the switch and passed to every pre-generation start; the KEEP_TPS case
        // writes its negation.
        boolean keepTps = PolyConfig.get().pregenKeepTps;
        switch (slot) {
            // Writes through Settings with the string form of the negated flag, for example
            // "false" when the guard is on.
            case GUARD -> Settings.set("guard.enabled", Boolean.toString(!PolyConfig.get().guardEnabled));
            // The final false argument is passed straight to LagCapture.start; its meaning lives
            // there.
            case LAG -> LagCapture.start(PolyConfig.get().lagCaptureSeconds, p.createCommandSourceStack(), false);
            case OPT_POOL -> toggle(p, Optimization.WORLDGEN_POOL);
            case OPT_STAGES -> toggle(p, Optimization.PARALLEL_STAGES);
            case OPT_PROFILER -> toggle(p, Optimization.STEP_PROFILER);
            // Radius is in chunks around the player; the same call serves all three radius
            // buttons.
            case PREGEN_32 -> PregenManager.startPregen(p.level(), cx, cz, 32, 0, keepTps, p, p.createCommandSourceStack());
            case PREGEN_64 -> PregenManager.startPregen(p.level(), cx, cz, 64, 0, keepTps, p, p.createCommandSourceStack());
            case PREGEN_128 -> PregenManager.startPregen(p.level(), cx, cz, 128, 0, keepTps, p, p.createCommandSourceStack());
            // Closes the menu before starting the benchmark, so the refresh in clicked updates a
            // menu the player no longer sees.
            case BENCH -> { p.closeContainer(); PregenManager.startBench(p.level(), PolyConfig.get().benchDefaultRadius, p, p.createCommandSourceStack()); }
            // Fixed radius 4, matching the HASH tile's lore text.
            case HASH -> PregenManager.hash(p.level(), cx, cz, 4, p.createCommandSourceStack());
            case STOP -> PregenManager.stop(p.createCommandSourceStack());
            case THREADS_MINUS, THREADS_PLUS -> {
                // Example: configured 6 threads, right-click minus gives 6 - 4 = 2; at 2, another
                // right-click gives -2, which the clamp raises to 1.
                int step = button == 1 ? 4 : 1; // right click = big jump
                // A configured value of 0 or less means automatic, so the step starts from
                // PolyConfig.poolThreads() instead of the raw setting.
                int current = PolyConfig.get().worldgenPoolThreads <= 0 ? PolyConfig.poolThreads() : PolyConfig.get().worldgenPoolThreads;
                int next = slot == THREADS_PLUS ? current + step : current - step;
                // Keeps the request within 1 and WorldgenPool.maxThreads() before it reaches
                // Settings.
                next = PolyConfig.clamp(next, 1, WorldgenPool.maxThreads());
                // Settings.set returns an error message or null; only a failure is reported to the
                // player.
                String err = Settings.set(Settings.POOL_THREADS, Integer.toString(next));
                if (err != null) Notifier.send(p, Notifier.Level.ERROR, "Not changed", err);
            }
            case KEEP_TPS -> Settings.set("pregen.keepTps", Boolean.toString(!keepTps));
            // Alerts are per player, so this flips the clicker's own flag.
            case LAG_ALERTS -> LagMonitor.setAlerts(p, !LagMonitor.alertsOn(p));
            default -> { }
        }
    }

    private static void toggle(ServerPlayer p, Optimization o) {
        // setEnabled returns an error message or null; the success message rereads isEnabled to
        // report the state actually reached.
        String err = o.setEnabled(!o.isEnabled());
        if (err != null) {
            Notifier.send(p, Notifier.Level.ERROR, "Not changed", err);
        } else {
            Notifier.send(p, Notifier.Level.SUCCESS, o.displayName, o.isEnabled() ? "Enabled" : "Disabled");
        }
    }

    /** Rebuilds the UI from live data. */
    private void refresh() {
        // Computed for the viewer; readOnly is null when editing is allowed, and item() drops null
        // lore lines, so controls get no read-only line for editors.
        boolean edit = Permissions.canEdit(viewer);
        String readOnly = edit ? null : "Read-only: operator required";
        // Clear every slot before filling it again.
        for (int i = 0; i < SIZE; i++) box.setItem(i, ItemStack.EMPTY);
        // Rows 1 and 3 (slots 9-17 and 27-35) are nameless filler panes dividing the sections.
        for (int i = 9; i < 18; i++) box.setItem(i, pane(Items.STAINED_GLASS_PANE.pick(DyeColor.CYAN)));
        for (int i = 27; i < 36; i++) box.setItem(i, pane(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY)));

        // A negative reading is shown as "?"; otherwise the fraction is scaled, for example 0.37
        // becomes "37%".
        double cpu = ServerMetrics.processCpu();
        box.setItem(INFO, item(Items.NETHER_STAR, "Torvatia " + Services.PLATFORM.modVersion(), ChatFormatting.AQUA,
                "Multicore optimization", "Loader: " + Services.PLATFORM.loaderName() + " " + Services.PLATFORM.minecraftVersion(),
                edit ? "Access: full" : "Access: read-only", "Install Torvatia on your client", "for the full menu (key K)."));
        box.setItem(SERVER, item(Items.COMPARATOR, "Server", ChatFormatting.GREEN,
                String.format("Tick time: %.1f ms (max %.1f)", ServerMetrics.mspt(), ServerMetrics.maxMspt()),
                String.format("TPS: %.1f", ServerMetrics.tps()),
                String.format("CPU: %s (%d logical cores)", cpu < 0 ? "?" : String.format("%.0f%%", cpu * 100), ServerMetrics.cores()),
                String.format("Memory: %s / %s", gb(ServerMetrics.usedMemoryMb()), gb(ServerMetrics.maxMemoryMb()))));
        box.setItem(GENERATION, item(Items.GRASS_BLOCK, "Chunk generation", ChatFormatting.GREEN,
                String.format("Now: %.1f chunks/s", StepProfiler.chunksPerSecond(1)),
                String.format("10 s average: %.1f chunks/s", StepProfiler.chunksPerSecond(10)),
                "Generated: " + StepProfiler.totalChunks(), "Loaded from disk: " + StepProfiler.totalLoaded()));
        box.setItem(POOL, item(Items.HOPPER, "Torvatia thread pool", ChatFormatting.GREEN,
                WorldgenPool.size() + " / " + WorldgenPool.maxThreads() + " threads",
                WorldgenPool.active() + " active, " + WorldgenPool.queued() + " queued",
                String.format("Utilization: %.0f%%", StatsSnapshot.poolUtilization() * 100)));
        // The lag tile reads the viewer's lag tag, so it is built by an instance method rather
        // than a static one.
        box.setItem(LAG, lagItem(readOnly));
        box.setItem(GUARD, guardItem(readOnly));
        box.setItem(CLOSE, item(Items.BARRIER, "Close", ChatFormatting.RED));

        box.setItem(OPT_POOL, optimization(Optimization.WORLDGEN_POOL, readOnly));
        box.setItem(OPT_STAGES, optimization(Optimization.PARALLEL_STAGES, readOnly));
        box.setItem(OPT_PROFILER, optimization(Optimization.STEP_PROFILER, readOnly));

        box.setItem(OPT_PREGEN, item(Items.MAP, "Parallel pre-generation", ChatFormatting.AQUA,
                "Use the buttons below to pre-generate", "around your position."));
        // Shared last line for the pre-generation buttons: the read-only notice wins over the
        // click hint.
        String hint = readOnly != null ? readOnly : "Click to start";
        PregenTask t = PregenManager.current();
        boolean busy = PregenManager.isBusy();
        // Counts follow a square of side 2r+1 chunks: radius 32 gives 65 x 65 = 4,225.
        box.setItem(PREGEN_32, item(Items.MAP, "Pre-generate radius 32", ChatFormatting.YELLOW,
                "4,225 chunks around you", busy ? "A task is already running" : hint));
        box.setItem(PREGEN_64, item(Items.MAP, "Pre-generate radius 64", ChatFormatting.YELLOW,
                "16,641 chunks around you", busy ? "A task is already running" : hint));
        box.setItem(PREGEN_128, item(Items.FILLED_MAP, "Pre-generate radius 128", ChatFormatting.YELLOW,
                "66,049 chunks around you", busy ? "A task is already running" : hint));
        box.setItem(BENCH, item(Items.CLOCK, "A/B benchmark", ChatFormatting.YELLOW,
                "Generates fresh areas far from spawn,", "with and without Torvatia. Use a test world.",
                "Radius " + PolyConfig.get().benchDefaultRadius, busy ? "A task is already running" : hint));
        box.setItem(HASH, item(Items.SPYGLASS, "Parity fingerprint", ChatFormatting.YELLOW,
                "Hashes the blocks around you (radius 4)", "to check generation is unchanged.",
                readOnly != null ? readOnly : "Click to compute"));
        // Progress is shown only when a task is both reported busy and available; otherwise the
        // slot shows the idle gray dye.
        if (busy && t != null) {
            // progressFraction is scaled to a percentage, for example 0.25 shows "25%".
            box.setItem(STOP, item(Items.DYE.pick(DyeColor.RED), "Stop: " + t.label, ChatFormatting.RED,
                    String.format("%.0f%% - %.1f chunks/s", t.progressFraction() * 100, t.rate()),
                    t.ok() + " / " + t.total() + " chunks", readOnly != null ? readOnly : "Click to stop"));
        } else {
            box.setItem(STOP, item(Items.DYE.pick(DyeColor.GRAY), "No task running", ChatFormatting.GRAY));
        }

        // Thread control
        int threads = WorldgenPool.size();
        // readOnly passed directly: it is null for editors, so they see only the click hint line.
        box.setItem(THREADS_MINUS, item(Items.DYE.pick(DyeColor.GRAY), "Fewer threads", ChatFormatting.WHITE,
                "Left click: -1, right click: -4", readOnly));
        // Shows the live pool size, which can differ from the configured value shown nowhere else.
        box.setItem(THREADS, item(Items.HOPPER, "Pool threads: " + threads, ChatFormatting.AQUA,
                PolyConfig.get().worldgenPoolThreads <= 0 ? "Mode: automatic (cores - 2)" : "Mode: manual",
                "Maximum on this machine: " + WorldgenPool.maxThreads()));
        box.setItem(THREADS_PLUS, item(Items.DYE.pick(DyeColor.LIME), "More threads", ChatFormatting.WHITE,
                "Left click: +1, right click: +4", readOnly));
        boolean keepTps = PolyConfig.get().pregenKeepTps;
        box.setItem(KEEP_TPS, item(keepTps ? Items.COMPASS : Items.RECOVERY_COMPASS,
                "Keep TPS stable: " + (keepTps ? "ON" : "OFF"),
                keepTps ? ChatFormatting.GREEN : ChatFormatting.GRAY,
                "Pre-generation slows down automatically", "when the server starts to lag.",
                readOnly != null ? readOnly : "Click to switch"));

        CompoundTag last = PregenManager.lastBench();
        // A benchmark tag without a "gain" entry counts as no result and shows the placeholder.
        if (last != null && last.contains("gain")) {
            box.setItem(REPORT, item(Items.BOOK, "Last benchmark", ChatFormatting.GOLD,
                    String.format("Baseline: %.1f chunks/s", last.getDoubleOr("baseline", 0)),
                    String.format("Torvatia: %.1f chunks/s", last.getDoubleOr("torvatia", 0)),
                    String.format("Gain: %+.0f%%", last.getDoubleOr("gain", 0)),
                    "Full report in torvatia-reports/"));
        } else {
            box.setItem(REPORT, item(Items.BOOK, "No benchmark yet", ChatFormatting.GRAY,
                    "Run the A/B benchmark to get one."));
        }

        // Alert state is per viewer, so two players viewing at once can see different labels here.
        boolean alerts = LagMonitor.alertsOn(viewer);
        box.setItem(LAG_ALERTS, item(Items.BELL, "Lag alerts: " + (alerts ? "ON" : "OFF"),
                alerts ? ChatFormatting.GREEN : ChatFormatting.GRAY,
                "Tells you (action bar) when the server", "drops below 20 TPS, with the main cause.",
                readOnly != null ? readOnly : "Click to switch"));
    }

    /**
     * Lore lists the overall guard state, its tick-time threshold, then one line per measure, and
     * the title colour is gray when off, gold while acting (level above 0) and green when standing
     * by.
     */
    private static ItemStack guardItem(String readOnly) {
        boolean on = PolyConfig.get().guardEnabled;
        int level = TpsGuard.level();
        List<String> lore = new ArrayList<>();
        lore.add(!on ? "Off" : level == 0 ? "Standing by: the server runs normally" : "Acting: level " + level);
        lore.add("Starts above " + PolyConfig.get().guardThresholdMs + " ms per tick.");
        lore.add("");
        for (TpsGuard.Measure m : TpsGuard.Measure.values()) {
            // A block reason takes precedence; a measure is shown active or standby only when the
            // guard is on and the measure is enabled, otherwise "off".
            lore.add("  " + m.label + ": " + (m.blockReason() != null ? "off (" + m.blockReason() + ")"
                    : on && m.isEnabled() ? (m.isActive() ? "ACTIVE" : "standby") : "off"));
        }
        lore.add("");
        lore.add(readOnly != null ? readOnly : "Click to turn the Guard " + (on ? "off" : "on"));
        var color = !on ? net.minecraft.ChatFormatting.GRAY
                : level > 0 ? net.minecraft.ChatFormatting.GOLD : net.minecraft.ChatFormatting.GREEN;
        return item(Items.SHIELD, "TPS Guard: " + (on ? "ON" : "OFF"), color, lore.toArray(new String[0]));
    }

    /**
     * Builds the lag tile from the viewer's lag tag; missing keys read as 0 or an empty string, so
     * an empty tag still renders.
     */
    private ItemStack lagItem(String readOnly) {
        CompoundTag lag = LagMonitor.toTag(viewer);
        List<String> lore = new ArrayList<>();
        lore.add(String.format("%.1f TPS - %.1f ms per tick (worst %.0f)",
                lag.getDoubleOr("tps", 0), lag.getDoubleOr("mspt", 0), lag.getDoubleOr("worst", 0)));
        lore.add("Last 5 s, average per tick:");
        List<net.minecraft.nbt.CompoundTag> sections = new ArrayList<>(); ListTag list = lag.getListOrEmpty("sections");
        for (int i = 0; i < list.size(); i++) sections.add(list.getCompoundOrEmpty(i));
        // Sorted by descending ms so the costliest sections come first; only the first four are
        // listed.
        sections.sort((a, b) -> Double.compare(b.getDoubleOr("ms", 0), a.getDoubleOr("ms", 0)));
        for (int i = 0; i < Math.min(4, sections.size()); i++) {
            lore.add(String.format("  %s: %.1f ms", sections.get(i).getStringOr("name", ""), sections.get(i).getDoubleOr("ms", 0)));
        }
        lore.add("");
        CompoundTag capture = lag.getCompoundOrEmpty("capture");
        // A running capture shows its countdown; otherwise the last result, if any, lists up to
        // three top entries.
        if (capture.getBooleanOr("running", false)) {
            lore.add("Analysis running: " + capture.getIntOr("remaining", 0) + " s left");
        } else if (capture.contains("last")) {
            CompoundTag last = capture.getCompoundOrEmpty("last");
            lore.add("Last analysis (" + last.getStringOr("date", "") + "):");
            ListTag top = last.getListOrEmpty("top");
            for (int i = 0; i < Math.min(3, top.size()); i++) {
                CompoundTag t = top.getCompoundOrEmpty(i);
                lore.add(String.format("  %.2f ms %s", t.getDoubleOr("ms", 0), t.getStringOr("type", "")));
                // Strips the "minecraft:" prefix from dimension ids, so "minecraft:overworld"
                // shows as "overworld".
                lore.add(String.format("    at %s %d %d %d", t.getStringOr("dim", "").replace("minecraft:", ""),
                        t.getIntOr("x", 0), t.getIntOr("y", 0), t.getIntOr("z", 0)));
            }
            lore.add("Full report in torvatia-reports/");
        } else {
            lore.add("No detailed analysis yet.");
        }
        lore.add(readOnly != null ? readOnly : "Click: analyze for " + PolyConfig.get().lagCaptureSeconds + " s");
        // The title turns red when the tag's average tick time is above the configured lag
        // threshold.
        boolean lagging = lag.getDoubleOr("mspt", 0) > PolyConfig.get().lagThresholdMs;
        return item(Items.REDSTONE_TORCH, "Lag analyzer", lagging ? ChatFormatting.RED : ChatFormatting.GREEN,
                lore.toArray(new String[0]));
    }

    /**
     * Maps the status string to a dye and colour: "ACTIVE" is lime/green, "BLOCKED" red, and any
     * other status gray.
     */
    private static ItemStack optimization(Optimization o, String readOnly) {
        String status = o.status();
        var item = switch (status) {
            case "ACTIVE" -> Items.DYE.pick(DyeColor.LIME);
            case "BLOCKED" -> Items.DYE.pick(DyeColor.RED);
            default -> Items.DYE.pick(DyeColor.GRAY);
        };
        var color = switch (status) {
            case "ACTIVE" -> ChatFormatting.GREEN;
            case "BLOCKED" -> ChatFormatting.RED;
            default -> ChatFormatting.GRAY;
        };
        // Description is word-wrapped to 38 characters per lore line before the status line.
        List<String> lore = new ArrayList<>(wrap(o.description, 38));
        lore.add("");
        lore.add("Status: " + status);
        // Only one action line is added: a block reason beats the read-only notice, which beats
        // the click hint; a non-toggleable optimization with none of these gets no action line.
        if (o.blockReason() != null) lore.add(o.blockReason());
        else if (readOnly != null) lore.add(readOnly);
        else if (o.isToggleable()) lore.add("Click to " + (o.isEnabled() ? "disable" : "enable"));
        return item(item, o.displayName, color, lore.toArray(new String[0]));
    }

    /**
     * Filler item with a blank name and its tooltip hidden, so hovering shows nothing.
     */
    private static ItemStack pane(net.minecraft.world.item.Item item) {
        ItemStack s = new ItemStack(item);
        s.set(DataComponents.CUSTOM_NAME, Component.literal(" "));
        s.set(DataComponents.TOOLTIP_DISPLAY, new net.minecraft.world.item.component.TooltipDisplay(true,
                it.unimi.dsi.fastutil.objects.ReferenceSortedSets.emptySet()));
        return s;
    }

    /**
     * Every name and lore line is non-italic, since custom names and lore otherwise render in
     * italics; null lore entries are skipped and the lore component is set only if a line remains.
     */
    private static ItemStack item(net.minecraft.world.item.Item item, String name, ChatFormatting color, String... lore) {
        ItemStack s = new ItemStack(item);
        s.set(DataComponents.CUSTOM_NAME, Component.literal(name)
                .withStyle(Style.EMPTY.withItalic(false).withColor(color)));
        List<Component> lines = new ArrayList<>();
        for (String l : lore) {
            if (l != null) lines.add(Component.literal(l).withStyle(Style.EMPTY.withItalic(false).withColor(ChatFormatting.GRAY)));
        }
        if (!lines.isEmpty()) s.set(DataComponents.LORE, new net.minecraft.world.item.component.ItemLore(lines));
        return s;
    }

    private static String gb(long mb) {
        // Converts megabytes with 1024 per gigabyte: 3072 MB shows as "3.0 GB".
        return String.format("%.1f GB", mb / 1024.0);
    }

    /**
     * Greedy word wrap: a line is flushed when the next word plus its space would pass width, so a
     * single word longer than width stays whole on its own line.
     */
    private static List<String> wrap(String text, int width) {
        List<String> out = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            // The length check keeps an empty line from being flushed, so the first word always
            // lands on the current line.
            if (line.length() + word.length() + 1 > width && line.length() > 0) {
                out.add(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        // Empty input yields an empty list, because the last line is added only when it holds
        // text.
        if (line.length() > 0) out.add(line.toString());
        return out;
    }
}
