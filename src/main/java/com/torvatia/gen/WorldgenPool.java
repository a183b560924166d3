/*
 * Lazily builds one fixed-size thread pool for worldgen work and keeps its core and maximum sizes
 * equal to a thread count clamped to 1..available processors. get() creates it on first use with
 * double-checked locking on a volatile field, and resize and setPriority adjust it later. THREADS
 * lists the live workers so that priority changes reach them. The dispatch code adds busy-time
 * through recordBusy, while size, active and queued report state without forcing the pool into
 * existence.
 */
package com.torvatia.gen;

import com.torvatia.Torvatia;
import com.torvatia.config.PolyConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.LongAdder;

public final class WorldgenPool {

    /**
     * Holds null until the first get(); volatile so the unlocked read in get() sees a fully built
     * pool.
     */
    private static volatile ThreadPoolExecutor executor;
    /**
     * Never reset, so worker names keep counting up from 1 after old threads end.
     */
    private static final AtomicInteger THREAD_ID = new AtomicInteger();
    /**
     * Copy-on-write lets setPriority iterate while workers add and remove themselves.
     */
    private static final List<Thread> THREADS = new CopyOnWriteArrayList<>(); // for priority changes
    // Pool busy-time and task count.
    private static final LongAdder BUSY_NANOS = new LongAdder();
    private static final LongAdder TASKS = new LongAdder();

    private WorldgenPool() { }

    public static int maxThreads() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * With 8 cores, a request of 0 gives 1 and a request of 32 gives 8.
     */
    private static int clamp(int threads) {
        return Math.max(1, Math.min(maxThreads(), threads));
    }

    public static ThreadPoolExecutor get() {
        ThreadPoolExecutor ex = executor;
        if (ex == null) {
            synchronized (WorldgenPool.class) {
                // The second read under the lock stops two racing threads from each building a
                // pool.
                ex = executor;
                if (ex == null) {
                    ex = create(clamp(PolyConfig.poolThreads()));
                    executor = ex;
                }
            }
        }
        return ex;
    }

    private static ThreadPoolExecutor create(int threads) {
        // Read once at creation, so threads the factory makes later, for example after a grow in
        // resize, start at this value.
        int priority = PolyConfig.get().worldgenPoolPriority;
        // Capture the mod classloader once so pool threads see the mod's classes.
        ClassLoader loader = WorldgenPool.class.getClassLoader();
        ThreadFactory factory = r -> {
            Thread t = new Thread(() -> {
                try {
                    r.run();
                } finally {
                    // Runs when a worker's loop ends, so THREADS keeps only live threads.
                    THREADS.remove(Thread.currentThread());
                }
            }, "Torvatia-Worldgen-" + THREAD_ID.incrementAndGet());
            t.setDaemon(true); // the pool must not hold up the JVM shutdown
            t.setPriority(clampPriority(priority));
            t.setContextClassLoader(loader);
            t.setUncaughtExceptionHandler((th, e) ->
                    Torvatia.LOGGER.error("Error in {}", th.getName(), e));
            THREADS.add(t);
            return t;
        };
        // With core equal to max and an unbounded queue, the pool never adds threads past its
        // size; extra tasks wait in the queue.
        ThreadPoolExecutor ex = new ThreadPoolExecutor(threads, threads,
                60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), factory);
        // Starts every worker now, so the first tasks don't wait for thread creation.
        ex.prestartAllCoreThreads();
        Torvatia.LOGGER.info("[Torvatia] Worldgen pool created: {} threads (priority {}, {} logical cores)",
                threads, priority, maxThreads());
        return ex;
    }

    private static int clampPriority(int p) {
        return Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, p));
    }

    /** Resize the pool: core/max always equal. prestartAllCoreThreads covers the grow case. */
    public static void resize(int requested) {
        int threads = clamp(requested);
        ThreadPoolExecutor ex = get();
        // Order keeps core <= max at every step.
        if (threads > ex.getMaximumPoolSize()) {
            ex.setMaximumPoolSize(threads);
            ex.setCorePoolSize(threads);
        } else {
            ex.setCorePoolSize(threads);
            ex.setMaximumPoolSize(threads);
        }
        ex.prestartAllCoreThreads();
        Torvatia.LOGGER.info("[Torvatia] Worldgen pool resized: {} threads", threads);
    }

    /** Apply a priority to all pool threads. */
    public static void setPriority(int priority) {
        // Reaches only threads listed now.
        for (Thread t : THREADS) {
            t.setPriority(clampPriority(priority));
        }
    }

    /** Adds one finished pool task and its duration. */
    public static void recordBusy(long nanos) {
        // Both dispatch paths call this from a finally block, so tasks that throw still count.
        BUSY_NANOS.add(nanos);
        TASKS.increment();
    }

    public static long busyNanos() {
        return BUSY_NANOS.sum();
    }

    public static long tasks() {
        return TASKS.sum();
    }

    public static boolean isCreated() {
        return executor != null;
    }

    public static int size() {
        ThreadPoolExecutor ex = executor;
        // Before creation this reports the size the config would give, not a live value.
        return ex == null ? clamp(PolyConfig.poolThreads()) : ex.getMaximumPoolSize();
    }

    public static int active() {
        ThreadPoolExecutor ex = executor;
        // getActiveCount is an approximate count.
        return ex == null ? 0 : ex.getActiveCount();
    }

    public static int queued() {
        ThreadPoolExecutor ex = executor;
        return ex == null ? 0 : ex.getQueue().size();
    }
}
