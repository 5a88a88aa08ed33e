/*
 * Keeps an in-memory index from a display name (the file name without its last extension) to the
 * image files in the config quilts folder, rebuilt by rescan. Lookups by name, by custom:
 * selection id or by image hash all read this index, and hash lookups try the image cache first.
 * Styles come from QuiltStyle.runtime, with default params when none are given. Until rescan has
 * run, every lookup finds nothing.
 */
package com.ixdatix.client.quilt;

import com.ixdatix.client.QuiltImageCache;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The player's own quilt images: any supported image dropped into {@code config/sleep_well/quilts/}
 * becomes a selectable quilt. Files over the size limit are skipped.
 */
public final class CustomQuiltLibrary {

    private static final Logger LOGGER = LoggerFactory.getLogger("sleep_well/custom");

    /** Selection ids are {@code custom:<name>} so they can share the quilt-id string field. */
    public static final String ID_PREFIX = "custom:";

    /** 10 MB on disk. */
    public static final int MAX_BYTES = 10 * 1024 * 1024;
    public static final int MAX_SIDE = 1024;
    public static final long MAX_PIXELS = 200_000_000L;

    /**
     * These are compared against the lower-cased file name, so upper-case extensions such as .PNG
     * are accepted too.
     */
    private static final List<String> EXTENSIONS = List.of(".png", ".jpg", ".jpeg", ".bmp", ".gif");

    /**
     * Insertion order is kept, so names() follows the sorted scan order.
     */
    private static final Map<String, Path> FILES = new LinkedHashMap<>();

    private CustomQuiltLibrary() {
    }

    public static Path folder() {
        return FMLPaths.CONFIGDIR.get().resolve("sleep_well").resolve("quilts");
    }

    /** Rescans the folder. */
    public static void rescan() {
        // The index is cleared first, so if the folder cannot be created or read, no custom quilts
        // are offered.
        FILES.clear();
        Path dir = folder();
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            LOGGER.warn("Could not create {}", dir, e);
            return;
        }
        try (Stream<Path> stream = Files.list(dir)) {
            // The listing is not recursive, and subfolders are dropped by the regular-file test.
            stream.filter(Files::isRegularFile)
                    .filter(p -> {
                        String n = p.getFileName().toString().toLowerCase(Locale.ROOT);
                        return EXTENSIONS.stream().anyMatch(n::endsWith);
                    })
                    .filter(p -> {
                        try {
                            long size = Files.size(p);
                            if (size > MAX_BYTES) {
                                LOGGER.warn("Skipping {}: {} bytes is over the {} byte limit",
                                        p.getFileName(), size, MAX_BYTES);
                                return false;
                            }
                            return true;
                        } catch (IOException e) {
                            // A file whose size cannot be read is dropped without a log line.
                            return false;
                        }
                    })
                    .sorted()
                    .forEach(p -> FILES.put(nameOf(p), p));
        } catch (IOException e) {
            LOGGER.warn("Could not read {}", dir, e);
        }
    }

    public static List<String> names() {
        // Returns a copy, so callers cannot change the index.
        return new ArrayList<>(FILES.keySet());
    }

    public static boolean has(String name) {
        return FILES.containsKey(name);
    }

    public static Path path(String name) {
        return FILES.get(name);
    }

    public static String nameOf(Path file) {
        String n = file.getFileName().toString();
        int dot = n.lastIndexOf('.');
        // dot <= 0 keeps names that have no dot or only a leading one. For example, ".png" stays
        // ".png", while "my.quilt.png" becomes "my.quilt".
        return dot <= 0 ? n : n.substring(0, dot);
    }

    /** A runtime style for the named image, or null when it is no longer in the folder. */
    public static QuiltStyle style(String name, QuiltParams params) {
        Path file = FILES.get(name);
        if (file == null) return null;
        QuiltParams p = params == null ? QuiltParams.DEFAULT : params;
        return QuiltStyle.runtime(ID_PREFIX + name, name, file, p);
    }

    /** The cached file for a hash, falling back to the on-disk selection whose hash matches. */
    public static Path pathForHash(String hash) {
        if (hash == null || hash.isEmpty()) return null;
        // The cache path for the hash is used only when it exists as a regular file.
        Path cached = QuiltImageCache.file(hash);
        if (Files.isRegularFile(cached)) return cached;
        // Otherwise it calls hashOf on each indexed file in order and returns the first whose hash
        // equals the one received.
        for (var e : FILES.entrySet()) {
            if (hash.equals(QuiltImageCache.hashOf(e.getValue()))) return e.getValue();
        }
        return null;
    }

    /** A runtime style for a received hash, or null when the image has not arrived yet. */
    public static QuiltStyle styleByHash(String hash, QuiltParams params) {
        Path file = pathForHash(hash);
        if (file == null) return null;
        QuiltParams p = params == null ? QuiltParams.DEFAULT : params;
        // Here the id and display name are built from the hash, not from a file name.
        return QuiltStyle.runtime(ID_PREFIX + hash, hash, file, p);
    }

    /** The style for a {@code custom:<name>} selection id, or null. */
    public static QuiltStyle styleById(String quiltId, QuiltParams params) {
        if (quiltId == null || !quiltId.startsWith(ID_PREFIX)) return null;
        // For example, "custom:rose" looks up the index entry "rose".
        return style(quiltId.substring(ID_PREFIX.length()), params);
    }

    public static boolean isCustom(String quiltId) {
        return quiltId != null && quiltId.startsWith(ID_PREFIX);
    }
}
