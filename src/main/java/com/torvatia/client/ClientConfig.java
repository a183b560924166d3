/*
 * Keeps the client preferences in one volatile Data object, which load replaces and save writes
 * out as pretty JSON. load reads the file with Gson and falls back to defaults for a missing,
 * empty or unreadable file. It then repairs out-of-range and null values and saves, so the file
 * always holds the repaired form. save writes a temporary file beside the target and moves it over
 * the target, and writes the target directly if that fails.
 */
package com.torvatia.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torvatia.Torvatia;
import com.torvatia.platform.Services;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * The player's own preferences, in config/torvatia-client.json. They never need operator rights,
 * and they are written the same way as {@link com.torvatia.config.PolyConfig}.
 */
public final class ClientConfig {

    /** Corner of the screen where the HUD overlay is drawn. */
    public enum Corner {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }

    public static final class Data {
        public boolean toastsEnabled = true;
        public boolean hudEnabled = false;
        public Corner hudCorner = Corner.TOP_RIGHT;
        /**
         * Ticks between refreshes; load clamps this to 5 through 100.
         */
        public int refreshTicks = 20;
        public String lastPage = "server.dashboard";
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * load replaces the whole object, and volatile lets get on another thread see the new one.
     */
    private static volatile Data data = new Data();

    private ClientConfig() {
    }

    public static Data get() {
        return data;
    }

    public static Path file() {
        // Resolved again on every call from the platform's config folder.
        return Services.PLATFORM.configDir().resolve("torvatia-client.json");
    }

    /** A missing or unreadable file falls back to defaults; the result is written back. */
    public static synchronized void load() {
        Path f = file();
        Data loaded = null;
        if (Files.exists(f)) {
            try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
                // Gson fills a fresh Data, so fields missing from the JSON keep their defaults; an
                // empty file gives null and falls through to defaults.
                loaded = GSON.fromJson(r, Data.class);
            } catch (Exception e) {
                // Catching Exception also covers malformed JSON, not just I/O errors.
                Torvatia.LOGGER.error("[Torvatia] Could not read {}, using defaults", f, e);
            }
        }
        data = loaded != null ? loaded : new Data();
        // Same range as the preferences page accepts.
        data.refreshTicks = Math.max(5, Math.min(100, data.refreshTicks));
        // A JSON null or a corner name Gson doesn't know leaves this null.
        if (data.hudCorner == null) data.hudCorner = Corner.TOP_RIGHT;
        // The default is taken from a fresh Data, so it is defined in one place only.
        if (data.lastPage == null) data.lastPage = new Data().lastPage;
        // Saving here writes back the repaired values, and creates the file on the first run.
        save();
    }

    public static synchronized void save() {
        Path f = file();
        try {
            Files.createDirectories(f.getParent());
            // The temporary file has a fixed name in the same folder as the target, so the move
            // stays in one directory, as ATOMIC_MOVE needs.
            Path tmp = f.resolveSibling("torvatia-client.json.tmp");
            try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                GSON.toJson(data, w);
            }
            // Readers see either the old file or the complete new one, never a half-written file.
            Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            try {
                // If the temporary write or the atomic move fails, the file is written in place
                // instead; only a failure here is logged.
                Files.writeString(f, GSON.toJson(data), StandardCharsets.UTF_8);
            } catch (IOException e2) {
                Torvatia.LOGGER.error("[Torvatia] Could not save {}", f, e2);
            }
        }
    }
}
