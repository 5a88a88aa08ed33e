/*
 * Decides from plain values whether a maid's task should give way to the idle task and whether a
 * replaced task should come back. Task uids match skip entries either exactly or by the part after
 * the first colon.
 */
package com.ixdatix.winter;

import java.util.Collection;
import java.util.List;

/**
 * Pure decision logic for winter work-task skipping, free of Minecraft types.
 */
public final class WinterSkipPolicy {
    /** Work tasks skipped in winter by default, by bare task name. */
    public static final List<String> DEFAULT_SKIP_TASKS = List.of(
            "farm", "cocoa", "melon", "sugar_cane",
            "grass", "snow", "feed_animal", "milk",
            "shears", "fishing", "torch", "honey",
            "berries_farm");

    private WinterSkipPolicy() {
    }

    /**
     * True when it is winter, skipping is enabled and the maid's task is in the skip list.
     */
    public static boolean shouldSkip(boolean winter, boolean enabled, String taskUid, Collection<? extends String> skipTasks) {
        if (!winter || !enabled) {
            return false;
        }
        // A null or empty uid never skips, which also keeps bare from receiving null.
        if (taskUid == null || taskUid.isEmpty()) {
            return false;
        }
        return matches(taskUid, skipTasks);
    }

    /**
     * Should a skipped maid get her task back? Yes once winter or the toggle ends, or
     * when her current task is no longer the idle task.
     */
    public static boolean shouldRestore(boolean skipped, boolean winter, boolean enabled, String currentTaskUid, String idleTaskUid) {
        if (!skipped) {
            return false;
        }
        // While winter and the toggle still hold, restore only when the task has moved off idle; a
        // null current uid counts as moved.
        if (winter && enabled) {
            return currentTaskUid == null || !currentTaskUid.equals(idleTaskUid);
        }
        // Once winter has ended or skipping is disabled, a skipped maid is always restored.
        return true;
    }

    /**
     * Matches the task uid against the skip entries, either exactly or by bare name, so
     * both {@code touhou_little_maid:farm} and {@code farm} match.
     */
    public static boolean matches(String taskUid, Collection<? extends String> skipTasks) {
        if (skipTasks == null) {
            return false;
        }
        String bare = bare(taskUid);
        for (String entry : skipTasks) {
            // Null and blank entries are ignored; for example, uid touhou_little_maid:farm matches
            // entry farm because both bare forms are farm.
            if (entry != null && !entry.isBlank() && (entry.trim().equals(taskUid) || bare(entry.trim()).equals(bare))) {
                return true;
            }
        }
        return false;
    }

    /** Drop a {@code namespace:} prefix, leaving the bare task name. */
    static String bare(String uid) {
        // Unlike SkipTaskSelection.bare, this neither trims nor handles null, so callers must pass
        // non-null text.
        int colon = uid.indexOf(':');
        return colon >= 0 ? uid.substring(colon + 1) : uid;
    }
}
