/*
 * Times each server tick, splits it into sections, and keeps the last 100 ticks in a ring to
 * report TPS, milliseconds per tick and the main cause of lag. Hooks call tickStart, then add any
 * number of times, then tickEnd. tickEnd stores the tick in the ring, feeds the spike tracker and
 * LagCapture, and about once a second checks for sustained lag. That check can alert opted-in
 * admins and start an automatic capture. Every field is static, so the hooks, the readers, toTag,
 * textSummary and reset all share one set of state.
 */
package com.torvatia.lag;

import com.torvatia.Torvatia;
import com.torvatia.config.PolyConfig;
import com.torvatia.guard.TpsGuard;
import com.torvatia.util.Notifier;
import com.torvatia.util.Permissions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class LagMonitor {

    /** The buckets time is sorted into. */
    public enum Section {
        CHUNKS("Chunk loading & saving"),
        SPAWNING("Mob spawning & random ticks"),
        BLOCK_TICKS("Redstone & scheduled ticks"),
        ENTITIES("Entities"),
        BLOCK_ENTITIES("Block entities"),
        NETWORK("Network & chunk sending"),
        AUTOSAVE("Autosave"),
        FUNCTIONS("Datapack functions"),
        TORVATIA("Torvatia tasks"),
        OTHER("Other mods & vanilla");

        public final String label;

        Section(String label) {
            this.label = label;
        }
    }

    /**
     * values() builds a new array on each call, so the hooks and readers loop over this cached
     * copy; N is the width of every ring row.
     */
    static final Section[] SECTIONS = Section.values();
    static final int N = SECTIONS.length;
    /**
     * Time passed to add for OTHER is overwritten in tickEnd, which stores the unmeasured
     * remainder in this slot.
     */
    private static final int OTHER = Section.OTHER.ordinal();

    private static final int WINDOW = 100; // ticks remembered = 5 seconds
    private static final int QUIET_TICKS = 20; // normal ticks a spike lasts before it closes
    private static final int MAX_SPIKES = 30;
    private static final long ALERT_COOLDOWN_MS = 5 * 60 * 1000L;
    private static final long AUTO_CAPTURE_COOLDOWN_MS = 10 * 60 * 1000L;

    private static final long[] tick = new long[N]; // current tick, filled by hooks
    /**
     * One row of section nanos per tick; head is the next slot to overwrite, and filled counts
     * valid rows up to WINDOW.
     */
    private static final long[][] ring = new long[WINDOW][N];
    private static final long[] ringTotal = new long[WINDOW]; // measured tick duration
    private static final long[] ringInterval = new long[WINDOW]; // time including sleep, for TPS
    private static final long[] ringEnd = new long[WINDOW]; // nanoTime the slot ended, staleness check
    private static int head = 0;
    private static int filled = 0;
    private static long tickStart = 0;
    private static long lastTickStart = 0;
    /**
     * Nanos from the previous tick start to this one, or 0 when unknown.
     */
    private static long interval = 0;
    /**
     * Refreshed from the server's tick rate on every tickEnd and used as the ceiling for tps().
     */
    private static float targetTps = 20f;

    /**
     * Sums consecutive slow ticks; quiet counts the normal ticks seen since the last slow one.
     */
    private static final class Spike {
        final long startMillis = System.currentTimeMillis();
        long endMillis = startMillis;
        int slowTicks;
        int quiet;
        long worstNanos;
        final long[] sections = new long[N];
    }

    /**
     * The spike still being built; finished spikes go into the deque, newest first.
     */
    private static Spike open = null;
    private static final Deque<Spike> spikes = new ArrayDeque<>();
    private static long lastCheck = 0;
    private static boolean wasLagging = false;
    private static long lastAutoCapture = 0;
    private static final Map<UUID, Long> lastAlert = new HashMap<>();

    private LagMonitor() {
    }

    // --- called from the hooks, have to stay cheap -----------------------------------------

    public static void add(Section s, long nanos) {
        // Several calls in one tick add up, and tickStart clears the totals.
        tick[s.ordinal()] += nanos;
    }

    public static void tickStart() {
        long now = System.nanoTime();
        // The interval is 0 on the first tick and after a gap of more than 5 s, and tps() skips
        // zero intervals, so a pause does not drag TPS down.
        interval = lastTickStart == 0 || now - lastTickStart > 5_000_000_000L ? 0 : now - lastTickStart;
        lastTickStart = now;
        tickStart = now;
        Arrays.fill(tick, 0L);
    }

    public static void tickEnd(MinecraftServer server) {
        // Skips a tickEnd that arrives before any tickStart, including right after reset.
        if (tickStart == 0) return; // no tick started yet since load or reset
        long total = System.nanoTime() - tickStart;
        long measured = 0;
        for (int i = 0; i < N; i++) {
            if (i == OTHER) continue;
            // A negative section would lower measured and inflate OTHER, so it is clamped to 0.
            if (tick[i] < 0) tick[i] = 0;
            measured += tick[i];
        }
        // Whatever nobody measured is vanilla plus every mod that does not wrap itself.
        tick[OTHER] = Math.max(0, total - measured);

        // The values are copied because the tick array is cleared and reused on the next
        // tickStart.
        System.arraycopy(tick, 0, ring[head], 0, N);
        ringTotal[head] = total;
        ringInterval[head] = interval;
        long now = System.nanoTime();
        ringEnd[head] = now;
        // After slot 99 the head wraps to 0 and overwrites the oldest tick.
        head = (head + 1) % WINDOW;
        if (filled < WINDOW) filled++;
        targetTps = server.tickRateManager().tickrate();

        // Runs after OTHER is filled in, because trackSpike and LagCapture read the full tick
        // array.
        trackSpike(total);
        LagCapture.onTick(tick, total, server);

        if (now - lastCheck >= 1_000_000_000L) {
            lastCheck = now;
            checkSustainedLag(server, now);
        }
    }

    private static void trackSpike(long total) {
        // The threshold is in milliseconds and the total in nanos, so 50 ms compares against
        // 50,000,000.
        if (total > PolyConfig.get().lagThresholdMs * 1_000_000L) {
            if (open == null) open = new Spike();
            open.slowTicks++;
            open.quiet = 0;
            open.endMillis = System.currentTimeMillis();
            open.worstNanos = Math.max(open.worstNanos, total);
            for (int i = 0; i < N; i++) open.sections[i] += tick[i];
        } else if (open != null && ++open.quiet >= QUIET_TICKS) {
            spikes.addFirst(open);
            while (spikes.size() > MAX_SPIKES) spikes.removeLast();
            open = null;
        }
    }

    private static void checkSustainedLag(MinecraftServer server, long now) {
        // Average the most recent ticks, stopping at the first one that ended more than 3 s ago,
        // so slow ticks from before a pause do not decide whether the server is laggy right now.
        long[] sums = new long[N];
        long total = 0;
        int n = 0;
        for (int k = 1; k <= filled; k++) {
            // k = 1 is the newest slot, so with head 0 the loop starts at slot 99 and walks
            // backwards.
            int t = (head - k + WINDOW) % WINDOW;
            // The n > 0 test means the newest tick always counts, even when it is stale.
            if (n > 0 && now - ringEnd[t] > 3_000_000_000L) break; // gap in the window
            for (int i = 0; i < N; i++) sums[i] += ring[t][i];
            total += ringTotal[t];
            n++;
        }
        // Until 20 ticks are recorded the average is 0, so startup never counts as lag; 60 ticks
        // totalling 3,000,000,000 ns give 50 ms.
        double recent = filled < QUIET_TICKS || n == 0 ? 0 : total / (double) n / 1_000_000.0;

        TpsGuard.update(server, recent, System.currentTimeMillis());
        boolean lagging = recent > PolyConfig.get().lagThresholdMs;
        if (lagging) {
            int top = topSection(sums);
            // TPS covers the whole window, while the ms figures cover only the recent ticks used
            // above.
            String cause = String.format(java.util.Locale.ROOT,
                    "%.1f TPS, %.0f ms per tick. Main cause: %s (%.1f ms)",
                    tps(), total / (double) n / 1_000_000.0,
                    SECTIONS[top].label, sums[top] / (double) n / 1_000_000.0);
            // The console gets one line when lag starts; players are limited only by their own
            // cooldown.
            alert(server, Notifier.Level.WARN, "Server is lagging", cause, !wasLagging);

            long millis = System.currentTimeMillis();
            // Starts a capture only when lag begins, never while one is running, and at most once
            // per 10 minutes of the same server (reset clears the wait).
            if (!wasLagging && PolyConfig.get().lagAutoCapture && !LagCapture.running()
                    && millis - lastAutoCapture > AUTO_CAPTURE_COOLDOWN_MS) {
                lastAutoCapture = millis;
                LagCapture.start(PolyConfig.get().lagCaptureSeconds, null, true);
            }
        }
        // Once the average drops to or below the threshold, wasLagging clears, which re-arms the
        // console message and the auto capture.
        wasLagging = lagging;
    }

    // --- opt-in per admin ------------------------------------------------------------------

    public static boolean alertsOn(ServerPlayer p) {
        // Opt-in is stored as string UUIDs in the config list.
        return PolyConfig.get().lagAlertPlayers.contains(p.getStringUUID());
    }

    public static void setAlerts(ServerPlayer p, boolean on) {
        List<String> list = PolyConfig.get().lagAlertPlayers;
        // Removing first keeps the list free of duplicates when turning alerts on twice; the
        // config is saved on every call.
        list.remove(p.getStringUUID());
        if (on) {
            list.add(p.getStringUUID());
        }
        PolyConfig.save();
    }

    /** Each player is alerted at most once per five minutes; the console only when asked. */
    static void alert(MinecraftServer server, Notifier.Level level, String title, String message,
                      boolean toConsole) {
        long now = System.currentTimeMillis();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // A player must both have edit permission and have opted in.
            if (!Permissions.canEdit(p) || !alertsOn(p)) continue;
            Long last = lastAlert.get(p.getUUID());
            // The cooldown is tracked per UUID, and the entry stays after the player leaves until
            // reset.
            if (last != null && now - last < ALERT_COOLDOWN_MS) continue;
            lastAlert.put(p.getUUID(), now);
            Notifier.send(p, level, title, message);
        }
        if (toConsole) {
            Torvatia.LOGGER.warn("[Torvatia] {}: {}", title, message);
        }
    }

    /** Unlike alert, ignores the per-player cooldown. */
    static void alertReady(MinecraftServer server, String result) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (Permissions.canEdit(p) && alertsOn(p)) {
                Notifier.send(p, Notifier.Level.INFO, "Automatic lag analysis ready", result);
            }
        }
        Torvatia.LOGGER.info("[Torvatia] Automatic lag analysis ready: {}", result);
    }

    // --- readings --------------------------------------------------------------------------

    private static long[] windowSums() {
        long[] sums = new long[N];
        // Slots 0 to filled-1 are exactly the written rows, because head starts at 0 and all slots
        // count once the ring is full; unlike checkSustainedLag, no staleness cutoff applies here.
        for (int t = 0; t < filled; t++) {
            for (int i = 0; i < N; i++) sums[i] += ring[t][i];
        }
        return sums;
    }

    static int topSection(long[] sums) {
        // Ties keep the lower ordinal, so all zeros yields CHUNKS.
        int best = 0;
        for (int i = 1; i < sums.length; i++) {
            if (sums[i] > sums[best]) best = i;
        }
        return best;
    }

    public static double avgMspt() {
        if (filled == 0) return 0;
        long sum = 0;
        for (int t = 0; t < filled; t++) sum += ringTotal[t];
        return sum / (double) filled / 1_000_000.0;
    }

    public static double worstMspt() {
        long max = 0;
        // Starts at 0, so an empty ring reports 0 ms.
        for (int t = 0; t < filled; t++) max = Math.max(max, ringTotal[t]);
        return max / 1_000_000.0;
    }

    public static double tps() {
        long sum = 0;
        int n = 0;
        for (int t = 0; t < filled; t++) {
            if (ringInterval[t] > 0) {
                sum += ringInterval[t];
                n++;
            }
        }
        // A mean interval of 100 ms gives 10 TPS, while 40 ms would give 25, which is capped to
        // the target of 20.
        return n == 0 ? targetTps : Math.min(targetTps, 1_000_000_000L / (sum / (double) n));
    }

    // --- display ---------------------------------------------------------------------------

    public static CompoundTag toTag(ServerPlayer viewer) {
        CompoundTag t = new CompoundTag();
        t.putDouble("tps", tps());
        t.putDouble("mspt", avgMspt());
        t.putDouble("worst", worstMspt());
        long[] sums = windowSums();
        ListTag sections = new ListTag();
        for (Section s : SECTIONS) {
            CompoundTag e = new CompoundTag();
            e.putString("name", s.label);
            // Average milliseconds per tick for this section across the window.
            e.putDouble("ms", filled == 0 ? 0 : sums[s.ordinal()] / (double) filled / 1_000_000.0);
            sections.add(e);
        }
        t.put("sections", sections);

        ListTag list = new ListTag();
        // The ongoing spike comes first, and the list holds at most 10 entries in total.
        if (open != null) list.add(spikeTag(open, true));
        for (Spike s : spikes) {
            if (list.size() >= 10) break;
            list.add(spikeTag(s, false));
        }
        t.put("spikes", list);
        t.putBoolean("alerts", alertsOn(viewer));
        t.putInt("threshold", PolyConfig.get().lagThresholdMs);
        t.put("capture", LagCapture.toTag());
        LagCapture.putBack(t, viewer);
        return t;
    }

    private static CompoundTag spikeTag(Spike s, boolean ongoing) {
        CompoundTag t = new CompoundTag();
        t.putLong("start", s.startMillis);
        t.putLong("end", s.endMillis);
        t.putInt("ticks", s.slowTicks);
        t.putDouble("worst", s.worstNanos / 1_000_000.0);
        int top = topSection(s.sections);
        t.putString("cause", SECTIONS[top].label);
        // The top section's average per slow tick; Math.max guards a division by zero.
        t.putDouble("causeMs", s.sections[top] / (double) Math.max(1, s.slowTicks) / 1_000_000.0);
        t.putBoolean("ongoing", ongoing);
        return t;
    }

    public static List<String> textSummary() {
        List<String> lines = new ArrayList<>();
        lines.add(String.format(java.util.Locale.ROOT,
                "=== Lag analyzer: %.1f TPS, %.1f ms per tick (worst %.1f ms), last 5 s ===",
                tps(), avgMspt(), worstMspt()));
        long[] sums = windowSums();
        for (Section s : SECTIONS) {
            lines.add(String.format(java.util.Locale.ROOT, "  %-30s %7.2f ms", s.label,
                    filled == 0 ? 0 : sums[s.ordinal()] / (double) filled / 1_000_000.0));
        }
        int shown = 0;
        for (Spike s : spikes) {
            // Lists up to 5 finished spikes, newest first; the open spike is not listed.
            if (shown++ >= 5) break;
            int top = topSection(s.sections);
            lines.add(String.format(java.util.Locale.ROOT,
                    "  Spike at %tT: %d slow ticks, worst %.0f ms, mostly %s",
                    s.startMillis, s.slowTicks, s.worstNanos / 1_000_000.0, SECTIONS[top].label));
        }
        lines.addAll(LagCapture.textSummary());
        return lines;
    }

    /**
     * Ring rows are not zeroed, because filled = 0 hides them; tickStart = 0 makes tickEnd wait
     * for the next tickStart, and targetTps keeps its value.
     */
    public static void reset() {
        Arrays.fill(tick, 0L);
        filled = 0;
        head = 0;
        lastCheck = 0;
        interval = 0;
        lastTickStart = 0;
        tickStart = 0;
        lastAlert.clear();
        open = null;
        spikes.clear();
        wasLagging = false;
        lastAutoCapture = 0;
    }
}
