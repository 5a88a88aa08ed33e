/*
 * Keeps an in-memory set of the UUIDs of maids currently parked by a winter skip. The set is empty
 * again whenever the process starts, so callers re-mark maids from their persisted saved task id.
 */
package com.ixdatix.winter;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Transient, per-maid record of which maids WinterSkipHandler has parked this
 * session. Entries are dropped when a maid dies or is removed.
 */
public final class WinterSkipState {
    /**
     * A concurrent key set backed by ConcurrentHashMap; marking or clearing an id twice has no
     * further effect.
     */
    private static final Set<UUID> SKIPPING = ConcurrentHashMap.newKeySet();

    private WinterSkipState() {
    }

    public static boolean isSkipping(UUID id) {
        return SKIPPING.contains(id);
    }

    /** Null-safe variant keyed by the maid's UUID. */
    public static boolean isSkipping(EntityMaid maid) {
        return maid != null && SKIPPING.contains(maid.m_20148_());
    }

    public static void mark(UUID id) {
        SKIPPING.add(id);
    }

    public static void clear(UUID id) {
        SKIPPING.remove(id);
    }
}
