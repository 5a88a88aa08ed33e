/*
 * Edits and compares task-id lists by the part after the first colon, so ids from any namespace
 * compare equal when their bare names match. Every method builds a new list rather than changing
 * the collection passed in. Toggling removes a matching entry or appends the bare name, and then
 * runs the same dedupe-and-sort step that normalize applies.
 */
package com.ixdatix.winter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Pure normalisation helpers for the Winter skip task list, free of Minecraft
 * types. Work-task IDs are handled without their namespace prefix:
 * {@code touhou_little_maid:farm} and {@code farm} name the same task.
 */
public final class SkipTaskSelection {
    private SkipTaskSelection() {
    }

    /** The namespace-free form of {@code uid} ({@code "farm"}). */
    public static String bare(String uid) {
        // Null counts as the empty name, which normalize drops and contains never matches.
        if (uid == null) {
            return "";
        }
        String trimmed = uid.trim();
        // Only the first colon splits, so a:b:c becomes b:c.
        int colon = trimmed.indexOf(':');
        return colon >= 0 ? trimmed.substring(colon + 1) : trimmed;
    }

    /**
     * Sorted, de-duplicated selection where {@code farm} and {@code touhou_little_maid:farm}
     * collapse to a single entry (the first spelling wins).
     */
    public static List<String> normalize(Collection<? extends String> uids) {
        List<String> out = new ArrayList<>();
        if (uids == null) {
            return out;
        }
        // The set dedupes by bare name while out keeps the caller's first trimmed spelling; for
        // example farm then touhou_little_maid:farm yields just farm.
        LinkedHashSet<String> seen = new LinkedHashSet<>();
        for (String uid : uids) {
            String bare = bare(uid);
            if (!bare.isEmpty() && seen.add(bare)) {
                out.add(uid == null ? bare : uid.trim());
            }
        }
        // Sorting by bare name orders entries by task name, ignoring any namespace prefix.
        out.sort(Comparator.comparing(SkipTaskSelection::bare));
        return out;
    }

    /** True when {@code uid} names the same task as anything in {@code uids}. */
    public static boolean contains(Collection<? extends String> uids, String uid) {
        String target = bare(uid);
        if (uids == null || target.isEmpty()) {
            return false;
        }
        for (String entry : uids) {
            if (bare(entry).equals(target)) {
                return true;
            }
        }
        return false;
    }

    /** Flip {@code uid} in or out, matching regardless of namespace. */
    public static List<String> toggle(Collection<? extends String> uids, String uid) {
        String target = bare(uid);
        List<String> out = new ArrayList<>();
        boolean removed = false;
        if (uids != null) {
            for (String entry : uids) {
                // Only the first entry with the target's bare name is dropped; the flag stops
                // further removals.
                if (!removed && bare(entry).equals(target)) {
                    removed = true;
                    continue;
                }
                out.add(entry);
            }
        }
        if (!removed && !target.isEmpty()) {
            // A newly added task is stored bare; toggling touhou_little_maid:farm into an empty
            // list adds farm.
            out.add(target);
        }
        return normalize(out);
    }
}
