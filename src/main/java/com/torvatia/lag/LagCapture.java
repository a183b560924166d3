/*
 * Times every entity and block entity tick during a bounded window and turns the samples into a
 * ranked report. start resets the shared static state and records the calling thread as owner. On
 * that thread, entity and blockEntity add nanoseconds to one Source per ticked object, while
 * onTick adds each tick's per-section times and calls finish once the window's time has passed.
 * finish aggregates by type, namespace and chunk, builds a CompoundTag summary, writes a text
 * report and notifies the requester. The summary and its top sources stay in static fields for
 * toTag, textSummary and teleport, and teleport saves each player's earlier spot for back.
 */
package com.torvatia.lag;

import com.torvatia.Torvatia;
import com.torvatia.config.PolyConfig;
import com.torvatia.pregen.Reports;
import com.torvatia.util.Notifier;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.TickingBlockEntity;

/**
 * The detailed analysis: during a window of N seconds, every entity and every
 * block entity ticked on the thread that started it is timed, and the result is
 * shown per source (type, mod, chunk) and per tick section. The window closes
 * by itself after its seconds. Samples are attributed to their entity or block
 * entity, so the report names what it costs.
 */
public final class LagCapture {

    /**
     * Report file names use this compact stamp, precise to the second; SHOW_TIME is the
     * minute-precision form shown inside the summary and report.
     */
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");
    private static final DateTimeFormatter SHOW_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /**
     * Volatile, so a thread calling running() sees the latest value written by start, finish or
     * reset.
     */
    private static volatile boolean running = false;
    /**
     * The thread that called start; entity and blockEntity drop every sample that arrives from any
     * other thread.
     */
    private static Thread owner = null;

    /**
     * Keyed by object identity, so each ticked object gets its own Source even if two objects
     * compare equal; cleared by start, finish and reset.
     */
    private static final Map<Object, Source> SOURCES = new IdentityHashMap<>();

    /**
     * Nanoseconds per tick section, summed over every tick of the window and indexed like
     * LagMonitor.SECTIONS.
     */
    private static final long[] sections = new long[LagMonitor.N];
    private static long startNanos;
    private static long durationNanos;
    /**
     * Sum of whole-tick times over the window, divided in finish by the tick count to give the
     * average ms per tick.
     */
    private static long totalNanos;
    private static long worstNanos;
    private static int ticks;
    private static int seconds;
    private static boolean auto;
    private static @Nullable CommandSourceStack requester;

    /** The last completed analysis, kept server-side. */
    private static @Nullable CompoundTag last = null;

    /** The sources of the last analysis, by position in its top list, for the teleport. */
    private static final List<Source> lastTop = new ArrayList<>();

    /** Where each player stood before a teleport, for the back button. */
    private record Back(ResourceKey<Level> dim, double x, double y, double z, float yRot, float xRot) {}

    /**
     * One saved spot per player UUID, kept until back removes it or reset clears the map.
     */
    private static final Map<UUID, Back> BACK = new HashMap<>();

    private LagCapture() {}

    /**
     * One measured source. An entity keeps its reference so its position follows
     * it; a block entity keeps its position.
     */
    private static final class Source {
        final String type;
        final boolean entity;
        final ResourceKey<Level> dim;
        final @Nullable Entity ref;
        final @Nullable BlockPos pos;
        /**
         * Grows with every sample of this object during the window.
         */
        long nanos;

        Source(String type, boolean entity, ResourceKey<Level> dim, @Nullable Entity ref, @Nullable BlockPos pos) {
            this.type = type;
            this.entity = entity;
            this.dim = dim;
            this.ref = ref;
            this.pos = pos;
        }

        /**
         * An entity source reports its current position, so report and teleport use where the
         * entity is at that moment, not where it was sampled.
         */
        BlockPos where() {
            return ref != null ? ref.blockPosition() : pos;
        }
    }

    public static boolean running() {
        return running;
    }

    /** The last analysis, or null when none has finished. */
    public static @Nullable CompoundTag last() {
        return last;
    }

