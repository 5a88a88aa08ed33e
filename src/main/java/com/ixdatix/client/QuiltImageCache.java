/*
 * Keeps client-side copies of quilt pictures as PNG files named by their hash under the config
 * folder's sleep_well/cache directory, and moves them between client and server. request asks the
 * server once for each missing hash, receiveChunk rebuilds the reply from chunks and writes the
 * file, and publish normalises a local image, stores it under its hash and uploads it in chunks.
 * hashOf returns the hash publish would use without sending anything. Shared state sits in
 * concurrent collections, so the static methods may be called from several threads.
 */
package com.ixdatix.client;

import com.ixdatix.client.quilt.QuiltTextures;
import com.ixdatix.network.QuiltImageRequestPacket;
import com.ixdatix.network.QuiltImageStore;
import com.ixdatix.network.QuiltImageUploadPacket;
import com.ixdatix.network.IxdaTixNetwork;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class QuiltImageCache {
    private static final Logger LOGGER = LoggerFactory.getLogger("sleep_well/upload");
    /**
     * Partial downloads: one growing buffer per hash until the chunk with the last index arrives.
     */
    private static final Map<String,ByteArrayOutputStream> INCOMING = new ConcurrentHashMap<>();
    /**
     * Hashes with a request in flight; add() returning false suppresses duplicate requests, and
     * receiveChunk removes the hash once its picture is complete.
     */
    private static final Set<String> REQUESTED = ConcurrentHashMap.newKeySet();
    /**
     * Keyed by path, size and modified time, so a changed or replaced file gives a new key and is
     * hashed again.
     */
    private static final Map<String,String> HASHES = new ConcurrentHashMap<>();
    private QuiltImageCache() {}

    public static Path folder() { return FMLPaths.CONFIGDIR.get().resolve("sleep_well").resolve("cache"); }
    public static Path file(String hash) { return folder().resolve(hash + ".png"); }
    public static boolean has(String hash) { return QuiltImageStore.validHash(hash) && Files.isRegularFile(file(hash)); }

    public static void request(String hash) {
        if (QuiltImageStore.validHash(hash) && !has(hash) && REQUESTED.add(hash)) IxdaTixNetwork.CHANNEL.sendToServer(new QuiltImageRequestPacket(hash));
    }

    public static void receiveChunk(String hash, int index, int total, byte[] chunk) {
        if (!QuiltImageStore.validHash(hash) || total <= 0 || index < 0 || index >= total) return;
        byte[] complete = null;
        // Chunks are appended in the order calls arrive; the lock stops appends from interleaving
        // with the final toByteArray and remove, and removing inside it makes a later delivery of
        // the same hash start a fresh buffer.
        ByteArrayOutputStream out = INCOMING.computeIfAbsent(hash, ignored -> new ByteArrayOutputStream());
        synchronized (out) {
            out.writeBytes(chunk);
            if (index + 1 >= total) { complete = out.toByteArray(); INCOMING.remove(hash); }
        }
        if (complete == null) return;
        REQUESTED.remove(hash);
        try { Files.createDirectories(folder()); Files.write(file(hash), complete); QuiltTextures.clear(); }
        catch (Exception e) { LOGGER.warn("Could not cache picture {}", hash, e); }
    }

    public static byte[] normalised(Path source) {
        return QuiltTextures.normalisedPng(source);
   }
    public static String hashOf(Path source) {
        try {
            String key = source + "|" + Files.size(source) + "|" + Files.getLastModifiedTime(source).toMillis();
            String cached = HASHES.get(key);
            if (cached != null) return cached;
            byte[] bytes = normalised(source);
            // Unreadable, empty or over-2097152-byte images give "", the same limits publish
            // applies, and "" is never stored in HASHES.
            if (bytes == null || bytes.length == 0 || bytes.length > QuiltImageStore.MAX_BYTES) return "";
            String hash = QuiltImageStore.hash(bytes);
            HASHES.put(key, hash);
            return hash;
        } catch (Exception ignored) { return ""; }
    }
    public static String publish(Path source) {
        byte[] bytes = normalised(source);
        if (bytes == null || bytes.length == 0 || bytes.length > QuiltImageStore.MAX_BYTES) return "";
        String hash = QuiltImageStore.hash(bytes);
        // A local write failure is only logged; the upload still goes ahead.
        try { Files.createDirectories(folder()); Files.write(file(hash), bytes); }
        catch (Exception e) { LOGGER.warn("Could not cache picture {}", hash, e); }
        // Ceiling division into 30000-byte chunks: 65000 bytes gives total 3, sent as 0..30000,
        // 30000..60000 and 60000..65000.
        int total = (bytes.length + QuiltImageStore.CHUNK - 1) / QuiltImageStore.CHUNK;
        for (int i = 0; i < total; i++) {
            int from = i * QuiltImageStore.CHUNK; int to = Math.min(bytes.length, from + QuiltImageStore.CHUNK);
            IxdaTixNetwork.CHANNEL.sendToServer(new QuiltImageUploadPacket(hash, i, total, Arrays.copyOfRange(bytes, from, to)));
        }
        return hash;
    }
}
