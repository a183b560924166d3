/*
 * Tests drive the shared test server through console commands and through calls on its thread.
 * They check the console output captured from System.out, the feedback of commands and the report
 * file that gets written. The lag tests slow real ticks with "slow N" and wait on
 * LagCapture.running() for the automatic analysis to start and end. The guard tests tick nothing.
 * They feed TpsGuard.update tick times stamped with times they choose, so minutes of guard timing
 * pass at once. Every test may change the config in memory or on disk, so the before and after
 * steps put back the file's text, reload it and reset the guard.
 */
package com.torvatia.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.torvatia.config.PolyConfig;
import com.torvatia.guard.TpsGuard;
import com.torvatia.lag.LagCapture;
import com.torvatia.lag.LagMonitor;
import com.torvatia.network.PolyNetwork;
import com.torvatia.pregen.Reports;

import host.DedicatedServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The lag monitor through slowed server ticks, and the TPS Guard through the times its caller gives it. */
class LagGuardTest {
    /**
     * One server serves every test class of the run, so whatever a test changes in it stays for
     * the next test unless restoreConfig undoes it.
     */
    private static final DedicatedServer SERVER = TestServer.SERVER;
    /**
     * The start of the console's lag warning, searched for by the first test and polled for by
     * episode().
     */
    private static final String LAGGING = "[WARN] [Torvatia] Server is lagging: ";
    /**
     * The config file's text as it was before the current test.
     */
    private String config;

    @BeforeEach
    void keepConfig() throws Exception {
        // Reads the file rather than the values in memory: the reload in restoreConfig also drops
        // changes made only in memory, such as the alert list and capture length set by the first
        // test.
        config = Files.readString(PolyConfig.file());
    }

    @AfterEach
    void restoreConfig() throws Exception {
        // Normal ticks come back first, so a running analysis can finish and the wait below ends.
        SERVER.console("slow 0");
        TestServer.waitOnServer(() -> !LagCapture.running());
        // The file is written only after the analysis has ended, and is then reloaded, so the next
        // test starts from the old settings.
        Files.writeString(PolyConfig.file(), config);
        SERVER.console("torvatia reload");
        // Runs on the server thread, where the guard changes server state such as the simulation
        // distance, and leaves every measure off for the next test.
        SERVER.call(() -> {
            TpsGuard.reset(SERVER);
            return null;
        });
    }

