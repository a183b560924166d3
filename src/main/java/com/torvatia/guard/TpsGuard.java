package com.torvatia.guard;

import com.torvatia.Torvatia;
import com.torvatia.config.PolyConfig;
import com.torvatia.settings.Setting;
import com.torvatia.settings.Settings;
import com.torvatia.util.Conflicts;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;

/**
 * Keeps the server playable while the tick rate drops.
 *
 * A few measures act on the server, each only while the server is slow: items/xp merge over a
 * wider range, far-away mob AI runs less often, mob caps are lowered, the simulation distance is
 * lowered.
 *
 * <p>When the tick time first crosses the threshold one measure engages, and a long-enough spike
 * engages the next one — but once the server calms down, the measures come off again
 * <em>one at a time, slowly</em>. Measures that are switched off in their setting or blocked by
 * {@link Conflicts} are not counted: the levels only cover what remains.
 */
@SuppressWarnings("null")
public final class TpsGuard {

    /** How long the server must stay above the threshold before the next measure engages. */
    static final long ESCALATE_MS = 10_000;
    /** How long the server must stay below 75 % of the threshold before one measure disengages. */
    static final long CALM_MS = 30_000;

    /** Static documentation of one measure: what it does, where its setting lives. */
    public enum Measure {
        ITEM_MERGE("item_merge", "Item & XP merging", Conflicts.Feature.ITEM_MERGE, "guard.itemMerge", null,
                "Items and experience orbs on the ground merge within 2 blocks instead of half a block, so there are fewer entities to tick."),
        MOB_AI("mob_ai", "Far mob AI", Conflicts.Feature.MOB_AI, "guard.mobAi", "guard.mobAiDistance",
                "Mobs far from every player choose what to do 2 to 4 times less often; they keep moving normally. Never slowed: villagers, tamed, named or leashed mobs, bosses and mobs that are fighting. Create contraptions are not mobs and are never touched."),
        SPAWN_LIMIT("spawn_limit", "Mob spawn limit", Conflicts.Feature.SPAWN_LIMIT, "guard.spawnLimit", "guard.spawnPercent",
                "Natural mob caps are lowered, so fewer new mobs spawn. Mob spawners are not affected."),
        SIM_DISTANCE("sim_distance", "Simulation distance", Conflicts.Feature.SIM_DISTANCE, "guard.simDistance", "guard.simDistanceMin",
                "Lowers the simulation distance: chunks far from players stop ticking, so farms there pause. Off by default. The view distance never changes.");

        /** Short key for the config UI. */
        public final String id;
        /** Name shown in the config screen. */
        public final String label;
        /** The setting key that enables this measure ({@code -> Settings}). */
        public final String settingKey;
        /** The measure's slider in {@code -> Settings} ({@code null} if it has no own strength). */
        @Nullable
        public final String paramKey;
        /** What it does and does not touch. */
        public final String description;
        private final Conflicts.Feature feature;
        /** Whether the measure is engaged right now. Written in recompute(). */
        volatile boolean active = false;

        Measure(String id, String label, Conflicts.Feature feature, String settingKey, @Nullable String paramKey,
                String description) {
            this.id = id;
            this.label = label;
            this.feature = feature;
            this.settingKey = settingKey;
            this.paramKey = paramKey;
            this.description = description;
        }

        /** Whether the user allows the measure at all. */
        public boolean isEnabled() {
            Setting s = Settings.get(settingKey);
            return s != null && s.getBool();
        }

        /** Whether the measure is currently engaged. */
        public boolean isActive() {
            return active;
        }

        /** Why Torvatia may not touch it ({@code null} = allowed). */
        @Nullable
        public String blockReason() {
            String r = Conflicts.reason(feature);
            // the simulation distance is also blocked once something else was caught changing it
            return r != null || this != SIM_DISTANCE ? r : externalSim;
        }
    }

    /** One finished spike: when, how long, and the highest level reached. */
    private record Episode(long start, long end, int peak) {}

    /** Number of active measures (0 = normal). */
    private static volatile int level = 0;
    private static long engagedAt = 0; // 0 = not engaged
    private static long levelAt = 0; // when the level last changed or the server was last not above the threshold
    private static long calmSince = 0; // when the server last dropped below 75 % (0 = not calm)
    private static int peak = 0; // highest level of the current episode
    /**
     * This is the last tick time passed to update, kept for the log line and the UI.
     */
    private static double recentMs = 0;
    @Nullable
    private static MinecraftServer lastServer = null; // for refresh()
    private static int savedSimDistance = -1; // -1 = we have not lowered it
    /** The simulation distance we last saw or set, -1 = never looked. */
    private static int lastSeenSim = -1;
    /** Set once someone else was caught setting the simulation distance: then we back off until the next start. */
    @Nullable
    private static volatile String externalSim = null;