    /** Opens an analysis window. False when one is already running. */
    public static boolean start(int secs, @Nullable CommandSourceStack source, boolean automatic) {
        // A second start while running changes nothing; only a command caller gets the warning.
        if (running) {
            if (source != null) {
                Notifier.send(source, Notifier.Level.WARN, "Lag analysis", "An analysis is already running.");
            }
            return false;
        }
        // All totals are cleared before running becomes true, so onTick never adds to a previous
        // window's numbers.
        SOURCES.clear();
        java.util.Arrays.fill(sections, 0L);
        worstNanos = 0;
        totalNanos = 0;
        ticks = 0;
        // Clamped to 1..300 seconds, e.g. 0 gives 1 and 600 gives 300; the long literal keeps the
        // product from overflowing int, which would already happen at 3 s (3,000,000,000 ns).
        seconds = PolyConfig.clamp(secs, 1, 300);
        durationNanos = seconds * 1_000_000_000L;
        startNanos = System.nanoTime();
        auto = automatic;
        requester = source;
        // The owner is set before running, so the first accepted samples already have a thread to
        // match.
        owner = Thread.currentThread();
        running = true;
        if (source != null) {
            Notifier.send(source, Notifier.Level.INFO, "Lag analysis started",
                    "Measuring every entity and block entity for " + seconds + " s.");
        } else {
            Torvatia.LOGGER.info("[Torvatia] Lag analysis started ({} s){}", seconds,
                    automatic ? ", the server is lagging" : "");
        }
        return true;
    }

    /**
     * Records one entity sample during capture. Only samples from the thread that
     * started the capture are counted.
     */
    public static void entity(Entity e, long nanos) {
        // Samples from other threads are ignored, which keeps SOURCES and the Source counters on a
        // single thread.
        if (Thread.currentThread() != owner) {
            return;
        }
        Source s = SOURCES.get(e);
        if (s == null) {
            // The first sample creates the Source with the registry id as its type and keeps the
            // entity reference; later samples only add time.
            s = new Source(EntityType.getKey(e.getType()).toString(), true, e.level().dimension(), e, null);
            SOURCES.put(e, s);
        }
        s.nanos += nanos;
    }

    /** Records one block-entity sample during capture. */
    public static void blockEntity(Level level, TickingBlockEntity be, long nanos) {
        if (Thread.currentThread() != owner) {
            return;
        }
        Source s = SOURCES.get(be);
        if (s == null) {
            // A block entity keeps only its position and its level's dimension at first sample.
            s = new Source(typeOf(be), false, level.dimension(), null, be.getPos());
            SOURCES.put(be, s);
        }
        s.nanos += nanos;
    }

    /** The block entity's type name, or "unknown" when it cannot be read. */
    private static String typeOf(TickingBlockEntity be) {
        // Any Throwable from getType, not only a null result, yields "unknown", so a faulty block
        // entity still gets counted.
        try {
            String t = be.getType();
            return t == null ? "unknown" : t;
        } catch (Throwable t) {
            return "unknown";
        }
    }

    /**
     * Closes a server tick during capture: per-section totals accumulate, and the
     * window ends after its time.
     */
    static void onTick(long[] tick, long total, MinecraftServer server) {
        if (!running) {
            return;
        }
        // Each element of tick is added to the same section index, so tick must not be longer than
        // sections.
        ticks++;
        for (int i = 0; i < tick.length; i++) {
            sections[i] += tick[i];
        }
        totalNanos += total;
        worstNanos = Math.max(worstNanos, total);
        // The end is checked only after this tick is counted, so the closing tick is included and
        // the real window runs slightly past durationNanos; finish measures the actual elapsed
        // time.
        if (System.nanoTime() - startNanos >= durationNanos) {
            finish(server);
        }
    }

