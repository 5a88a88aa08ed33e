/*
 * Turns configured values and already-sampled random numbers into the handler's yes/no and
 * tick-count answers: effective chances, hits, durations, nap check intervals, and the start and
 * end conditions. No method keeps state or samples randomness itself, so each answer depends only
 * on its arguments.
 */
package com.ixdatix.liein;

/**
 * Pure decision logic for the lie-in and the idle nap, kept free of Minecraft types so it can be
 * unit-tested without a running game. {@link LieInHandler} resolves the live inputs (activity, sleep
 * state, level time) and asks here what to do.
 *
 * <p>Both features share one duration rule: once a lie-in or nap starts, it lasts
 * {@code rand(min,max) × 1000} ticks. A lie-in is rolled once per game-day; an idle nap is checked
 * at a configured interval while the maid is idle.
 */
public final class LieInPolicy {

    /** Game ticks per in-world hour, so a 1–8h lie-in is {@code rand(1,8) × 1000} ticks. */
    public static final int TICKS_PER_GAME_HOUR = 1000;

    /** How long an idle nap may wait for a reachable bed before she gives up staying in bed. */
    public static final long NAP_GIVE_UP_TICKS = 600L;

    /** The longer wait allowed when the nap started with a configured sleep area. */
    public static final long NAP_GIVE_UP_CONFIGURED_TICKS = 2400L;

    private LieInPolicy() {}

    /** The season-effective chance percentage: the winter value in winter, otherwise the base. */
    public static int chancePercent(boolean winter, int basePercent, int winterPercent) {
        // Only the chosen value is clamped; for example, winter with a configured winter chance of
        // 150 gives 100.
        return clampPercent(winter ? winterPercent : basePercent);
    }

    /** Coerces a configured percentage into {@code [0, 100]}. */
    public static int clampPercent(int percent) {
        return Math.max(0, Math.min(100, percent));
    }

    /**
     * One chance roll: true when {@code roll} (a number in {@code [0,100)}) is under the percentage.
     * {@code 0} never hits and {@code 100} always hits.
     */
    public static boolean roll(int percent, int roll) {
        // With a percent of 30, rolls 0 to 29 hit (30 of the 100 possible rolls); a percent above
        // 100 is clamped to 100, and a negative roll never hits.
        return percent > 0 && roll >= 0 && roll < clampPercent(percent);
    }

    /**
     * The lie-in or nap duration in ticks: {@code rand(min,max)} in-world hours, picked by an
     * already-sampled {@code roll}. The min/max are normalised (at least 1 hour, an inverted range is
     * swapped). Deterministic given the inputs, which is what makes it testable.
     */
    public static long durationTicks(int minHours, int maxHours, int roll) {
        // Worked example: min 3, max 1, roll 7 gives lo 1 and hi 3, so span 3; floorMod(7, 3) is
        // 1, giving 2 hours, which is 2000 ticks. Min 0 and max 0 give lo 1 and hi 1, so the
        // result is always 1 hour.
        int lo = Math.max(1, Math.min(minHours, maxHours));
        int hi = Math.max(lo, Math.max(minHours, maxHours));
        int span = hi - lo + 1;
        // floorMod keeps a negative roll inside [0, span), so the hours never fall below lo.
        int hours = lo + Math.floorMod(roll, span);
        return (long) hours * TICKS_PER_GAME_HOUR;
    }

    /**
     * The nap check interval in ticks: {@code minutes} in-game minutes (clamped to 1–120), at
     * {@code 1000 / 60} ticks per in-game minute, and never less than one tick.
     */
    public static long napCheckIntervalTicks(int minutes) {
        int clamped = Math.max(1, Math.min(120, minutes));
        // Integer division truncates: 30 minutes gives 30000 / 60 = 500 ticks, and 1 minute gives
        // 16 ticks rather than 16.67.
        return Math.max(1L, clamped * (long) TICKS_PER_GAME_HOUR / 60L);
    }

    /** Has the lie-in/nap timer run out by {@code now}? */
    public static boolean expired(long now, long until) {
        // Inclusive: the rest counts as over on the very tick whose time equals until.
        return now >= until;
    }

    /** Is the maid running the Touhou Little Maid idle task? */
    public static boolean idleMode(String taskUid, String idleTaskUid) {
        // A null or empty uid never counts as idle, even when the idle uid is also empty.
        return taskUid != null && !taskUid.isEmpty() && taskUid.equals(idleTaskUid);
    }

    /**
     * The wake-up lie-in roll is owed now when nothing is in progress, no roll has been made yet this
     * game-day, she is sleeping, and her schedule says she is not resting.
     */
    public static boolean needsWakeRoll(boolean active, boolean alreadyRolledToday, boolean sleeping, boolean resting) {
        return !active && !alreadyRolledToday && sleeping && !resting;
    }

    /**
     * Is an idle-nap check due now? All gates must pass: the feature switch is on, nothing is in
     * progress, she is idle-mode, not sleeping, not resting, and the check interval has elapsed.
     */
    public static boolean napDue(boolean enabled, boolean active, boolean idleMode, boolean sleeping,
                                 boolean resting, long now, long nextCheck) {
        return enabled && !active && idleMode && !sleeping && !resting && now >= nextCheck;
    }

    /** Has an idle nap waited at least {@code limit} ticks without her getting to sleep? */
    public static boolean napGaveUp(boolean napping, boolean sleeping, long now, long started, long limit) {
        // Inclusive at the limit: with 600, a nap started at tick 1000 gives up at tick 1600 if
        // she is still awake.
        return napping && !sleeping && now - started >= limit;
    }

    /** The bounded wait used by {@link #napGaveUp} for the current sleep-spot configuration. */
    public static long napGiveUpTicks(boolean configuredSleepArea) {
        return configuredSleepArea ? NAP_GIVE_UP_CONFIGURED_TICKS : NAP_GIVE_UP_TICKS;
    }
}