    /** Slow ticks alert opted-in operators and start an analysis; a second episode within the cooldowns does neither. */
    @Test
    void slowTicksAlertOptedInOperatorsAndStartOneAnalysis() throws Exception {
        // LagOp is an operator who opted in. LagPlayer is opted in through the config list but is
        // not an operator. LagQuietOp is an operator who never opted in. Only LagOp may get the
        // action bar messages checked below.
        SERVER.console("join LagOp");
        SERVER.console("op LagOp");
        SERVER.console("as LagOp torvatia lag alerts true");
        SERVER.console("join LagPlayer");
        SERVER.console("join LagQuietOp");
        SERVER.console("op LagQuietOp");
        // Only operators get alerts, even with their id in the list.
        PolyConfig.get().lagAlertPlayers.add(SERVER.player("LagPlayer").getStringUUID());
        // A one-second analysis keeps the wait for its end short.
        PolyConfig.get().lagCaptureSeconds = 1;
        SERVER.console("summon pig 20 70 20");
        // As a server stop leaves them for the next server: no analysis running, none made lately.
        SERVER.call(() -> {
            LagCapture.reset();
            LagMonitor.reset();
            return null;
        });
        // recentMs() gives Double.MAX_VALUE until the summary has a figure, so this waits for a
        // real reading under 10 ms before any slowing starts.
        TestServer.waitOnServer(() -> recentMs() < 10);
        // Action bar messages reach stdout as "[Name action bar] ...", so the capture holds both
        // the console lines and what each player saw.
        String log = printed(() -> {
            // Ticks of about 300 ms, which is why the checks below expect a worst tick of 3xx ms.
            SERVER.console("slow 300");
            // The analysis starting shows that the slow ticks were noticed; the slowdown ends only
            // after that.
            TestServer.waitOnServer(() -> LagCapture.running());
            SERVER.console("slow 0");
            // Waiting for the one-second analysis to end makes sure the "analysis ready" message
            // is inside the capture.
            TestServer.waitOnServer(() -> !LagCapture.running());
        });
        assertTrue(log.contains(LAGGING), log);
        assertTrue(log.contains("[INFO] [LagOp action bar] Server is lagging - "), log);
        assertTrue(log.contains("[INFO] [Torvatia] Lag analysis started (1 s), the server is lagging"), log);
        assertTrue(log.contains("[INFO] [LagOp action bar] Automatic lag analysis ready - "), log);
        assertFalse(log.contains("[LagPlayer action bar]") || log.contains("[LagQuietOp action bar]"), log);

        // The spike closes after a second of normal ticks.
        TestServer.waitOnServer(() -> String.join("\n", execute("torvatia lag")).matches("(?s).*Spike at [0-9:]+: [0-9]+ slow ticks, worst 3[0-9]{2} ms, mostly Other mods & vanilla.*"));
        List<String> lag = SERVER.console("torvatia lag");
        // The header in numbers: up to 19.x TPS, the average ms per tick, a worst tick of 3xx.x
        // ms, over the last 5 s.
        assertTrue(lag.get(0).matches("=== Lag analyzer: 1?[0-9]\\.[0-9] TPS, [0-9.]+ ms per tick \\(worst 3[0-9]{2}\\.[0-9] ms\\), last 5 s ==="), lag.get(0));
        // The layout is fixed, and row 10 is the cost of the "Other mods & vanilla" source.
        assertTrue(lag.get(10).matches("  Other mods & vanilla +[0-9.]+ ms"), lag.get(10));
        // The last feedback line names the report; with its prefix cut off, the name is relative
        // to Reports.dir().
        String file = lag.get(lag.size() - 1).replace("  Full report: torvatia-reports/", "");
        List<String> report = Files.readAllLines(Reports.dir().resolve(file));
        assertTrue(report.get(0).endsWith(" (automatic, the server was lagging)"), report.get(0));
        assertTrue(report.get(2).startsWith("RESULT: ") && report.get(2).contains("Main cause: Other mods & vanilla"), report.get(2));
        // A second slow episode straight after the first still warns the console, but within the
        // cooldowns the operator gets no action bar and no new analysis starts.
        String second = episode();
        assertTrue(second.contains(LAGGING), second);
        assertFalse(second.contains("[LagOp action bar]") || second.contains("Lag analysis started"), second);
    }

    /** The player goes to the costliest source of the last analysis, and back to where they stood. */
    @Test
    void teleportToASourceAndBack() throws Exception {
        SERVER.console("join LagTraveller");
        SERVER.console("op LagTraveller");
        ServerPlayer p = SERVER.player("LagTraveller");
        SERVER.console("summon villager 40 70 40");
        // The analysis is started directly for one second, after a reset, instead of waiting for
        // lag.
        SERVER.call(() -> {
            LagCapture.reset();
            return LagCapture.start(1, null, false);
        });
        TestServer.waitOnServer(() -> !LagCapture.running());
        // Entry 0 of "top" is the source the teleport below goes to. Its text serves as the
        // message of the assertions that follow.
        String top = LagCapture.last().getListOrEmpty("top").getCompoundOrEmpty(0).toString();
        int x = LagCapture.last().getListOrEmpty("top").getCompoundOrEmpty(0).getIntOr("x", 0);
        int z = LagCapture.last().getListOrEmpty("top").getCompoundOrEmpty(0).getIntOr("z", 0);
        SERVER.call(() -> {
            // A known position for "lag_back" to return to.
            p.setPos(1.5, 64, 2.5);
            // "0" is the index into the last analysis's "top" list. The player lands on the centre
            // of that block, hence x + 0.5 and z + 0.5.
            PolyNetwork.onAction(p, new PolyNetwork.Action("lag_tp", "0", ""));
            return null;
        });
        assertEquals(x + 0.5, p.getX(), top);
        assertEquals(z + 0.5, p.getZ(), top);
        SERVER.call(() -> {
            PolyNetwork.onAction(p, new PolyNetwork.Action("lag_back", "", "go"));
            return null;
        });
        // Back means the exact earlier position, the height included.
        assertEquals(List.of(1.5, 64.0, 2.5), List.of(p.getX(), p.getY(), p.getZ()));
        String log = printed(() -> SERVER.call(() -> {
            // Index 99 is not in the list: the player stays put and gets an action bar message
            // instead.
            PolyNetwork.onAction(p, new PolyNetwork.Action("lag_tp", "99", ""));
            return null;
        }));
        assertTrue(log.contains("[LagTraveller action bar] Lag analysis - This source is not in the last analysis anymore."), log);
    }

