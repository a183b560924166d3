/*
 * Tests use the running test server as the console and players without the mod see it. They cover
 * commands and their messages, the chest menu driven by "click" and "show", the join notice,
 * loading and rewriting of the config file, and reports. Output is read from the console's
 * returned lines or from System.out captured by printed(). Every test may change the shared config
 * file, so each one saves its text before and, once no pre-generation or analysis is running,
 * writes it back and reloads it.
 */
package com.torvatia.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvatia.config.PolyConfig;
import com.torvatia.guard.TpsGuard;
import com.torvatia.lag.LagCapture;
import com.torvatia.menu.VanillaMenu;
import com.torvatia.pregen.PregenManager;
import com.torvatia.pregen.Reports;

import host.DedicatedServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The server's features as the console and players without the mod use them: commands, chest menu, join notice, config, reports. */
class ServerFeaturesTest {
    /**
     * Shared with every other test class of the run.
     */
    private static final DedicatedServer SERVER = TestServer.SERVER;
    private String config;

    /** The config is shared by every test of the run: each test here puts the file and the values back. */
    @BeforeEach
    void keepConfig() throws Exception {
        config = Files.readString(PolyConfig.file());
    }

    @AfterEach
    void restoreConfig() throws Exception {
        // Checked on the server thread. A task started by a test must end before the config it ran
        // with is replaced.
        TestServer.waitFor(() -> SERVER.call(() -> !PregenManager.isBusy() && !LagCapture.running()));
        Files.writeString(PolyConfig.file(), config);
        SERVER.console("torvatia reload");
    }

    @Test
    void settingsAndAnalysisAnswerOnTheConsole() {
        // "pc" answers the same as "torvatia".
        assertTrue(SERVER.console("pc guard").get(0).startsWith("=== TPS Guard: "));
        assertEquals(List.of("[Torvatia] Analysis length: 10 s (saved)"), SERVER.console("torvatia set lag.captureSeconds 10"));
        assertEquals(List.of("[Torvatia] Pool threads: 1 (saved)"), SERVER.console("pc threads 1"));
        // After the reload the pool still has 1 thread, so "pc threads 1" saved its value to the
        // file.
        assertEquals(List.of("[Torvatia] Config reloaded: torvatia.json"), SERVER.console("torvatia reload"));
        assertEquals(1, PolyConfig.get().worldgenPoolThreads);
        assertEquals(List.of("[Torvatia] Lag analysis started: Measuring every entity and block entity for 5 s."),
                SERVER.console("torvatia lag analyze 5"));
    }

    /** Viewing needs operator rights or permissions.allowNonOpView; editing always needs operator rights. */
    @Test
    void viewAndEditTiers() {
        SERVER.console("join TierPlayer");
        SERVER.console("join TierOp");
        SERVER.console("op TierOp");
        int threshold = PolyConfig.get().guardThresholdMs;
        SERVER.console("as TierPlayer torvatia");
        // A player without the mod who runs the command gets the chest menu.
        assertInstanceOf(VanillaMenu.class, SERVER.player("TierPlayer").containerMenu);
        // A non-operator cannot edit, the command calls the setting an incorrect argument, and the
        // threshold stays unchanged.
        assertTrue(printed("as TierPlayer torvatia set guard.thresholdMs 21").contains("[TierPlayer] Incorrect argument for command"));
        assertEquals(threshold, PolyConfig.get().guardThresholdMs);
        SERVER.console("torvatia set permissions.allowNonOpView false");
        // With viewing switched off, the whole command is unknown to him.
        assertTrue(printed("as TierPlayer pc").contains("[TierPlayer] Unknown command"));
        // An operator still edits, and the answer comes in his action bar.
        assertTrue(printed("as TierOp pc set guard.thresholdMs 21").contains("[TierOp action bar] Starts above - 21 ms (saved)"));
        SERVER.console("as TierOp torvatia");
        assertInstanceOf(VanillaMenu.class, SERVER.player("TierOp").containerMenu);
    }

