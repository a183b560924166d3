package com.torvatia.network;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;

/**
 * Client-side store that receives the snapshot from the server and exposes it to the screens.
 */
public final class ClientBridge {
    private ClientBridge() {
    }

    public record Notification(String level, String title, String message, long time) {
    }

    private static volatile CompoundTag state = null;
    private static volatile CompoundTag hud = null;
    private static volatile long stateReceivedAt = 0L;
    private static volatile CompoundTag report = null;
    private static final Deque<Notification> ACTIVITY = new ArrayDeque<>();

    // Client behavior hooks: opening the Torvatia menu, and showing a notice locally.
    public static volatile Consumer<String> openMenuHook = page -> { };
    /**
     * Both hooks default to no-ops, so notices and open requests that arrive before the client
     * installs its handlers are ignored.
     */
    public static volatile Consumer<Notification> notifyHook = n -> { };

    /**
     * hud always takes the newest tag, so the HUD also refreshes from full menu states.
     */
    static void onState(CompoundTag tag) {
        // A hudOnly state never fills the menu slot: the menu keeps showing data it asked for.
        hud = tag;
        if (tag.getBooleanOr("hudOnly", false)) {
            return;
        }
        state = tag;
        stateReceivedAt = System.currentTimeMillis();
    }

    public static CompoundTag hudState() {
        return hud;
    }

    static void onReport(CompoundTag tag) {
        report = tag;
    }

    static void onNotify(String level, String title, String message) {
        Notification n = new Notification(level, title, message, System.currentTimeMillis());
        synchronized (ACTIVITY) {
            ACTIVITY.addFirst(n);
            // Keeps at most 30 notices, newest first; the oldest ones fall off the end.
            while (ACTIVITY.size() > 30) {
                ACTIVITY.removeLast();
            }
        }
        // The hook runs after the lock is released, so a slow hook never holds up activity()
        // readers.
        notifyHook.accept(n);
    }

    static void onOpenMenu(String page) {
        openMenuHook.accept(page);
    }

    public static CompoundTag state() {
        return state;
    }

    public static long stateAgeMillis() {
        // Before any full state arrives, or after clear(), the age is Long.MAX_VALUE, the largest
        // possible value.
        return stateReceivedAt == 0L ? Long.MAX_VALUE : System.currentTimeMillis() - stateReceivedAt;
    }

    public static CompoundTag report() {
        return report;
    }

    public static List<Notification> activity() {
        synchronized (ACTIVITY) {
            // Returns a copy, so callers can iterate without the lock while onNotify keeps adding.
            return new ArrayList<>(ACTIVITY);
        }
    }

    /** Shows a notice locally, without the server. */
    public static void localNotify(String level, String title, String message) {
        onNotify(level, title, message);
    }

    /** Clears the received server data. */
    public static void clear() {
        state = null;
        hud = null;
        stateReceivedAt = 0L;
        report = null;
        // The activity is kept.
    }
}