    /** Ends the window and writes the report. */
    private static void finish(MinecraftServer server) {
        // Cleared first so any onTick after this returns at once.
        running = false;
        double elapsed = (System.nanoTime() - startNanos) / 1e9;
        // Dividing nanoseconds by ticks × 1,000,000 gives average ms per tick, e.g. 400,000,000 ns
        // over 200 ticks is 2.0 ms; max(1, ticks) avoids dividing by zero when no tick was
        // counted.
        double perTick = Math.max(1, ticks) * 1_000_000.0;

        List<Source> all = new ArrayList<>(SOURCES.values());
        SOURCES.clear();
        // Costliest first, so the top list below is simply the head of this list.
        all.sort(Comparator.comparingLong((Source s) -> s.nanos).reversed());

        // Aggregate by type, by mod and by chunk.
        Map<String, long[]> types = new HashMap<>();
        Map<String, long[]> mods = new HashMap<>();
        Map<String, long[]> chunks = new HashMap<>();
        for (Source s : all) {
            // The E| or B| prefix keeps an entity and a block entity with the same id apart; slot
            // 0 holds nanoseconds, slot 1 the source count, and the prefix is cut off again with
            // substring(2).
            long[] t = types.computeIfAbsent((s.entity ? "E|" : "B|") + s.type, k -> new long[2]);
            t[0] += s.nanos;
            t[1]++;
            // Ids without a colon count toward the minecraft namespace.
            mods.computeIfAbsent(namespace(s.type), k -> new long[1])[0] += s.nanos;
            BlockPos p = s.where();
            // Shifting by 4 floors to the chunk coordinate, including for negative positions
            // (block -1 is chunk -1); the key is split on "|" when the chunk list is built, and
            // slots hold nanoseconds, entity count and block entity count.
            long[] c = chunks.computeIfAbsent(s.dim.identifier() + "|" + (p.getX() >> 4) + "|" + (p.getZ() >> 4),
                    k -> new long[3]);
            c[0] += s.nanos;
            c[s.entity ? 1 : 2]++;
        }

        CompoundTag sum = new CompoundTag();
        String date = LocalDateTime.now().format(SHOW_TIME);
        double mspt = totalNanos / perTick;
        // Measured rate capped at the server's tick rate, e.g. 180 ticks over 10.2 s gives 17.6;
        // the 0.001 floor guards against a zero elapsed time.
        double tps = Math.min(server.tickRateManager().tickrate(), ticks / Math.max(0.001, elapsed));

        sum.putString("date", date);
        sum.putInt("seconds", seconds);
        sum.putInt("ticks", ticks);
        sum.putDouble("mspt", mspt);
        sum.putDouble("tps", tps);
        sum.putDouble("worst", worstNanos / 1e6);
        sum.putBoolean("auto", auto);

        // Sections, biggest first.
        Integer[] order = new Integer[LagMonitor.N];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        java.util.Arrays.sort(order, (a, b) -> Long.compare(sections[b], sections[a]));
        net.minecraft.nbt.ListTag secList = new net.minecraft.nbt.ListTag();
        for (int i : order) {
            CompoundTag e = new CompoundTag();
            e.putString("name", LagMonitor.SECTIONS[i].label);
            e.putDouble("ms", sections[i] / perTick);
            secList.add(e);
        }
        sum.put("sections", secList);

        // Top sources with their position.
        lastTop.clear();
        net.minecraft.nbt.ListTag top = new net.minecraft.nbt.ListTag();
        for (Source s : all) {
            // At most the ten costliest sources are kept.
            if (top.size() >= 10) {
                break;
            }
            lastTop.add(s);
            BlockPos p = s.where();
            CompoundTag e = new CompoundTag();
            e.putString("type", s.type);
            e.putBoolean("entity", s.entity);
            e.putString("dim", s.dim.identifier().toString());
            e.putInt("x", p.getX());
            e.putInt("y", p.getY());
            e.putInt("z", p.getZ());
            e.putDouble("ms", s.nanos / perTick);
            top.add(e);
        }
        sum.put("top", top);

        net.minecraft.nbt.ListTag typeList = new net.minecraft.nbt.ListTag();
        for (Map.Entry<String, long[]> en : sorted(types, 10)) {
            CompoundTag e = new CompoundTag();
            e.putString("type", en.getKey().substring(2));
            e.putBoolean("entity", en.getKey().startsWith("E|"));
            e.putLong("count", en.getValue()[1]);
            e.putDouble("ms", en.getValue()[0] / perTick);
            typeList.add(e);
        }
        sum.put("types", typeList);

        net.minecraft.nbt.ListTag modList = new net.minecraft.nbt.ListTag();
        for (Map.Entry<String, long[]> en : sorted(mods, 8)) {
            CompoundTag e = new CompoundTag();
            e.putString("mod", en.getKey());
            e.putDouble("ms", en.getValue()[0] / perTick);
            modList.add(e);
        }
        sum.put("mods", modList);

        net.minecraft.nbt.ListTag chunkList = new net.minecraft.nbt.ListTag();
        // Five busiest chunks; split takes a regex, so the pipe must be escaped to split the key
        // back into dimension, x and z.
        for (Map.Entry<String, long[]> en : sorted(chunks, 5)) {
            String[] k = en.getKey().split("\\|");
            CompoundTag e = new CompoundTag();
            e.putString("dim", k[0]);
            e.putInt("x", Integer.parseInt(k[1]));
            e.putInt("z", Integer.parseInt(k[2]));
            e.putLong("entities", en.getValue()[1]);
            e.putLong("blocks", en.getValue()[2]);
            e.putDouble("ms", en.getValue()[0] / perTick);
            chunkList.add(e);
        }
        sum.put("chunks", chunkList);

        // Built from sum, so it must run after sections and top are stored in it.
        String result = resultLine(sum);
        sum.putString("result", result);

        // Reports.write can return null; the "file" key is then missing and textSummary leaves out
        // the report line.
        Path file = Reports.write("lag-" + LocalDateTime.now().format(FILE_TIME) + ".txt",
                reportLines(sum, all.size()));
        if (file != null) {
            sum.putString("file", file.getFileName().toString());
        }

        // Replaced only at the end, so toTag and textSummary show the previous complete analysis
        // until this one is ready.
        last = sum;
        if (requester != null) {
            Notifier.send(requester, Notifier.Level.SUCCESS, "Lag analysis ready", result);
        }
        if (auto) {
            // An automatic window also raises LagMonitor's alert with the result line.
            LagMonitor.alertReady(server, result);
        }
        requester = null;
    }