    /** The fourth measure lowers the simulation distance and puts it back once calm; the summary says which. */
    @Test
    void guardLowersTheSimulationDistanceAndSaysSo() {
        // Everything runs in one server call, because the guard and the player list are changed on
        // the server thread.
        List<String> summary = SERVER.call(() -> {
            PolyConfig.Data c = PolyConfig.get();
            c.guardEnabled = true;
            c.guardItemMerge = c.guardMobAi = c.guardSpawnLimit = c.guardSimDistance = true;
            // The reset comes before the distance is set to 10, so the guard starts with no level
            // and finds 10 chunks.
            TpsGuard.reset(SERVER);
            SERVER.getPlayerList().setSimulationDistance(10);
            long t = System.currentTimeMillis();
            // Four updates just over the threshold, 10 s apart: item merge at t, mob AI at t+10 s,
            // the spawn limit at t+20 s and the simulation distance at t+30 s, level 4.
            for (long at = 0; at <= 30_000; at += 10_000) TpsGuard.update(SERVER, c.guardThresholdMs + 1, t + at);
            assertEquals(6, SERVER.getPlayerList().getSimulationDistance());
            // The summary is taken while level 4 holds, so its distance row shows ACTIVE.
            List<String> out = new ArrayList<>(execute("torvatia guard"));
            // Tick times of 1 ms at t+41 s, 71 s, 101 s, 131 s and 161 s, 30 s apart, by which
            // point the distance is back at 10.
            for (long at = 41_000; at <= 161_000; at += 30_000) TpsGuard.update(SERVER, 1.0, t + at);
            assertEquals(10, SERVER.getPlayerList().getSimulationDistance());
            out.addAll(execute("torvatia guard"));
            return out;
        });
        // With a single tick time, the last 3 s average is exactly threshold + 1, printed as
        // "%d.0".
        assertEquals(String.format("=== TPS Guard: level 4 of 4 (starts above %d ms, last 3 s: %d.0 ms) ===",
                PolyConfig.get().guardThresholdMs, PolyConfig.get().guardThresholdMs + 1), summary.get(0));
        // Each summary is a header and then one row per measure, with the simulation distance as
        // row 4.
        assertEquals("  Simulation distance: ACTIVE - Simulation 10 -> 6 chunks", summary.get(4));
        // Index 5 is the header of the second summary, taken once the guard stood down.
        assertTrue(summary.get(5).startsWith("=== TPS Guard: standing by "), summary.get(5));
        assertEquals("  Simulation distance: STANDBY - Would lower it to 6 chunks", summary.get(9));
    }

