package com.ixdatix.network;

import com.ixdatix.quilt.QuiltCatalog;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server's keeping of uploaded quilt pictures: one PNG per content hash in the world's quilt
 * folder. A hash is 40 lowercase hex digits, so "custom:" plus a hash fits a 64-character style id
 * and is a valid resource path.
 */
public final class QuiltImageStore
{
    private static final Logger LOGGER = LoggerFactory.getLogger("sleep_well/upload");
    /** Same limits the client applies before publishing. */
    public static final int MAX_BYTES = 2097152;
    public static final int CHUNK = 30000;
    private static final Map<String, ByteArrayOutputStream> INCOMING = new ConcurrentHashMap<>();

    private QuiltImageStore() {}

    public static Path folder(MinecraftServer server)
    {
        return QuiltCatalog.folderOf(server);
    }

    public static boolean validHash(String hash)
    {
        return hash != null && hash.length() == 40 && hash.chars().allMatch(c -> (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f'));
    }

    public static String hash(byte[] bytes)
    {
        try
        {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(bytes));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public static Path file(MinecraftServer server, String hash)
    {
        return folder(server).resolve(hash + ".png");
    }

    /**
     * Adds one uploaded chunk; chunk 0 starts a fresh buffer, and the last one stores the picture
     * when its bytes match the hash.
     */
    public static void receive(MinecraftServer server, String hash, int index, int total, byte[] chunk)
    {
        if (!validHash(hash) || total <= 0 || index < 0 || index >= total) return;
        byte[] complete = null;
        if (index == 0) INCOMING.remove(hash);
        ByteArrayOutputStream out = INCOMING.computeIfAbsent(hash, ignored -> new ByteArrayOutputStream());
        synchronized (out)
        {
            out.writeBytes(chunk);
            if (out.size() > MAX_BYTES) INCOMING.remove(hash);
            else if (index + 1 >= total)
            {
                complete = out.toByteArray();
                INCOMING.remove(hash);
            }
        }
        if (complete == null) return;
        if (!hash.equals(hash(complete)))
        {
            LOGGER.warn("Dropped picture {}: its bytes do not match the hash", hash);
            return;
        }
        try
        {
            Files.createDirectories(folder(server));
            Files.write(file(server, hash), complete);
        }
        catch (Exception e)
        {
            LOGGER.warn("Could not store picture {}", hash, e);
        }
    }

    /** The stored picture, or null when the server has none under this hash. */
    public static byte[] read(MinecraftServer server, String hash)
    {
        try
        {
            return validHash(hash) && Files.isRegularFile(file(server, hash)) ? Files.readAllBytes(file(server, hash)) : null;
        }
        catch (Exception e)
        {
            LOGGER.warn("Could not read picture {}", hash, e);
            return null;
        }
    }
}