    /**
     * Entries ordered by slot 0 (nanoseconds), largest first, and cut to max.
     */
    private static List<Map.Entry<String, long[]>> sorted(Map<String, long[]> map, int max) {
        return map.entrySet().stream()
                .sorted((a, b) -> Long.compare(b.getValue()[0], a.getValue()[0]))
                .limit(max)
                .toList();
    }

    private static String namespace(String type) {
        int i = type.indexOf(':');
        // "example:pipe" gives "example"; an id without a colon gives "minecraft".
        return i < 0 ? "minecraft" : type.substring(0, i);
    }

    private static String shortDim(String dim) {
        // Removes the ten-character "minecraft:" prefix, so vanilla dimensions show short names
        // and others keep their namespace.
        return dim.startsWith("minecraft:") ? dim.substring(10) : dim;
    }

    private static String where(CompoundTag e) {
        return shortDim(e.getStringOr("dim", "")) + " "
                + e.getIntOr("x", 0) + " " + e.getIntOr("y", 0) + " " + e.getIntOr("z", 0);
    }

    /** The one-line summary of an analysis. */
    private static String resultLine(CompoundTag sum) {
        // Missing lists or keys read as empty compounds and zeros, so this also works on a summary
        // without sections.
        CompoundTag main = sum.getListOrEmpty("sections").getCompoundOrEmpty(0);
        String s = String.format(Locale.ROOT, "%.1f ms per tick (%.1f TPS). Main cause: %s (%.1f ms)",
                sum.getDoubleOr("mspt", 0), sum.getDoubleOr("tps", 0),
                main.getStringOr("name", ""), main.getDoubleOr("ms", 0));
        net.minecraft.nbt.ListTag top = sum.getListOrEmpty("top");
        if (!top.isEmpty()) {
            CompoundTag t = top.getCompoundOrEmpty(0);
            // The top source is appended only when at least one source was measured.
            s += String.format(Locale.ROOT, ". Top source: %s at %s (%.2f ms)",
                    t.getStringOr("type", ""), where(t), t.getDoubleOr("ms", 0));
        }
        return s;
    }

