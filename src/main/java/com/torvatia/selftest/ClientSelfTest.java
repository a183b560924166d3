package com.torvatia.selftest;

import com.torvatia.Torvatia;
import com.torvatia.client.ClientConfig;
import com.torvatia.client.HudOverlay;
import com.torvatia.client.TorvatiaClient;
import com.torvatia.client.ui.PolyScreen;
import com.torvatia.network.ClientBridge;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.permissions.Permissions;

/**
 * Self-test that opens the real Torvatia menu on the title screen, enabled
 * with {@code -Dtorvatia.selftest.client=true}.
 *
 * <p>It checks that the menu key is registered, opens the Torvatia menu at the
 * title screen, waits, writes a screenshot to {@code torvatia-selftest.png} in
 * the run's {@code screenshots} directory, optionally joins the servers given in
 * {@code torvatia.selftest.servers}, and closes the game.
 */
public final class ClientSelfTest {

    /**
     * Boolean.getBoolean is true only when the property equals "true", ignoring case. It is read
     * once, when the class loads.
     */
    public static final boolean ENABLED = Boolean.getBoolean("torvatia.selftest.client");

    private static final String SHOT_NAME = "torvatia-selftest.png";

    private record Target(boolean torvatia, String address) {}

    /**
     * Current state of the tick machine. It is -1 once finish has run, which makes tick return at
     * once.
     */
    private static int step = 0;
    /**
     * Ticks since the last call to next. Every state's delays and timeouts count from there.
     */
    private static int wait = 0;
    /**
     * Index into TARGETS of the server being joined or left.
     */
    private static int server = 0;
    /**
     * HudOverlay.renderCalls at the moment the world was entered, so step 12 can tell whether the
     * HUD rendered since.
     */
    private static int hudBefore = 0;
    // Gallery: one screenshot of every menu page, plus one of the HUD over a
    // running world, written to the directory given by -Dtorvatia.selftest.gallery.
    private static final String GALLERY = System.getProperty("torvatia.selftest.gallery");
    /**
     * Index into PolyScreen.pageIds(). A value equal to its size stands for the final HUD shot.
     */
    private static int shot = 0;
    /**
     * Set from the screenshot callback. It is volatile so the tick thread sees the write wherever
     * that callback runs.
     */
    private static volatile boolean written = false;
    /**
     * Sticky: a single FAIL makes the whole run report FAILED.
     */
    private static boolean ok = true;
    private static final List<Target> TARGETS = new ArrayList<>();

    private ClientSelfTest() {}

    private static void log(boolean pass, String what) {
        if (!pass) ok = false;
        Torvatia.LOGGER.info("[Torvatia selftest] {} {}", pass ? "PASS" : "FAIL", what);
    }

