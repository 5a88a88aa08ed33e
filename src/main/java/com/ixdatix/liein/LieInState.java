/*
 * Keeps one maid's mutable lie-in and nap bookkeeping: whether a rest is active and of which kind,
 * when it started and ends, the task it is tied to, the last rolled day, the next nap check and
 * the schedule to restore. begin and clear bracket an active rest. clear resets the rest fields,
 * the saved schedule and the nap cadence, but keeps the rolled day and the last seen activity.
 */
package com.ixdatix.liein;

import net.minecraft.world.entity.schedule.Schedule;

/**
 * Per-maid lie-in/nap runtime state, held off the entity so the feature never touches saved entity
 * data.
 */
public final class LieInState {

    /** Which kind of rest is active. */
    public enum Kind { LIE_IN, NAP }

    /**
     * Null means no rest is active; active() is just this null check.
     */
    private Kind kind;
    private long until;
    private long started;
    /**
     * Never null, because begin and clear both store a string, so callers can call equals on it
     * without a null check.
     */
    private String taskUid = "";
    /** Whether the nap started with a configured sleep area. */
    private boolean configuredSleepArea;

    // Lie-in eligibility: the lie-in roll rolls once per game-day.
    private long rolledDay = Long.MIN_VALUE;

    // Idle-nap scheduling: the time of the next nap check.
    private long nextNapCheck;

    /** The schedule activity last seen, for lifecycle logging. */
    private String lastActivity = "";

    /** The brain schedule before a force-rest hold, restored on release. Held in memory only — transient,
     *  like the rest of this runtime state, so a restart simply drops the hold. */
    private Schedule originalSchedule;

    public boolean active() {
        return kind != null;
    }

    public Kind kind() {
        return kind;
    }

    public long until() {
        return until;
    }

    public long started() {
        return started;
    }

    public String taskUid() {
        return taskUid;
    }

    public void begin(Kind kind, long now, long durationTicks, String taskUid) {
        begin(kind, now, durationTicks, taskUid, false);
    }

    public void begin(Kind kind, long now, long durationTicks, String taskUid, boolean configuredSleepArea) {
        this.kind = kind;
        this.started = now;
        // until is an absolute level time; for example, starting at 10000 with 3000 ticks ends at
        // 13000.
        this.until = now + durationTicks;
        this.taskUid = taskUid == null ? "" : taskUid;
        this.configuredSleepArea = configuredSleepArea;
    }

    public boolean configuredSleepArea() {
        return configuredSleepArea;
    }

    /** Clears the active rest, the saved schedule and the nap check time. */
    public void clear() {
        // rolledDay and lastActivity are left as they are, so a released maid still cannot roll
        // again on the same day.
        kind = null;
        until = 0L;
        started = 0L;
        taskUid = "";
        configuredSleepArea = false;
        originalSchedule = null;
        nextNapCheck = 0L;
    }

    public boolean rolledToday(long day) {
        return rolledDay == day;
    }

    public void markRolled(long day) {
        rolledDay = day;
    }

    public long nextNapCheck() {
        return nextNapCheck;
    }

    public void setNextNapCheck(long nextNapCheck) {
        this.nextNapCheck = nextNapCheck;
    }

    public Schedule originalSchedule() {
        return originalSchedule;
    }

    public void setOriginalSchedule(Schedule originalSchedule) {
        this.originalSchedule = originalSchedule;
    }

    public String lastActivity() {
        return lastActivity;
    }

    public void setLastActivity(String lastActivity) {
        this.lastActivity = lastActivity == null ? "" : lastActivity;
    }
}