    /** Calm means below 75 % of the threshold; a dip restarts the wait for the next measure; measures switched off are skipped; a distance someone else set is left alone. */
    @Test
    void guardRulesOnCalmOrderAndForeignSimulationDistance() {
        List<String> summary = SERVER.call(() -> {
            PolyConfig.Data c = PolyConfig.get();
            c.guardEnabled = true;
            c.guardItemMerge = c.guardSpawnLimit = c.guardSimDistance = true;
            c.guardMobAi = false;
            TpsGuard.reset(SERVER);
            SERVER.getPlayerList().setSimulationDistance(10);
            long t = System.currentTimeMillis();
            // Just over the threshold, so it counts as lag.
            double slow = c.guardThresholdMs + 1;
            // Level 1 (item merge) engages at t, and level 2 at t+10 s.
            TpsGuard.update(SERVER, slow, t);
            TpsGuard.update(SERVER, slow, t + 10_000);
            // Far mob AI is off, so level 2 is item merging and the spawn limit.
            assertTrue(TpsGuard.itemMergeActive() && !TpsGuard.mobAiActive() && TpsGuard.Measure.SPAWN_LIMIT.isActive());
            // Between 75 % and 100 % of the threshold is not calm, however long it lasts.
            TpsGuard.update(SERVER, c.guardThresholdMs * 0.8, t + 11_000);
            // 0.8 of the threshold is above the 75 % calm line, so 49 s of it neither raises nor
            // lowers the level.
            TpsGuard.update(SERVER, c.guardThresholdMs * 0.8, t + 60_000);
            assertEquals(2, TpsGuard.level());
            // Lag again after the dip: the next measure waits a full 10 s of it.
            TpsGuard.update(SERVER, slow, t + 61_000);
            // Lag again at t+61 s does not raise the level by itself.
            assertEquals(2, TpsGuard.level());
            // At t+70 s, ten seconds after the last dip sample at t+60 s, the next measure
            // engages. With mob AI off, level 3 is the simulation distance.
            TpsGuard.update(SERVER, slow, t + 70_000);
            assertEquals(3, TpsGuard.level());
            // Lowered from 10 to 6, the same value as with all four measures on.
            assertEquals(6, SERVER.getPlayerList().getSimulationDistance());
            // Someone else sets the distance: the measure is blocked and never touches it again.
            SERVER.getPlayerList().setSimulationDistance(8);
            // The next update finds 8 where the guard had set 6. It blocks the measure and drops
            // back to level 2.
            TpsGuard.update(SERVER, slow, t + 71_000);
            assertEquals(2, TpsGuard.level());
            // 129 calm updates, one per second, bring the guard to level 0. The blocked measure
            // does not put the distance back.
            for (long at = 72_000; at <= 200_000; at += 1_000) TpsGuard.update(SERVER, 1.0, t + at);
            assertEquals(0, TpsGuard.level());
            assertEquals(8, SERVER.getPlayerList().getSimulationDistance());
            List<String> out = execute("torvatia guard");
            // The distance is put back for later tests only after the summary has been taken.
            SERVER.getPlayerList().setSimulationDistance(10);
            return out;
        });
        assertEquals("  Far mob AI: OFF - Beyond " + PolyConfig.get().guardMobAiDistance + " blocks", summary.get(2));
        // The blocked row gives both the value the guard set and the value it found.
        assertEquals("  Simulation distance: BLOCKED - something else changed the simulation distance (6 -> 8), "
                + "so Torvatia leaves it alone until the next start", summary.get(4));
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** From a calm server, slowed ticks until the console hears of the lag. */
    private static String episode() {
        TestServer.waitOnServer(() -> recentMs() < 10);
        return printed(() -> {
            SERVER.console("slow 300");
            long end = System.currentTimeMillis() + 10_000;
            while (!stdout().contains(LAGGING) && System.currentTimeMillis() < end) SERVER.call(() -> null);
            SERVER.console("slow 0");
        });
    }

    /** The tick time of the last lag check: below the threshold, the server no longer counts as lagging. */
    private static double recentMs() {
        // Only the summary's first line carries the "last 3 s" figure.
        Matcher m = Pattern.compile("last 3 s: ([0-9.]+) ms").matcher(TpsGuard.textSummary().get(0));
        // No figure means no reading yet. The largest double makes every "below" check fail.
        return m.find() ? Double.parseDouble(m.group(1)) : Double.MAX_VALUE;
    }

    /** The command's feedback, run on the server thread by the caller. */
    private static List<String> execute(String command) {
        List<String> out = new ArrayList<>();
        // A source with every permission whose messages go into out, so the command's feedback is
        // collected as it runs.
        CommandSourceStack source = new CommandSourceStack(m -> out.add(m.getString()), new Vec3(0, 0, 0),
                SERVER.overworld(), PermissionSet.ALL_PERMISSIONS, "Test", SERVER, null);
        try {
            SERVER.getDispatcher().execute(command, source);
        } catch (CommandSyntaxException e) {
            // A command that does not parse fails the test instead of giving empty feedback.
            throw new AssertionError(e);
        }
        return out;
    }

    /**
     * Replaced on each printed() call. episode() reads it while the action is still running.
     */
    private static ByteArrayOutputStream buffer;

    private static String stdout() {
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /** What was printed while the action ran, players' action bar included. */
    private static String printed(Runnable action) {
        // The old stream is kept so it can be put back.
        PrintStream out = System.out;
        buffer = new ByteArrayOutputStream();
        // Autoflush sends every print into the buffer at once, which the polling in episode()
        // relies on.
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            // Restored in finally, so a failing action does not leave stdout captured for the rest
            // of the run.
            System.setOut(out);
        }
        return stdout();
    }
}
