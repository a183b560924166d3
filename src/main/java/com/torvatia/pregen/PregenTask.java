package com.torvatia.pregen;

import com.torvatia.Torvatia;
import com.torvatia.config.PolyConfig;
import com.torvatia.util.ServerMetrics;

import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.visitors.CollectFields;
import net.minecraft.nbt.visitors.FieldSelector;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;

/**
 * Pré-génère un carré de chunks autour d'un centre, en parcours spiral, avec trois garde-fous :
 * un nombre de chunks en vol borné, un garde-fou TPS optionnel, et un timeout par chunk.
 *
 * <p>La progression se fait dans {@link #tick()}. Un seul thread secondaire parcourt la spirale
 * et, si demandé, écarte les chunks déjà générés avant de les mettre en file.
 */
public final class PregenTask {

    /** Ticket temporaire de pré-génération (sans expiration, drapeau 2). */
    public static final TicketType TICKET = new TicketType(0L, 2);

    /**
     * RUNNING is the only state in which tick() and stop() do anything. DONE and STOPPED are
     * final.
     */
    public enum State { RUNNING, DONE, STOPPED }

    public final ServerLevel level;
    public final int centerX, centerZ, radius, concurrency;
    public final boolean keepTps;
    public final String label;

    // --- parcours ---
    private final SpiralIterator iterator;
    private final long total;
    private final boolean skipExisting;

    // --- état partagé scanner ↔ thread principal ---
    private final ConcurrentLinkedQueue<Long> ready = new ConcurrentLinkedQueue<>();
    /**
     * Only tick() and finish() touch this map, never the scanner thread. Keys are ChunkPos.pack
     * values and values are the nanoTime of the request.
     */
    private final Long2LongOpenHashMap inFlight = new Long2LongOpenHashMap(); // posKey → nanoTime de demande
    private final AtomicInteger skipped = new AtomicInteger();
    /**
     * These are volatile because they cross threads. The scanner writes scannerDone and tick()
     * reads it. The main thread writes state and the scanner polls it.
     */
    private volatile boolean scannerDone = false;
    private volatile State state = State.RUNNING;

    // --- suivi (thread principal) ---
    private int ok = 0, errors = 0;
    private int currentLimit;
    private int adjustTicks = 0;
    private int sinceSave = 0;
    private final long startNanos = System.nanoTime();
    private long endNanos = 0;

    private final Consumer<PregenTask> onFinish;
    private Thread scanner;

    public PregenTask(ServerLevel level, int centerX, int centerZ, int radius, int concurrency,
                      boolean keepTps, boolean skipExisting, String label, Consumer<PregenTask> onFinish) {
        this.level = level;
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.radius = radius;
        this.concurrency = Math.max(1, concurrency);
        this.keepTps = keepTps;
        // With keepTps the window starts small and grows only while MSPT allows it, never above
        // concurrency. For example, concurrency 64 starts at 16 and concurrency 4 at 4.
        this.currentLimit = keepTps ? Math.min(this.concurrency, Math.max(8, this.concurrency / 4)) : this.concurrency;
        this.skipExisting = skipExisting;
        this.label = label;
        this.iterator = new SpiralIterator(radius);
        this.total = iterator.total();
        this.onFinish = onFinish;
    }

    public void start() {
        // A daemon thread so that a scan still running never keeps the JVM alive at shutdown.
        scanner = new Thread(this::scanLoop, "Torvatia-Pregen-Scan");
        scanner.setDaemon(true);
        scanner.start();
        Torvatia.LOGGER.info("[Torvatia] {}: {} chunks around ({}, {}), {} in parallel",
                label, total, centerX, centerZ, concurrency);
    }

    // ----- thread secondaire : scan de la spirale -----

