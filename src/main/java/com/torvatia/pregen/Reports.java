/*
 * Writes, lists and reads plain-text reports kept in one folder under the game directory. list
 * serves a cached scan for up to 5 seconds per max value and hands out copies; write clears that
 * cache so the next list rescans. A scan keeps only names matching SAFE_NAME, labels each by its
 * prefix and builds a one-line summary from the file's first 200 lines. read checks the name
 * against the same pattern before resolving it, then returns at most MAX_LINES lines plus a note
 * of how many were cut.
 */
package com.torvatia.pregen;

import com.torvatia.Torvatia;
import com.torvatia.platform.Services;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/**
 * Liste et lecture contrôlées des rapports écrits dans {@code torvatia-reports/} (bench-*,
 * hash-*, lag-*). On ne liste que ce dossier fixe, et la lecture valide le nom de fichier
 * contre un motif strict (sans séparateur de chemin).
 */
public final class Reports {

    /**
     * Slashes and backslashes are outside the character class, so a match is a single file name:
     * "bench-1.txt" matches, "a/b.txt" and "notes.log" do not.
     */
    private static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9_.-]{1,120}\\.txt");
    private static final int MAX_LINES = 400;

    // Cache de la liste (5 s) : un refresh relit chaque fichier listé.
    private static ListTag cachedList = null;
    private static long cachedAt = 0L;
    private static int cachedMax = 0;

    private Reports() {}

    public static Path dir() { return Services.PLATFORM.gameDir().resolve("torvatia-reports"); }

    /** Écrit un rapport et retourne son chemin, ou {@code null} si l'écriture a échoué. */
    public static Path write(String fileName, java.util.List<String> lines) {
        try {
            Path d = dir();
            java.nio.file.Files.createDirectories(d);
            Path file = d.resolve(fileName);
            java.nio.file.Files.write(file, lines, StandardCharsets.UTF_8);
            // Without this, a list call within 5 seconds of the last scan would still return the
            // old entries.
            cachedList = null; // invalide le cache de la liste
            return file;
        } catch (IOException e) {
            Torvatia.LOGGER.error("[Torvatia] Could not write report {}", fileName, e);
            return null;
        }
    }

    public static synchronized ListTag list(int max) {
        long now = System.currentTimeMillis();
        // A hit needs both the same max and an age under 5000 ms; asking with another max always
        // rescans. Callers get a copy, not the cached tag itself.
        if (cachedList != null && cachedMax == max && now - cachedAt < 5000) return cachedList.copy();
        cachedList = scan(max);
        cachedAt = now;
        cachedMax = max;
        return cachedList.copy();
    }

    private static ListTag scan(int max) {
        ListTag out = new ListTag();
        Path d = dir();
        // A missing folder yields an empty list, and list caches that empty result like any other.
        if (!Files.isDirectory(d)) return out;
        try (Stream<Path> s = Files.list(d)) {
            // Sorting is descending by whole name, so "lag-a.txt" comes before "hash-a.txt", which
            // comes before "bench-a.txt"; limit then keeps only the first max of that order.
            List<Path> files = s.filter(p -> SAFE_NAME.matcher(p.getFileName().toString()).matches())
                    .sorted(Comparator.<Path, String>comparing(p -> p.getFileName().toString()).reversed())
                    .limit(max)
                    .toList();
            for (Path p : files) {
                CompoundTag t = new CompoundTag();
                String name = p.getFileName().toString();
                t.putString("name", name);
                t.putString("kind", name.startsWith("bench-") ? "Benchmark"
                        : name.startsWith("hash-") ? "Parity hash"
                        : name.startsWith("lag-") ? "Lag analysis" : "Report");
                t.putString("summary", summary(p));
                out.add(t);
            }
        } catch (IOException e) {
            Torvatia.LOGGER.warn("[Torvatia] Could not list reports", e);
        }
        return out;
    }

    /** Résumé d'une ligne : la ligne RESULT, sinon les lignes "# terrain=" / "# global=", sinon la première ligne. */
    private static String summary(Path p) {
        try (Stream<String> lines = Files.lines(p, StandardCharsets.UTF_8)) {
            // Only these first 200 lines are searched; a RESULT line further down is not found.
            List<String> head = lines.limit(200).toList();
            for (String l : head) {
                if (l.startsWith("RESULT")) return l;
            }
            String global = null;
            String terrain = null;
            // If a prefix appears more than once, the last occurrence within head is kept.
            for (String l : head) {
                if (l.startsWith("# global=")) global = l.substring("# global=".length());
                if (l.startsWith("# terrain=")) terrain = l.substring("# terrain=".length());
            }
            if (terrain != null) return "Terrain " + terrain + ", full " + global;
            if (global != null) return "Fingerprint " + global;
            return head.isEmpty() ? "" : head.get(0);
        } catch (Exception e) {
            // Any read failure leaves the entry in the list with an empty summary instead of
            // dropping it.
            return "";
        }
    }

    /** @return le contenu (tronqué à {@link #MAX_LINES}) d'un rapport de la liste. */
    public static CompoundTag read(String name) {
        CompoundTag t = new CompoundTag();
        t.putString("name", name);
        ListTag lines = new ListTag();
        if (!SAFE_NAME.matcher(name).matches()) {
            lines.add(StringTag.valueOf("Invalid report name."));
            t.put("lines", lines);
            return t;
        }
        Path p = dir().resolve(name);
        try {
            List<String> content = new ArrayList<>(Files.readAllLines(p, StandardCharsets.UTF_8));
            if (content.size() > MAX_LINES) {
                int more = content.size() - MAX_LINES;
                content = new ArrayList<>(content.subList(0, MAX_LINES));
                content.add("... (" + more + " more lines in the file)");
            }
            for (String l : content) lines.add(StringTag.valueOf(l));
        } catch (IOException e) {
            // Read errors come back as a single text line rather than being thrown to the caller.
            lines.add(StringTag.valueOf("Could not read the report: " + e.getMessage()));
        }
        t.put("lines", lines);
        return t;
    }
}