    /** The full report as plain text lines. */
    private static List<String> reportLines(CompoundTag sum, int sources) {
        List<String> l = new ArrayList<>();
        l.add("Torvatia lag analysis - " + sum.getStringOr("date", "")
                + (sum.getBooleanOr("auto", false) ? " (automatic, the server was lagging)" : ""));
        l.add(String.format(Locale.ROOT,
                "%d s, %d ticks, %d entities and block entities measured. Worst tick %.1f ms.",
                sum.getIntOr("seconds", 0), sum.getIntOr("ticks", 0), sources, sum.getDoubleOr("worst", 0)));
        l.add("RESULT: " + sum.getStringOr("result", ""));
        l.add("");
        l.add("=== Where the tick time goes (average ms per tick; 50 ms = 20 TPS)");
        for (CompoundTag e : tags(sum, "sections")) {
            l.add(String.format(Locale.ROOT, "  %-30s %8.2f ms", e.getStringOr("name", ""), e.getDoubleOr("ms", 0)));
        }
        l.add("");
        l.add("=== Costliest sources");
        int i = 1;
        for (CompoundTag e : tags(sum, "top")) {
            l.add(String.format(Locale.ROOT, "  %2d. %7.3f ms  %-13s %s", i++, e.getDoubleOr("ms", 0),
                    e.getBooleanOr("entity", false) ? "entity" : "block entity", e.getStringOr("type", "")));
            l.add("    at " + where(e));
        }
        l.add("");
        l.add("=== By type");
        for (CompoundTag e : tags(sum, "types")) {
            l.add(String.format(Locale.ROOT, "  %7.3f ms  %5d x %s (%s)",
                    e.getDoubleOr("ms", 0), e.getLongOr("count", 0), e.getStringOr("type", ""),
                    e.getBooleanOr("entity", false) ? "entity" : "block entity"));
        }
        l.add("");
        l.add("=== By mod");
        for (CompoundTag e : tags(sum, "mods")) {
            l.add(String.format(Locale.ROOT, "  %7.3f ms  %s", e.getDoubleOr("ms", 0), e.getStringOr("mod", "")));
        }
        l.add("");
        l.add("=== Busiest chunks");
        for (CompoundTag e : tags(sum, "chunks")) {
            // The block coordinates shown are the chunk's centre, chunk × 16 + 8, e.g. chunk -3
            // gives block -40.
            l.add(String.format(Locale.ROOT, "  %7.3f ms  %s chunk %d, %d (blocks %d, %d): %d entities, %d block entities",
                    e.getDoubleOr("ms", 0), shortDim(e.getStringOr("dim", "")), e.getIntOr("x", 0), e.getIntOr("z", 0),
                    e.getIntOr("x", 0) * 16 + 8, e.getIntOr("z", 0) * 16 + 8,
                    e.getLongOr("entities", 0), e.getLongOr("blocks", 0)));
        }
        l.add("");
        l.add("Times are averages per tick over the analysis. Entities include their passengers.");
        return l;
    }