    private static int slowedCounter = 0; // mobs slowed down in the current second
    private static int slowedShown = 0; // what the UI shows
    private static int windowTicks = 0;

    /** Completed episodes, newest first. */
    private static final Deque<Episode> history = new ArrayDeque<>();

    private TpsGuard() {
    }

    // --- read by the Mixins ------------------------------------------

    /** Item merging runs over a wider range. */
    public static boolean itemMergeActive() {
        return Measure.ITEM_MERGE.active;
    }

    /** Wide xp merging: only while item merging is engaged and xp merging is not blocked. */
    public static boolean xpMergeActive() {
        return Measure.ITEM_MERGE.active && !Conflicts.blocked(Conflicts.Feature.XP_MERGE);
    }

    /** AI slowdown is active. */
    public static boolean mobAiActive() {
        return Measure.MOB_AI.active;
    }

    /** Mob cap scaled down ({@code max} unchanged if capping is not active). */
    public static int scaleMobCap(int max) {
        // Integer division truncates, and the cap never drops below 1. With max 70 at 50 %, the
        // result is 35. With max 1 at 10 %, it is 0, raised to 1. A cap of 0 or below is returned
        // unchanged.
        if (!Measure.SPAWN_LIMIT.active || max <= 0)
            return max;
        return Math.max(1, max * PolyConfig.get().guardSpawnPercent / 100);
    }

    /**
     * How many ticks lie between this mob's AI decisions: 1 for normal, 4 or 8 when far from every
     * player. Villagers, named, leashed, riding or ridden mobs, tamed mobs, bosses and mobs that
     * have a target or were just hurt are never slowed.
     */
    public static int aiInterval(Mob m) {
        // These exemptions come before the player scan, and any one of them keeps the normal
        // interval.
        if (m instanceof AbstractVillager || m.hasCustomName() || m.isLeashed() || m.isPassenger() || m.isVehicle()
                || m instanceof TamableAnimal t && t.isTame()
                || m instanceof AbstractHorse h && h.isTamed()
                || m instanceof EnderDragon || m instanceof WitherBoss
                || m.getTarget() != null || m.hurtTime > 0)
            return 1;
        // Spectators do not count. With no other player in the level, nearest stays at MAX_VALUE
        // and the mob gets 8.
        double nearest = Double.MAX_VALUE;
        for (Player p : m.level().players())
            if (!p.isSpectator())
                nearest = Math.min(nearest, p.distanceToSqr(m));
        double r = PolyConfig.get().guardMobAiDistance;
        // Distances are compared squared. With r = 32, below 32 blocks gives 1, 32 to 64 blocks
        // gives 4, and beyond 64 gives 8.
        if (nearest < r * r)
            return 1;
        // This counts calls, so a mob asked on several ticks within the window counts each time.
        slowedCounter++;
        return nearest < 4 * r * r ? 4 : 8;
    }

    /** Counts slowed mobs per second. */
    public static void tick() {
        // A window of 20 ticks is one second at full speed. slowedShown always holds the last
        // complete window.
        if (++windowTicks >= 20) {
            windowTicks = 0;
            slowedShown = slowedCounter;
            slowedCounter = 0;
        }
    }

    // --- state machine -----------------------------------------------

    /**
     * Steps the level up or down from the recent tick time. {@code now} is in milliseconds.
     */
    public static void update(MinecraftServer server, double recentMspt, long now) {
        lastServer = server;
        // This runs before recompute so a foreign change is noticed first; SIM_DISTANCE then
        // leaves the usable list, and savedSimDistance is already -1, so nothing is restored over
        // it.
        watchSimDistance(server);
        recentMs = recentMspt;
        // level counts positions in this list, so it can never exceed its size.
        int max = enabledMeasures().size();
        double threshold = PolyConfig.get().guardThresholdMs;
        // Not above the threshold: the next measure waits for a full spike again.
        if (recentMspt <= threshold)
            levelAt = now;
        // With no usable measure the level is forced to 0, and recompute then closes any open
        // episode.
        if (max == 0) {
            level = 0;
        } else if (recentMspt > threshold) {
            calmSince = 0;
            if (level == 0) {
                // first time over the threshold: the first measure engages immediately
                level = 1;
                engagedAt = now;
                levelAt = now;
            } else if (level < max && now - levelAt >= ESCALATE_MS) {
                level++;
                levelAt = now;
            }
        } else if (level > 0 && recentMspt < threshold * 0.75) {
            // one step at a time and slowly: the calm has to last before each step down
            if (calmSince == 0)
                calmSince = now;
            else if (now - calmSince >= CALM_MS) {
                level--;
                levelAt = now;
                // Going from level 4 to 0 therefore takes at least one update to start the timer
                // plus 4 × CALM_MS, about two minutes.
                calmSince = now; // the next step down waits its full time again
            }
        } else {
            calmSince = 0; // no clear calm: start counting again
        }
        recompute(server, now);
    }

