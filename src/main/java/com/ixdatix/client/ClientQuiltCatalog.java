/*
 * Client copy of the quilt list pushed by the server. It is stored as an immutable list that is
 * swapped as a whole, so readers of all() always see a consistent snapshot.
 */
package com.ixdatix.client;

import com.ixdatix.quilt.SavedQuilt;

import java.util.ArrayList;
import java.util.List;

/** 服务端推来的被子目录。 */
public final class ClientQuiltCatalog {
    /**
     * The field is volatile so a list swapped on one thread is seen by readers on others.
     */
    private static volatile List<SavedQuilt> entries = List.of();

    private ClientQuiltCatalog() {}

    public static List<SavedQuilt> all() {
        return entries;
    }

    public static void receive(List<SavedQuilt> quilts) {
        // Null input becomes an empty catalog, and the input is copied so later changes by the
        // caller cannot reach it.
        entries = List.copyOf(quilts == null ? List.of() : quilts);
    }

    public static String nameOf(String hash) {
        for (SavedQuilt entry : entries) {
            if (entry.hash().equals(hash)) return entry.name();
        }
        // When no entry has the hash, an empty name is returned instead of null.
        return "";
    }

    /** 丢掉本地图片缓存里已经没有的条目。 */
    public static void dropMissing() {
        List<SavedQuilt> alive = new ArrayList<>();
        for (SavedQuilt entry : entries) {
            if (QuiltImageCache.has(entry.hash())) alive.add(entry);
        }
        // The list is reassigned only when something was dropped, which avoids a needless copy.
        if (alive.size() != entries.size()) entries = List.copyOf(alive);
    }
}