    private void scanLoop() {
        try {
            ServerChunkCache source = level.getChunkSource();
            while (state == State.RUNNING && iterator.hasNext()) {
                // Ne garder qu'une petite réserve d'avance : borne la mémoire de la file.
                if (ready.size() >= concurrency * 2) {
                    Thread.sleep(2);
                    continue;
                }
                long rel = iterator.next();
                int cx = centerX + SpiralIterator.unpackX(rel);
                int cz = centerZ + SpiralIterator.unpackZ(rel);
                // Skipped chunks count toward progress but are never queued or ticketed.
                if (skipExisting && isFullyGenerated(source, new ChunkPos(cx, cz))) {
                    skipped.incrementAndGet();
                    continue;
                }
                ready.add(ChunkPos.pack(cx, cz));
            }
        } catch (InterruptedException ignored) {
            // The interrupt comes from finish(). Restoring the flag lets the loop end, and the
            // finally block still marks the scan as done.
            Thread.currentThread().interrupt();
        } catch (Throwable t) {
            Torvatia.LOGGER.error("[Torvatia] Error while scanning for pre-generation", t);
        } finally {
            // This is set on every exit, errors included, so tick() can still reach its end
            // condition.
            scannerDone = true;
        }
    }

    /** Lit le statut stocké du chunk sur disque : vrai seulement s'il vaut "minecraft:full". */
    private static boolean isFullyGenerated(ServerChunkCache source, ChunkPos pos) {
        try {
            CollectFields selector = new CollectFields(new FieldSelector(StringTag.TYPE, "Status"));
            // join() blocks only the scanner thread until the disk read completes.
            source.chunkMap.chunkScanner().scanChunk(pos, selector).join();
            // A chunk with no stored data yields no compound, so it is generated rather than
            // skipped.
            if (!(selector.getResult() instanceof CompoundTag tag)) return false;
            return tag.getStringOr("Status", "").equals("minecraft:full");
        } catch (Throwable t) {
            return false; // en cas d'échec de lecture, le chunk n'est pas ignoré
        }
    }

    // ----- thread principal : progression, TPS, timeouts -----

    public void tick() {
        if (state != State.RUNNING) return;
        ServerChunkCache source = level.getChunkSource();
        long now = System.nanoTime();
        // The timeout is read every tick, so a config change also applies to chunks already in
        // flight. For example, 60 s gives 60_000_000_000 ns.
        long timeoutNs = PolyConfig.get().pregenTimeoutSeconds * 1_000_000_000L;

        // Suivre les chunks en vol : fini, en timeout (on libère pour ne pas bloquer la file).
        ObjectIterator<Long2LongMap.Entry> it = inFlight.long2LongEntrySet().fastIterator();
        while (it.hasNext()) {
            Long2LongMap.Entry e = it.next();
            long pos = e.getLongKey();
            int cx = ChunkPos.getX(pos), cz = ChunkPos.getZ(pos);
            boolean done = source.getChunkNow(cx, cz) != null;
            boolean timedOut = (now - e.getLongValue()) > timeoutNs;
            if (done || timedOut) {
                // The ticket is released whether the chunk finished or timed out. A timed-out
                // chunk then frees its slot, counts as an error and is never retried.
                source.removeTicketWithRadius(TICKET, new ChunkPos(cx, cz), 0);
                // Entries must be removed through the iterator while the map is being walked.
                it.remove();
                if (done) {
                    ok++;
                    sinceSave++;
                } else {
                    errors++;
                    Torvatia.LOGGER.warn("[Torvatia] Chunk ({}, {}) not finished after the timeout, skipped", cx, cz);
                }
            }
        }

        // Garde-fou TPS : ajuste toutes les 20 ticks le nombre de chunks soumis d'un coup.
        if (keepTps && ++adjustTicks >= 20) {
            adjustTicks = 0;
            double target = PolyConfig.get().pregenTargetMspt;
            double mspt = ServerMetrics.mspt();
            if (mspt > target) {
                // Above target the limit shrinks by a quarter, never below 4 (16 becomes 12) nor
                // above concurrency. Below 70% of target it grows by a tenth of concurrency, at
                // least 4, capped at concurrency (64 adds 6). Between the two it stays unchanged.
                currentLimit = Math.min(concurrency, Math.max(4, (int) (currentLimit * 0.75)));
            } else if (mspt < target * 0.7) {
                currentLimit = Math.min(concurrency, currentLimit + Math.max(4, concurrency / 10));
            }
        }

        // Remplir la fenêtre : poser un ticket de chargement déclenche la fabrication du chunk.
        while (inFlight.size() < currentLimit) {
            Long key = ready.poll();
            if (key == null) break;
            ChunkPos pos = ChunkPos.unpack(key);
            source.addTicketWithRadius(TICKET, pos, 0);
            // The timeout is measured from submission, using this tick's timestamp.
            inFlight.put((long) key, now);
        }

        // Sauvegarde de sécurité périodique des fichiers calculés.
        int saveEvery = PolyConfig.get().pregenSaveEvery;
        // A saveEvery of 0 or less disables periodic saves. sinceSave counts successful chunks
        // only.
        if (saveEvery > 0 && sinceSave >= saveEvery) {
            sinceSave = 0;
            source.save(false);
        }

        // Fin : tout scanné, file vide, rien en vol.
        if (scannerDone && ready.isEmpty() && inFlight.isEmpty()) {
            finish(State.DONE);
        }
    }