    /** Re-applies the measures with the current settings and the last known server. */
    public static void refresh() {
        // lastServer is null before the first update and after reset; then measures switch but the
        // simulation distance stays as it is.
        recompute(lastServer, System.currentTimeMillis());
    }

    /** The measures in order that may be used (enabled and not blocked). */
    private static List<Measure> enabledMeasures() {
        List<Measure> on = new ArrayList<>();
        if (!PolyConfig.get().guardEnabled)
            return on;
        for (Measure m : Measure.values())
            if (m.isEnabled() && m.blockReason() == null)
                on.add(m);
        return on;
    }

    private static void recompute(@Nullable MinecraftServer server, long now) {
        // a measure switched off or blocked mid-game can leave the level above the usable set: cap it
        List<Measure> on = enabledMeasures();
        if (level > on.size())
            level = on.size();
        String before = activeNames();
        for (Measure m : Measure.values()) {
            // Measures engage in enum order among the usable ones only. With MOB_AI switched off,
            // level 2 engages ITEM_MERGE and SPAWN_LIMIT.
            int i = on.indexOf(m);
            m.active = i >= 0 && i < level;
        }
        if (server != null)
            applySimDistance(server);
        // The peak is taken before the episode closes so its highest level is stored.
        peak = Math.max(peak, level);
        // the drop to zero marks the end of the episode
        if (level == 0 && engagedAt > 0) {
            history.addFirst(new Episode(engagedAt, now, peak));
            // The ten newest episodes are kept; toTag sends at most five of them.
            while (history.size() > 10)
                history.removeLast();
            Torvatia.LOGGER.info("[Torvatia] TPS Guard: back to normal after {} s", (now - engagedAt) / 1000);
            engagedAt = 0;
            peak = 0;
        }
        String after = activeNames();
        // only log when the set of active measures changed
        if (!after.equals(before) && level > 0)
            Torvatia.LOGGER.info(String.format(java.util.Locale.ROOT,
                    "[Torvatia] TPS Guard level %d (%.1f ms per tick): %s", level, recentMs, after));
    }

    private static String activeNames() {
        List<String> names = new ArrayList<>();
        for (Measure m : Measure.values())
            if (m.active)
                names.add(m.label);
        return String.join(", ", names);
    }

    // --- simulation distance -----------------------------------------

    private static void applySimDistance(MinecraftServer server) {
        PlayerList players = server.getPlayerList();
        if (Measure.SIM_DISTANCE.active) {
            int target = PolyConfig.get().guardSimDistanceMin;
            // save the original distance only once, and only lower it if it is above the target
            if (savedSimDistance < 0 && players.getSimulationDistance() > target) {
                savedSimDistance = players.getSimulationDistance();
                players.setSimulationDistance(target);
                // lastSeenSim follows our own change so watchSimDistance does not take it for
                // someone else's.
                lastSeenSim = target;
            }
        } else if (savedSimDistance > 0) {
            players.setSimulationDistance(savedSimDistance);
            lastSeenSim = savedSimDistance;
            savedSimDistance = -1;
        }
    }

    /**
     * If something else changed the simulation distance since we last saw or set it, the measure
     * is turned off until the next start.
     */
    private static void watchSimDistance(MinecraftServer server) {
        int current = server.getPlayerList().getSimulationDistance();
        // Only the first foreign change is reported; externalSim stays set until reset.
        if (lastSeenSim >= 0 && current != lastSeenSim && externalSim == null) {
            externalSim = "something else changed the simulation distance (" + lastSeenSim + " -> " + current
                    + "), so Torvatia leaves it alone until the next start";
            // if we had lowered it ourselves: it's not ours any more — we do not restore over another's head
            savedSimDistance = -1;
            Torvatia.LOGGER.warn("[Torvatia] TPS Guard, simulation distance measure off: {}", externalSim);
        }
        // This tracks the latest value every update, so later comparisons start from what is
        // current.
        lastSeenSim = current;
    }