    /** What the console's suggest prints while a command is typed; a player is offered only what he may run. */
    @Test
    void suggestionsCompleteIdsAndKeys() {
        // Each suggestion list is printed as a single line, space-separated.
        assertEquals(List.of("fast_aquifer parallel_stages step_profiler tps_guard worldgen_pool"), SERVER.console("suggest torvatia toggle "));
        assertEquals(List.of("guard.enabled guard.itemMerge guard.mobAi guard.mobAiDistance guard.simDistance guard.simDistanceMin"
                + " guard.spawnLimit guard.spawnPercent guard.thresholdMs"), SERVER.console("suggest pc set guard."));
        assertEquals(List.of("threads toggle"), SERVER.console("suggest torvatia t"));
        SERVER.console("join Typist");
        // Typist is not an operator, so neither "threads" nor "toggle" is offered. The suggestions
        // are computed on the server thread, and join() waits for them.
        assertEquals(List.of(), SERVER.call(() -> SERVER.getDispatcher().getCompletionSuggestions(SERVER.getDispatcher()
                .parse("torvatia t", SERVER.player("Typist").createCommandSourceStack())).join().getList()));
    }

    @Test
    void errorsSayWhatWentWrong() {
        int threshold = PolyConfig.get().guardThresholdMs;
        assertEquals(List.of("[Torvatia] Setting not saved: Unknown setting: foo"), SERVER.console("torvatia set foo 1"));
        // Out of range is refused with the allowed range, and the value stays unchanged.
        assertEquals(List.of("[Torvatia] Setting not saved: Starts above must be between 20 and 200."),
                SERVER.console("torvatia set guard.thresholdMs 5"));
        assertEquals(List.of("[Torvatia] Setting not saved: Not a whole number: \"abc\""), SERVER.console("torvatia set guard.thresholdMs abc"));
        assertEquals(List.of("[Torvatia] Setting not saved: Expected true or false, got \"maybe\""), SERVER.console("torvatia set guard.enabled maybe"));
        assertEquals(threshold, PolyConfig.get().guardThresholdMs);
        assertEquals(List.of("[Torvatia] Unknown optimization: nope"), SERVER.console("torvatia toggle nope"));
        assertEquals(List.of("[Torvatia] Not changed: Parallel pre-generation cannot be toggled."), SERVER.console("torvatia toggle parallel_pregen"));
        // The lower bound of 5 seconds is enforced by the command's integer argument, which has
        // its own message.
        assertEquals(List.of("Integer must not be less than 5, found 2"), SERVER.console("torvatia lag analyze 2"));
        // Only players can opt into alerts, so the console is told it already gets them.
        assertEquals(List.of("[Torvatia] Lag alerts: Only players receive alerts; the console always gets them."),
                SERVER.console("torvatia lag alerts true"));
        assertEquals(List.of("[Torvatia] Stop: Nothing was running."), SERVER.console("torvatia pregen stop"));
        SERVER.console("torvatia pregen start 32 1");
        // While the pre-generation started above runs, the benchmark is refused as busy.
        assertEquals(List.of("[Torvatia] Busy: A pre-generation or benchmark is already running."), SERVER.console("torvatia bench"));
        // Stopping may print more than one line, so the check only looks for this one.
        assertTrue(SERVER.console("torvatia pregen stop").contains("[Torvatia] Stop: Task stopped."));
    }

