/*
 * Keeps a per-world list of saved quilt records in catalog.dat, inside the folder
 * QuiltImageStore.folder gives for the server, stored as an NBT compound holding a "Quilts" list.
 * all rereads the file on every call. put is a read-modify-write over all: it loads the list,
 * edits it in memory and rewrites the whole file, unless the read failed. sendTo and broadcast
 * also go through all, so players receive what is on disk at that moment rather than a cached
 * copy.
 */
package com.ixdatix.quilt;

import com.ixdatix.network.QuiltCatalogPacket;
import com.ixdatix.network.QuiltImageStore;
import com.ixdatix.network.IxdaTixNetwork;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 棉被文件柜：在存档的被子文件夹里用一个 {@code catalog.dat} 装所有成品被子的参数记录，跟着世界一起存活。
 * 可发给单个玩家，也可广播给所有在线玩家。
 */
public final class QuiltCatalog {

    private static final Logger LOGGER = LoggerFactory.getLogger("sleep_well/catalog");

    /** 单存档上限；超了最旧的往下掉。 */
    public static final int MAX_ENTRIES = 64;

    /** Set by all when the file could not be read in full, so put does not write a partial list over it. */
    private static boolean unreadable;

    private QuiltCatalog() {}

    private static Path file(MinecraftServer server) {
        return QuiltImageStore.folder(server).resolve("catalog.dat");
    }

    /** 读文件柜。 */
    public static List<SavedQuilt> all(ServerLevel level) {
        // A missing file is the normal first-use state and yields an empty, mutable list that put
        // can append to.
        Path path = file(level.m_7654_());
        List<SavedQuilt> list = new ArrayList<>();
        unreadable = false;
        if (!Files.isRegularFile(path)) {
            return list;
        }
        try (InputStream in = Files.newInputStream(path)) {
            CompoundTag tag = NbtIo.m_128939_(in);
            // Asking for element type 10 keeps only compound entries, and each one is decoded
            // through SavedQuilt.load.
            ListTag entries = tag.m_128437_("Quilts", 10); // 10 = CompoundTag
            for (int i = 0; i < entries.size(); i++) {
                SavedQuilt quilt = SavedQuilt.load(entries.m_128728_(i));
                // hash 不合法的坏条目丢掉——它连对应图片文件都引不到
                if (QuiltImageStore.validHash(quilt.hash())) {
                    list.add(quilt);
                }
            }
        } catch (Exception e) {
            // Any read or decode failure is logged and marked for put, and the entries collected
            // before the failure are still returned, so callers never see an exception.
            unreadable = true;
            LOGGER.warn("Could not read the quilt shelf", e);
        }
        return list;
    }

    /** 入库：同图覆盖改名，新图到末尾，超额掉旧。 */
    public static void put(ServerLevel level, SavedQuilt quilt) {
        // A quilt with an invalid hash is ignored before the file is touched, matching the filter
        // all applies on read.
        if (!QuiltImageStore.validHash(quilt.hash())) {
            return;
        }
        List<SavedQuilt> list = all(level);
        // A shelf that could not be read is left as it is rather than overwritten with what was read.
        if (unreadable) {
            LOGGER.warn("Quilt {} not saved: the quilt shelf could not be read", quilt.hash());
            return;
        }
        // Removing any record with the same hash before appending moves a re-saved image to the
        // end: with [A, B, C], putting B under a new name gives [A, C, B'].
        list.removeIf(existing -> existing.hash().equals(quilt.hash())); // 改名 = 同图新记录
        // The stored record carries the cleaned name, so the file only ever holds names of at most
        // 32 characters with no control characters, whatever the caller passed.
        list.add(new SavedQuilt(quilt.hash(), SavedQuilt.clean(quilt.name()), quilt.params()));
        // New entries always go to the end, so index 0 is the least recently put; with 64 stored,
        // one new hash makes 65 and the loop trims one from the front.
        while (list.size() > MAX_ENTRIES) {
            list.remove(0);
        }

        Path path = file(level.m_7654_());
        CompoundTag tag = new CompoundTag();
        ListTag entries = new ListTag();
        for (SavedQuilt each : list) {
            entries.add(each.save());
        }
        tag.m_128365_("Quilts", entries);
        try {
            // The folder is created on demand in case nothing has written there yet; the file is
            // then overwritten in full, and a write failure is only logged.
            Files.createDirectories(path.getParent());
            try (OutputStream out = Files.newOutputStream(path)) {
                NbtIo.m_128947_(tag, out);
            }
        } catch (Exception e) {
            LOGGER.warn("Could not save the quilt shelf", e);
        }
    }

    /** 把文件柜发给一个人。 */
    public static void sendTo(ServerPlayer player) {
        // Players not in a server level get nothing.
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Each call rereads the catalog, so broadcast does one file read per online player.
        IxdaTixNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new QuiltCatalogPacket(all(level)));
    }

    /** 广播给全体在线玩家。 */
    public static void broadcast(MinecraftServer server) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            sendTo(player);
        }
    }

    /**
     * Resolves a sleep_well_quilts folder under the server's LevelResource.f_78182_ path;
     * catalog.dat itself is located through QuiltImageStore.folder instead.
     */
    public static Path folderOf(MinecraftServer server) {
        return server.m_129843_(LevelResource.f_78182_).resolve("sleep_well_quilts");
    }
}