    public void stop() {
        if (state != State.RUNNING) return;
        finish(State.STOPPED);
    }

    /**
     * Tickets of chunks still in flight are released so they are not held loaded. onFinish runs
     * last, once state, end time and counters are final.
     */
    private void finish(State end) {
        state = end;
        endNanos = System.nanoTime();
        ServerChunkCache source = level.getChunkSource();
        for (long key : inFlight.keySet().toLongArray()) {
            ChunkPos pos = ChunkPos.unpack(key);
            source.removeTicketWithRadius(TICKET, pos, 0);
        }
        inFlight.clear();
        ready.clear();
        // The interrupt wakes the scanner from its sleep. It would also stop on the state change
        // alone.
        if (scanner != null) scanner.interrupt();
        Torvatia.LOGGER.info("[Torvatia] {} {} : {}", label, end == State.DONE ? "finished" : "stopped", progressLine());
        if (onFinish != null) onFinish.accept(this);
    }

    // ----- lecture de l'état -----

    public State state() { return state; }
    public long total() { return total; }
    public int ok() { return ok; }
    public int errors() { return errors; }
    public int skipped() { return skipped.get(); }
    public int currentLimit() { return currentLimit; }
    public int inFlight() { return inFlight.size(); }

    public double elapsedSeconds() {
        // An endNanos of 0 means the task is still running. After finish() the elapsed time is
        // frozen.
        long end = endNanos == 0L ? System.nanoTime() : endNanos;
        return (end - startNanos) / 1_000_000_000d;
    }

    public double rate() {
        double s = elapsedSeconds();
        // Only successful chunks count here, so skipped and timed-out chunks do not inflate the
        // rate.
        return s <= 0d ? 0d : ok / s;
    }

    public double progressFraction() {
        // A zero total counts as complete instead of dividing by zero.
        return total == 0L ? 1d : (double) (ok + errors + skipped.get()) / total;
    }

    public String progressLine() {
        long doneCount = ok + errors + skipped.get();
        double rate = rate();
        long remaining = total - doneCount;
        // The ETA stays "?" until at least one chunk has succeeded.
        String eta = rate > 0d ? formatSeconds(remaining / rate) : "?";
        return String.format("%d/%d (%.1f%%) - %.1f chunks/s - %d in flight - %d skipped - %d errors - ~%s left",
                doneCount, total, progressFraction() * 100d, rate, inFlight.size(), skipped.get(), errors, eta);
    }

    public static String formatSeconds(double s) {
        // The value is rounded to whole seconds, and seconds are dropped past an hour. For
        // example, 3725.4 gives "1h 2min".
        long t = Math.round(s);
        if (t < 60) return t + "s";
        if (t < 3600) return (t / 60) + "min " + (t % 60) + "s";
        return (t / 3600) + "h " + ((t % 3600) / 60) + "min";
    }
}