    @Test
    void everyMenuButtonActsForAnOperator() {
        SERVER.console("join MenuOp");
        SERVER.console("op MenuOp");
        // A small radius, a 5 s analysis and one pool thread, so the clicks below show known
        // values.
        SERVER.console("torvatia set bench.defaultRadius 2");
        SERVER.console("torvatia set lag.captureSeconds 5");
        SERVER.console("torvatia threads 1");
        SERVER.console("as MenuOp pc");
        // "show" lists the menu's slots. The first five lines are the header item.
        List<String> shown = SERVER.console("show MenuOp");
        assertEquals(List.of("MenuOp sees VanillaMenu", "  [0] Torvatia 1.0.0", "        Multicore optimization",
                "        Loader: Fabric 26.1", "        Access: full"), shown.subList(0, 5));
        boolean guard = PolyConfig.get().guardEnabled;
        // Slot 1 flips the guard, and the row shows the opposite of the value before.
        assertTrue(click("MenuOp 1").contains("  [1] TPS Guard: " + (guard ? "OFF" : "ON")));
        assertTrue(printed("click MenuOp 19").contains("[MenuOp action bar] Dedicated worldgen pool - Disabled"));
        assertTrue(printed("click MenuOp 21").contains("[MenuOp action bar] Parallel surface & carvers - Disabled"));
        assertTrue(printed("click MenuOp 23").contains("[MenuOp action bar] Stage profiler - Disabled"));
        // Slot 48 takes the pool from 1 thread to 2, and a right click on slot 46 brings it back
        // to 1.
        assertTrue(click("MenuOp 48").contains("  [47] Pool threads: 2"));
        assertTrue(click("MenuOp 46 right").contains("  [47] Pool threads: 1"));
        boolean keep = PolyConfig.get().pregenKeepTps;
        assertTrue(click("MenuOp 50").contains("  [50] Keep TPS stable: " + (keep ? "OFF" : "ON")));
        assertTrue(click("MenuOp 53").contains("  [53] Lag alerts: ON"));
        assertTrue(printed("click MenuOp 42").contains("[MenuOp action bar] Terrain fingerprint "));
        // Slot 7 starts an analysis of the 5 s set above.
        assertTrue(click("MenuOp 7").contains("        Analysis running: 5 s left"));
        // Slot 37 starts a pre-generation, and slot 43 then shows its stop button.
        assertTrue(click("MenuOp 37").contains("  [43] Stop: Pre-generation"));
        assertTrue(printed("click MenuOp 43").contains("[MenuOp action bar] Stop - Task stopped."));
        // Slot 41 closes the menu.
        assertTrue(click("MenuOp 41").contains("MenuOp has no menu open"));
        // The pre-generation must end before the menu is opened again.
        TestServer.waitFor(() -> SERVER.call(() -> !PregenManager.isBusy()));
        SERVER.console("as MenuOp pc");
        // Slot 8 also closes the menu.
        assertEquals(List.of("MenuOp has no menu open"), click("MenuOp 8"));
    }

    /** Non-operators see the menu read-only, nobody takes an item out of it, and it follows the server every second. */
    @Test
    void menuIsReadOnlyForPlayersKeepsItsItemsAndRefreshesEverySecond() throws Exception {
        SERVER.console("join MenuPlayer");
        SERVER.console("as MenuPlayer torvatia");
        boolean keep = PolyConfig.get().pregenKeepTps;
        String out = printed("click MenuPlayer 50");
        // A non-operator's click changes nothing. He is told so, and the menu marks itself
        // read-only.
        assertTrue(out.contains("[MenuPlayer action bar] Read-only - Only operators can change the server."));
        assertTrue(out.contains("        Read-only: operator required"));
        assertEquals(keep, PolyConfig.get().pregenKeepTps);
        // Clicking the header, a row and slot 8 must leave the cursor empty and the item in its
        // slot.
        for (String slot : List.of("0", "9", "8")) {
            AbstractContainerMenu menu = SERVER.player("MenuPlayer").containerMenu;
            SERVER.console("click MenuPlayer " + slot);
            assertTrue(menu.getCarried().isEmpty(), slot);
            assertFalse(menu.slots.get(Integer.parseInt(slot)).getItem().isEmpty(), slot);
        }
        SERVER.console("as MenuPlayer torvatia");
        SERVER.console("torvatia set pregen.keepTps " + !keep);
        // A setting changed elsewhere shows in the open menu once it refreshes, so the check is
        // polled.
        TestServer.waitFor(() -> SERVER.console("show MenuPlayer").contains("  [50] Keep TPS stable: " + (keep ? "OFF" : "ON")));
    }

    /** Only a player who can edit hears on joining that an optimization is off; the config file is clamped and rewritten on reload. */
    @Test
    void joinNoticeAndConfigFile() throws Exception {
        // One value under the range, one over it and a key the config does not know.
        Files.writeString(PolyConfig.file(), "{\"guardThresholdMs\": 5, \"lagCaptureSeconds\": 900, \"noSuchKey\": 1}");
        assertEquals(List.of("[Torvatia] Config reloaded: torvatia.json"), SERVER.console("torvatia reload"));
        // 5 is raised to the minimum of 20, and 900 is cut to the maximum of 300.
        assertEquals(20, PolyConfig.get().guardThresholdMs);
        assertEquals(300, PolyConfig.get().lagCaptureSeconds);
        // A key missing from the file gets its default.
        assertEquals(new PolyConfig.Data().benchDefaultRadius, PolyConfig.get().benchDefaultRadius);
        String saved = Files.readString(PolyConfig.file());
        // The reload rewrote the file with every key at its clamped or default value and dropped
        // the unknown key.
        assertTrue(saved.contains("\"guardThresholdMs\": 20") && saved.contains("\"benchDefaultRadius\": 10"), saved);
        assertFalse(saved.contains("noSuchKey"));

        // Something else changing the simulation distance turns the Guard's measure off.
        int sim = SERVER.call(() -> SERVER.getPlayerList().getSimulationDistance());
        SERVER.call(() -> {
            // Raised by 2 from outside the guard, which makes the guard block its simulation
            // distance measure.
            SERVER.getPlayerList().setSimulationDistance(sim + 2);
            return null;
        });
        try {
            TestServer.waitFor(() -> SERVER.call(() -> TpsGuard.Measure.SIM_DISTANCE.blockReason() != null));
            // The first join comes before "op", so this player gets no notice.
            assertFalse(printed("join NoticeOp").contains("optimization"));
            SERVER.console("op NoticeOp");
            assertTrue(printed("join NoticeOp").contains("[NoticeOp action bar] 1 optimization is off - Another mod changes the same game code."));
        } finally {
            // Restores the distance and resets the guard even when a check fails.
            SERVER.call(() -> {
                SERVER.getPlayerList().setSimulationDistance(sim);
                TpsGuard.reset(SERVER);
                return null;
            });
        }
    }