    /** Back to normal condition. */
    public static void reset(@Nullable MinecraftServer server) {
        level = 0;
        calmSince = 0;
        // The level is zeroed before recompute so every measure turns off. An open episode is
        // recorded here and then dropped by the clear below.
        recompute(server, System.currentTimeMillis()); // a lowered simulation distance is restored right now
        history.clear();
        windowTicks = 0;
        slowedShown = 0;
        slowedCounter = 0;
        // This is cleared after recompute, because restoring the distance writes lastSeenSim, and
        // the next update should start watching afresh.
        lastSeenSim = -1;
        externalSim = null;
        // Once lastServer is cleared, refresh() recomputes without touching any server until
        // update runs again.
        lastServer = null;
    }

    /** Active level (0 = normal). */
    public static int level() {
        return level;
    }

    // --- display ------------------------------------------------------

    /**
     * Status for the UI: engagement, threshold, recent tick time, one entry per measure (state and
     * why it is blocked) and the last episodes. Blocked measures are included too.
     */
    public static CompoundTag toTag() {
        CompoundTag t = new CompoundTag();
        t.putBoolean("enabled", PolyConfig.get().guardEnabled);
        t.putInt("level", level);
        t.putInt("max", enabledMeasures().size());
        t.putLong("since", engagedAt);
        t.putDouble("recent", recentMs);
        t.putInt("threshold", PolyConfig.get().guardThresholdMs);
        ListTag measures = new ListTag();
        for (Measure m : Measure.values()) {
            CompoundTag e = new CompoundTag();
            e.putString("id", m.id);
            e.putString("name", m.label);
            e.putString("desc", m.description);
            e.putString("key", m.settingKey);
            if (m.paramKey != null)
                e.putString("param", m.paramKey);
            e.putBoolean("enabled", m.isEnabled());
            e.putBoolean("active", m.active);
            String block = m.blockReason();
            if (block != null)
                e.putString("block", block);
            e.putString("detail", detail(m)); // what it does right now
            measures.add(e);
        }
        t.put("measures", measures);
        ListTag hist = new ListTag();
        for (Episode ep : history) {
            if (hist.size() >= 5)
                break;
            CompoundTag e = new CompoundTag();
            e.putLong("start", ep.start());
            e.putLong("end", ep.end());
            e.putInt("peak", ep.peak());
            hist.add(e);
        }
        t.put("history", hist);
        return t;
    }

    private static String detail(Measure m) {
        PolyConfig.Data c = PolyConfig.get();
        return switch (m) {
            case ITEM_MERGE -> Conflicts.blocked(Conflicts.Feature.XP_MERGE)
                    ? (m.active ? "Items within 2 blocks; XP left to another mod" : "Items only; XP left to another mod")
                    : (m.active ? "Merging within 2 blocks" : "Normal: half a block");
            case MOB_AI -> m.active ? "About " + slowedShown + " mobs slowed"
                    : "Beyond " + c.guardMobAiDistance + " blocks";
            case SPAWN_LIMIT -> m.active ? "Mob caps at " + c.guardSpawnPercent + "%"
                    : "Would lower caps to " + c.guardSpawnPercent + "%";
            // The measure can be active without lowering anything when the distance was already at
            // or below the target; then the "would lower" text shows.
            case SIM_DISTANCE -> m.active && savedSimDistance > 0
                    ? "Simulation " + savedSimDistance + " -> " + c.guardSimDistanceMin + " chunks"
                    : "Would lower it to " + c.guardSimDistanceMin + " chunks";
        };
    }

    /** Status as plain text lines. */
    public static List<String> textSummary() {
        List<String> l = new ArrayList<>();
        PolyConfig.Data c = PolyConfig.get();
        String state = !c.guardEnabled ? "off"
                : level == 0 ? "standing by" : "level " + level + " of " + enabledMeasures().size();
        l.add(String.format(java.util.Locale.ROOT, "=== TPS Guard: %s (starts above %d ms, last 3 s: %.1f ms) ===",
                state, c.guardThresholdMs, recentMs));
        for (Measure m : Measure.values()) {
            String block = m.blockReason();
            // Blocked takes precedence over OFF, so a measure switched off and blocked shows
            // BLOCKED.
            String st = block != null ? "BLOCKED" : !c.guardEnabled || !m.isEnabled() ? "OFF" : m.active ? "ACTIVE" : "STANDBY";
            l.add("  " + m.label + ": " + st + " - " + (block != null ? block : detail(m))); // block already says why
        }
        return l;
    }
}