    /** Called once per client tick. */
    public static void tick() {
        if (!ENABLED || step < 0) return;
        Minecraft mc = Minecraft.getInstance();
        wait++;

        // Disconnects are decisive: report the title instead of timing out.
        if (mc.gui.screen() instanceof DisconnectedScreen d && step >= 10) {
            // Only reached from step 10 on, where server still indexes the target being joined.
            log(false, "disconnected from " + TARGETS.get(server).address
                    + ": " + d.getTitle().getString());
            finish(mc);
            return;
        }

        switch (step) {
            case 0 -> { // wait for the title screen
                // Waits 40 ticks, about 2 s at 20 tps, once the title screen shows and no loading
                // overlay is left.
                if (!(mc.gui.screen() instanceof TitleScreen) || mc.gui.overlay() != null || wait < 40) return;
                boolean key = TorvatiaClient.openKey != null
                        && Arrays.asList(mc.options.keyMappings).contains(TorvatiaClient.openKey);
                log(key, "menu key registered: " + (key
                        ? TorvatiaClient.openKey.getTranslatedKeyMessage().getString() : "missing"));
                // Optional: walk into the given servers and leave again, to
                // verify both the Torvatia path (section, HUD) and the vanilla
                // fallback. Entries are separated by ';' and must contain '@';
                // a "torvatia@" prefix marks a Torvatia server.
                for (String t : System.getProperty("torvatia.selftest.servers", "").split(";")) {
                    // An empty property splits to one empty entry, which has no '@', so no target
                    // is added. The address is everything after the first '@'. Any prefix other
                    // than "torvatia" means vanilla.
                    if (t.contains("@")) {
                        TARGETS.add(new Target(t.startsWith("torvatia@"),
                                t.substring(t.indexOf('@') + 1)));
                    }
                }
                mc.gui.setScreen(new PolyScreen(null));
                next(1);
            }
            case 1 -> { // the menu is open; let it settle, then take a screenshot
                if (wait < 40 || mc.gui.overlay() != null) return;
                log(mc.gui.screen() instanceof PolyScreen, "Torvatia menu open at the title screen");
                grab(mc);
                next(2);
            }
            case 2 -> { // screenshot written?
                if (!saved(mc, System.getProperty("torvatia.selftest.shot"), "menu screenshot")) return;
                // Leave the menu and go back to the title screen.
                mc.gui.setScreen(new TitleScreen());
                // Step 99 falls into the default branch and finishes.
                next(TARGETS.isEmpty() ? 99 : 10);
            }
            case 10 -> { // connect to the next target
                if (wait < 10) return;
                final Target t = TARGETS.get(server);
                Torvatia.LOGGER.info("[Torvatia selftest] joining {} server {}",
                        t.torvatia() ? "Torvatia" : "vanilla", t.address());
                ConnectScreen.startConnecting(new TitleScreen(), mc,
                        ServerAddress.parseString(t.address()),
                        new ServerData("selftest", t.address(), ServerData.Type.OTHER), false, null);
                next(11);
            }
            case 11 -> { // wait for the join to complete
                if (mc.player != null && mc.getConnection() != null) {
                    hudBefore = HudOverlay.renderCalls;
                    next(12);
                } else if (wait > 1800) {
                    log(false, "could not join " + TARGETS.get(server).address);
                    finish(mc);
                }
            }
            case 12 -> { // stay in-world: the HUD must render, the section correct
                // 100 ticks is the 5 s the log line reports.
                if (wait < 100) return;
                Target t = TARGETS.get(server);
                log(true, "still connected to " + t.address() + " after 5 s");
                log(HudOverlay.renderCalls > hudBefore, "HUD layer rendered in the world");
                boolean has = TorvatiaClient.serverHasTorvatia();
                log(has == t.torvatia(), "server section: " +
                        (has ? "server has Torvatia" : "server does not have Torvatia"));

                if (t.torvatia() && GALLERY != null) {
                    // Gallery run: start a benchmark with the operator command,
                    // then shoot every page over the running HUD.
                    boolean op = mc.player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
                    log(op, "gallery: player is an operator");
                    // A non-operator still goes through the gallery, only without a benchmark. The
                    // FAIL above already marks the run.
                    if (op) mc.player.connection.sendCommand("torvatia bench 3");
                    mc.gui.setScreen(new PolyScreen("server.tools"));
                    next(20);
                    return;
                }
                TorvatiaClient.requestOpen(ClientConfig.get().lastPage);
                next(13);
            }
            case 13 -> { // in-world menu open; now leave the server again
                if (wait < 40) return;
                log(mc.gui.screen() instanceof PolyScreen, "Torvatia menu open in the world");
                mc.gui.setScreen(null);
                if (mc.level != null) mc.level.disconnect(ClientLevel.DEFAULT_QUIT_MESSAGE);
                mc.disconnect(new TitleScreen(), false);
                server++;
                next(server < TARGETS.size() ? 10 : 99);
            }
            // ---- gallery ----
            case 20 -> { // wait for the benchmark to finish
                CompoundTag st = ClientBridge.state();
                // A missing state counts as still running, so without any state the wait lasts the
                // full 3600 ticks, about 3 min.
                boolean running = st == null || st.getBooleanOr("benchRunning", false);
                // && binds tighter than ||: the wait ends once the benchmark is idle after at
                // least 100 ticks, or at 3600 regardless. The floor gives the command time to take
                // effect before an idle state is read as finished.
                if (!running && wait >= 100 || wait >= 3600) {
                    log(!running, "gallery: benchmark finished");
                    shot = 0;
                    next(21);
                }
            }
            case 21 -> { // open the next page
                List<String> pages = PolyScreen.pageIds();
                if (shot < pages.size()) {
                    mc.gui.setScreen(new PolyScreen(pages.get(shot)));
                } else {
                    // Last shot of the gallery: the HUD over the running world.
                    ClientConfig.get().hudEnabled = true;
                    mc.gui.setScreen(null);
                }
                next(22);
            }
            case 22 -> { if (wait < 60) return; grab(mc); next(23); }
            case 23 -> { // copy the shot into the gallery directory
                List<String> pages = PolyScreen.pageIds();
                // The name is taken before shot is incremented, so it matches the screen just
                // grabbed.
                String name = shot < pages.size()
                        ? "menu-" + pages.get(shot).replace('.', '-') + ".png" : "hud-in-game.png";
                if (!saved(mc, Path.of(GALLERY, name).toString(), "gallery " + name)) return;
                // There are pages.size() + 1 shots in all: one per page, then the HUD.
                if (++shot <= pages.size()) { next(21); }
                else {
                    // Undoes the HUD switch from step 21 before leaving through step 13.
                    ClientConfig.get().hudEnabled = false;
                    TorvatiaClient.requestOpen(ClientConfig.get().lastPage);
                    next(13);
                }
            }
            default -> { finish(mc); }
        }
    }

    private static void grab(Minecraft mc) {
        // Remove a leftover file, or the wait below could pass on the stale
        // one and the screenshot on disk would be the previous run's.
        new File(mc.gameDirectory, "screenshots/" + SHOT_NAME).delete();
        // Reset before grabbing, so only this grab's callback can let saved proceed.
        written = false;
        Screenshot.grab(mc.gameDirectory, SHOT_NAME, mc.gameRenderer.mainRenderTarget(), 1, m -> written = true);
    }

    /** Copies the finished screenshot to {@code dest} (null = leave in place). */
    private static boolean saved(Minecraft mc, String dest, String what) {
        var file = mc.gameDirectory.toPath().resolve("screenshots").resolve(SHOT_NAME);
        // wait started at the grab. After 200 ticks the copy is tried anyway, and a missing file
        // then logs a FAIL instead of stalling.
        if (!written && wait < 200) return false; // ~10 s at 20 tps
        try {
            if (dest != null) Files.copy(file, Path.of(dest), StandardCopyOption.REPLACE_EXISTING);
            log(true, what + " written to " + (dest != null ? dest : file));
        } catch (Exception e) {
            log(false, what + ": " + e);
        }
        // Returns true once past the wait, even after a failed copy, so the state machine always
        // moves on.
        return true;
    }

    private static void next(int s) { step = s; wait = 0; }

    private static void finish(Minecraft mc) {
        step = -1;
        Torvatia.LOGGER.info("[Torvatia selftest] CLIENT SELFTEST {}", ok ? "PASSED" : "FAILED");
        mc.stop();
    }
}