    /** No notice while nothing is off; an unreadable file gives the defaults. */
    @Test
    void noNoticeWithoutCauseAndDefaultsForAnUnreadableFile() throws Exception {
        SERVER.console("join QuietOp");
        SERVER.console("op QuietOp");
        // With nothing blocked, even an operator hears no notice on joining.
        assertFalse(printed("join QuietOp").contains("optimization"));
        // Saves 30 to the file, so the reload below shows whether the defaults replace it.
        SERVER.console("torvatia set guard.thresholdMs 30");
        Files.writeString(PolyConfig.file(), "{ not json");
        SERVER.console("torvatia reload");
        assertEquals(new PolyConfig.Data().guardThresholdMs, PolyConfig.get().guardThresholdMs);
        // The unreadable file is replaced by one holding the default of 45.
        assertTrue(Files.readString(PolyConfig.file()).contains("\"guardThresholdMs\": 45"));
    }

    @Test
    void reportsAreListedAndReadByName() throws Exception {
        // Lag reports sort before hash reports: those left by earlier runs would fill the list.
        Files.createDirectories(Reports.dir());
        // Deletes every file in the folder so the new hash report gets into the list.
        try (Stream<Path> old = Files.list(Reports.dir())) {
            for (Path report : old.toList()) Files.delete(report);
        }
        // Writes a terrain parity hash report.
        SERVER.console("torvatia hash 0");
        ListTag list = Reports.list(30);
        CompoundTag hash = null;
        // Takes the first entry whose kind is "Parity hash".
        for (int i = 0; i < list.size() && hash == null; i++) {
            if (list.getCompoundOrEmpty(i).getStringOr("kind", "").equals("Parity hash")) hash = list.getCompoundOrEmpty(i);
        }
        assertTrue(hash.getStringOr("summary", "").startsWith("Terrain "), hash.toString());
        // A report is read by the name the list gives it. Its text comes back as a "lines" list.
        ListTag lines = Reports.read(hash.getStringOr("name", "")).getListOrEmpty("lines");
        assertTrue(lines.toString().contains("# global="), lines.toString());
    }

    @Test
    void reportNamesOutsideTheFolderAreRefused() throws Exception {
        Files.createDirectories(Reports.dir());
        // A file in the folder that is not a report must not be listed.
        Files.writeString(Reports.dir().resolve("notes.json"), "not a report");
        SERVER.console("torvatia hash 0");
        try {
            assertFalse(Reports.list(30).toString().contains("notes.json"));
        } finally {
            Files.delete(Reports.dir().resolve("notes.json"));
        }
        // A name that leaves the folder is refused with a fixed message and no file is read.
        assertEquals("[\"Invalid report name.\"]", Reports.read("../escape.txt").getListOrEmpty("lines").toString());
        // A name inside the folder with no file behind it gives a read error message.
        assertTrue(Reports.read("missing.txt").getListOrEmpty("lines").toString().contains("Could not read the report"));
    }

    /** A click on the menu, and what it shows after it. */
    private static List<String> click(String args) {
        // The console answers a click with the menu as it shows after the click.
        return SERVER.console("click " + args);
    }

    /** Everything printed while the console runs these lines, players' chat and action bar included. */
    private static String printed(String... lines) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush sends every print straight into the buffer.
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) SERVER.console(line);
        } finally {
            // Restored in finally, so a failing command does not leave stdout captured.
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