    /**
     * Copies a list of compounds into a Java list, with an empty list when the key is missing.
     */
    private static List<CompoundTag> tags(CompoundTag parent, String key) {
        net.minecraft.nbt.ListTag list = parent.getListOrEmpty(key);
        List<CompoundTag> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            out.add(list.getCompoundOrEmpty(i));
        }
        return out;
    }

    static CompoundTag toTag() {
        CompoundTag t = new CompoundTag();
        t.putBoolean("running", running);
        // While running, this shows the window's own length; otherwise it shows the configured
        // default for the next analysis.
        t.putInt("seconds", running ? seconds : PolyConfig.get().lagCaptureSeconds);
        if (running) {
            // Rounds up, so 2.3 s left shows as 3; max(0, …) keeps it at 0 when the time is over
            // but the closing tick has not yet arrived.
            t.putInt("remaining", (int) Math.ceil(
                    Math.max(0, durationNanos - (System.nanoTime() - startNanos)) / 1e9));
        }
        t.putBoolean("auto", PolyConfig.get().lagAutoCapture);
        if (last != null) {
            t.put("last", last);
        }
        return t;
    }

    /** Teleports the player to the Nth source of the last analysis; the back button returns them. */
    public static void teleport(net.minecraft.server.level.ServerPlayer p, int index) {
        // Indexes lastTop, which only finish fills, so an index from an older list or before any
        // analysis is rejected here.
        if (index < 0 || index >= lastTop.size()) {
            Notifier.send(p, Notifier.Level.ERROR, "Lag analysis", "This source is not in the last analysis anymore.");
            return;
        }
        Source s = lastTop.get(index);
        // A live entity is looked up in its current dimension; a removed entity or a block entity
        // uses the dimension recorded at first sample, and where() still gives the last known
        // position.
        boolean alive = s.ref != null && !s.ref.isRemoved();
        ServerLevel level = p.level().getServer().getLevel(alive ? s.ref.level().dimension() : s.dim);
        if (level == null) {
            Notifier.send(p, Notifier.Level.ERROR, "Lag analysis", "Dimension " + s.dim.identifier() + " is not loaded.");
            return;
        }
        BlockPos pos = s.where();
        // putIfAbsent keeps the first saved spot, so after several teleports back returns the
        // player to where they stood before the first.
        BACK.putIfAbsent(p.getUUID(), new Back(p.level().dimension(),
                p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot()));
        // x and z go to the block centre; a block entity's target is one block higher so the
        // player is not placed inside it.
        p.teleportTo(level,
                pos.getX() + 0.5, s.entity ? pos.getY() : pos.getY() + 1, pos.getZ() + 0.5,
                java.util.Set.of(), p.getYRot(), p.getXRot(), true);
        Notifier.send(p, Notifier.Level.INFO, "Teleported", s.type + " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
    }

    /** Forgets the player's saved position and, when asked, returns them to it. */
    public static void back(net.minecraft.server.level.ServerPlayer p, boolean go) {
        // The saved spot is removed even when go is false, which is how the position is forgotten
        // without moving the player.
        Back b = BACK.remove(p.getUUID());
        if (!go || b == null) {
            return;
        }
        ServerLevel level = p.level().getServer().getLevel(b.dim());
        if (level == null) {
            Notifier.send(p, Notifier.Level.ERROR, "Lag analysis", "Dimension " + b.dim().identifier() + " is not loaded.");
            return;
        }
        // Restores the saved facing as well as the position.
        p.teleportTo(level, b.x(), b.y(), b.z(), java.util.Set.of(), b.yRot(), b.xRot(), true);
        Notifier.send(p, Notifier.Level.INFO, "Back", "You are back where you were.");
    }

    /** Adds the player's saved position under "back", when there is one. */
    static void putBack(CompoundTag t, net.minecraft.server.level.ServerPlayer viewer) {
        // Read without removing, so listing the back position keeps it available.
        Back b = BACK.get(viewer.getUUID());
        if (b == null) {
            return;
        }
        CompoundTag e = new CompoundTag();
        e.putString("dim", b.dim().identifier().toString());
        // Coordinates are floored to block positions, e.g. -0.5 becomes -1.
        e.putInt("x", (int) Math.floor(b.x()));
        e.putInt("y", (int) Math.floor(b.y()));
        e.putInt("z", (int) Math.floor(b.z()));
        t.put("back", e);
    }

    static List<String> textSummary() {
        List<String> l = new ArrayList<>();
        if (running) {
            l.add("  Analysis running...");
        }
        // Without a finished analysis only the hint is returned, after the running line if a
        // window is open.
        if (last == null) {
            l.add("  No detailed analysis yet: /torvatia lag analyze [seconds]");
            return l;
        }
        l.add("  Last analysis (" + last.getStringOr("date", "") + "): " + last.getStringOr("result", ""));
        int i = 1;
        for (CompoundTag e : tags(last, "top")) {
            // Shows at most five of the up to ten stored top sources.
            if (i > 5) {
                break;
            }
            l.add(String.format(Locale.ROOT, "   %d. %.3f ms  %s at %s",
                    i++, e.getDoubleOr("ms", 0), e.getStringOr("type", ""), where(e)));
        }
        if (last.contains("file")) {
            l.add("  Full report: torvatia-reports/" + last.getStringOr("file", ""));
        }
        return l;
    }

    /**
     * Clears the shared state and sets running to false, so onTick stops counting and any open
     * window is dropped without a report.
     */
    public static void reset() {
        running = false;
        SOURCES.clear();
        lastTop.clear();
        last = null;
        requester = null;
        BACK.clear();
    }
}
